package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.data.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch face versions: sent with the versions on the phone, answered with the faces that have a
 * newer version.
 */
public class WatchfaceVersionResult extends BaseResult {

    /**
     * Starts empty rather than null, so addWatchface can build a request on a fresh instance.
     */
    public List<WatchfaceVersion> data = new ArrayList<>();

    public void addWatchface(WatchfaceVersion watchfaceVersion) {
        data.add(watchfaceVersion);
    }

    /**
     * True when no face was added, or when no face has a newer version.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(data);
    }

    public static class WatchfaceVersion {
        public String id;
        public int versionCode;

        public WatchfaceVersion() {
        }

        public WatchfaceVersion(String id, int versionCode) {
            this.id = id;
            this.versionCode = versionCode;
        }
    }
}
