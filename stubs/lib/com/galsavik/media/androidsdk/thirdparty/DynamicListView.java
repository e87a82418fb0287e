// Stand-in for the drag-to-reorder list the music SDK calls DynamicListView (outside code, not in
// the project and served by no registry), written from its caller, app/ui/PlaylistScreenFragment: a
// ListView whose rows are dragged by their drag handle. Each step of a drag swaps two neighbours
// in the list given to setSongsList (the adapter's own list), and t tells that the order changed.
package com.galsavik.media.androidsdk.thirdparty;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

public class DynamicListView extends ListView {
    /** True once a drag has changed the order; PlaylistScreenFragment reads it under this name. */
    public boolean t;
    private int dragHandleId;
    private List<?> songs;
    private int dragPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setSongsList(List<?> songs) {
        this.songs = songs;
        t = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION && onDragHandle(position, event)) {
                dragPosition = position;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                moveTo(position);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
        }
        return true;
    }

    private boolean onDragHandle(int position, MotionEvent event) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    /** Moves the dragged song one neighbour at a time to the song shown at position. */
    private void moveTo(int position) {
        int headers = getHeaderViewsCount();
        while (songs != null && dragPosition != position) {
            int from = dragPosition - headers;
            int to = from + (position > dragPosition ? 1 : -1);
            if (from < 0 || to < 0 || from >= songs.size() || to >= songs.size()) {
                break;
            }
            Collections.swap(songs, from, to);
            dragPosition += to - from;
            t = true;
        }
        invalidateViews();
    }
}
