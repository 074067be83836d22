/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package j.a.a;

/** A content item: its title (e) and metadata (d). */
public class a_2 {
    String title;
    j.a.b.s0.d_2 metadata;

    public a_2 e(String title) {
        this.title = title;
        return this;
    }

    public a_2 d(j.a.b.s0.d_2 metadata) {
        this.metadata = metadata;
        return this;
    }

    @Override
    public String toString() {
        return "{title=" + title + ", metadata=" + metadata + "}";
    }
}
