/* Stand-in for the Play Install Referrer library (no Play Store here): the install is reported as not coming from a campaign. */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
