package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.net.helper.WatchfaceData;

import java.util.List;

/**
 * The watch faces asked for by their ids.
 */
public class WatchFaceListinResult extends BaseResult {

    /**
     * Same item type as the list and search pages, so WatchFaceResult's transfer methods apply to
     * each.
     */
    public List<WatchfaceData> data;
}
