// Stand-in for the bottom-sheet layout the music SDK calls BottomSheetLayout (outside code, not in
// the project and served by no registry under this name), written from its callers in
// app/ui/BottomSheetFragment and BottomSheetController: a FrameLayout that shows one sheet view
// at its bottom over a dimmed backdrop. A tap on the backdrop dismisses the sheet, and each
// callback is told when a sheet goes (the controller then removes its fragment).
package com.galsavik.media.androidsdk.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.ui.BottomSheetCallback;

public class BottomSheetLayout extends FrameLayout {
    public final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private View backdrop;
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows sheetView in place of any sheet showing; onShown, if given, runs once it is shown.
     */
    public void attach(View sheetView, Runnable onShown) {
        if (sheetView != this.sheetView) {
            dismissSheet(null);
            backdrop = new View(getContext());
            backdrop.setBackgroundColor(Color.argb(128, 0, 0, 0));
            backdrop.setOnClickListener(v -> dismissSheet(null));
            addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            this.sheetView = sheetView;
        }
        if (onShown != null) {
            onShown.run();
        }
    }

    /**
     * Takes the sheet away and tells the callbacks; onDismissed, if given, runs afterwards.
     */
    public void dismissSheet(Runnable onDismissed) {
        if (sheetView != null) {
            removeView(sheetView);
            removeView(backdrop);
            sheetView = null;
            backdrop = null;
            for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
                callback.onBottomSheetReady(this);
            }
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    /**
     * Makes callback the only one told; null leaves none.
     */
    public void setCallback(BottomSheetCallback callback) {
        callbacks.clear();
        if (callback != null) {
            callbacks.add(callback);
        }
    }
}
