/* Stand-in for the Play Install Referrer library (no Play Store here): the install is reported as not coming from a campaign. */
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String referrer;

    ReferrerDetails(String referrer) {
        this.referrer = referrer;
    }

    public String getInstallReferrer() {
        return referrer;
    }
}
