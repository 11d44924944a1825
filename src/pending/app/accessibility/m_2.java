/*
 * Empty abstract K1.f_2 subtype; arguments class for action id 131072.
 */
package app.accessibility;

public abstract class m_2 extends K1.f_2 {
}
