// Stand-in for PLDroidMediaStreaming (com.qiniu.pili.droid.streaming), which no registry serves; a
// camera and an RTMP publisher can't be rebuilt here, so nothing is captured or sent. The manager
// keeps the session's state and reports it to the listener on the main thread as the calls ask:
// resume() PREPARING then READY; startStreaming() CONNECTING then STREAMING (or INVALID_STREAMING_URL
// without a publish URL; false when not ready); stopStreaming() and pause() SHUTDOWN while streaming;
// switchCamera() CAMERA_SWITCHED.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MediaStreamingManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private StreamingStateChangedListener stateListener;
    private StreamingSessionListener sessionListener;
    private StreamingProfile profile;
    private CameraStreamingSetting cameraSetting;
    private boolean prepared;
    private boolean ready;
    private boolean streaming;
    private boolean mirror;
    private boolean muted;

    public MediaStreamingManager(Context context, View cameraPreview, AVCodecType codecType) {
    }

    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, StreamingProfile streamingProfile) {
        cameraSetting = camera;
        profile = streamingProfile;
        prepared = true;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        sessionListener = listener;
    }

    /**
     * The body is empty, so the call has no effect, unlike the real manager, where it switches the
     * SDK's native logging on or off.
     */
    public void setNativeLoggingEnabled(boolean enabled) {
    }

    private void report(final StreamingState state, final Object extra) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChanged(state, extra);
                }
            }
        });
    }

    public synchronized boolean resume() {
        if (!prepared || ready) {
            return ready;
        }
        ready = true;
        report(StreamingState.PREPARING, null);
        report(StreamingState.READY, null);
        return true;
    }

    public synchronized void pause() {
        stopStreaming();
        ready = false;
    }

    public synchronized void destroy() {
        pause();
        prepared = false;
        stateListener = null;
        sessionListener = null;
    }

    public synchronized boolean startStreaming() {
        if (!ready || streaming) {
            return false;
        }
        if (profile == null || profile.getPublishUrl() == null || profile.getPublishUrl().getScheme() == null) {
            report(StreamingState.INVALID_STREAMING_URL, null);
            return false;
        }
        streaming = true;
        report(StreamingState.CONNECTING, null);
        report(StreamingState.STREAMING, null);
        return true;
    }

    public synchronized boolean stopStreaming() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        report(StreamingState.SHUTDOWN, null);
        return true;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        if (cameraSetting != null) {
            cameraSetting.setCameraId(facingId.ordinal());
        }
        report(StreamingState.CAMERA_SWITCHED, facingId.ordinal());
        return true;
    }

    public boolean setEncodingMirror(boolean mirror) {
        this.mirror = mirror;
        return true;
    }

    public void mute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
