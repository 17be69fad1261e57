/*
 * Wraps the Umeng share SDK for one activity, with one instance per context. UMShareAPI is
 * obtained when the create event arrives, and every activity result is forwarded to it. Each
 * shareTo method builds a ShareAction for one platform from the same title, text, image and target
 * URL. Each one reports to a shared listener, which passes success on to an optional
 * OnShareListener and turns errors and cancels into toasts. It also opens a QQ group join link
 * picked by number.
 */
package cn.dorrolor.hf.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.dorrolor.hf.R;

import com.google.inject.Inject;
import roboguice.inject.ContextSingleton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;

/**
 * 描述：分享组件
 */
@ContextSingleton
public class AppShareUtils {

    public static final String DESCRIPTOR = "cn.dorrolor.share";
    public static final String TAG = "FoxClock-AppShareUtils";

    public static final String URL_OF_SHARE_APP = "http://www.clockshare.example";

    /**
     * Set only in onCreate, so shareToTwitter and onActivityResult, which use it, depend on the
     * create event having been delivered first.
     */
    private UMShareAPI umShareAPI;

    @Inject
    private ToastManager toastManager;

    /**
     * Request code for the storage permission request made in onError; the result of that request
     * is not handled in this class.
     */
    private final int REQUESTWRITE_EXTERNAL_STORAGE = 1;

    private Activity activity;
    /**
     * Optional; when it is null, a successful share produces no callback.
     */
    private OnShareListener onShareListener;

    public interface OnShareListener {
        void onSuccess();
    }

    /**
     * The activity comes from injection and is used to build every ShareAction and to start the QQ
     * group intent.
     */
    @Inject
    public AppShareUtils(Activity activity) {
        this.activity = activity;
    }

    private void onCreate(@Observes OnCreateEvent ev) {
        umShareAPI = UMShareAPI.get(activity);
    }

    /**
     * Forwards every activity result, unfiltered, to the share SDK.
     */
    protected void onActivityResult(@Observes OnActivityResultEvent ev) {
        umShareAPI.onActivityResult(ev.getRequestCode(), ev.getResultCode(), ev.getData());
    }

    /**
     * Shared by all share methods, so success, error and cancel behave the same for every
     * platform.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (onShareListener != null)
                onShareListener.onSuccess();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // When the storage permission is missing, the error is blamed on it: a long toast is
            // shown and the permission is requested. Otherwise a generic invalid-parameters toast
            // is shown.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                toastManager.toastLong(R.string.fail_to_share_no_permission);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUESTWRITE_EXTERNAL_STORAGE);
            } else {
                toastManager.toast(R.string.fail_to_share_params_illegal);
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            toastManager.toast(R.string.share_canceled);
        }
    };

    /**
     * Every share method builds the same chain and differs only in the platform. share returns at
     * once, and the outcome arrives later through shareListener.
     */
    public void shareToQQ(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    public void shareToQZone(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    public void shareToWX(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    public void shareToWXCircle(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    public void shareToSinaWB(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    public void shareToFacebook(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.FACEBOOK)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    public void shareToTwitter(String title, String words, UMImage image, String url) {
        // Only the Twitter path checks platform support first; when the check fails, a toast names
        // the platform and no share is attempted.
        boolean isSupport = umShareAPI.isSupport(activity, SHARE_MEDIA.TWITTER);
        if (!isSupport) {
            toastManager.toast(R.string.share_platform_not_support, SHARE_MEDIA.TWITTER.toString());
        } else {
            ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.TWITTER)
                    .setCallback(shareListener)
                    .withMedia(image)
                    .withTitle(title)
                    .withTargetUrl(url)
                    .withText(words);
            shareAction.share();
        }
    }

    public void shareToInstagram(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.INSTAGRAM)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    public void shareToGooglePlus(String title, String words, UMImage image, String url) {
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.GOOGLEPLUS)
                .setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(url)
                .withText(words);
        shareAction.share();
    }

    /**
     * Numbers 1 to 3 each choose a fixed join URI; any other number leaves the intent with no data
     * and no action.
     */
    public boolean joinQQGroup(int num) {
        boolean isSuccess = false;
        Intent intent = new Intent();
        if (num == 1) {
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DQQ_GROUP_KEY_1"));
        } else if (num == 2) {
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DQQ_GROUP_KEY_2"));
        } else if (num == 3) {
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DQQ_GROUP_KEY_3"));
        }
        // Any exception thrown by startActivity is swallowed, and the method returns false; true
        // means only that the activity started without throwing.
        try {
            activity.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
        }
        return isSuccess;
    }

    /**
     * Replaces any earlier listener; passing null turns the success callback off.
     */
    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }
}
