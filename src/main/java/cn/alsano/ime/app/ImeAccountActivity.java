/*
 * Activity type that adds no members and takes all of its behavior from MainActivity.
 */
package cn.alsano.ime.app;

public final class ImeAccountActivity extends MainActivity {}
