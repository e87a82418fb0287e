package app.ui;

public class ItemClickRunnable implements Runnable {
    public final MediaEntity item;

    public ItemClickRunnable(OverflowBottomSheetFragment overflowBottomSheetFragment, MediaEntity mediaEntity) {
        this.item = mediaEntity;
    }

    @Override // java.lang.Runnable
    public void run() {
        // A null item does nothing when run.
        if (this.item != null) {
            AppResources.AppContext.openMediaEntity(this.item.getType(), this.item);
        }
    }
}
