/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package j.a.b.s0;

/** Product categories. */
public enum f_2 {
    SOFTWARE
}
