// Stand-in for PLDroidMediaStreaming (com.qiniu.pili.droid.streaming), which no registry serves:
// the states a streaming session reports.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, DISCONNECTED, CAMERA_SWITCHED,
    INVALID_STREAMING_URL, OPEN_CAMERA_FAIL, DESTROYED, UNKNOWN
}
