package widget;

/**
 * Common base of the view types that differ only by their own class (view.PrimaryView,
 * view.SecondaryView); it adds no members.
 */
public abstract class ViewBase {
}
