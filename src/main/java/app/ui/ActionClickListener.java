/*
 * On click, hands the stored section item, the item its renderer returns, and the host view
 * holder's label to a new SaavnActionExecutor's handleDeeplink.
 */
package app.ui;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final SectionItem item;
    public final ArtistViewHolder host;



    public ActionClickListener(ArtistViewHolder widget, SectionItem sectionItem) {
        host = widget;
        item = sectionItem;
    }

    @Override
    public void onClick(View view) {
        SaavnActionExecutor actionHelper = new SaavnActionExecutor(null);
        actionHelper.handleDeeplink(item, item.renderer.getItem(), host.label);
    }
}
