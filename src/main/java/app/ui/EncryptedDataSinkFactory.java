/*
 * Builds sinks that encrypt written data with the stored AES key before it reaches the download
 * cache.
 */
package app.ui;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink;
import app.deeplink.JioSaavnSdk;

public class EncryptedDataSinkFactory implements DataSink.Factory {

    @Override
    public DataSink createDataSink() {
        // Cache files are split at 5 MiB (5 × 1024 × 1024 bytes), and writes are buffered in 20
        // KiB chunks.
        CacheDataSink downloadCacheSink = new CacheDataSink(OfflineUtil.getDownloadCache(JioSaavnSdk.getNonUiAppContext()),
                5L * 1024 * 1024,
                20 * 1024);
        AesCipherDataSink aesCipherDataSink = null;
        try {
            // The 10240-byte scratch buffer (20 × 512) makes the cipher sink encrypt in chunks of
            // that size. If getting the key throws, a warning is logged and null is returned.
            aesCipherDataSink = new AesCipherDataSink(OfflineUtil.getAesKey(), downloadCacheSink, new byte[20 * 512]);
        } catch (Exception e) {
            DebugLog2.warning("__JSCACHE__OfflineUtil", "Error getting AES key. failed to get datasink Factory:");
            e.printStackTrace();
        }
        return aesCipherDataSink;
    }
}
