/*
 * Hosts one section's infeed content inside two nested vertical layouts, and hands the inner
 * layout to the section's callbackHandler to draw into. getView returns the outer layout, so the
 * view given to the host stays the same while content is redrawn inside the inner one. setSection,
 * refresh and softRefresh each copy the section's moduleName into pageId before rendering, and
 * getTitle reports that value. refresh passes false as the render flag and softRefresh passes
 * true.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class InfeedView implements TileHost {
    public LinearLayout container;
    public LinearLayout innerContainer;
    public SectionItem item;
    public String pageId;

    /**
     * Builds both layouts at once from the given view's context, so container and innerContainer
     * are set from construction on.
     */
    public InfeedView(View view, String str) {
        this.pageId = "";
        buildLayout(view.getContext());
    }

    public final void buildLayout(Context context) {
        this.container = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; orientation 1 is vertical, and
        // gravity 1 centers children horizontally.
        this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.container.setOrientation(1);
        this.container.setGravity(1);
        this.innerContainer = new LinearLayout(context);
        this.innerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.innerContainer.setOrientation(1);
        this.innerContainer.setGravity(1);
        this.container.addView(this.innerContainer);
    }

    @Override // app.ui.TileHost
    public String getTitle() {
        return this.pageId;
    }

    @Override // app.ui.TileHost
    public View getView() {
        return this.container;
    }

    @Override // app.ui.TileHost
    public void refresh() {
        // With no item nothing is drawn; once an item is set, its callbackHandler must be non-null
        // for the calls below.
        if (this.item == null) {
            return;
        }
        updatePageId();
        StringBuilder sb = new StringBuilder();
        sb.append("infeed position : ");
        this.item.callbackHandler.getClass();
        sb.append(1);
        DebugLog2.debug("Infeed", sb.toString());
        this.item.callbackHandler.render(this.innerContainer, false);
    }

    @Override // app.ui.TileHost
    public void setDisplayType(SectionItem sectionItem) {
        // Only stores the section; unlike setSection, it neither updates pageId nor renders.
        this.item = sectionItem;
    }

    @Override // app.ui.TileHost
    public void setListener(ItemProvider itemProvider) {
    }

    @Override // app.ui.TileHost
    public void setSection(SectionItem sectionItem) {
        this.item = sectionItem;
        updatePageId();
        if (this.container == null) {
            return;
        }
        LinearLayout linearLayout = this.innerContainer;
        if (linearLayout != null) {
            this.item.callbackHandler.render(linearLayout, false);
        }
    }

    public void softRefresh() {
        if (this.item == null) {
            return;
        }
        updatePageId();
        DebugLog2.info("Infeed", "soft refresh infeed");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("infeed position : ");
            this.item.callbackHandler.getClass();
            sb.append(1);
            DebugLog2.debug("Infeed", sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("position :");
            this.item.callbackHandler.getClass();
            sb2.append(1);
            DebugLog2.info("heightBug", sb2.toString());
            this.item.callbackHandler.render(this.innerContainer, true);
        } catch (Exception e) {
            // A failed soft render turns the handler's enabled flag off and prints the stack trace
            // instead of propagating.
            this.item.callbackHandler.enabled = false;
            e.printStackTrace();
        }
    }

    public void updatePageId() {
        if (this.item != null) {
            this.pageId = this.item.moduleName;
        }
    }

    @Override // app.ui.TileHost
    public SectionItem getSection() {
        return this.item;
    }
}
