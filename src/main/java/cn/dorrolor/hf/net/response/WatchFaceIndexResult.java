/*
 * Holds the home screen's rows as parsed from the server, each a titled list of watch faces with a
 * further URL.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.net.helper.WatchfaceData;

import java.io.Serializable;
import java.util.List;

/**
 * The home screen's rows of watch faces.
 */
public class WatchFaceIndexResult extends BaseResult {

    public List<WatchFaceIndexData> data;

    public static class WatchFaceIndexData implements Serializable {
        public String title;
        public String moreUrl;
        public List<WatchfaceData> watchFaces;
    }
}
