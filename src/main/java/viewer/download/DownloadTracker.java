package viewer.download;

/**
 * Progress of one contents download, as ContentsDownloader reports it: start and end times, whether
 * it updates existing contents, and the progress value out of its maximum.
 */
public class DownloadTracker {
    private long startTime;
    private long endTime;
    private boolean updating;
    private int max;
    private int progress;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
    }
}
