// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves:
// player events (3 first frame, 200 connected, 10005 position in ms...).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
