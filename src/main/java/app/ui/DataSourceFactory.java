/*
 * ExoPlayer DataSource.Factory; each createDataSource call returns the source built by
 * OfflineUtil.createCacheDataSource.
 */
package app.ui;

import com.google.android.exoplayer2.upstream.DataSource;

public class DataSourceFactory implements DataSource.Factory {
    public DataSourceFactory(MediaPlayerManager mediaPlayerManager) {

    }

    @Override
    public DataSource createDataSource() {
        return OfflineUtil.createCacheDataSource();
    }
}
