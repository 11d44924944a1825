/*
 * Declares an empty interface; implementing it adds no methods.
 */
package app.accessibility2;

public interface FilterMode {

}
