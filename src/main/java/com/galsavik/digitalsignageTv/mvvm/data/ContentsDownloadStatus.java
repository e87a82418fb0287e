package com.galsavik.digitalsignageTv.mvvm.data;

/**
 * The enum for content download status .
 */
public enum ContentsDownloadStatus {
    /**
     * Possible states of a content download.
     */
    NOT_STARTED,
    STARTED,
    PROGRESS,
    SUCCESS,
    FAILURE,
    FAILURE_SSL,
    FILES_DOWNLOADED
}
