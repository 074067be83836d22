/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package j.a.b.s0;

/** The standard events. */
public enum a_2 {
    INITIATE_PURCHASE, PURCHASE, VIEW_ITEM, COMPLETE_REGISTRATION, ADD_PAYMENT_INFO
}
