/*
 * Keeps one in-memory view of watch faces: which ids have files on disk, which can be updated,
 * which are downloading and how far along, which one is current and which is being sent, plus the
 * list of download records and the download controllers keyed by id. A lazily created instance
 * holds this state for the process. initDownloadedWatchFaceIds rebuilds the downloaded ids by
 * scanning the watchfaces and watchfaces/diy directories and reads the current id from shared
 * preferences. Changes to progress and to the sending id notify registered Observers, while
 * changes to the update list go out as broadcasts. clearDownloadedWatchfaces wipes the database
 * table, the record list, the id list and the directory contents together.
 */
package cn.dorrolor.hf.utils;

import android.content.Context;
import android.content.Intent;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.net.helper.WatchBrand;

import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.foxchan.foxdb.core.FoxDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 表盘管理器。这是个全局单例。
 */
public class WatchfaceManager extends Observable {
	private final static String TAG = "FoxClock-WatchfaceManager";

	/**
	 * Created by the first getInstanse call and returned by every later call.
	 */
	private static WatchfaceManager watchfaceManager;
	/**
	 * Only the context from the first getInstanse call is kept. It is used for broadcasts and for
	 * looking up external file directories.
	 */
	private Context context;
	// 当前设置成功的表盘id
	private String currentWatchFaceId;
	// 发送中的表盘id
	private String sendingWatchFaceId;
	// 表盘下载记录表
	private List<WatchFaceDownloadRecord> watchFaceDownloadRecords;
	// 已经下载的表盘id
	private List<String> downloadedWatchFaceIds;
	// 可以更新的表盘id
	private List<String> updateableWatchfaceIds;
	// 下载中的表盘
	private Map<String, Long> downloadingWatchFaceMap;
	// 下载控制器
	private Map<String, FileDownloader.DownloadController> fileDownloaderMap;
	// 表盘下载目录
	private File watchFaceDir;
	// 共享参数工具
	private SharedPreferenceUtils sharedPreferenceUtils;
	// 物理数据库
	private FoxDB dbWatchface;

	/**
	 * 私有化的构造函数
	 * 
	 * @param context
	 */
	private WatchfaceManager(Context context) {
		// Every collection starts empty. watchFaceDir can be null when external storage is
		// unavailable, because getExternalFilesDir returns null in that case.
		this.context = context;
		downloadedWatchFaceIds = new ArrayList<>();
		updateableWatchfaceIds = new ArrayList<>();
		downloadingWatchFaceMap = new HashMap<>();
		fileDownloaderMap = new HashMap<>();
		watchFaceDownloadRecords = new ArrayList<>();
		sharedPreferenceUtils = SharedPreferenceUtils.getInstances(context);
		watchFaceDir = context.getExternalFilesDir("watchfaces");
		// Opens the same database name and version that WatchfaceSendManager opens.
		dbWatchface = FoxDB.create(context, "db_watch_face.db", 3);
	}

	/**
	 * 管理器是单例模式。
	 * 
	 * @param context
	 *            上下文
	 * @return 单例对象
	 */
	public static WatchfaceManager getInstanse(Context context) {
		// Later calls ignore their context argument and get the instance built with the first one.
		if (watchfaceManager == null) {
			watchfaceManager = new WatchfaceManager(context);
		}
		return watchfaceManager;
	}

	/**
	 * 初始化已下载过的表盘id列表，需要读取和计算
	 */
	public void initDownloadedWatchFaceIds() {
		if (downloadedWatchFaceIds == null) {
			downloadedWatchFaceIds = new ArrayList<>();
		} else {
			// Clearing keeps the same list object, so callers holding the list from
			// getDownloadedWatchFaceIds see the rebuilt contents.
			downloadedWatchFaceIds.clear();
		}
		/*
		 * 初始化当前已经安装的表盘
		 */
		setCurrentWatchFaceId(sharedPreferenceUtils.getString("key_watchface_id"));
		if (watchFaceDir != null && watchFaceDir.exists()) {
			for (String filename : watchFaceDir.list()) {
				// The id is the name up to the last dot, so "abc.v2.zip" gives "abc.v2". Names
				// with no dot are skipped, and that includes the diy subdirectory itself.
				int lastIndex = filename.lastIndexOf(".");
				if (lastIndex >= 0) {
					// Besides recording the id, this ends any downloading state for it.
					addDownloadedWatchFaceId(filename.substring(0, lastIndex));
				}
			}
		}
		/*
		 * diy目录中的表盘
		 */
		File watchfaceDir = context.getExternalFilesDir("watchfaces/diy");
		if (watchfaceDir != null && watchfaceDir.exists()) {
			for (String filename : watchfaceDir.list()) {
				int lastIndex = filename.lastIndexOf(".");
				if (lastIndex >= 0) {
					addDownloadedWatchFaceId(filename.substring(0, lastIndex));
				}
			}
		}
	}

