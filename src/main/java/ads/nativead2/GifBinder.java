/*
 * Declares naming a GIF source and attaching it to a ViewGroup.
 */
package ads.nativead2;

import android.view.ViewGroup;

public interface GifBinder {
    void setSource(String sourceName);

    void attachTo(ViewGroup viewGroup);
}
