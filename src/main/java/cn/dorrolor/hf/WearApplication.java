/*
 * Sets up process-wide state when the watch app starts, and handles crashes. onCreate reads the
 * channel and SDK from manifest meta-data and records the version code. It then installs itself as
 * the default uncaught-exception handler, decides from the device model whether the screen is
 * round and picks a horizontal margin. It also resets shake sensitivity after an upgrade and
 * registers database upgrade steps, and the static fields are read by other classes once onCreate
 * has run. On a crash it wipes downloaded watch-face files, schedules a restart of
 * DynamicWatchfaceService one second later and kills the process.
 */
package cn.dorrolor.hf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.db.LevelUpWatchface1To2;
import cn.dorrolor.hf.db.LevelUpWatchface2To3;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.net.helper.WearSDK;
import cn.dorrolor.hf.service.DynamicWatchfaceService;
import cn.dorrolor.hf.utils.WatchBrand;
import cn.dorrolor.hf.watchface.utils.Constance;

import com.foxchan.foxdb.core.FoxDB;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class WearApplication extends Application implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Channel name from the manifest meta-data; it is null when that entry is missing, and then
	 * isTicwear returns false.
	 */
	public static String UMENG_CHANNEL;
	public static WearSDK wearSDK;
	public static boolean isRound;
	public static int horizontalMargin;
	/**
	 * Stays 0 if the package lookup below fails, which also keeps the upgrade check in onCreate
	 * from firing.
	 */
	public static int VERSION_CODE = 0;

	/**
	 * 系统默认的UncaughtException处理类
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private SharedPreferenceUtils sharedPreferenceUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		FLog.isEnable = false;
		Constance.IS_ENABLE_LOG_COLLECTION = false;
		Constance.ENABLE_CLICK_ANIMATIONS = true;

		sharedPreferenceUtils = new SharedPreferenceUtils(
				this.getApplicationContext());

		// 友盟渠道包
		UMENG_CHANNEL = getMetaData("UMENG_CHANNEL");
		String WEAR_SDK = getMetaData("wearSDK");
		// The wearSDK meta-data must exactly name a WearSDK constant; Enum.valueOf throws for a
		// null or unknown name, which aborts startup.
		wearSDK = WearSDK.valueOf(WearSDK.class, WEAR_SDK);
		try {
			VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// FLog.isEnable is set false above, so this branch runs and the previous default handler
		// is kept for delegation in uncaughtException.
		if (!FLog.isEnable) {
			defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		List<WatchBrand> brands = CollectionUtils
				.getEnumList(WatchBrand.class);
		// Round is the default for unknown models; the first brand in enum order whose modal is a
		// prefix of Build.MODEL wins, so order matters when prefixes overlap.
		isRound = true;
		for (WatchBrand brand : brands) {
			if (Build.MODEL.startsWith(brand.modal)) {
				isRound = brand.isRound;
				break;
			}
		}

		// Example: a round screen 400 px wide gets the large margin, a round one 320 px wide gets
		// the normal margin, and any non-round screen gets the small one.
		if (isRound && getResources().getDisplayMetrics().widthPixels >= 400) {
			horizontalMargin = getResources().getDimensionPixelSize(
					R.dimen.margin_horizontal_large);
		} else if (isRound == true) {
			horizontalMargin = getResources().getDimensionPixelSize(
					R.dimen.margin_horizontal_normal);
		} else {
			horizontalMargin = getResources().getDimensionPixelSize(
					R.dimen.margin_horizontal_small);
		}

		int lastVersionCode = sharedPreferenceUtils.getInt(
				"key_last_app_version_code", 0);
		// After an app update, shake-to-open is disabled again
		if (VERSION_CODE > lastVersionCode) {
			// -1 is below zero, so WearStart does not start its turn sensor; storing VERSION_CODE
			// next makes this run once per upgrade. Example: stored 5 and installed 6 resets it,
			// while a later start with 6 stored does not.
			sharedPreferenceUtils.put("key_shake_sensitivity", -1);
			sharedPreferenceUtils.put("key_last_app_version_code",
					VERSION_CODE);
		}

		// Registers the watch-face LevelUp steps with FoxDB in the order 1To2 then 2To3.
		FoxDB.addLevelUp(new LevelUpWatchface1To2());
		FoxDB.addLevelUp(new LevelUpWatchface2To3());
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 如果自己没处理交给系统处理
		if (!handleException(ex) && defaultExceptionHandler != null) {
			defaultExceptionHandler.uncaughtException(thread, ex);
		} else { // 退出程序
			// Reached when handleException succeeded or no default handler exists: a one-shot
			// PendingIntent set with AlarmManager.RTC starts DynamicWatchfaceService 1000 ms from
			// now, outliving the process killed below.
			Intent intent = new Intent(getApplicationContext(),
					DynamicWatchfaceService.class);
			PendingIntent restartIntent = PendingIntent.getService(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent); // 1秒钟后重启服务
			// Message 1000 asks the main-looper handler to show the watch-face error toast through
			// dealMessage.
			getHandler().sendEmptyMessage(1000);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 自定义错误处理
	 *
	 * @param ex
	 *            引发的错误
	 * @return 如果自己处理了返回true，否则false
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable is passed to the default handler when one exists.
		if (ex == null) {
			return false;
		}

		ex.printStackTrace();
		// 完全删除原来的主题文件
		FileUtils.deleteDir(getFilesDir());
		// 清空自定义主题中的文件
		FileUtils.clearDir(getExternalFilesDir("facer"));
		// Resets the saved watch-face format to DIDA, since the files of the previous format were
		// just deleted.
		sharedPreferenceUtils.put("current_watch_face_format",
				WatchFaceFormat.DIDA.toString());
		FLog.d("FoxClock-WearApplication", "删除所有的主题资源");
		return true;
	}

	protected WeakReference<Handler> mHandler;

	/**
	 * Builds the main-looper handler lazily and holds it only weakly, so a new one is created
	 * whenever the previous one has been collected.
	 */
	private Handler getHandler() {
		Handler handler = mHandler == null ? null : mHandler.get();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					dealMessage(msg);
					super.handleMessage(msg);
				}
			};
			mHandler = new WeakReference<Handler>(handler);
		}
		return handler;
	}

	private void dealMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			Toast.makeText(getApplicationContext(), R.string.watch_face_error,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public String getMetaData(String key) {
		String value = null;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the key is absent; a failed package lookup also leaves null.
			value = info.metaData.getString(key, null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * With the string constants on the left, these checks return false rather than throw when
	 * UMENG_CHANNEL is null.
	 */
	public static boolean isTicwear() {
		return "ticwear".equals(UMENG_CHANNEL)
				|| "ticwear_global".equals(UMENG_CHANNEL);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
		// loaded during startup.
		MultiDex.install(this);
	}

	/**
	 * True for the two global channels or for any default locale whose language differs from that
	 * of Locale.CHINA, for example an English locale on the ticwear channel.
	 */
	public static boolean isEnglishVersion() {
		return "ticwear_global".equals(UMENG_CHANNEL)
				|| "google_play".equals(UMENG_CHANNEL)
				|| !Locale.getDefault().getLanguage()
						.equals(Locale.CHINA.getLanguage());
	}
}
