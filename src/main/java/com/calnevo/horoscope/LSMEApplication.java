/*
 * Application class that runs app-wide setup on launch and holds a static reference to itself. It
 * also owns one Volley RequestQueue, created on first use, to which requests are added tagged with
 * the class name.
 */
package com.calnevo.horoscope;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.util.AppConstants;
import io.branch.referral.Branch;

public class LSMEApplication extends Application {

        public static final String TAG = LSMEApplication.class.getSimpleName();

        private RequestQueue requestQueue;

        /**
         * Set in onCreate, so getInstance returns null if called before that.
         */
        private static LSMEApplication instance;

        @Override
        public void onCreate() {
            super.onCreate();
            com.google.android.gms.analytics.a_2.i(this);
            AppConstants.sdkVersion = Build.VERSION.SDK_INT;
            instance = this;
            Branch.enableLogging();

            Branch.getAutoInstance(this);

        }

        public static synchronized LSMEApplication getInstance() {
            return instance;
        }

        public RequestQueue getRequestQueue() {
            if (requestQueue == null) {
                // Created on first use with the application context so the queue does not hold any
                // activity.
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            return requestQueue;
        }

        public <T> void addToRequestQueue(Request<T> req) {
            // Giving every request the same tag lets Volley cancel them as a group by that tag.
            req.setTag(TAG);
            getRequestQueue().add(req);
        }

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);

            // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can
            // load before any app code uses them.
            MultiDex.install(this);
        }
    }
