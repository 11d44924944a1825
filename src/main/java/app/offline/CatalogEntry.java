/*
 * Immutable record of one catalog entry: a code, a display label, a map of features and an
 * estimated size in bytes, with value equality over all four fields. The static Companion field
 * points at the FeatureCatalogParser singleton, so the parser can be reached through this class.
 */
package app.offline;

import java.util.LinkedHashMap;

public final class CatalogEntry {
    public final long estimatedBytes;
    public static final FeatureCatalogParser Companion = FeatureCatalogParser.INSTANCE;
    public final String label;
    public final LinkedHashMap features;
    public final String code;

    public CatalogEntry(String code, String label, LinkedHashMap features, long estimatedBytes) {
        super();
        this.code = code;
        this.label = label;
        this.features = features;
        this.estimatedBytes = estimatedBytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CatalogEntry)) {
            return false;
        }
        CatalogEntry entry = (CatalogEntry) other;
        if (!this.code.equals(entry.code)) {
            return false;
        }
        if (!this.label.equals(entry.label)) {
            return false;
        }
        // LinkedHashMap equality compares mappings only, so two entries whose features were
        // inserted in different orders still match.
        if (!this.features.equals(entry.features)) {
            return false;
        }
        return this.estimatedBytes == entry.estimatedBytes;
    }

    @Override
    public final int hashCode() {
        // Folds code, label, features and estimatedBytes in that order with multiplier 31. These
        // are the same fields equals compares, so equal entries always hash alike.
        return Long.hashCode(this.estimatedBytes)+(this.features.hashCode()+(this.label.hashCode()+this.code.hashCode()*31)*31)*31;
    }

    @Override
    public final String toString() {
        return "CatalogEntry(code=" + this.code + ", label=" + this.label + ", features=" + this.features + ", estimatedBytes=" + this.estimatedBytes + ")";
    }
}
