/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package io.branch.indexing;

import io.branch.referral.util.ContentMetadata;

/** A content item: its title and metadata. */
public class BranchUniversalObject {
    String title;
    ContentMetadata metadata;

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    @Override
    public String toString() {
        return "{title=" + title + ", metadata=" + metadata + "}";
    }
}