	/**
	 * 将一个下载好的表盘放入到已下载ID列表中。
	 * 
	 * @param watchFaceId
	 *            表盘id
	 */
	public void addDownloadedWatchFaceId(String watchFaceId) {
		// Duplicates are rejected, so the list behaves as a set. Marking an id as downloaded also
		// removes it from the downloading map.
		if (!downloadedWatchFaceIds.contains(watchFaceId)) {
			downloadedWatchFaceIds.add(watchFaceId);
		}
		removeDownloadingWatchFaceId(watchFaceId);
	}

	/**
	 * 移除一个已下载的表盘id
	 * 
	 * @param watchFaceId
	 *            表盘id
	 */
	public void removeDownloadedWatchFaceId(String watchFaceId) {
		if (downloadedWatchFaceIds.contains(watchFaceId)) {
			// The String argument selects List.remove(Object), not the index overload.
			downloadedWatchFaceIds.remove(watchFaceId);
		}
	}

	/**
	 * 判断一个表盘是否已经下载过。
	 * 
	 * @param watchFaceId
	 *            表盘id
	 * @return true:已经下载过
	 */
	public boolean isWatchFaceDownloaded(String watchFaceId) {
		return downloadedWatchFaceIds.contains(watchFaceId);
	}

	/**
	 * 判断一个表盘是否需要更新
	 * 
	 * @param watchFaceId
	 *            表盘id
	 * @return true:需要更新
	 */
	public boolean isWatchfaceNeedUpdate(String watchFaceId) {
		return updateableWatchfaceIds.contains(watchFaceId);
	}

	/**
	 * 添加一个可以更新的表盘
	 * 
	 * @param watchFaceId
	 *            表盘id
	 */
	public void addUpdateableWatchface(String watchFaceId) {
		if (!updateableWatchfaceIds.contains(watchFaceId)) {
			updateableWatchfaceIds.add(watchFaceId);
		}
		// The broadcast goes out even when the id was already in the list, so receivers refresh in
		// either case.
		context.sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_ADD_UPDATEABLE_WATCHFACE"));
	}

	/**
	 * 去掉一个已经更新过的可更新表盘id
	 * 
	 * @param watchFaceId
	 */
	public void removeUpdateableWatchface(String watchFaceId) {
		if (updateableWatchfaceIds.contains(watchFaceId)) {
			updateableWatchfaceIds.remove(watchFaceId);
		}
		// The broadcast goes out even when the id was not in the list.
		context.sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_REMOVE_UPDATEABLE_WATCHFACE"));
	}

	/**
	 * 获取可更新表盘的个数
	 * 
	 * @return 可更新表盘的个数
	 */
	public int getUpdateableWatchfaceCount() {
		return CollectionUtils.isEmpty(updateableWatchfaceIds) ? 0 : updateableWatchfaceIds.size();
	}

	/**
	 * 更新下载进度
	 * 
	 * @param watchFaceId
	 * @param progress
	 */
	public void flushDownloadingWatchFaceProgress(String watchFaceId, long progress) {
		// The raw value is stored, negatives included. Every call notifies all observers with no
		// argument, so they must re-read progress through getDownloadingProgress.
		downloadingWatchFaceMap.put(watchFaceId, progress);
		setChanged();
		this.notifyObservers();
	}

	/**
	 * 移除下载中的watchFaceId
	 * 
	 * @param watchFaceId
	 *            表盘id
	 */
	public void removeDownloadingWatchFaceId(String watchFaceId) {
		downloadingWatchFaceMap.remove(watchFaceId);
	}

