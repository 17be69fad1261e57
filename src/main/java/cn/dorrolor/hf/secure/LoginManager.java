/*
 * Drives third-party account login for one Activity and keeps the login state in static fields
 * mirrored to shared preferences. A login call stores the platform and shows a progress dialog. It
 * then asks UMShareAPI for the platform profile, maps that profile into request params and posts
 * them to ServiceMap.LOGIN. On code 0 it hands off to Oauth2Request, and onAccessTokenResult then
 * broadcasts success or failure and hides the dialog. Lifecycle observers reload state on create,
 * register a receiver for timeout and unauthorized broadcasts on resume, and unregister it on
 * pause. Every failure path clears the same three preference keys.
 */
package cn.dorrolor.hf.secure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.net.Oauth2Request;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.AccountOrigin;
import cn.dorrolor.hf.net.helper.Gender;
import cn.dorrolor.hf.net.response.LoginResult;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.ToastManager;
import cn.dorrolor.hf.utils.UIUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;

/**
 * Created per Activity through the injected constructor. Its onCreate, onResume, onPause and
 * onActivityResult run only when RoboGuice delivers the matching lifecycle events.
 */
public class LoginManager implements Oauth2Request.OnAccessTokenRequestListener {

    private static final String TAG = "FoxClock-" + LoginManager.class.getSimpleName();

    /**
     * These are static, so every LoginManager instance and any other reader share one login state.
     * onCreate reloads it from preferences, and each login or logout path overwrites it.
     */
    public static boolean IS_LOGIN = false;
    public static String HEAD_PORTRAIT_URL = "";
    public static String NICKNAME = "";

    /**
     * Actions of the outgoing broadcasts. The setters below can replace them, but eventReceiver
     * listens on its own fixed action strings, which the setters do not change.
     */
    private String broadcastLoginSuccess = "cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS";
    private String broadcastLoginFail = "cn.dorrolor.hf.BROADCAST_LOGIN_FAIL";
    private String broadcastLoginTimeout = "cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT";
    private String broadcastLoginCancel = "cn.dorrolor.hf.BROADCAST_LOGIN_CANCEL";
    private String broadcastExitLoginSuccess = "cn.dorrolor.hf.BROADCAST_EXIT_LOGIN_SUCCESS";

    @Inject
    private ToastManager toastManager;

    private Activity activity;

    // 登录弹窗
    private View vLogin;
    private TextView tvLoginTips;
    private Button btnLoginByQQ;
    private Button btnLoginBySina;
    private Button btnLoginByFacebook;

    @Inject
    private Request request;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    @Inject
    private Oauth2Request oauth2Request;

    /**
     * Built lazily by showLoginingDialog and then only hidden and reshown, so one instance serves
     * every login attempt.
     */
    private AlertDialog pdLogining;

    /**
     * Fetched again in onCreate and onResume, so it is set before any login, logout or
     * activity-result call that uses it.
     */
    private UMShareAPI umShareAPI;

    @Inject
    public LoginManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registered only between onResume and onPause. A timeout toasts the optional "key_msg" text
     * and reopens the login dialog, while an unauthorized broadcast only shows the toast.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg;

