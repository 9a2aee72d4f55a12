// Stand-in for PLDroidMediaStreaming (com.qiniu.pili.droid.streaming), which no registry serves:
// camera settings (kept as settings: no camera is opened), and the number of cameras.
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

/**
 * Only the camera id can be read back; every other setter stores a value that nothing in this stub
 * reads, whereas PLDroidMediaStreaming opens and configures the camera preview from these
 * settings.
 */
public class CameraStreamingSetting {
    public enum PREVIEW_SIZE_LEVEL { SMALL, MEDIUM, LARGE }

    public enum PREVIEW_SIZE_RATIO { RATIO_4_3, RATIO_16_9 }

    public enum VIDEO_FILTER_TYPE { VIDEO_FILTER_NONE, VIDEO_FILTER_BEAUTY }

    /** In the order of Android's camera ids: back 0, front 1. */
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD }

    public static class FaceBeautySetting {
        public final float beautyLevel;
        public final float whiten;
        public final float redden;

        public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
            this.beautyLevel = beautyLevel;
            this.whiten = whiten;
            this.redden = redden;
        }
    }

    private int cameraId;
    private String focusMode;
    private boolean continuousFocus;
    private PREVIEW_SIZE_LEVEL sizeLevel = PREVIEW_SIZE_LEVEL.MEDIUM;
    private PREVIEW_SIZE_RATIO sizeRatio = PREVIEW_SIZE_RATIO.RATIO_16_9;
    private boolean recordingHint;
    private boolean builtInFaceBeauty;
    private FaceBeautySetting faceBeauty;
    private VIDEO_FILTER_TYPE filter = VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;

    /** Android's count, or the front and back cameras the stand-in nominally has when Android reports none. */
    public static int getNumberOfCameras() {
        int n = Camera.getNumberOfCameras();
        return n > 0 ? n : 2;
    }

    public CameraStreamingSetting setCameraId(int id) { cameraId = id; return this; }
    public int getCameraId() { return cameraId; }
    public CameraStreamingSetting setFocusMode(String mode) { focusMode = mode; return this; }
    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) { continuousFocus = enabled; return this; }
    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) { sizeLevel = level; return this; }
    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) { sizeRatio = ratio; return this; }
    public CameraStreamingSetting setRecordingHint(boolean hint) { recordingHint = hint; return this; }
    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) { builtInFaceBeauty = enabled; return this; }
    public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) { faceBeauty = setting; return this; }
    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE type) { filter = type; return this; }
}
