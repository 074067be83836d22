/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package io.branch.referral.util;

import org.json.JSONObject;

/** An item's metadata: price with currency, category, name, brand, sku, schema. */
public class ContentMetadata {
    final JSONObject fields = new JSONObject();

    private ContentMetadata put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public ContentMetadata setContentSchema(BranchContentSchema schema) { return put("schema", schema); }

    public ContentMetadata setPrice(Double price, CurrencyType currency) { put("currency", currency); return put("price", price); }

    public ContentMetadata setProductCategory(ProductCategory category) { return put("category", category); }

    public ContentMetadata setProductName(String name) { return put("name", name); }

    public ContentMetadata setProductBrand(String brand) { return put("brand", brand); }

    public ContentMetadata setSku(String sku) { return put("sku", sku); }

    @Override
    public String toString() {
        return fields.toString();
    }
}
