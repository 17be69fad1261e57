/*
 * Holds one page of watch faces and converts between WatchfaceData and WatchFaceDownloadRecord in
 * both directions. Both converters copy the same nine fields, so a round trip keeps only those and
 * drops the rest.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.helper.WatchfaceData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a watch face list or search.
 */
public class WatchFaceResult extends BaseResult {

    public Page page;

    public static class Page implements Serializable {
        /** This page's number, from 1 */
        public int current;
        public int pageCount;
        public List<WatchfaceData> data;

        public boolean hasMore() {
            // More pages remain only while the current page is below the count: page 2 of 3 gives
            // true, page 3 of 3 gives false, and a count of 0 gives false.
            return current < pageCount;
        }
    }

    public static WatchFaceDownloadRecord transferToWatchFaceDownloadRecord(WatchfaceData watchface) {
        WatchFaceDownloadRecord record = new WatchFaceDownloadRecord(watchface.id);
        record.name = watchface.name;
        record.designerName = watchface.designerName;
        record.imageUrl = watchface.imageUrl;
        record.imageShape = watchface.imageShape;
        // The format is stored as a string, so a face without a format throws
        // NullPointerException; downloadCount is not copied.
        record.watchFaceFormat = watchface.watchFaceFormat.toString();
        record.features = watchface.features;
        record.pkgLength = watchface.pkgLength;
        record.versionCode = watchface.versionCode;
        return record;
    }

    public static WatchfaceData transferFromWatchFaceDownloadRecord(WatchFaceDownloadRecord record) {
        WatchfaceData watchface = new WatchfaceData();
        watchface.id = record.id;
        watchface.name = record.name;
        watchface.designerName = record.designerName;
        watchface.imageUrl = record.imageUrl;
        watchface.imageShape = record.imageShape;
        // The format is read back from the stored string through getFormat.
        watchface.watchFaceFormat = record.getFormat();
        watchface.features = record.features;
        watchface.pkgLength = record.pkgLength;
        watchface.versionCode = record.versionCode;
        return watchface;
    }
}
