/*
 * Empty abstract K1.f_2 subtype; arguments class for ids 1024 and 2048.
 */
package app.accessibility;

public abstract class i_2 extends K1.f_2 {
}
