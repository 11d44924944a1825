/*
 * Memberless class with a shared instance that carries no state beyond its object identity.
 */
package cn.alsano.ime.engine;

public final class Sentinel {
    public static final Sentinel INSTANCE = new Sentinel();
}
