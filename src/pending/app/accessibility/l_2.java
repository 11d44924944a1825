/*
 * Empty abstract K1.f_2 subtype; arguments class for the set-progress action.
 */
package app.accessibility;

public abstract class l_2 extends K1.f_2 {
}
