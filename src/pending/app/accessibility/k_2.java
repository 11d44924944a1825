/*
 * Empty abstract K1.f_2 subtype; arguments class for scroll-to-position.
 */
package app.accessibility;

public abstract class k_2 extends K1.f_2 {
}
