// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the video view, a
// black frame that plays its path through the stand-in PLMediaPlayer (so it reports connected,
// prepared, first frame and errors the same way); start() before preparation is done starts when ready.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.IOException;

public class PLVideoView extends FrameLayout {
    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private AVOptions options = new AVOptions();
    private PLMediaPlayer player;
    private PLOnErrorListener onError;
    private PLOnInfoListener onInfo;
    private PLOnVideoSizeChangedListener onVideoSize;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setAVOptions(AVOptions avOptions) {
        options = avOptions;
    }

    /**
     * The ratio is only stored and read back: no video is drawn, so unlike the real view it
     * changes nothing on screen.
     */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    public void setOnErrorListener(PLOnErrorListener l) { onError = l; }
    public void setOnInfoListener(PLOnInfoListener l) { onInfo = l; }
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) { onVideoSize = l; }

    public void setVideoPath(String path) {
        if (player != null) {
            player.release();
        }
        player = new PLMediaPlayer(getContext(), options);
        player.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                return onError != null && onError.onError(errorCode);
            }
        });
        player.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                if (onInfo != null) {
                    onInfo.onInfo(what, extra);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                if (onVideoSize != null) {
                    onVideoSize.onVideoSizeChanged(width, height);
                }
            }
        });
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            // the stand-in reads nothing here
        }
        player.prepareAsync();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
