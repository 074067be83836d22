/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package io.branch.referral.util;

/** The standard events. */
public enum BRANCH_STANDARD_EVENT {
    INITIATE_PURCHASE, PURCHASE, VIEW_ITEM, COMPLETE_REGISTRATION, ADD_PAYMENT_INFO
}
