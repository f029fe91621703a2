package com.tencent.qqhouse.network.impl;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/*
 * ProgressRequestBody使用示例:
 * new ProgressRequestBody(requestBodyOrig, new ProgressRequestBody.ProgressListener() {
 *      @Override
 *      public void onProgress(float percentage, long total, long speed) {
 *      }
 * });
 */
public class ProgressRequestBody extends RequestBody {

    /**
     * Wraps a body to count bytes as they are written. Content type and length come from the
     * delegate.
     */
    public interface ProgressListener {
        void onProgress(float percentage, long total, long speed);
    }

    private RequestBody delegate;
    private ProgressListener listener;
    private CountingSink sink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException { // wrap the original sink
        // A fresh counting sink is created on each writeTo call, so a repeated write counts from
        // zero again.
        this.sink = new CountingSink(sink);
        sink = Okio.buffer(this.sink);
        delegate.writeTo(sink);
        sink.flush();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // -1 tells OkHttp the length is unknown.
            return -1;
        }
    }

    private final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // Called once per chunk on the writing thread. It receives the share written so far
            // (0..1, as downloads report it), contentLength() (-1 if unknown) and this chunk's size.
            listener.onProgress(bytesWritten * 1.0f / contentLength(), contentLength(), byteCount);
        }

    }

}