            if ("cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT".equals(intent.getAction())) {
                msg = intent.getStringExtra("key_msg");
                if (!StringUtils.isEmpty(msg)) {
                    toastManager.toast(msg);
                }
                showLoginDialog();
            } else if ("cn.dorrolor.hf.BROADCAST_UNAUTHORIZED".equals(intent.getAction())) {
                msg = intent.getStringExtra("key_msg");
                if (!StringUtils.isEmpty(msg)) {
                    toastManager.toast(msg);
                }
            }

        }
    };

    public void onCreate(@Observes OnCreateEvent onCreateEvent) {
        // HEAD_PORTRAIT_URL and NICKNAME become null here when the keys were never written, even
        // though their static defaults are empty strings.
        umShareAPI = UMShareAPI.get(activity);
        IS_LOGIN = sharedPreferenceUtils.getBoolean("key_is_login", false);
        HEAD_PORTRAIT_URL = sharedPreferenceUtils.getString("key_head_portrait", null);
        NICKNAME = sharedPreferenceUtils.getString("key_nickname", null);
    }

    /**
     * 恢复事件执行
     */
    private void onResume(@Observes OnResumeEvent event) {
        // Registers for the same two actions that eventReceiver checks. Adding a new action needs
        // both the filter and the if chain changed.
        umShareAPI = UMShareAPI.get(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT");
        filter.addAction("cn.dorrolor.hf.BROADCAST_UNAUTHORIZED");
        activity.registerReceiver(eventReceiver, filter);
    }

    /**
     * 暂停事件执行
     */
    private void onPause(@Observes OnPauseEvent event) {
        try {
            // unregisterReceiver throws if the receiver is not registered. Swallowing the
            // exception keeps a pause without a matching resume from crashing.
            activity.unregisterReceiver(eventReceiver);
        } catch (Exception ex) {
        }
    }

    public void loginByWX() {
        loginByThirdPartAccount(SHARE_MEDIA.WEIXIN);
    }

    public void loginByQQ() {
        loginByThirdPartAccount(SHARE_MEDIA.QQ);
    }

    public void loginBySinaWeibo() {
        loginByThirdPartAccount(SHARE_MEDIA.SINA);
    }

    public void loginByFacebook() {
        loginByThirdPartAccount(SHARE_MEDIA.FACEBOOK);
    }

    /**
     * Sequence: store the platform for exitLogin, show the progress dialog, then request the
     * profile. The callbacks below either post the login request or reset the state and hide the
     * dialog.
     */
    private void loginByThirdPartAccount(final SHARE_MEDIA shareMedia) {
        // 记下登录平台，以便退出登录
        sharedPreferenceUtils.put("key_login_platform", shareMedia.toString());

        // The dialog stays up through the profile fetch, the server post and the token request. It
        // is hidden only in a failure callback or in onAccessTokenResult.
        showLoginingDialog();

        // The listener runs later. This method returns straight after starting the request, so
        // callers cannot read IS_LOGIN right away.
        umShareAPI.getPlatformInfo(activity, shareMedia, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // A null map means the platform returned no profile, and it is handled like an
                // authentication failure in the else branch.
                if (map != null) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        sb.append(key).append("=").append(map.get(key)).append("\r\n");
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    // Each platform uses different field names. WEIXIN has no branch here, so for
                    // it only "imei" is added below.
                    if (SHARE_MEDIA.QQ == share_media) {
                        params.put("nickname", map.get("screen_name"));
                        params.put("accountOrigin", AccountOrigin.QQ);
                        params.put("headPortrait", map.get("profile_image_url"));
                        Gender gender;
                        // QQ gender arrives as a Chinese character. The two values checked become
                        // MALE or FEMALE, and anything else, including a missing value, becomes
                        // MEDIUM.
                        if ("男".equals(map.get("gender"))) {
                            gender = Gender.MALE;
                        } else if ("女".equals(map.get("gender"))) {
                            gender = Gender.FEMALE;
                        } else {
                            gender = Gender.MEDIUM;
                        }
                        params.put("gender", gender);

                        params.put("city", map.get("city"));
                        params.put("province", map.get("province"));
                    } else if (SHARE_MEDIA.SINA == share_media) {
                        // The Sina profile is a JSON string under "result". If it is empty or
                        // parses to null, params end up holding only "imei".
                        String result = map.get("result");
                        if (!StringUtils.isEmpty(result)) {
                            JSONObject sinaJson = JSON.parseObject(result);
                            if (sinaJson != null) {
                                params.put("nickname", sinaJson.get("screen_name"));
                                params.put("accountOrigin", AccountOrigin.SINA);
                                params.put("headPortrait", sinaJson.get("profile_image_url"));
                                Gender gender;
                                if ("m".equals(sinaJson.get("gender"))) {
                                    gender = Gender.MALE;
                                } else if ("f".equals(sinaJson.get("gender"))) {
                                    gender = Gender.FEMALE;
                                } else {
                                    gender = Gender.MEDIUM;
                                }
                                params.put("gender", gender);

                                // Sina supplies a single location, so the same value fills both
                                // city and province.
                                params.put("city", sinaJson.get("location"));
                                params.put("province", sinaJson.get("location"));
                            }
                        }

                    } else if (SHARE_MEDIA.FACEBOOK == share_media) {
                        // Only the Facebook branch sends an explicit "account". Gender is always
                        // NONE for it.
                        params.put("account", map.get("id"));
                        params.put("nickname", map.get("name"));
                        params.put("accountOrigin", AccountOrigin.FACEBOOK);
                        params.put("headPortrait", map.get("profilePictureUri"));
                        params.put("gender", Gender.NONE);
                    }

                    params.put("imei", FoxApplication.DEVICE_ID);
                    // The third argument is passed as true. The listener is typed to LoginResult,
                    // which supplies code, msg, headPortrait, nickname and username.
                    request.post(ServiceMap.LOGIN, params, true, new Response.Listener<LoginResult>() {
                        @Override
                        public void onResponse(LoginResult result) {
                            // Code 0 means the server accepted the login. Any other code takes the
                            // failure path and shows result.msg in the toast.
                            if (result.code == 0) {
                                Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
                                IS_LOGIN = true;
                                HEAD_PORTRAIT_URL = result.headPortrait;
                                NICKNAME = result.nickname;
                                sharedPreferenceUtils.put("key_is_login", IS_LOGIN);
                                // Null server values are stored as "" so the preferences never
                                // hold null, while the static fields may still be null.
                                if (HEAD_PORTRAIT_URL == null) {
                                    sharedPreferenceUtils.put("key_head_portrait", "");
                                } else {
                                    sharedPreferenceUtils.put("key_head_portrait", HEAD_PORTRAIT_URL);
                                }
                                if (NICKNAME == null) {
                                    sharedPreferenceUtils.put("key_nickname", "");
                                } else {
                                    sharedPreferenceUtils.put("key_nickname", NICKNAME);
                                }
                                // The listener must be set before authorize so the token result
                                // comes back to onAccessTokenResult, which sends the success or
                                // failure broadcast.
                                oauth2Request.setOnAccessTokenRequestListener(LoginManager.this);
                                oauth2Request.authorize(result.username, String.valueOf(share_media));
                            } else {
                                // Server rejection clears state and sends only the fail broadcast.
                                // It does not send the cancel broadcast.
                                Toast.makeText(activity, activity.getString(R.string.login_fail_for, result.msg), Toast.LENGTH_SHORT).show();
                                IS_LOGIN = false;
                                sharedPreferenceUtils.put("key_is_login", IS_LOGIN);
                                sharedPreferenceUtils.put("key_head_portrait", "");
                                sharedPreferenceUtils.put("key_nickname", "");
                                sendLoginFailBroadcast();
                                hideLoginDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(BaseResult baseResult) {
                            // Network or parse errors reset the same three keys as a rejected
                            // login.
                            Toast.makeText(activity, R.string.login_fail_and_try_later, Toast.LENGTH_SHORT).show();
                            IS_LOGIN = false;
                            sharedPreferenceUtils.put("key_is_login", false);
                            sharedPreferenceUtils.put("key_head_portrait", "");
                            sharedPreferenceUtils.put("key_nickname", "");
                            sendLoginFailBroadcast();
                            hideLoginDialog();
                        }
                    });
                } else {
                    // Reached when the platform callback delivered no profile map.
                    Toast.makeText(activity, R.string.login_fail_for_authentication_fail, Toast.LENGTH_SHORT).show();
                    IS_LOGIN = false;
                    sharedPreferenceUtils.put("key_is_login", false);
                    sharedPreferenceUtils.put("key_head_portrait", "");
                    sharedPreferenceUtils.put("key_nickname", "");
                    sendLoginFailBroadcast();
                    hideLoginDialog();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // Cancellation is the only path that sends the cancel broadcast instead of the
                // fail broadcast.
                hideLoginDialog();
                Toast.makeText(activity, R.string.login_fail_for_authentication_canceled, Toast.LENGTH_SHORT).show();
                IS_LOGIN = false;
                sharedPreferenceUtils.put("key_is_login", false);
                sharedPreferenceUtils.put("key_head_portrait", "");
                sharedPreferenceUtils.put("key_nickname", "");
                sendLoginCanceledBroadcast();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Same reset as the other failures, with the dialog hidden first.
                hideLoginDialog();
                Toast.makeText(activity, R.string.login_fail_for_authentication_fail, Toast.LENGTH_SHORT).show();
                IS_LOGIN = false;
                sharedPreferenceUtils.put("key_is_login", false);
                sharedPreferenceUtils.put("key_head_portrait", "");
                sharedPreferenceUtils.put("key_nickname", "");
                sendLoginFailBroadcast();
            }
        });
    }

    /**
     * Local logout does not wait for the platform: state is cleared and the exit broadcast is sent
     * straight after deleteOauth starts. Only a successful deleteOauth shows a toast.
     */
    public void exitLogin() {
        // With no stored platform it falls back to QQ. For example, after loginByFacebook the
        // stored string is turned back into the enum and that platform's authorization is deleted.
        String mediaStr = sharedPreferenceUtils.getString("key_login_platform", SHARE_MEDIA.QQ.toString());
        // Enum.valueOf throws IllegalArgumentException if the stored string is not an exact
        // SHARE_MEDIA constant name.
        SHARE_MEDIA media = Enum.valueOf(SHARE_MEDIA.class, mediaStr);
        FLog.d(TAG, "退出登录，平台是" + mediaStr);
        umShareAPI.deleteOauth(activity, media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Toast.makeText(activity, R.string.exit_login_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });

        IS_LOGIN = false;
        sharedPreferenceUtils.put("key_is_login", false);
        sharedPreferenceUtils.put("key_head_portrait", "");
        sharedPreferenceUtils.put("key_nickname", "");
        sendExitLoginSuccessBroadcast();
        // The access token is cleared after the broadcast, so receivers of the exit broadcast can
        // still read the old token.
        sharedPreferenceUtils.put("key_access_token", "");
    }

    /**
     * Posts username and password with rememberMe set. Unlike third-party login, neither callback
     * changes IS_LOGIN, the preferences or the dialogs.
     */
    public void login(final String username, final String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        params.put("rememberMe", true);
        request.post(ServiceMap.LOGIN, params, true, new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult response) {
                // Only the server message is logged on a response, and error responses are
                // ignored.
                FLog.d(TAG, "登录结果：" + response.msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult baseResult) {
            }
        });
    }

    protected void onActivityResult(@Observes OnActivityResultEvent onActivityResultEvent) {
        // Passes the activity result on to UMShareAPI so the platform authorization started in
        // loginByThirdPartAccount can finish.
        umShareAPI.onActivityResult(onActivityResultEvent.getRequestCode(), onActivityResultEvent.getResultCode(), onActivityResultEvent.getData());
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广播
    ///////////////////////////////////////////////////////////////////////////
    private void sendLoginSuccessBroadcast() {
        // Reads the current field at send time, so a setter call takes effect on the next
        // broadcast.
        Intent intent = new Intent(broadcastLoginSuccess);
        activity.sendBroadcast(intent);
    }

    private void sendLoginFailBroadcast() {
        Intent intent = new Intent(broadcastLoginFail);
        activity.sendBroadcast(intent);
    }

    private void sendLoginCanceledBroadcast() {
        Intent intent = new Intent(broadcastLoginCancel);
        activity.sendBroadcast(intent);
    }

    private void sendExitLoginSuccessBroadcast() {
        Intent intent = new Intent(broadcastExitLoginSuccess);
        activity.sendBroadcast(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Setter
    ///////////////////////////////////////////////////////////////////////////
    public void setBroadcastLoginSuccess(String broadcastLoginSuccess) {
        // The setters replace the actions the send methods use and have no effect on what
        // eventReceiver listens for.
        this.broadcastLoginSuccess = broadcastLoginSuccess;
    }

    public void setBroadcastLoginFail(String broadcastLoginFail) {
        this.broadcastLoginFail = broadcastLoginFail;
    }

    public void setBroadcastLoginTimeout(String broadcastLoginTimeout) {
        this.broadcastLoginTimeout = broadcastLoginTimeout;
    }

    public void setBroadcastLoginCancel(String broadcastLoginCancel) {
        this.broadcastLoginCancel = broadcastLoginCancel;
    }

    public void setBroadcastExitLoginSuccess(String broadcastExitLoginSuccess) {
        this.broadcastExitLoginSuccess = broadcastExitLoginSuccess;
    }

    public void showLoginingDialog() {
        // The first call creates and shows the dialog through UIUtils. Later calls reshow the same
        // instance only if it is hidden.
        if (pdLogining == null) {
            pdLogining = UIUtils.showTaskProcessingDialog(activity, activity.getString(R.string.login_title), activity.getString(R.string.logining));
        } else {
            if (!pdLogining.isShowing()) {
                pdLogining.show();
            }
        }
    }

    public void hideLoginDialog() {
        // Clears "key_login_tips" only when the progress dialog is actually showing. hide() keeps
        // the instance for showLoginingDialog to reuse.
        if (pdLogining != null && pdLogining.isShowing()) {
            sharedPreferenceUtils.put("key_login_tips", "");
            pdLogining.hide();
        }
    }

    public void showLoginDialog() {
        // Each call inflates a new view and builds a new AlertDialog, overwriting the view fields.
        // Earlier dialogs are not tracked.
        vLogin = activity.getLayoutInflater().inflate(R.layout.widget_login, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.login_title)
                .setView(vLogin)
                .setNegativeButton(R.string.cancel, null)
                .create();

        tvLoginTips = (TextView) vLogin.findViewById(R.id.login_tip);
        // The tip text comes from "key_login_tips", which hideLoginDialog clears, so it appears
        // only until a login attempt finishes hiding the progress dialog.
        String tips = sharedPreferenceUtils.getString("key_login_tips", null);
        if (StringUtils.isEmpty(tips)) {
            tvLoginTips.setVisibility(View.GONE);
        } else {
            tvLoginTips.setVisibility(View.VISIBLE);
            tvLoginTips.setText(tips);
        }
        btnLoginByQQ = (Button) vLogin.findViewById(R.id.login_by_qq);
        btnLoginBySina = (Button) vLogin.findViewById(R.id.login_by_sina);
        btnLoginByFacebook = (Button) vLogin.findViewById(R.id.login_by_facebook);
        // Non-English builds show QQ and Sina and hide Facebook, and English builds do the
        // reverse. WEIXIN has no button.
        if (!FoxApplication.isEnglishVersion()) {
            btnLoginByQQ.setVisibility(View.VISIBLE);
            btnLoginByQQ.setOnClickListener(new FOnClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    loginByQQ();
                    // The login starts before the chooser is dismissed, so the progress dialog is
                    // already up when this dialog closes.
                    dialog.dismiss();
                }
            });
            btnLoginBySina.setVisibility(View.VISIBLE);
            btnLoginBySina.setOnClickListener(new FOnClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    loginBySinaWeibo();
                    dialog.dismiss();
                }
            });
            btnLoginByFacebook.setVisibility(View.GONE);
        } else {
            btnLoginByQQ.setVisibility(View.GONE);
            btnLoginBySina.setVisibility(View.GONE);
            btnLoginByFacebook.setVisibility(View.VISIBLE);
            btnLoginByFacebook.setOnClickListener(new FOnClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    loginByFacebook();
                    dialog.dismiss();
                }
            });

        }
        // A freshly created dialog is never showing here, so this always shows it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onAccessTokenResult(boolean isSuccess) {
        // Called by Oauth2Request after authorize. Success is broadcast only at this point, after
        // the server login and the token request have both completed.
        if (isSuccess) {
            // 发送广播
            sendLoginSuccessBroadcast();
        } else {
            // 发送广播
            sendLoginFailBroadcast();
        }
        // The final step of a successful server login, which hides the progress dialog shown since
        // the login started.
        hideLoginDialog();
    }

    /**
     * Exposes the Activity passed to the constructor as a Context.
     */
    public Context getContext() {
        return activity;
    }
}
