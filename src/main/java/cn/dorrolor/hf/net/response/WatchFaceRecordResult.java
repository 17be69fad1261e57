/*
 * Carries the list of download records the server returns, beside BaseResult's own fields.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;

import java.util.List;

/**
 * The signed-in user's download records.
 */
public class WatchFaceRecordResult extends BaseResult {

    public List<WatchFaceDownloadRecord> data;
}
