package app.ui;

import android.view.View;
import android.widget.TextView;
import com.galsavik.digitalsignageTv.R;

/**
 * Run after layout so getLineCount is known; clamps to 3 lines and shows a toggle only when the
 * text has more.
 */
public class ExpandTextRunnable2 implements Runnable {
   public final TextView contentView;
   public final MediaCardHolder2 state;
   public final TextView toggleView;

   public ExpandTextRunnable2(MediaCardHolder2 mediaCardHolder, TextView textView, TextView textView2) {
      this.state = mediaCardHolder;
      this.contentView = textView;
      this.toggleView = textView2;
   }

   @Override
   public void run() {
      int contentLines = this.contentView.getLineCount();
      this.contentView.setMaxLines(3);
      if (contentLines > 3) {
         this.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // isExpanded true leads to opening the text and clearing the flag, so the flag is
               // inverted against what is shown.
               if (state.isExpanded) {
                  // 100000 is simply a large line limit, so in effect there is no cap.
                  contentView.setMaxLines(100000);
                  MediaCardHolder2.setExpanded(ExpandTextRunnable2.this.state, false);
                  toggleView.setText("Less");
                  return;
               }
               contentView.setMaxLines(3);
               MediaCardHolder2.setExpanded(ExpandTextRunnable2.this.state, true);
               toggleView.setText(SaavnUtils.getStringResource(R.string.read_more));
            }
         });
      } else {
         this.toggleView.setVisibility(View.GONE);
      }
   }
}
