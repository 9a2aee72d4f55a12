// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves:
// playback is ready (time taken in ms).
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
