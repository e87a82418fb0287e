/*
 * Caps a description TextView at three lines. When the text needs more, it turns a second TextView
 * into a toggle between that cap and an effectively unlimited one, and keeps the state in the
 * presenter through MediaCardPresenter.setDescriptionExpanded. Text of three lines or fewer hides
 * the toggle instead.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import com.galsavik.digitalsignageTv.R;

public class ExpandTextRunnable implements Runnable {
    public final MediaCardPresenter owner;
    public final TextView textView;
    public final TextView toggleView;

    public ExpandTextRunnable(MediaCardPresenter owner, TextView textView, TextView toggleView) {
        this.owner = owner;
        this.textView = textView;
        this.toggleView = toggleView;
    }

    @Override
    public void run() {
        // Read before setMaxLines so that the count comes from the layout as it stood uncapped.
        int lines = this.textView.getLineCount();
        this.textView.setMaxLines(3);
        if (lines > 3) {
            this.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text;
                    // A true flag makes this click expand the text and clear the flag, and a false
                    // flag collapses it and sets the flag, so the flag holds what the next click
                    // will do.
                    if (owner.descriptionExpanded) {
                        textView.setMaxLines(100_000);
                        MediaCardPresenter.setDescriptionExpanded(owner, false);
                        text = "Less";
                    } else {
                        textView.setMaxLines(3);
                        MediaCardPresenter.setDescriptionExpanded(owner, true);
                        text = SaavnUtils.getStringResource(R.string.expand_label);
                    }
                    toggleView.setText(text);
                }
            });
        } else {
            this.toggleView.setVisibility(View.GONE);
        }
    }
}
