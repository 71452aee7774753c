package me.quanebex.rikkahub.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable pair holding ids marked stale and a list of upserts. equals, hashCode and toString
 * cover both lists.
 */
public final class RelationshipFactMergePlan {

    public final List staleIds;

    public final ArrayList upserts;

    /**
     * upserts comes first here, but the fields, equals and toString put staleIds first. Positional
     * callers must follow this signature.
     */
    public RelationshipFactMergePlan(ArrayList upserts, List staleIds) {
        this.staleIds = staleIds;
        this.upserts = upserts;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelationshipFactMergePlan)) {
            return false;
        }
        RelationshipFactMergePlan relationshipFactMergePlan = (RelationshipFactMergePlan) obj;
        return this.staleIds.equals(relationshipFactMergePlan.staleIds) && this.upserts.equals(relationshipFactMergePlan.upserts);
    }

    public int hashCode() {
        // Equals staleIds.hashCode()*31 + upserts.hashCode(), so staleIds has the weight of the
        // first field.
        return this.upserts.hashCode() + (this.staleIds.hashCode() * 31);
    }

    public String toString() {
        return "RelationshipFactMergePlan(staleIds=" + this.staleIds + ", upserts=" + this.upserts + ")";
    }
}
