package cn.dorrolor.hf.net.helper;

/**
 * Where a third-party login account comes from.
 */
public enum AccountOrigin {
    /**
     * One constant for each third-party login the app offers.
     */
    QQ, SINA, FACEBOOK
}
