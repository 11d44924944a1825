/*
 * Abstract base type whose only member is a shared static Companion instance.
 */
package app.offline;

public abstract class LicenseState {

    public static final LicenseStateCompanion Companion = new LicenseStateCompanion();
}
