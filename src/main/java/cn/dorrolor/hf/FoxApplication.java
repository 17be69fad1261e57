package cn.dorrolor.hf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.foxchan.foxdb.core.FoxDB;
import com.umeng.message.PushAgent;

import java.util.Locale;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.hf.db.LevelUpWatchface1To2;
import cn.dorrolor.hf.db.LevelUpWatchface2To3;
import cn.dorrolor.hf.watchface.utils.Constance;

/**
 * Application of the phone program.
 */
public class FoxApplication extends Application {
	public static int VERSION_CODE = 0;
	/* Umeng channel of this package */
	public static String UMENG_CHANNEL;
	/* Name of the WearSDK this package is built for */
	public static String WEAR_SDK;
	public static String MAC_ADDRESS;
	public static String DEVICE_ID;

	public PushAgent mPushAgent;
	/* Shows the watch-face review tools in the drawer */
	public boolean IS_ENABLE_DEV_TOOLS = false;
	public int sdkCode;

	@Override
	public void onCreate() {
		super.onCreate();
		// Turned off before anything else in the app logs through FLog.
		FLog.isEnable = false;
		Constance.ENABLE_CLICK_ANIMATIONS = true;
		sdkCode = Build.VERSION.SDK_INT;

		UMENG_CHANNEL = getMetaData("UMENG_CHANNEL");
		WEAR_SDK = getMetaData("wearSDK");
		try {
			// Stays 0 if the lookup fails.
			VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		MAC_ADDRESS = wifiManager.getConnectionInfo().getMacAddress();

		mPushAgent = PushAgent.getInstance(this);

		// Database upgrades are registered at startup, in version order.
		FoxDB.addLevelUp(new LevelUpWatchface1To2());
		FoxDB.addLevelUp(new LevelUpWatchface2To3());
	}

	/**
	 * Makes a new random device id; the caller stores it in the preferences, which keeps it
	 * stable.
	 */
	public void initDeviceId() {
		// Gives a new value on every call.
		DEVICE_ID = StringUtils.getUUID();
	}

	/**
	 * Tells the user that a system older than Android 4.3 cannot connect to a watch.
	 */
	public void alertNotSupportDialog(Activity activity) {
		// Shown only below API 18; otherwise nothing is shown.
		if (sdkCode < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.not_support_title)
					.setMessage(R.string.not_support_content)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	public String getMetaData(String key) {
		String value = null;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// Null when the key is absent.
			value = info.metaData.getString(key, null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate so classes in the secondary dex files can load.
		MultiDex.install(this);
	}

	public static boolean isEnglishVersion() {
		// English for the two global channels whatever the locale, and otherwise for any language
		// but "zh". Chinese in any region counts as Chinese.
		return "ticwear_global".equals(UMENG_CHANNEL)
				|| "google_play".equals(UMENG_CHANNEL)
				|| !Locale.getDefault().getLanguage()
						.equals(Locale.CHINA.getLanguage());
	}
}
