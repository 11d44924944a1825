/*
 * Declares an empty final class with no members or behavior.
 */
package app.ime;

public final class Placeholder {}
