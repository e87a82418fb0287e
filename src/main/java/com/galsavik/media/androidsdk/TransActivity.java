package com.galsavik.media.androidsdk;

/**
 * A SaavnActivity with a transparent window (its theme in the manifest). It is started over the
 * host app to carry the song menu, the add-to-playlist dialog and the caller-tune sheet, which
 * finish it when they close.
 */
public class TransActivity extends SaavnActivity {
}
