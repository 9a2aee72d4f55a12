// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves:
// the video's size.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
