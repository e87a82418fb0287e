/*
 * Deferred click action: when run, it opens the held media entity through the SDK using the
 * entity's own type, and does nothing for a null entity.
 */
package app.ui;

import app.deeplink.JioSaavnSdk;

public class ItemClickRunnable implements Runnable {
    public final MediaEntity item;

    public ItemClickRunnable(SongMenuFragment overflowBottomSheetFragment, MediaEntity mediaEntity) {
        this.item = mediaEntity;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.item != null) {
            JioSaavnSdk.openMediaEntity(this.item.getType(), this.item);
        }
    }
}
