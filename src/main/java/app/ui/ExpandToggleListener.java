/*
 * Toggles the text view of a LineCountRunnable between three lines and effectively unlimited lines
 * on each tap.
 */
package app.ui;

import android.view.View;

public class ExpandToggleListener implements View.OnClickListener {

    public final LineCountRunnable runnable;

    public ExpandToggleListener(LineCountRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {

         // Any limit below 4 counts as collapsed; 100000 serves as no practical limit.
         if (runnable.textView.getMaxLines() < 4){
            runnable.textView.setMaxLines(100000);
        }else {
            runnable.textView.setMaxLines(3);
        }

    }
}
