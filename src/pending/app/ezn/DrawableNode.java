/*
 * Base for drawable nodes. Subclasses implement draw, and invalidate hands this node to
 * getInvalidator(), which defaults to the owner; nothing happens while no owner is set.
 */
package app.ezn;

import drawscope.DrawingScope;
import functions.BackspaceListener;
import node.NodeInvalidator;

public abstract class DrawableNode {
    public NodeInvalidator owner;

    public final void invalidate() {
        BackspaceListener invalidator = getInvalidator();
        if (invalidator != null) {
            invalidator.invoke(this);
        }
    }

    public abstract void draw(DrawingScope scope);

    public BackspaceListener getInvalidator() {
        return this.owner;
    }

    public void setOwner(NodeInvalidator owner) {
        this.owner = owner;
    }
}
