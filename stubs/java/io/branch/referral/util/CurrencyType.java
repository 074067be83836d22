/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package io.branch.referral.util;

/** Currencies. */
public enum CurrencyType {
    INR
}
