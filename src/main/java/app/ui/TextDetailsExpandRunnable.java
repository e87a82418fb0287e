/*
 * Caps a text view at three lines and, when the text is longer, makes a toggle view switch between
 * full and three-line display, keeping the state in a TextDetailsHolder; otherwise it hides the
 * toggle.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import com.galsavik.digitalsignageTv.R;

public class TextDetailsExpandRunnable implements Runnable {
   public final TextView contentView;
   public final TextDetailsHolder state;
   public final TextView toggleView;

   public TextDetailsExpandRunnable(TextDetailsHolder mediaCardHolder, TextView textView, TextView textView2) {
      this.state = mediaCardHolder;
      this.contentView = textView;
      this.toggleView = textView2;
   }

   @Override
   public void run() {
      // Read before the cap is applied, so it counts the full laid-out text; getLineCount returns
      // 0 before layout, which hides the toggle.
      int contentLines = this.contentView.getLineCount();
      this.contentView.setMaxLines(3);
      if (contentLines > 3) {
         this.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The flag flips on each click. True opens the text to 100000 lines (effectively no
               // limit) and shows "Less"; false collapses it to 3 and shows the read-more string.
               if (state.isExpanded) {
                  contentView.setMaxLines(100000);
                  TextDetailsHolder.setExpanded(TextDetailsExpandRunnable.this.state, false);
                  toggleView.setText("Less");
                  return;
               }
               contentView.setMaxLines(3);
               TextDetailsHolder.setExpanded(TextDetailsExpandRunnable.this.state, true);
               toggleView.setText(SaavnUtils.getStringResource(R.string.read_more));
            }
         });
      } else {
         this.toggleView.setVisibility(View.GONE);
      }
   }
}
