package cn.dorrolor.hf.net.helper;

/**
 * Review state of a watch face.
 */
public enum WatchFaceStatus {
    /**
     * A face is in exactly one of these review states.
     */
    DEV, UNVALIDATE, VALIDATING, VALIDATED
}
