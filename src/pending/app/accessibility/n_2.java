/*
 * Empty abstract K1.f_2 subtype; arguments class for action id 2097152.
 */
package app.accessibility;

public abstract class n_2 extends K1.f_2 {
}
