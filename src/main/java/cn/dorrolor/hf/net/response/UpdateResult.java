package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;

import java.io.Serializable;

/**
 * The latest app package for a channel.
 */
public class UpdateResult extends BaseResult {

    /**
     * The one package for the channel asked about, as WearSDK.channel names it.
     */
    public UpdateData data;

    public static class UpdateData implements Serializable {
        public int versionCode;
        public String versionName;
        public String versionInfo;
        /** Package size in bytes */
        public long length;
        public String packagePath;
    }
}
