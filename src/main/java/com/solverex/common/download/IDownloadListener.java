/*
 * Callbacks for one download's progress, failure, completion and pause, each keyed by the download
 * URL.
 */
package com.solverex.common.download;

public interface IDownloadListener {

    void onDownloadSize(String url, String fileName, long totalSize, long currentSize);

    void onDownloadFail(String url, String fileName);

    void onDownloadFinish(String url, String fileName);

    void onDownloadPause(String url);
}
