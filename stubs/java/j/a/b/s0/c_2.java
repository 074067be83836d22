/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package j.a.b.s0;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * One event: transaction id (k), revenue (o), currency (l), affiliation (p), description (n),
 * search query (m), items (f), custom properties (g); j sends it.
 */
public class c_2 {
    private final a_2 event;
    private final JSONObject fields = new JSONObject();

    public c_2(a_2 event) {
        this.event = event;
    }

    private c_2 put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public c_2 f(j.a.a.a_2 item) { return put("item", item); }

    public c_2 g(String key, String value) { return put(key, value); }

    public c_2 k(String transactionId) { return put("transaction_id", transactionId); }

    public c_2 l(e_2 currency) { return put("currency", currency); }

    public c_2 m(String searchQuery) { return put("search_query", searchQuery); }

    public c_2 n(String description) { return put("description", description); }

    public c_2 o(double revenue) { return put("revenue", revenue); }

    public c_2 p(String affiliation) { return put("affiliation", affiliation); }

    public boolean j(Context context) {
        Log.i("Branch", event + " " + fields);
        return true;
    }
}
