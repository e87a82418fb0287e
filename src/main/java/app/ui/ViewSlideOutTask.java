/*
 * When run, slides a view right by its own width, read at that moment; the fragment argument is
 * not kept.
 */
package app.ui;

import android.view.View;

public class ViewSlideOutTask implements Runnable {
    public final View itemView;

    public ViewSlideOutTask(SongsListFragment songsListFragment, View itemView) {
        this.itemView = itemView;
    }

    public void run(){
        itemView.animate().translationX(itemView.getWidth());
    }


}
