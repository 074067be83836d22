/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package j.a.b.s0;

import org.json.JSONObject;

/** An item's metadata: price with currency (c), category (d), name (e), brand (f), sku (g), schema (b). */
public class d_2 {
    final JSONObject fields = new JSONObject();

    private d_2 put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public d_2 b(b_2 schema) { return put("schema", schema); }

    public d_2 c(double price, e_2 currency) { put("currency", currency); return put("price", price); }

    public d_2 d(f_2 category) { return put("category", category); }

    public d_2 e(String name) { return put("name", name); }

    public d_2 f(String brand) { return put("brand", brand); }

    public d_2 g(String sku) { return put("sku", sku); }

    @Override
    public String toString() {
        return fields.toString();
    }
}
