/*
 * Declares an empty final type with no fields or methods.
 */
package app.engine.session;

public final class ImeMarker {
}
