// Stand-in for the TVK player itself: a renderer that decodes nothing but runs the life cycle the
// app listens to. The vid is resolved to an address: a vid with a scheme (http:, https:, file:) is
// the address; otherwise it is appended to the system property "tvk.video.root", or else to
// "<qqhouse.server.root>/video/". Opening checks that address on a worker thread: an address that
// can't be read, or an HTTP status other than 2xx, ends in onError (model 101). The length of an
// on-demand video comes from an HLS playlist (#EXTINF, closed by #EXT-X-ENDLIST), an MP4 header
// (mvhd) or an X-Content-Duration header; a live stream has none and never completes. After
// onVideoPrepared, start/pause/seekTo move the position with the clock, and an on-demand video
// that reaches its end calls onCompletion.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

class RenderMediaPlayer implements TVK_IMediaPlayer {

    static final int ERROR_MODEL_NET = 101;
    static final int ERROR_NO_ADDRESS = 1;
    static final int ERROR_UNREADABLE = 2;

    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int COMPLETED = 5;
    private static final int STOPPED = 6;
    private static final int ERROR = 7;
    private static final int RELEASED = 8;

    /** How much of a file is read to find an MP4 header. */
    private static final int MAX_PROBE_BYTES = 8 * 1024 * 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IVideoViewBase videoView;

    private int state = IDLE;
    /** Counts opens, so that a probe answer for an earlier open is dropped. */
    private int openSerial;
    private boolean live;
    private long duration;
    /** Position when the clock last started or stopped. */
    private long basePosition;
    private long clockStart;
    private boolean mute;
    private TVK_UserInfo userInfo;
    private String vid;

