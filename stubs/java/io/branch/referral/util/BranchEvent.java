/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/** One event with its fields; logEvent sends it. */
public class BranchEvent {
    private final BRANCH_STANDARD_EVENT event;
    private final JSONObject fields = new JSONObject();

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.event = event;
    }

    private BranchEvent put(String key, Object value) {
        try {
            // JSONObject.put throws for a NaN or infinite number, so such a revenue is silently
            // left out.
            fields.put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public BranchEvent addContentItems(BranchUniversalObject... items) { return put("items", new JSONArray(Arrays.asList(items))); }

    public BranchEvent addCustomDataProperty(String key, String value) { return put(key, value); }

    public BranchEvent setTransactionID(String transactionId) { return put("transaction_id", transactionId); }

    public BranchEvent setCurrency(CurrencyType currency) { return put("currency", currency); }

    public BranchEvent setSearchQuery(String searchQuery) { return put("search_query", searchQuery); }

    public BranchEvent setDescription(String description) { return put("description", description); }

    public BranchEvent setRevenue(double revenue) { return put("revenue", revenue); }

    public BranchEvent setAffiliation(String affiliation) { return put("affiliation", affiliation); }

    /**
     * Returns a fixed true; nothing is sent or queued.
     */
    public boolean logEvent(Context context) {
        Log.i("Branch", event + " " + fields);
        return true;
    }
}
