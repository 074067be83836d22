/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Branch {
    static boolean logging;
    private static Branch instance;

    public static void enableLogging() {
        logging = true;
    }

    /** Starts the SDK for the app once and returns it. */
    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
            if (logging) {
                Log.i("Branch", "started for " + context.getApplicationContext().getPackageName());
            }
        }
        return instance;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    public static class InitSessionBuilder {
        private BranchReferralInitListener callback;

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            return this;
        }

        /** The session starts with no referring link: empty parameters, no error. */
        public void init() {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(new JSONObject(), null));
            }
        }

        public void reInit() {
            init();
        }
    }
}
