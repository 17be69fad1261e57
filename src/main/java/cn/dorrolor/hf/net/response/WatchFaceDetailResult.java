/*
 * Holds one watch face's full detail as parsed from a server response and turns it into a download
 * record. transferToWatchFaceDownloadRecord copies only the fields a record keeps, so the
 * category, designer id, lock state and upload date are dropped.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.net.helper.ImageShape;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A watch face's detail.
 */
public class WatchFaceDetailResult extends BaseResult {

    public WatchFaceDetailData data;

    public static class WatchFaceDetailData implements Serializable {
        public String id;
        public String name;
        public String designerId;
        public String designerName;
        public String authorHeadPortrait;
        public String categoryId;
        public String categoryName;
        public long downloadCount;
        public String features;
        public List<String> fitWatchBrandNames;
        public ImageShape imageShape;
        public String imageUrl;
        public boolean locked;
        public String activityTip;
        public long pkgLength;
        public Date uploadDate;
        public WatchFaceFormat watchFaceFormat;
        public String watchFaceFormatName;
        public int versionCode;

        /** The category's icon */
        public int getIconRes() {
            // Every detail returns the same drawable; the category fields are not consulted.
            return R.drawable.ic_watch_face_category;
        }
    }

    /**
     * Builds the record from the id, then copies nine more fields; unlike WatchFaceResult's method
     * of the same name, it also copies downloadCount.
     */
    public static WatchFaceDownloadRecord transferToWatchFaceDownloadRecord(WatchFaceDetailData detail) {
        WatchFaceDownloadRecord record = new WatchFaceDownloadRecord(detail.id);
        record.name = detail.name;
        record.designerName = detail.designerName;
        record.imageUrl = detail.imageUrl;
        record.imageShape = detail.imageShape;
        // The format is stored as its string form, so a detail without a watchFaceFormat throws
        // NullPointerException here.
        record.watchFaceFormat = detail.watchFaceFormat.toString();
        record.features = detail.features;
        record.pkgLength = detail.pkgLength;
        record.downloadCount = detail.downloadCount;
        record.versionCode = detail.versionCode;
        return record;
    }
}