	/**
	 * 获取表盘的下载进度，负数进度按1处理
	 * 
	 * @param watchFaceId
	 *            表盘id
	 * @return 下载进度，不在下载中时为0
	 */
	public long getDownloadingProgress(String watchFaceId) {
		// Ids that are not downloading report 0. A stored negative value such as -1 is reported as
		// 1, so a started download never reads as 0. Values are boxed from a primitive long in
		// flushDownloadingWatchFaceProgress.
		long progress = 0L;
		if (isWatchFaceDownloading(watchFaceId)) {
			progress = downloadingWatchFaceMap.get(watchFaceId).longValue();
			if (progress < 0L) {
				progress = 1L;
			}
		}
		return progress;
	}

	/**
	 * 判断一个表盘是否正在下载
	 * 
	 * @param watchFaceId
	 *            表盘id
	 * @return true:正在下载
	 */
	public boolean isWatchFaceDownloading(String watchFaceId) {
		return downloadingWatchFaceMap.containsKey(watchFaceId);
	}

	/**
	 * 添加一个表盘记录
	 * 
	 * @param watchFaceDownloadRecord
	 *            表盘记录
	 */
	public void addWatchFaceRecord(WatchFaceDownloadRecord watchFaceDownloadRecord) {
		// Duplicate detection relies on WatchFaceDownloadRecord.equals.
		if (!watchFaceDownloadRecords.contains(watchFaceDownloadRecord)) {
			watchFaceDownloadRecords.add(watchFaceDownloadRecord);
		}
	}

	/**
	 * 在某个位置放上一个表盘
	 * 
	 * @param index
	 *            索引下标
	 * @param watchFaceDownloadRecord
	 *            表盘实例
	 */
	public void addWatchFaceRecord(int index, WatchFaceDownloadRecord watchFaceDownloadRecord) {
		if (!watchFaceDownloadRecords.contains(watchFaceDownloadRecord)) {
			// The index must be between 0 and size inclusive, as List.add requires. A record that
			// is already present is not moved.
			watchFaceDownloadRecords.add(index, watchFaceDownloadRecord);
		}
	}

	/**
	 * 根据列表索引来移除数组中的一个
	 * 
	 * @param index
	 *            索引下标
	 */
	public void removeWatchFaceRecord(int index) {
		// Indexes at or beyond size are ignored. The index must not be negative.
		if (index < watchFaceDownloadRecords.size()) {
			watchFaceDownloadRecords.remove(index);
		}
	}

	/**
	 * 降序排序表盘
	 */
	public void sortWatchFaceRecords() {
		if (!CollectionUtils.isEmpty(watchFaceDownloadRecords)) {
			Collections.sort(watchFaceDownloadRecords, new Comparator<WatchFaceDownloadRecord>() {

				@Override
				public int compare(WatchFaceDownloadRecord lhs, WatchFaceDownloadRecord rhs) {
					// This sorts newest first: an earlier lhs date sorts after rhs. Null records
					// or dates sort last, and equal dates compare as equal.
					boolean lhsNoDate = lhs == null || lhs.downloadDate == null;
					boolean rhsNoDate = rhs == null || rhs.downloadDate == null;
					if (lhsNoDate || rhsNoDate) {
						return lhsNoDate == rhsNoDate ? 0 : (lhsNoDate ? 1 : -1);
					}
					// Example: if lhs is from the 2nd and rhs from the 5th, lhs is before rhs, so
					// the result is 1 and the record from the 5th comes first.
					return lhs.downloadDate.before(rhs.downloadDate) ? 1
							: rhs.downloadDate.before(lhs.downloadDate) ? -1 : 0;
				}

			});
		}

	}

	/**
	 * 根据表盘实例删除某个表盘
	 * 
	 * @param watchFaceDownloadRecord
	 *            表盘实例
	 */
	public void removeWatchFaceRecord(WatchFaceDownloadRecord watchFaceDownloadRecord) {
		if (watchFaceDownloadRecords.contains(watchFaceDownloadRecord)) {
			watchFaceDownloadRecords.remove(watchFaceDownloadRecord);
		}
	}

	/**
	 * 清空表盘数据
	 */
	public void clearWatchFaceRecords() {
		if (watchFaceDownloadRecords == null) {
			watchFaceDownloadRecords = new ArrayList<>();
		} else {
			watchFaceDownloadRecords.clear();
		}
	}

