/*
 * Empty abstract K1.f_2 subtype; arguments class for the move-window action.
 */
package app.accessibility;

public abstract class j_2 extends K1.f_2 {
}
