/*
 * Sizes itself to its first child and stretches every further child to exactly that size. It also
 * keeps a reference to the currently shown popup menu. When the frame is detached from its window,
 * it dismisses that menu, so the popup does not stay open without its host.
 */
package app.accessibility2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class MenuLayout extends FrameLayout {

public PopupMenu activeMenu;

public MenuLayout(Context context) {
    super(context);
}

public final PopupMenu getActiveMenu() {
    return this.activeMenu;
}

@Override 
public final void onDetachedFromWindow() {
    PopupMenu menu = this.activeMenu;
    if(menu != null) {
        menu.dismiss();
    }

    super.onDetachedFromWindow();
}

@Override 
public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A child at index 0 is required; without one, the first child is null and measuring it fails.
    View content = this.getChildAt(0);
    this.measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
    // The frame's own size comes only from the first child's measured size, without adding padding
    // or looking at the other children.
    this.setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
    int childCount = this.getChildCount();

    // every further child is stretched over the size of the first one
    for(int index = 1; index < childCount; ++index) {
        View child = this.getChildAt(index);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}

public final void setActiveMenu(PopupMenu menu) {
    this.activeMenu = menu;
}

}
