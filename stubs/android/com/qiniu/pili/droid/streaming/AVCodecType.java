// Stand-in for PLDroidMediaStreaming (com.qiniu.pili.droid.streaming), which no registry serves:
// which encoders to use (kept only as a setting: nothing is encoded).
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC, HW_VIDEO_WITH_HW_AUDIO_CODEC, SW_VIDEO_WITH_HW_AUDIO_CODEC, HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC
}
