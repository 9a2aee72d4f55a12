// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves:
// errors (-2 open failed, -3 network...); true when handled.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
