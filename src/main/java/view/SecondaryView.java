/*
 * A second final ViewBase subclass with no members of its own.
 */
package view;

import widget.ViewBase;

public final class SecondaryView extends ViewBase {
}
