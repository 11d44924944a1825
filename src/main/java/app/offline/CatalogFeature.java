/*
 * Immutable value for one catalog feature: whether it is available, its models list and an
 * estimated byte size, compared and hashed field by field.
 */
package app.offline;

import java.util.List;

public final class CatalogFeature {
    public final boolean available;
    public final Object models;
    public final long estimatedBytes;

    /**
     * models is taken as a List but kept in an Object field, so equals and hashCode use the list's
     * own equality; a null models makes both throw.
     */
    public CatalogFeature(long estimatedBytes, List models, boolean available) {
        super();
        this.available = available;
        this.models = models;
        this.estimatedBytes = estimatedBytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CatalogFeature)) {
            return false;
        }
        CatalogFeature feature = (CatalogFeature) other;
        if (this.available != feature.available) {
            return false;
        }
        if (!this.models.equals(feature.models)) {
            return false;
        }
        return this.estimatedBytes == feature.estimatedBytes;
    }

    @Override
    public final int hashCode() {
        // Mixes available, models and estimatedBytes with multiplier 31.
        return Long.hashCode(this.estimatedBytes)+(this.models.hashCode()+Boolean.hashCode(this.available)*31)*31;
    }

    @Override
    public final String toString() {
        return "CatalogFeature(available=" + this.available + ", models=" + this.models + ", estimatedBytes=" + this.estimatedBytes + ")";
    }
}
