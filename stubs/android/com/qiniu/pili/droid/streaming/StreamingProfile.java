// Stand-in for PLDroidMediaStreaming (com.qiniu.pili.droid.streaming), which no registry serves:
// the stream's settings: publish URL, encoding size and quality, buffering, DNS.
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Only the publish URL and the encoding size level are read back here, through getPublishUrl and
 * getVideoEncodingSize; the quality, bitrate, orientation, buffer, DNS and frame-rate setters only
 * store values that nothing in this stub reads, whereas PLDroidMediaStreaming encodes and
 * publishes the stream with them.
 */
public class StreamingProfile {
    public enum BitrateAdjustMode { Auto, Manual, Disable }

    public enum EncoderRCModes { QUALITY_PRIORITY, BITRATE_PRIORITY }

    public enum ENCODING_ORIENTATION { PORT, LAND }

    public static class SendingBufferProfile {
        public final float lowThreshold;
        public final float highThreshold;
        public final float durationLimit;
        public final long lowThresholdTimeout;

        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit, long lowThresholdTimeout) {
            this.lowThreshold = lowThreshold;
            this.highThreshold = highThreshold;
            this.durationLimit = durationLimit;
            this.lowThresholdTimeout = lowThresholdTimeout;
        }
    }

    public static class VideoEncodingSize {
        public final int width;
        public final int height;

        public VideoEncodingSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Encoding heights by size level (0 smallest). */
    private static final int[] LEVEL_HEIGHTS = {240, 480, 544, 720, 1088};

    private URI publishUrl;
    private int encodingSizeLevel = 1;
    private int videoQuality;
    private int audioQuality;
    private BitrateAdjustMode bitrateAdjustMode = BitrateAdjustMode.Auto;
    private EncoderRCModes encoderRCMode = EncoderRCModes.QUALITY_PRIORITY;
    private ENCODING_ORIENTATION orientation = ENCODING_ORIENTATION.LAND;
    private SendingBufferProfile sendingBufferProfile;
    private DnsManager dnsManager;
    private boolean adaptiveBitrate;
    private boolean fpsController;

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        publishUrl = new URI(url);
        return this;
    }

    public URI getPublishUrl() { return publishUrl; }
    public StreamingProfile setVideoQuality(int quality) { videoQuality = quality; return this; }
    public StreamingProfile setAudioQuality(int quality) { audioQuality = quality; return this; }
    public StreamingProfile setEncodingSizeLevel(int level) { encodingSizeLevel = level; return this; }
    public StreamingProfile setBitrateAdjustMode(BitrateAdjustMode mode) { bitrateAdjustMode = mode; return this; }
    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) { encoderRCMode = mode; return this; }
    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION o) { orientation = o; return this; }
    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) { sendingBufferProfile = profile; return this; }
    public StreamingProfile setDnsManager(DnsManager manager) { dnsManager = manager; return this; }
    public StreamingProfile setAdaptiveBitrateEnable(boolean enable) { adaptiveBitrate = enable; return this; }
    public StreamingProfile setFpsControllerEnable(boolean enable) { fpsController = enable; return this; }

    /** The encoding size (long side first) for this profile's size level at the given ratio. */
    public VideoEncodingSize getVideoEncodingSize(CameraStreamingSetting.PREVIEW_SIZE_RATIO ratio) {
        int height = LEVEL_HEIGHTS[Math.max(0, Math.min(encodingSizeLevel, LEVEL_HEIGHTS.length - 1))];
        int width = ratio == CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3 ? height * 4 / 3 : height * 16 / 9 / 8 * 8;
        return new VideoEncodingSize(width, height);
    }
}
