/*
 * A horizontal strip of tags shown in a RecyclerView whose layout is inflated in the constructor.
 * The tags list object is handed to the TagListAdapter, and setTags clears and refills that same
 * list in place before notifying the adapter. Selection is held in each TagItem's isSelected flag.
 * setSeleced clears the adapter's selection and flags the tag whose id matches the given item's
 * title, ignoring case. getSelectedTag returns the first flagged tag. setData finds a tag by the
 * same id-to-title match and copies the item's children onto it.
 */
package com.galsavik.media.androidsdk.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.TagListAdapter;
import app.ui.TagItem;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.ResourceIdsMain;

public class SaavnTagView extends FrameLayout {

    /**
     * Never reassigned: setTags refills this same list, which is also the list passed to the
     * adapter.
     */
    public List<TagItem> tags = new ArrayList<>();
    public TagListAdapter adapter;
    public RecyclerView recyclerView;

    public boolean multiSelect = false;
    public String screenName;


    public interface OnTagChangeListener {
        void tagSelected(TagItem tag);
    }

    /**
     * Scans in list order and returns the first flagged tag, or null when none is flagged; with
     * multi-select on, any later selected tags are not reported.
     */
    public TagItem getSelectedTag() {
        if (this.tags != null) {
            for (TagItem obj : this.tags) {
                if (obj != null && obj.isSelected) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Compares each tag's id with the given item's title, ignoring case, and copies the item's
     * children onto the first match only. The selection is cleared even when no tag matches, and
     * this method itself does not call notifyDataSetChanged.
     */
    public void setData(TagItem item) {
        if (this.tags != null && this.adapter != null) {
            // Remove previous selected
            adapter.clearSelection();
            for (TagItem obj : this.tags) {
                if (obj != null && obj.id.equalsIgnoreCase(item.title)) {
                    obj.items = item.items;
                    return;
                }
            }
        }
    }

    public void setTags(List<TagItem> tags) {
        this.tags.clear();
        if (tags != null) this.tags.addAll(tags);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Keeps adapter.singleSelect the inverse of multiSelect; if no adapter exists, only the field
     * changes.
     */
    public void setMultiSelected(boolean select) {
        this.multiSelect = select;
        if (adapter != null) {
            adapter.singleSelect = !select;
        }
    }

    /**
     * Example: an item titled "news" flags a tag whose id is "NEWS". At most one tag is flagged,
     * and the list is redrawn only when a match is found.
     */
    public void setSeleced(TagItem item) {
        if (this.tags != null && this.adapter != null) {
            // Remove previous selected
            adapter.clearSelection();
            for (TagItem obj : this.tags) {
                if (obj != null && obj.id.equalsIgnoreCase(item.title)) {
                    obj.isSelected = true;
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * The listener is stored on the adapter rather than on this view, so the adapter must already
     * have been built by setupRecyclerView.
     */
    public void setTagOnChange(OnTagChangeListener listener) {
        this.adapter.tagListener = listener;

    }


    public SaavnTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaavnTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.tagViewLayout,
                this);
        setupRecyclerView();

    }

    /**
     * Builds the adapter in single-select mode unless multiSelect is set (it is false during
     * construction) and uses SaavnActivity.D as the layout manager's context. Any exception is
     * caught and printed, which can leave adapter null so that the adapter-guarded methods do
     * nothing.
     */
    public final void setupRecyclerView() {
        try {
            this.recyclerView = (RecyclerView) findViewById(R.id.tagRecyclerView);

            adapter = new TagListAdapter(tags, !multiSelect, true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(SaavnActivity.D);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // With nested scrolling off, the strip's scrolling is not passed on to an enclosing
            // scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
