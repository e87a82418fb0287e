/*
 * Holds the inputs of one GIF load: a source name, one target view, a requested width and height,
 * and image bytes supplied later. Only one of the two view fields is set, chosen by the flag given
 * to the constructor. getImageBytes fails until setImageBytes has stored an array.
 */
package ads.nativead2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

public final class GifLoadRequest {
    private ImageView imageView;
    private String sourceName;
    private ViewGroup viewGroup;
    private boolean useViewGroup;
    private int width;
    private int height;
    /**
     * Null until setImageBytes runs, and getImageBytes throws UninitializedPropertyAccessException
     * while it is unset.
     */
    public byte[] imageBytes;

    /**
     * The flag decides the cast: ViewGroup when true, ImageView when false. The other target stays
     * null, and a view of the wrong type throws ClassCastException.
     */
    public GifLoadRequest(String sourceName, final View view, final int width, final int height, boolean useViewGroup) {
        this.sourceName = sourceName;
        if (useViewGroup) {
            this.viewGroup = (ViewGroup) view;
        } else {
            this.imageView = (ImageView)view;
        }
        this.useViewGroup = useViewGroup;
        this.width = width;
        this.height = height;
    }

    public final void setImageBytes(byte[] array) {
        Intrinsics.checkNotNullParameter(array, "<set-?>");
        this.imageBytes = array;
    }

    public final ViewGroup getViewGroup() {
        return this.viewGroup;
    }

    public final byte[] getImageBytes() {
        byte[] imageBytes;
        if ((imageBytes = this.imageBytes) == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageByteArray");
            imageBytes = null;
        }
        return imageBytes;
    }

    public final int getHeight() {
        return this.height;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final int getWidth() {
        return this.width;
    }

    public final String getSourceName() {
        return this.sourceName;
    }

    public final boolean isUseViewGroup() {
        return this.useViewGroup;
    }
}
