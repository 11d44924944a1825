/*
 * Empty abstract K1.f_2 subtype; arguments class for action ids 256 and 512.
 */
package app.accessibility;

public abstract class h_2 extends K1.f_2 {
}
