/*
 * Checks, after layout, whether a text view wraps to three or more lines and only then makes it
 * tappable to expand or collapse.
 */
package app.ui;

import android.widget.TextView;

public class LineCountRunnable implements Runnable {
    public final TextView textView;

    public LineCountRunnable( EditorsNoteViewHolder view, TextView tv ) {
        textView = tv;
    }

    @Override
    public void run() {
        int linecount = textView.getLineCount();
        // Fewer than three lines leaves the view's click listener unchanged.
        if (linecount < 3){
            return;
        }
        DebugLog2.info("linc", "count " + linecount);

        // Long text can be expanded and collapsed by tapping it.
        textView.setOnClickListener( new ExpandToggleListener( this ));

    }
}
