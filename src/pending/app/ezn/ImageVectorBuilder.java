/*
 * Assembles a vector image description in one pass. The constructor fixes a 24 by 24 size and
 * viewport and pushes an empty root group onto groupStack. addPath appends a path node to the
 * group on top, and build folds the stack into nested VectorGroups and wraps the root in a
 * Painter. The built flag makes the builder single use.
 */
package app.ezn;

import collections.EmptyLists;
import app.config.ColorValues;
import graphics.FillBrush;

import ime.bar.ComposeHelpers;

import java.util.ArrayList;

public final class ImageVectorBuilder {
    public final boolean autoMirror;
    public final LatinHandler rootGroup;
    public final ArrayList groupStack;
    public final String name;
    public final float defaultWidth;
    public final float defaultHeight;
    public final float viewportWidth;
    public final float viewportHeight;
    public final long tint;
    public final int tintBlendMode;
    public boolean built;

    /**
     * The root group starts with scale 1, no rotation or translation, an empty clip list and its
     * own children list; it stays at the bottom of groupStack.
     */
    public ImageVectorBuilder(String name, boolean _autoMirror) {
        this.name = name;
        this.defaultWidth = 24.0f;
        this.defaultHeight = 24.0f;
        this.viewportWidth = 24.0f;
        this.viewportHeight = 24.0f;
        this.tint = ColorValues.DEFAULT_TINT;
        this.tintBlendMode = 5;
        this.autoMirror = _autoMirror;
        this.groupStack = new ArrayList();
        int zero = DefaultConstants.ZERO;
        EmptyLists emptyList = EmptyLists.EMPTY;
        ArrayList children = new ArrayList();
        LatinHandler newGroup = new LatinHandler();
        newGroup.name = "";
        newGroup.rotation = 0.0f;
        newGroup.pivotX = 0.0f;
        newGroup.pivotY = 0.0f;
        newGroup.scaleX = 1.0f;
        newGroup.scaleY = 1.0f;
        newGroup.translationX = 0.0f;
        newGroup.translationY = 0.0f;
        newGroup.clipPathData = emptyList;
        newGroup.children = children;
        rootGroup = newGroup;
        groupStack.add(rootGroup);
    }

    public static void addPath(ImageVectorBuilder builder, ArrayList paths, FillBrush fill) {
        // On reuse after build, throwIllegalState is called with the single-use message; the throw
        // null after it raises a NullPointerException should that call ever return.
        if (builder.built) {
            ComposeHelpers.throwIllegalState("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
            throw null;
        }
        // The path lands in the innermost open group, the last element of groupStack, with an
        // empty name and fixed remaining arguments.
        ArrayList groupStack = builder.groupStack;
        ((LatinHandler) groupStack.get(groupStack.size() - 1)).children.add(new FilterMode("", paths, 0, fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 0.0f, 1.0f, 0.0f));
    }

    public final Painter build() {
        if (built) {
            ComposeHelpers.throwIllegalState("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
            throw null;
        }
        // Pops groups above the root, newest first, and appends each as a VectorGroup to the group
        // now on top, so nesting is kept; with only the root on the stack the loop does nothing.
        while (groupStack.size() > 1) {
            if (built) {
                ComposeHelpers.throwIllegalState("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
                throw null;
            }
            LatinHandler group = (LatinHandler) groupStack.remove(groupStack.size() - 1);
            ((LatinHandler) groupStack.get(groupStack.size() - 1)).children.add(new VectorGroup(group.name, group.rotation, group.pivotX, group.pivotY, group.scaleX, group.scaleY, group.translationX, group.translationY, group.clipPathData, group.children));
        }
        LatinHandler group = this.rootGroup;
        VectorGroup vectorGroup = new VectorGroup(group.name, group.rotation, group.pivotX, group.pivotY, group.scaleX, group.scaleY, group.translationX, group.translationY, group.clipPathData, group.children);
        Painter imageVector = new Painter(this.name, this.defaultWidth, this.defaultHeight, this.viewportWidth, this.viewportHeight, vectorGroup, this.tint, this.tintBlendMode, this.autoMirror);
        // Set only once the Painter exists; from here on, addPath and build refuse to run.
        built = true;
        return imageVector;
    }
}
