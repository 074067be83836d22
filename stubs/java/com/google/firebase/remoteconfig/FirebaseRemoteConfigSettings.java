/* Stand-in for Firebase Remote Config (no Google service here): values come from the defaults; a fetch reaches no server. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public boolean isDeveloperModeEnabled() {
        return false;
    }

    public static class Builder {
        private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        public FirebaseRemoteConfigSettings build() {
            return settings;
        }
    }
}
