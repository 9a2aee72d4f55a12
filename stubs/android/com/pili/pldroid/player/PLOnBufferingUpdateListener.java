// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves:
// how much is buffered.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
