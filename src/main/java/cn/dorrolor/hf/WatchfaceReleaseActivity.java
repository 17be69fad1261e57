/*
 * Publishes a locally stored DIY watch face to the server. onCreate loads the record by id from
 * the local database and the category list from the cache, and it closes the page with a toast if
 * either is missing. It then builds one radio button per category and wires the release button. A
 * click runs releaseCheck, then doReleaseWatchface, which saves an edited name and uploads the
 * package and preview files with a processing dialog. A broadcast receiver, registered with login
 * action names also handed to loginManager, restarts the upload on login success and only hides
 * the dialog on fail, cancel or timeout.
 */
package cn.dorrolor.hf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.response.CategoryResult;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadResult;
import cn.dorrolor.hf.secure.LoginManager;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;

import com.foxchan.foxdb.core.FoxDB;
import com.google.inject.Inject;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class WatchfaceReleaseActivity extends BaseActionBarActivity {

    @Inject
    private CacheUtils cacheUtils;
    @Inject
    private LoginManager loginManager;
    @Inject
    private Request request;
    @InjectView(R.id.watchface_release_name)
    private MaterialEditText metWatchfaceName;
    @InjectView(R.id.watchface_release_category_radio_group)
    private RadioGroup rgCategories;
    @InjectView(R.id.watchface_release_rules_accept)
    private CheckBox cbAcceptRules;
    @InjectView(R.id.watchface_release_action)
    private FloatingActionButton fabRelease;

    private AlertDialog dialogReleaseProcessing;
    /**
     * Filled only from the cached category list in onCreate; if it is still empty after that, the
     * activity finishes.
     */
    private List<CategoryResult.CategoryData> categories = new ArrayList<CategoryResult.CategoryData>();
    private WatchFaceDownloadRecord watchface;
    /**
     * Stays empty until a category radio button is checked, and releaseCheck refuses to upload
     * while it is empty.
     */
    private String categoryId = "";
    private FoxDB dbWatchface;
    private WatchfaceManager watchfaceManager;

    /**
     * The extra key must match the "watchfaceId" key read in onCreate, or the page closes at once
     * as not found.
     */
    public static void start(Context context, String watchfaceId) {
        Intent intent = new Intent(context, WatchfaceReleaseActivity.class);
        intent.putExtra("watchfaceId", watchfaceId);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "表盘发布界面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bundle comes from the base class; a missing id falls back to "" and is treated as not
        // found.
        String watchfaceId = bundle.getString("watchfaceId", "");
        if (StringUtils.isEmpty(watchfaceId)) {
            toast(R.string.watchface_release_err_watchface_not_found);
            finish();
            return;
        }
        watchfaceManager = WatchfaceManager.getInstanse(this);
        // The same database handle is kept in a field so doReleaseWatchface can write back an
        // edited name.
        dbWatchface = FoxDB.create(this, "db_watch_face.db", 3);
        // A null result means no stored record has this id.
        watchface = dbWatchface.getCurrentSession().findObject("id = ?", new Object[]{watchfaceId}, WatchFaceDownloadRecord.class);
        if (watchface == null) {
            toast(R.string.watchface_release_err_watchface_not_found);
            finish();
            return;
        }

        //读取分类
        if (cacheUtils.isExistDataCache("watch_face_category_list.cache")) {
            // readObject can return null or a result without data, so both cases are checked
            // before copying.
            CategoryResult result = (CategoryResult) cacheUtils.readObject("watch_face_category_list.cache");
            if (result != null && !CollectionUtils.isEmpty(result.datas)) {
                categories.addAll(result.datas);
            }
        }
        // This check runs before setContentView, so a page without categories finishes without
        // inflating its layout.
        if (CollectionUtils.isEmpty(categories)) {
            toast(R.string.watchface_diy_release_err_categories_not_found);
            finish();
            return;
        }

        // The toolbar and the injected views are used only after the layout is set here.
        setContentView(R.layout.activity_release_watchface);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.release_watchface);
        if (isSupportLollipop()) toolbar.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));

        //表盘名称
        metWatchfaceName.setText(watchface.name);

        //分类
        rgCategories.removeAllViews();
        // Each radio button's listener captures its own category, so checking a button stores that
        // category's id; the group keeps one button checked, so categoryId follows the latest
        // choice.
        for (final CategoryResult.CategoryData c : categories) {
            RadioButton rb = new RadioButton(this);
            rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rb.setText(c.name);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        categoryId = c.id;
                    }
                }
            });
            rgCategories.addView(rb);
        }

        // The upload starts only when releaseCheck passes; otherwise releaseCheck has already
        // shown the reason.
        fabRelease.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (releaseCheck()) {
                    doReleaseWatchface();
                }
            }
        });

        // The filter covers this activity's own success and fail actions plus the app-wide cancel
        // and timeout actions. The first two are given to loginManager just below.
        IntentFilter intentFilter = new IntentFilter(BROADCAST_LOGIN_SUCCESS);
        intentFilter.addAction(BROADCAST_LOGIN_FAIL);
        intentFilter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_CANCEL");
        intentFilter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT");
        registerReceiver(receiver, intentFilter);
        loginManager.setBroadcastLoginSuccess(BROADCAST_LOGIN_SUCCESS);
        loginManager.setBroadcastLoginFail(BROADCAST_LOGIN_FAIL);
    }

    /**
     * The local record is updated before the upload, so the stored name matches the name that is
     * sent.
     */
    private void doReleaseWatchface() {
        // 如果名称被修改了, 则入库
        String watchfaceName = metWatchfaceName.getText().toString();
        if (!watchfaceName.equals(watchface.name)) {
            watchface.name = watchfaceName;
            dbWatchface.getCurrentSession().update(watchface);
        }

        dialogReleaseProcessing = UIUtils.showTaskProcessingDialog(this, getString(R.string.watchface_release_processing));
        // Both files live in the app's external "watchfaces/diy" directory and are named by record
        // id: the preview is id.png, and the package takes the extension of the record's format.
        File preview = new File(getExternalFilesDir("watchfaces/diy"), watchface.id + ".png");
        File pkg = new File(getExternalFilesDir("watchfaces/diy"), watchface.id + "." + watchface.getFormat().getExt());
        Map<String, Object> params = new HashMap<>();
        params.put("pkg", pkg);
        params.put("preview", preview);
        params.put("id", watchface.id);
        params.put("name", watchface.name);
        params.put("ownership", watchface.ownership);
        //moto360 按圆形上传
        params.put("imageShape", watchface.imageShape == ImageShape.MOTO_360_CIRCLE ? ImageShape.FULL_CIRCLE : watchface.imageShape);
        params.put("fitWatchBrandsStr", watchfaceManager.getCurrentWatchBrand());
        params.put("categoryId", categoryId);
        // Both callbacks dismiss the processing dialog first. A code of 0 shows success and closes
        // the page; any other code shows the server's message and keeps the page open for another
        // try.
        request.filePost(ServiceMap.WATCHFACE_DIY_UPLOAD, params, new Response.Listener<WatchfaceDiyUploadResult>() {
            @Override
            public void onResponse(WatchfaceDiyUploadResult response) {
                hideReleaseProcessingDialog();
                if (response.code == 0) {
                    toast(R.string.watchface_release_success);
                    finish();
                } else {
                    toast(response.msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                hideReleaseProcessingDialog();
                toast(error.msg);
            }
        });
    }

    /**
     * The checks run in order, and only the first failure is shown. For example, with an empty
     * name and no category chosen, only the empty-name toast appears.
     */
    private boolean releaseCheck() {
        boolean result = false;
        String watchfaceName = metWatchfaceName.getText().toString();
        if (StringUtils.isEmpty(watchfaceName)) {
            toast(R.string.watchface_release_err_name_is_empty);
        } else if (StringUtils.isEmpty(categoryId)) {
            toast(R.string.watchface_release_err_category_not_select);
        } else if (!cbAcceptRules.isChecked()) {
            toast(R.string.watchface_release_err_rules_not_accept);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The field is cleared after dismissing, so a second call, such as one from both an error
     * callback and a login broadcast, does nothing.
     */
    private void hideReleaseProcessingDialog() {
        if (dialogReleaseProcessing != null && dialogReleaseProcessing.isShowing()) {
            dialogReleaseProcessing.dismiss();
            dialogReleaseProcessing = null;
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate can finish early, before registerReceiver runs. Unregistering a receiver that
        // was never registered throws, so the exception is ignored here.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private MyHandler<WatchfaceReleaseActivity> mHandler = new MyHandler<WatchfaceReleaseActivity>(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * The class-name suffix keeps these actions apart from other pages' login broadcasts.
     */
    public static final String BROADCAST_LOGIN_SUCCESS = "BROADCAST_LOGIN_SUCCESS_WatchfaceReleaseActivity";
    public static final String BROADCAST_LOGIN_FAIL = "BROADCAST_LOGIN_FAIL_WatchfaceReleaseActivity";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any open dialog is dismissed before the upload restarts, because doReleaseWatchface
            // opens a new one.
            if (BROADCAST_LOGIN_SUCCESS.equals(intent.getAction())) {
                hideReleaseProcessingDialog();
                doReleaseWatchface();
            } else if (BROADCAST_LOGIN_FAIL.equals(intent.getAction()) ||
                    "cn.dorrolor.hf.BROADCAST_LOGIN_CANCEL".equals(intent.getAction()) ||
                    "cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT".equals(intent.getAction())) {
                // Fail, cancel and timeout only dismiss the dialog; the form stays as filled so
                // the user can try again.
                hideReleaseProcessingDialog();
            }
        }
    };
}
