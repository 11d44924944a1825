/*
 * Checked exception type with no fields and no declared constructor.
 */
package ime.session;

public final class SelectionException extends Exception {
}