	/**
	 * 清空所有已下载表盘，包括数据库数据
	 */
	public void clearDownloadedWatchfaces() {
		// The updateable ids, downloading map, controllers and current id are not reset here.
		dbWatchface.getCurrentSession().deleteAll(WatchFaceDownloadRecord.class);
		clearWatchFaceRecords();
		if (downloadedWatchFaceIds == null) {
			downloadedWatchFaceIds = new ArrayList<>();
		} else {
			downloadedWatchFaceIds.clear();
		}

		if (watchFaceDir != null) {
			// Runs only when the directory was found. The database rows and in-memory lists are
			// cleared either way.
			FileUtils.clearDir(watchFaceDir);
		}
	}

	/**
	 * 添加一个表盘列表数据
	 * @param watchFaceDownloadRecordList 表盘列表数据
	 */
	public void addWatchFaceRecordList(List<WatchFaceDownloadRecord> watchFaceDownloadRecordList) {
		if (!CollectionUtils.isEmpty(watchFaceDownloadRecordList)) {
			// Unlike addWatchFaceRecord, this does not skip records that are already present.
			watchFaceDownloadRecords.addAll(watchFaceDownloadRecordList);
		}
	}

	/**
	 * 获取表盘数据列表
	 * 
	 * @return 列表数据
	 */
	public List<WatchFaceDownloadRecord> getWatchFaceDownloadRecords() {
		// Returns the live list, so changes made by the caller change the manager's state.
		return watchFaceDownloadRecords;
	}

	/**
	 * 查找某个表盘
	 * 
	 * @param watchFaceId
	 *            表盘id
	 * @return 表盘数据
	 */
	public WatchFaceDownloadRecord find(String watchFaceId) {
		for (WatchFaceDownloadRecord watchFaceRecord : watchFaceDownloadRecords) {
			// A linear scan that returns the first match by id. It calls equals on each record's
			// id, so stored records need non-null ids.
			if (watchFaceRecord.id.equals(watchFaceId)) {
				return watchFaceRecord;
			}
		}
		return null;
	}

	/**
	 * 获取已下载表盘id列表
	 * 
	 * @return 已下载表盘id列表
	 */
	public List<String> getDownloadedWatchFaceIds() {
		// Returns the live list, not a copy.
		return downloadedWatchFaceIds;
	}

	/**
	 * @return 表盘目录
	 */
	public File getWatchFaceDir() {
		return watchFaceDir;
	}

	/**
	 * 取得表盘目录的路径
	 * 
	 * @return 表盘下载目录路径
	 */
	public String getWatchfaceRootPath() {
		if (watchFaceDir == null) {
			// Tries the directory lookup again when it returned null at construction time.
			watchFaceDir = context.getExternalFilesDir("watchfaces");
		}
		return watchFaceDir.getPath();
	}

	/**
	 * 获取当前设置的表盘id
	 * 
	 * @return 当前设置的表盘id
	 */
	public String getCurrentWatchFaceId() {
		return currentWatchFaceId;
	}

	/**
	 * 设置当前安装的表盘:id
	 * 
	 * @param watchFaceId
	 *            表盘id
	 */
	public void setCurrentWatchFaceId(String watchFaceId) {
		// Changes only memory. Callers persist the id under key_watchface_id themselves.
		this.currentWatchFaceId = watchFaceId;
	}

	/**
	 * 设置当前发送的表盘id
	 * 
	 * @param sendingWatchFaceId
	 *            当前发送的表盘id
	 */
	public void setSendingWatchFaceId(String sendingWatchFaceId) {
		this.sendingWatchFaceId = sendingWatchFaceId;
		// Passing null clears the sending state. Every call notifies observers.
		setChanged();
		this.notifyObservers();
	}

	/**
	 * 给定的表盘是否正在发送
	 * 
	 * @param watchFaceId
	 *            表盘id
	 * @return 是否正在发送
	 */
	public boolean isWatchFaceSending(String watchFaceId) {
		// The emptiness check runs first, so a null sendingWatchFaceId is never dereferenced.
		return hasWatchFaceSending() && sendingWatchFaceId.equals(watchFaceId);
	}

