// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves; a player (decoder,
// renderer) can't be rebuilt here. This one keeps a playback clock: prepareAsync() reads the source's
// duration and video size where Android can tell them (else the duration is 0: unknown, never ending),
// reports info 200 (connected), the video size, buffering 100 % and onPrepared; start() runs the clock
// (info 3 at the first start, then info 10005 with the position twice a second), pause()/seekTo()/
// stop() act on it, and reaching the duration reports onCompletion (or starts over when looping).
// An empty source reports error -2 (open failed).
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;

public class PLMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_CONNECTED = 200;
    public static final int MEDIA_INFO_AUDIO_FRAME_RENDERING = 10005;
    public static final int ERROR_CODE_OPEN_FAILED = -2;

    private enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, RELEASED }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AVOptions options;
    private State state = State.IDLE;
    private String dataSource;
    private boolean looping;
    private boolean startWhenPrepared;
    private boolean renderingReported;
    private long duration;
    private long position;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;
    private PLOnPreparedListener onPrepared;
    private PLOnInfoListener onInfo;
    private PLOnErrorListener onError;
    private PLOnCompletionListener onCompletion;
    private PLOnBufferingUpdateListener onBuffering;
    private PLOnVideoSizeChangedListener onVideoSize;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED) {
                return;
            }
            long now = getCurrentPosition();
            if (duration > 0 && now >= duration) {
                if (looping) {
                    position = 0;
                    startedAt = SystemClock.elapsedRealtime();
                } else {
                    position = duration;
                    state = State.COMPLETED;
                    if (onCompletion != null) {
                        onCompletion.onCompletion();
                    }
                    return;
                }
            }
            info(MEDIA_INFO_AUDIO_FRAME_RENDERING, (int) getCurrentPosition());
            main.postDelayed(this, 500);
        }
    };

    public PLMediaPlayer(Context context) {
        this(context, new AVOptions());
    }

    public PLMediaPlayer(Context context, AVOptions options) {
        this.options = options;
    }

    public void setOnPreparedListener(PLOnPreparedListener l) { onPrepared = l; }
    public void setOnInfoListener(PLOnInfoListener l) { onInfo = l; }
    public void setOnErrorListener(PLOnErrorListener l) { onError = l; }
    public void setOnCompletionListener(PLOnCompletionListener l) { onCompletion = l; }
    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) { onBuffering = l; }
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) { onVideoSize = l; }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** No device to keep awake for: nothing is decoded. */
    public void setWakeMode(Context context, int mode) {
    }

    /**
     * The body is empty here, so nothing is ever drawn on the holder's surface, unlike the real
     * player, which renders the decoded video onto it.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
        state = State.IDLE;
    }

    public void prepareAsync() {
        state = State.PREPARING;
        final long begin = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                readSource();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state != State.PREPARING) {
                            return;
                        }
                        if (dataSource == null || dataSource.trim().isEmpty()) {
                            state = State.IDLE;
                            if (onError != null) {
                                onError.onError(ERROR_CODE_OPEN_FAILED);
                            }
                            return;
                        }
                        state = State.PREPARED;
                        position = 0;
                        info(MEDIA_INFO_CONNECTED, 0);
                        if (onVideoSize != null && videoWidth > 0 && videoHeight > 0) {
                            onVideoSize.onVideoSizeChanged(videoWidth, videoHeight);
                        }
                        if (onBuffering != null) {
                            onBuffering.onBufferingUpdate(100);
                        }
                        if (onPrepared != null) {
                            onPrepared.onPrepared((int) (SystemClock.elapsedRealtime() - begin));
                        }
                        if (startWhenPrepared && state == State.PREPARED) {
                            start();
                        }
                    }
                });
            }
        }).start();
    }

    private void readSource() {
        if (dataSource == null || dataSource.trim().isEmpty()) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {
                retriever.setDataSource(dataSource, new HashMap<String, String>());
            } else {
                retriever.setDataSource(dataSource);
            }
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already gone
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void info(int what, int extra) {
        if (onInfo != null) {
            onInfo.onInfo(what, extra);
        }
    }

    public void start() {
        if (state == State.PREPARING) {
            startWhenPrepared = true;
            return;
        }
        if (state == State.COMPLETED) {
            position = 0;
        } else if (state != State.PREPARED && state != State.PAUSED) {
            return;
        }
        state = State.STARTED;
        startedAt = SystemClock.elapsedRealtime();
        if (!renderingReported) {
            renderingReported = true;
            info(MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        main.removeCallbacks(tick);
        main.postDelayed(tick, 500);
    }

    public void pause() {
        startWhenPrepared = false;
        if (state == State.STARTED) {
            position = getCurrentPosition();
            state = State.PAUSED;
            main.removeCallbacks(tick);
        }
    }

    public void stop() {
        startWhenPrepared = false;
        position = getCurrentPosition();
        state = State.STOPPED;
        main.removeCallbacks(tick);
    }

    public void release() {
        stop();
        state = State.RELEASED;
    }

    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.elapsedRealtime();
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        long now = state == State.STARTED ? position + SystemClock.elapsedRealtime() - startedAt : position;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public String getDataSource() {
        return dataSource;
    }

    public AVOptions getAVOptions() {
        return options;
    }

    /**
     * Only the duration is filled in, because no stream is read, unlike the real player, whose
     * metadata comes from the opened stream.
     */
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("duration", String.valueOf(duration));
        return metadata;
    }
}
