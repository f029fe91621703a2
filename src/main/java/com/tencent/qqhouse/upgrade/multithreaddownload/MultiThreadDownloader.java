/*
 * Downloads one URL into a file. It first reads the content length and preallocates the file to
 * that size, then starts threadCount worker threads, each of which requests one byte range and
 * writes it at its own offset. Progress, completion and failure reach the listener from those
 * threads through synchronized methods that share downloadSize, finishedThreads and failed.
 * Completion is reported only after every worker finishes and none has failed, and failure is
 * reported at most once. stop sets a volatile flag that the workers check before each read.
 */
package com.tencent.qqhouse.upgrade.multithreaddownload;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：按线程数把文件分段，各线程用 Range 请求写入同一个文件
 */
public class MultiThreadDownloader {

    public interface DownloadListener {
        void onStart(int downloadSize, int totalSize);

        void onProgress(int downloadSize, int totalSize);

        void onComplete(int fileSize);

        void onFailed();
    }

    private final int threadCount;
    private final File file;
    private final String url;
    private DownloadListener listener;
    private volatile boolean stopped;
    private int totalSize;
    private int downloadSize;
    private int finishedThreads;
    private boolean failed;

    public MultiThreadDownloader(int threadCount, String parentPath, String fileName, String url, Context context) {
        this.threadCount = threadCount;
        this.file = new File(parentPath, fileName);
        this.url = url;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength returns -1 when the length is unknown, which leads to
                    // failure just below.
                    totalSize = conn.getContentLength();
                    conn.disconnect();
                    if (totalSize <= 0) {
                        fail();
                        return;
                    }
                    file.getParentFile().mkdirs();
                    RandomAccessFile out = new RandomAccessFile(file, "rw");
                    // Sizing the file up front lets each worker seek to its own offset and write
                    // on its own.
                    out.setLength(totalSize);
                    out.close();
                    // A listener must be set before start, because it is called without a null
                    // check.
                    listener.onStart(0, totalSize);
                    // Ceiling division, so the blocks cover the whole file. Example: totalSize 10
                    // with 3 threads gives block 4 and the ranges 0-3, 4-7 and 8-9.
                    int block = (totalSize + threadCount - 1) / threadCount;
                    for (int i = 0; i < threadCount; i++) {
                        final int from = i * block;
                        final int to = Math.min(totalSize, from + block) - 1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadRange(from, to);
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    fail();
                }
            }
        }).start();
    }

    public void stop() {
        stopped = true;
    }

    private void downloadRange(int from, int to) {
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // HTTP byte ranges include both ends, which is why `to` is the last index and not one
            // past it.
            conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
            // Requires 206 Partial Content, except when a single range covers the whole file; in
            // that case any response code passes this check.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL
                    && !(from == 0 && to == totalSize - 1)) {
                fail();
                return;
            }
            in = conn.getInputStream();
            out = new RandomAccessFile(file, "rw");
            // Each worker writes only inside its own range, so concurrent writers do not overlap.
            out.seek(from);
            byte[] buffer = new byte[8192];
            int len;
            // The flag is checked before each read, so a stopped worker ends after its current
            // read and write.
            while (!stopped && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress(len);
            }
            out.close();
            in.close();
            conn.disconnect();
            // A stopped worker reports failure, so stop shows up as onFailed and never as
            // onComplete.
            if (stopped) {
                fail();
            } else {
                finish();
            }
        } catch (Exception e) {
            fail();
        } finally {
            // Runs on every path. On the normal path the streams are already closed, and
            // closeQuietly swallows any error from the second close.
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized because several workers add to the shared total at the same time; the listener
     * receives the running total.
     */
    private synchronized void progress(int len) {
        downloadSize += len;
        listener.onProgress(downloadSize, totalSize);
    }

    private synchronized void finish() {
        finishedThreads++;
        // Example: with 3 threads, the third call triggers onComplete, unless fail has already
        // run.
        if (finishedThreads == threadCount && !failed) {
            listener.onComplete(totalSize);
        }
    }

    private synchronized void fail() {
        // Only the first failure reaches the listener; failures reported later by other workers
        // are ignored.
        if (!failed) {
            failed = true;
            listener.onFailed();
        }
    }
}
