package com.norroza.online.edu.http;

/**
 * Upload/download progress in bytes; OkHttpUtil reports (-1, -1, false) when a download fails.
 */
public interface ProgressListener {
    void onProgress(long current, long total, boolean done);
}