	/**
	 * 是否有本地表盘正在发送
	 * 
	 * @return 是否有本地表盘正在发送
	 */
	public boolean hasWatchFaceSending() {
		return !StringUtils.isEmpty(sendingWatchFaceId);
	}

	/**
	 * 添加一个下载器
	 * 
	 * @param fileDownloaderId
	 *            id
	 * @param fileDownloader
	 *            下载器实例
	 */
	public void addFileDownloader(String fileDownloaderId, FileDownloader.DownloadController fileDownloader) {
		// A non-null controller already registered under the id is kept, and the new one is
		// ignored.
		if (!fileDownloaderMap.containsKey(fileDownloaderId) || fileDownloaderMap.get(fileDownloaderId) == null) {
			fileDownloaderMap.put(fileDownloaderId, fileDownloader);
		}
	}

	/**
	 * 移除一个下载器
	 * 
	 * @param fileDownloaderId
	 *            下载器id
	 */
	public void removeFileDownloader(String fileDownloaderId) {
		if (fileDownloaderMap.containsKey(fileDownloaderId)) {
			fileDownloaderMap.remove(fileDownloaderId);
		}
	}

	/**
	 * 取消一个表盘的下载
	 * 
	 * @param watchFaceId
	 *            表盘id
	 */
	public void cancelWatchFaceDownload(String watchFaceId) {
		// The downloading entry is removed even when no controller is registered. When one exists,
		// it is discarded first and then unregistered.
		removeDownloadingWatchFaceId(watchFaceId);
		FileDownloader.DownloadController watchFaceFileDownloader = fileDownloaderMap.get(watchFaceId);
		if (watchFaceFileDownloader != null) {
			watchFaceFileDownloader.discard();
			removeFileDownloader(watchFaceId);
		}
	}

	/**
	 * 根据表盘id读取下载它的下载器
	 * 
	 * @param watchFaceId
	 *            表盘id
	 * @return 下载器
	 */
	public FileDownloader.DownloadController getFileDownloader(String watchFaceId) {
		return fileDownloaderMap.get(watchFaceId);
	}

	/**
	 * 增加观察者
	 * 
	 * @param observer
	 */
	@Override
	public void addObserver(Observer observer) {
		// Delegates to Observable unchanged.
		super.addObserver(observer);
	}

	/**
	 * 删除观察者
	 * 
	 * @param observer
	 */
	public void removeObserver(Observer observer) {
		super.deleteObserver(observer);
	}

	public SharedPreferenceUtils getSharedPreferenceUtils() {
		return sharedPreferenceUtils;
	}

	/**
	 * 读取当前设置中的手表品牌
	 * 
	 * @return 当前手表品牌
	 */
	public WatchBrand getCurrentWatchBrand() {
		// Defaults to MOTO360 when nothing is stored. valueOf throws IllegalArgumentException if
		// the stored string is not a WatchBrand constant name.
		String brandString = sharedPreferenceUtils.getString("key_watch_brand", WatchBrand.MOTO360.toString());
		return WatchBrand.valueOf(brandString);
	}

	/**
	 * 设置当前手表品牌
	 * 
	 * @param watchBrand
	 */
	public void setCurrentWatchBrand(String watchBrand) {
		// The string must be a WatchBrand constant name, or getCurrentWatchBrand will fail when it
		// reads it back.
		sharedPreferenceUtils.put("key_watch_brand", watchBrand);
	}

	/**
	 * 删除表盘的物理文件
	 * 
	 * @param watchFaceId
	 */
	public void deleteWatchfaceFile(String watchFaceId) {
		// Deletes the id's file for each of the three formats in the watchfaces root only. The diy
		// directory and downloadedWatchFaceIds are left unchanged.
		FileUtils.deleteFile(new File(context.getExternalFilesDir("watchfaces"), watchFaceId + "."
				+ WatchFaceFormat.DIDA.getExt()));
		FileUtils.deleteFile(new File(context.getExternalFilesDir("watchfaces"), watchFaceId + "."
				+ WatchFaceFormat.WATCH_MAKER.getExt()));
		FileUtils.deleteFile(new File(context.getExternalFilesDir("watchfaces"), watchFaceId + "."
				+ WatchFaceFormat.FACER.getExt()));
	}
}
