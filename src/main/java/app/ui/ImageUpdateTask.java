/*
 * Resets the PreviewPlayer's image to the default player drawable. It changes a view, so it is
 * meant for the UI thread.
 */
package app.ui;

import com.galsavik.digitalsignageTv.R;
public class ImageUpdateTask implements Runnable{
    public final PreviewPlayer holder;

    public ImageUpdateTask(PreviewPlayer holder){
        this.holder = holder;
    }
    @Override
    public void run() {
        holder.imageView.setImageResource(R.drawable.playerImage);
    }
}
