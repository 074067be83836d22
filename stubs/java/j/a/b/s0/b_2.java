/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package j.a.b.s0;

/** Content schemas. */
public enum b_2 {
    COMMERCE_PRODUCT
}
