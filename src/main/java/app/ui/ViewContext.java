/*
 * Swipe touch listener bound to a DeferredLoginWallFragment, which it keeps as parent.
 */
package app.ui;

import android.content.Context;

public class ViewContext
        extends SwipeTouchListener {
    public final DeferredLoginWallFragment parent;
    public ViewContext(DeferredLoginWallFragment deferredLoginWallFragment2, Context context2) {
        super(context2);
        parent = deferredLoginWallFragment2;
    }

}