    /**
     * adClickedListener, preAdListener and postrollAdListener are stored but never called here,
     * whereas the SDK's player reports its ads through them.
     */
    private OnAdClickedListener adClickedListener;
    private OnPreAdListener preAdListener;
    private OnVideoPreparingListener preparingListener;
    private OnVideoPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnCompletionListener completionListener;
    private OnPostrollAdListener postrollAdListener;
    private OnErrorListener errorListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (state == PLAYING) {
                basePosition = duration;
                state = COMPLETED;
                TVK_SDKMgr.logInfo("completed vid=" + vid);
                if (completionListener != null) {
                    completionListener.onCompletion(RenderMediaPlayer.this);
                }
            }
        }
    };

    RenderMediaPlayer(Context context, IVideoViewBase videoView) {
        this.videoView = videoView;
    }

    @Override
    public synchronized void openMediaPlayer(Context context, TVK_UserInfo userInfo,
                                             TVK_PlayerVideoInfo videoInfo, String definition,
                                             final long startPosition, long skipEndPosition) {
        handler.removeCallbacks(completion);
        this.userInfo = userInfo;
        this.vid = videoInfo.getVid();
        this.live = videoInfo.getPlayType() == TVK_PlayerVideoInfo.PLAYER_TYPE_LIVE;
        this.duration = 0;
        this.basePosition = 0;
        state = PREPARING;
        final int serial = ++openSerial;
        final String address = resolve(vid);
        TVK_SDKMgr.logInfo("open vid=" + vid + " address=" + address + " user=" + userInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (serial == openSerial && preparingListener != null) {
                    preparingListener.onVideoPreparing(RenderMediaPlayer.this);
                }
            }
        });
        new Thread("tvk-probe") {
            @Override
            public void run() {
                long length = -1;
                int errorCode = 0;
                String detail = null;
                if (address == null) {
                    errorCode = ERROR_NO_ADDRESS;
                    detail = "no address for vid " + vid;
                } else {
                    try {
                        length = probe(address);
                    } catch (HttpStatusException e) {
                        errorCode = e.status;
                        detail = e.getMessage();
                    } catch (IOException e) {
                        errorCode = ERROR_UNREADABLE;
                        detail = address + ": " + e;
                    }
                }
                final long probed = length;
                final int code = errorCode;
                final String info = detail;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProbed(serial, probed, code, info, startPosition);
                    }
                });
            }
        }.start();
    }

    private void onProbed(int serial, long length, int errorCode, String detail,
                          long startPosition) {
        if (serial != openSerial || state != PREPARING) {
            return;
        }
        if (errorCode != 0) {
            state = ERROR;
            TVK_SDKMgr.logError("error " + ERROR_MODEL_NET + "/" + errorCode + " " + detail);
            if (errorListener != null) {
                errorListener.onError(this, ERROR_MODEL_NET, errorCode, 0, detail,
                        new TVK_NetVideoInfo(vid, 0));
            }
            return;
        }
        duration = live ? 0 : Math.max(length, 0);
        basePosition = clamp(startPosition);
        state = PREPARED;
        TVK_SDKMgr.logInfo("prepared vid=" + vid + " duration=" + duration);
        if (preparedListener != null) {
            preparedListener.onVideoPrepared(this);
        }
    }

    @Override
    public synchronized void start() {
        if (state == PREPARED || state == PAUSED || state == COMPLETED) {
            if (state == COMPLETED) {
                basePosition = 0;
            }
            clockStart = SystemClock.uptimeMillis();
            state = PLAYING;
            scheduleCompletion();
        }
    }

    @Override
    public synchronized void pause() {
        if (state == PLAYING) {
            basePosition = position();
            state = PAUSED;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public synchronized void stop() {
        if (state != IDLE && state != RELEASED) {
            handler.removeCallbacks(completion);
            openSerial++;
            basePosition = 0;
            state = STOPPED;
        }
    }

    @Override
    public synchronized void release() {
        handler.removeCallbacks(completion);
        openSerial++;
        state = RELEASED;
        videoView = null;
    }

    @Override
    public synchronized void seekTo(int position) {
        if (state == PREPARED || state == PLAYING || state == PAUSED || state == COMPLETED) {
            basePosition = clamp(position);
            clockStart = SystemClock.uptimeMillis();
            if (state == COMPLETED) {
                state = PAUSED;
            }
            handler.removeCallbacks(completion);
            if (state == PLAYING) {
                scheduleCompletion();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(RenderMediaPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void setOutputMute(boolean mute) {
        // The flag is only stored and read by nothing, since no sound is played, whereas the SDK's
        // player silences its audio output with it.
        this.mute = mute;
    }

    /** The whole stream counts as buffered once it is prepared: nothing is downloaded ahead. */
    @Override
    public synchronized int getBufferPercent() {
        return state == PREPARED || state == PLAYING || state == PAUSED || state == COMPLETED
                ? 100 : 0;
    }

    @Override
    public synchronized long getCurrentPostion() {
        return position();
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized void updateUserInfo(TVK_UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** This player shows no ads, so there is none to skip. */
    @Override
    public void onSkipAdResult(boolean skip) {
    }

    @Override
    public boolean isAdMidPagePresent() {
        return false;
    }

    @Override
    public void removeAdMidPagePresent() {
    }

    @Override
    public void setOnAdClickedListener(OnAdClickedListener listener) {
        adClickedListener = listener;
    }

    @Override
    public void setOnPreAdListener(OnPreAdListener listener) {
        preAdListener = listener;
    }

    @Override
    public void setOnVideoPreparingListener(OnVideoPreparingListener listener) {
        preparingListener = listener;
    }

    @Override
    public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnPostrollAdListener(OnPostrollAdListener listener) {
        postrollAdListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    private long position() {
        if (state == PLAYING) {
            return clamp(basePosition + SystemClock.uptimeMillis() - clockStart);
        }
        return basePosition;
    }

    private long clamp(long position) {
        if (position < 0) {
            return 0;
        }
        return duration > 0 && position > duration ? duration : position;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - basePosition));
        }
    }

    /** The address of a vid, or null when no setting gives one. */
    static String resolve(String vid) {
        if (vid == null || vid.length() == 0) {
            return null;
        }
        if (vid.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return vid;
        }
        String root = System.getProperty("tvk.video.root");
        if (root == null) {
            String server = System.getProperty("qqhouse.server.root");
            if (server == null) {
                return null;
            }
            root = server + "/video/";
        }
        return root + vid;
    }

    /** Reads the address; returns the length in ms, or -1 if it can't be told. */
    static long probe(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            if (status < 200 || status > 299) {
                ((HttpURLConnection) connection).disconnect();
                throw new HttpStatusException(status, address + ": HTTP " + status);
            }
        }
        String header = connection.getHeaderField("X-Content-Duration");
        InputStream in = new BufferedInputStream(connection.getInputStream());
        try {
            in.mark(8);
            byte[] head = new byte[7];
            int n = readFully(in, head);
            in.reset();
            if (n == 7 && "#EXTM3U".equals(new String(head, Charset.forName("US-ASCII")))) {
                return playlistLength(in);
            }
            if (header != null) {
                try {
                    return (long) (Double.parseDouble(header.trim()) * 1000);
                } catch (NumberFormatException ignored) {
                    // fall through to the MP4 header
                }
            }
            return mp4Length(new DataInputStream(in), MAX_PROBE_BYTES);
        } finally {
            in.close();
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /** Sum of the segment lengths of a closed HLS playlist; -1 for an open (live) one. */
    private static long playlistLength(InputStream in) throws IOException {
        java.io.BufferedReader reader = new java.io.BufferedReader(
                new java.io.InputStreamReader(in, Charset.forName("UTF-8")));
        double seconds = 0;
        boolean closed = false;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                } catch (NumberFormatException ignored) {
                    // a segment without a length adds nothing
                }
            } else if (line.equals("#EXT-X-ENDLIST")) {
                closed = true;
            }
        }
        return closed ? (long) (seconds * 1000) : -1;
    }

    /** The length from the movie header box (moov/mvhd) of an MP4 stream; -1 if not found. */
    private static long mp4Length(DataInputStream in, long limit) throws IOException {
        long read = 0;
        try {
            while (read < limit) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                read += header;
                if (type == 0x6d6f6f76) { // "moov": look inside
                    continue;
                }
                if (type == 0x6d766864) { // "mvhd"
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : units * 1000 / timescale;
                }
                if (size < header) {
                    return -1;
                }
                long skip = size - header;
                read += skip;
                if (read >= limit) {
                    return -1;
                }
                while (skip > 0) {
                    long skipped = in.skip(skip);
                    if (skipped <= 0) {
                        return -1;
                    }
                    skip -= skipped;
                }
            }
        } catch (EOFException e) {
            return -1;
        }
        return -1;
    }

    static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
