/*
 * Callbacks that a watch face card raises for user actions, one per action and eleven in all. Most
 * pass the WatchfaceData involved; delete receives the WatchFaceDownloadRecord instead, the plain
 * click also supplies the clicked View, and the check action adds a WatchFaceStatus.
 */
package cn.dorrolor.hf.listener;

import android.view.View;

import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.helper.WatchfaceData;

public interface OnWatchfaceCardActionListener {
    void onWatchFaceShareButtonClicked(WatchfaceData watchface);

    void onWatchFaceUseButtonClicked(WatchfaceData watchface);

    void onWatchFaceDownloadButtonClicked(WatchfaceData watchface);

    void onWatchFaceClicked(WatchfaceData watchface, View v);

    void onWatchFaceLongClicked(WatchfaceData watchface);

    void onWatchFaceCheckButtonClicked(WatchfaceData watchface, WatchFaceStatus status);

    void onWatchfacePersistToWatch(WatchfaceData watchface);

    void onWatchFaceFeedbackProblemButtonClicked(WatchfaceData watchface);

    void onWatchFaceDeleteButtonClicked(WatchFaceDownloadRecord downloadRecord);

    void onWatchFaceDownloadCancelButtonClicked(WatchfaceData watchface);

    void onWatchFaceUnlock(WatchfaceData watchface);
}
