/*
 * Runs the app's main screen, which holds a tabbed pager of watch-face lists, a navigation drawer,
 * a floating sort button and a link to a paired watch over the Google Play services Wearable API.
 * onCreate wires the wearable helpers, clears caches after an app upgrade, loads the category list
 * from cache or network and then builds the tabs in initTabs. The sort button opens a pop-up box
 * that feeds doFilter, which stores the chosen order in orderBy and currFilterSortImageId; page
 * changes reuse those two fields so the same order follows the user across list tabs. Messages
 * from the watch report face changes, which either bump a server use count or clean up a failed
 * transfer. A broadcast receiver keeps the login header and the updateable-face menu icon current.
 */
package cn.dorrolor.hf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.RevealColorView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.adapter.TabPagerAdapter;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.WearableDataSynEngin;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.fragment.FragmentIndex;
import cn.dorrolor.hf.fragment.FragmentWatchFaceList;
import cn.dorrolor.hf.net.NetworkListener;
import cn.dorrolor.hf.net.Oauth2Request;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.helper.WatchfaceFeature;
import cn.dorrolor.hf.net.response.CategoryResult;
import cn.dorrolor.hf.net.response.WatchfaceVersionResult;
import cn.dorrolor.hf.secure.LoginManager;
import cn.dorrolor.hf.service.PhoneStateSynService;
import cn.dorrolor.hf.utils.AppChannelManager;
import cn.dorrolor.hf.utils.AppShareUtils;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.PhoneStateManager;
import cn.dorrolor.hf.utils.SchemaDispatcher;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.UpdateManager;
import cn.dorrolor.hf.utils.WatchManager;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.utils.WatchfaceSendManager;
import cn.dorrolor.hf.utils.WeatherUpdateManager;

import com.alibaba.fastjson.JSON;
import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import permissions.dispatcher.PermissionRequest;

import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.InjectView;

/**
 * The activity is its own Play services connection callback, failure listener and message
 * listener, so one GoogleApiClient and one listener registration serve the whole screen.
 */
public class WatchFaceActivity extends BaseActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener {

    public static final String TAG = "FoxClock-WatchFaceActivity";

    @InjectView(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;

    @InjectView(R.id.drawer_layout_content)
    private View mDrawerLayoutContent;

    @InjectView(R.id.drawer_layout_login_buttons)
    private View vLoginButtons;

    @InjectView(R.id.login_by_sina)
    private ImageButton ibLoginBySina;

    @InjectView(R.id.login_by_qq)
    private ImageButton ibLoginByQQ;

    @InjectView(R.id.login_by_facebook)
    private ImageButton ibLoginByFacebook;

    @InjectView(R.id.login_info)
    private TextView tvLoginInfo;

    @InjectView(R.id.login_head_portrait_photo)
    private CircleImageView ivLoginHeadPortrait;

    @InjectView(R.id.my_watch_face)
    private LinearLayout llMyWatchFace;

    @InjectView(R.id.watchface_diy)
    private LinearLayout llDiy;

    @InjectView(R.id.check_for_update)
    private LinearLayout llCheckForUpdate;

    @InjectView(R.id.settings)
    private LinearLayout llSettings;

    @InjectView(R.id.uber_plugin)
    private LinearLayout llUberPlugin;

    @InjectView(R.id.newcommer_guide)
    private LinearLayout llNewCommerGuide;

    @InjectView(R.id.about_us)
    private LinearLayout llAboutUs;

    @InjectView(R.id.help_and_feedback)
    private LinearLayout llHelpAndFeedback;

    @InjectView(R.id.watch_face_check)
    private LinearLayout llWatchFaceCheck;

    /**
     * Spinner shown only while an update check started from the drawer is running.
     */
    @InjectView(R.id.check_for_update_progress)
    private CircleProgressBar cpbCheckForUpdateProgress;

    @InjectView(R.id.loading)
    private CircleProgressBar cpbLoading;

    @InjectView(R.id.sort_btn)
    private ImageButton ibSort;

    @InjectView(R.id.sort_select_box)
    private View vSortBox;

    /**
     * Container that showSmartButton and hideSmartButton slide in and out as a whole.
     */
    @InjectView(R.id.sort_btn_full)
    private View vSortFull;

    /**
     * Colour mask that showSortBox reveals from the centre of the sort button and hideSortBox
     * shrinks back into it.
     */
    @InjectView(R.id.sort_select_box_mask)
    private RevealColorView rcvFilterMask;

    @InjectView(R.id.weather_plugin)
    private LinearLayout llWeatherPlugin;

    @InjectView(R.id.sort_filter_latest_uploads)
    private View vSortLatestUploads;

    @InjectView(R.id.sort_filter_hotest_downloads)
    private View vSortHotestDownloads;

    @InjectView(R.id.sort_filter_most_used)
    private View vSortMostUsed;

    /**
     * This icon and the next two are animated in one after another by showSortBox and set back to
     * INVISIBLE at the end of hideSortBox.
     */
    @InjectView(R.id.sort_select_most_downloaded)
    private ImageView ivSortMostDownloaded;

    @InjectView(R.id.sort_select_latest_uploads)
    private ImageView ivSortLatestUploads;

    @InjectView(R.id.sort_select_most_used)
    private ImageView ivSortMostUsed;

    @InjectView(R.id.tabs)
    private TabLayout tabs;

    @InjectView(R.id.pager)
    private ViewPager pager;

    /**
     * Links the drawer to the toolbar's home icon; it needs syncState after restore and the
     * forwarded configuration changes to keep the icon in step.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both menu items stay null until onCreateOptionsMenu runs, which is why showNeedUpdateMenu
     * and showDownloadMenu check them for null first.
     */
    private MenuItem myWatchfaceMenu;
    private MenuItem myWatchfaceUpdateableMenu;

    @Inject
    private CacheUtils cacheUtils;

    @Inject
    private Oauth2Request oauth2Request;

    @Inject
    private PhoneStateManager phoneStateManager;

    @Inject
    private AppChannelManager appChannelManager;

    @Inject
    private UpdateManager updateManager;

    @Inject
    private WeatherUpdateManager weatherUpdateManager;

    @Inject
    private WatchManager watchManager;

    @Inject
    private Request request;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    @Inject
    private SchemaDispatcher schemaDispatcher;

    @Inject
    private AppShareUtils appShareUtils;

    @Inject
    private WatchfaceSendManager watchfaceSendManager;

    @Inject
    private LoginManager loginManager;

    private Picasso picasso;

    /**
     * Null until initTabs runs. Position 0 holds the index fragment and every later position holds
     * a FragmentWatchFaceList, which the casts in onPageSelected and doFilter depend on.
     */
    private List<Fragment> fragments;
    /**
     * Filled from the cached or fetched category result; initTabs adds one list tab per entry.
     */
    private List<CategoryResult.CategoryData> categories = new ArrayList<CategoryResult.CategoryData>();
    /**
     * Tab titles built in initTabs; the DIY title is inserted at position 3, the same position as
     * its fragment.
     */
    private List<String> fragmentTags;
    /**
     * -1 means no sort is chosen and the plus icon is shown. Any other value is the drawable shown
     * on the sort button, and it is also compared with each fragment's own stored id in
     * flushFragmentData.
     */
    private int currFilterSortImageId = -1;
    /**
     * Maps a sort field to its direction. LinkedHashMap keeps insertion order, so the first key
     * put has the highest priority. An empty map means the default order.
     */
    private LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
    /**
     * Page currently selected in the pager; doFilter reads it to find the list to sort.
     */
    private int currPageIndex = 0;
    /**
     * Page that was selected before the latest change; onPageSelected uses it to tell a move away
     * from the index page apart from a move between two list pages.
     */
    private int lastPageIndex = 0;

    /**
     * Id of the last face named in a watch message; each handled message overwrites it.
     */
    private String watchFaceId;

    /**
     * Kept so refreshIndexList can notify the index page after the update check; null until
     * initTabs runs.
     */
    private FragmentIndex fragmentIndex;

    public static void start(Context context) {
        Intent intent = new Intent(context, WatchFaceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Built in onCreate on the same client as the activity, and handed to watchfaceSendManager.
     */
    private WearableDataSynEngin wearableUtils;

    private WatchfaceManager watchfaceManager;

    /**
     * Built in onCreate, connected in onResume and disconnected in onPause.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Registered in registerReceivers during onCreate and unregistered in destroyView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no intent or no action is dropped before any action string is
            // compared.
            if (intent == null) {
                return;
            }
            if (StringUtils.isEmpty(intent.getAction())) {
                return;
            }
            // After a successful login the drawer header is rebuilt from the stored login state.
            if ("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS".equals(intent.getAction())) {
                flushLoginInfo();
            } else if ("cn.dorrolor.hf.BROADCAST_ADD_UPDATEABLE_WATCHFACE".equals(intent.getAction())
                    || "cn.dorrolor.hf.BROADCAST_REMOVE_UPDATEABLE_WATCHFACE".equals(intent.getAction())) {
                // Either change to the set of updateable faces re-checks which of the two menu
                // icons should be visible.
                updateDownloadMenu();
            }
        }
    };

    /**
     * The order of steps matters: the client and helpers are built and the receiver is registered
     * before any tab or cache work, and the update check runs last, after all fields it uses are
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_face);

        // Channel validation runs first, before any other setup.
        appChannelManager.validate();

        // The client is only built here; onResume connects it, and onConnected then adds the
        // message listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The cache lifetime is set before the cache-expiry checks made further down in this
        // method.
        cacheUtils.setCacheTime(86400000L);

        // 监听在线手表表盘下载给手表函数
        watchfaceManager = WatchfaceManager.getInstanse(this);
        // The wearable helper shares the activity's client, so its messages go out over the same
        // connection that onResume opens.
        wearableUtils = new WearableUtils(this, mGoogleApiClient);
        // The send manager gets the same manager and wearable helper this activity uses, so both
        // sides work on one set of download state.
        watchfaceSendManager.setWatchfaceManager(watchfaceManager);
        watchfaceSendManager.setWearableUtils(wearableUtils);

        // Registered early so broadcasts sent while the rest of startup runs still reach the
        // receiver.
        registerReceivers();

        picasso = Picasso.with(this);

        // 启用友盟推送消息
        foxApplication.mPushAgent.enable();

        // 启动手机状态信息收集与同步服务
        WatchFaceActivityPermissionsDispatcher.startPhoneStateServiceWithCheck(WatchFaceActivity.this);

        // The stored code is 0 on a fresh install, so the first run counts as an upgrade as well.
        int lastCode = sharedPreferenceUtils.getInt("key_last_app_version_code", 0);
        // On a newer build the three cached files are deleted and the cookie and login flag are
        // cleared, so data is fetched again and the user must log in again.
        if (FoxApplication.VERSION_CODE > lastCode) {
            cacheUtils.removeCache("watch_face_list.cache");
            cacheUtils.removeCache("watch_face_category_list.cache");
            cacheUtils.removeCache("watch_info.cache");
            sharedPreferenceUtils.put("key_cookie", "");
            sharedPreferenceUtils.put("key_is_login", false);
            LoginManager.IS_LOGIN = false;

            // Only builds with version code 20502 or later also switch the watch shake setting off
            // during this reset.
            if (FoxApplication.VERSION_CODE >= 20502) {
                sharedPreferenceUtils.put("key_watch_shake_enable", false);
            }
        }
        // Written after the check, so the reset runs once per new version and not on every launch.
        sharedPreferenceUtils.put("key_last_app_version_code", FoxApplication.VERSION_CODE);

        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);

        // First sync here; onPostCreate syncs again after any state is restored.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        UIUtils.initLoadingProgressBar(cpbCheckForUpdateProgress);
        UIUtils.initLoadingProgressBar(cpbLoading);

        // View.setElevation exists only from API 21, so older devices skip the tab shadow.
        if (isSupportLollipop()) {
            tabs.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
        }

        // categories starts empty, so on creation one of the two paths below always runs.
        if (CollectionUtils.isEmpty(categories)) {
            // The cache is used only when the file exists and has not expired; otherwise the list
            // is fetched and the tabs are built when the reply arrives.
            if (cacheUtils.isExistDataCache("watch_face_category_list.cache")
                    && !cacheUtils.isCacheDataFailure("watch_face_category_list.cache")) {
                CategoryResult result = (CategoryResult)cacheUtils.readObject("watch_face_category_list.cache");
                // Tabs are built from the cache only when it holds at least one category.
                if (result != null) {
                    if (!CollectionUtils.isEmpty(result.datas)) {
                        categories.addAll(result.datas);
                        initTabs();
                    }
                }
            } else {
                queryCategories();
            }
        }

        // The English build shows only one login button; every other build shows the other two and
        // hides it.
        if (!FoxApplication.isEnglishVersion()) {
            ibLoginByQQ.setVisibility(View.VISIBLE);
            ibLoginBySina.setVisibility(View.VISIBLE);
            ibLoginByFacebook.setVisibility(View.GONE);
        } else {
            ibLoginByQQ.setVisibility(View.GONE);
            ibLoginBySina.setVisibility(View.GONE);
            ibLoginByFacebook.setVisibility(View.VISIBLE);
        }

        bindButtonActions();

        // Loads the ids of faces already downloaded before the update check below reads them.
        WatchfaceManager.getInstanse(this).initDownloadedWatchFaceIds();

        // If an earlier run cached the watch's details with a model name, that model becomes the
        // current one without asking the watch again.
        WatchInfoDTO watchInfoDTO = (WatchInfoDTO)cacheUtils.readObject("watch_info.cache");
        if (watchInfoDTO != null && !StringUtils.isEmpty(watchInfoDTO.modal)) {
            watchManager.changeCurrentModal(watchInfoDTO);
        }

        // Sends the versions of downloaded faces to the server and sets the menu icon from the
        // reply.
        checkUpdateableWatchfaces();

    }

    /**
     * The receiver acts on three of these four actions; a login-fail broadcast reaches it but
     * matches none of its branches.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS");
        filter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_FAIL");
        filter.addAction("cn.dorrolor.hf.BROADCAST_ADD_UPDATEABLE_WATCHFACE");
        filter.addAction("cn.dorrolor.hf.BROADCAST_REMOVE_UPDATEABLE_WATCHFACE");
        registerReceiver(receiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered; the
     * exception is swallowed so the destroy path keeps going.
     */
    private void unRegisterReceivers() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Called from onCreate when the categories come from cache, or from the queryCategories reply.
     * It builds the fragments and titles, wires the adapter and page listener, and then selects
     * page 0.
     */
    private void initTabs() {
        fragments = new ArrayList<Fragment>();

        // 表盘界面
        fragmentIndex = new FragmentIndex();
        fragments.add(fragmentIndex);

        // 动画表盘列表界面
        FragmentWatchFaceList f = new FragmentWatchFaceList();
        // The animation tab turns caching off and limits its list to faces that have the animation
        // feature.
        f.setUseCache(false);
        f.addWatchfaceFeature(WatchfaceFeature.ANIMATION);
        f.setPageName("表盘界面——动画表盘");
        fragments.add(f);

        fragmentTags = new ArrayList<String>();

        // 添加默认表盘列表
        String[] defaultTabs = getResources().getStringArray(R.array.tabs);
        // Default titles come first, in resource order, before any category title.
        for (String tab:defaultTabs) {
            fragmentTags.add(tab);
        }

        // 添加分类表盘列表
        if (!CollectionUtils.isEmpty(categories)) {
            // One list per category, filtered by the category id, with the category name as its
            // tab title.
            for (CategoryResult.CategoryData category:categories) {
                FragmentWatchFaceList f2 = new FragmentWatchFaceList();
                f2.setCategoryId(category.id);
                f2.setUseCache(false);
                f2.setPageName("表盘列表界面——" + category.name);

                fragmentTags.add(category.name);
                fragments.add(f2);
            }
        }
        // Diy
        if (fragmentTags.size() >= 3) {
            if (fragmentTags.size() >= 3) {
                FragmentWatchFaceList fDiy = new FragmentWatchFaceList();
                fDiy.setOwnership(WatchFaceDownloadRecord.OWNERSHIP_DIY);
                fDiy.setUseCache(false);
                fDiy.setPageName("表盘DIY界面");

                // The DIY default order is newest first, with download count breaking ties; the
                // LinkedHashMap keeps that priority.
                LinkedHashMap<String, String> ob = new LinkedHashMap<String, String>();
                ob.put("createDate", "desc");
                ob.put("downloadCount", "desc");
                fDiy.setOrderBy(ob);

                fragments.add(3, fDiy);
                fragmentTags.add(3, getString(R.string.tab_diy));
            }
        }

        // One tab per title, in the order the list holds after the DIY insert.
        for (String title:fragmentTags) {
            tabs.addTab(tabs.newTab().setText(title));
        }

        final TabPagerAdapter adtTabs = new TabPagerAdapter(getSupportFragmentManager(), fragmentTags, fragments);
        pager.setAdapter(adtTabs);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currPageIndex = position;
                // Moving from the index page to a list page only brings the sort button back; the
                // current order is not applied again on that move.
                if (position > 0) {
                    if (lastPageIndex == 0) {
                        showSmartButton();
                    } else {
                        // Moving between two list pages applies the current order to the new page.
                        // For example, after choosing hottest downloads on one tab, swiping to the
                        // next tab sets downloadCount desc there as well. The DIY list falls back
                        // to its own default when no sort is chosen.
                        FragmentWatchFaceList f = (FragmentWatchFaceList)fragments.get(position);
                        if (f.getOwnership() == WatchFaceDownloadRecord.OWNERSHIP_DIY) {
                            if (orderBy.isEmpty()) {
                                LinkedHashMap<String, String> ob = new LinkedHashMap<String, String>();
                                ob.put("createDate", "desc");
                                ob.put("downloadCount", "desc");
                                f.setOrderBy(ob);
                            } else {
                                f.setOrderBy(orderBy);
                            }
                        } else {
                            f.setOrderBy(orderBy);
                        }
                        // The page reloads only if its stored sort icon differs from the current
                        // one.
                        flushFragmentData(f);
                    }
                } else {
                    // The index page is not a list, so the sort button slides away.
                    hideSmartButton();
                }
                // Updated last, so the next call still knows which page was left.
                lastPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabs.setBackgroundColor(getResources().getColor(R.color.tab_bg));
        tabs.setupWithViewPager(pager);
        tabs.setTabsFromPagerAdapter(adtTabs);

        // The screen opens on the index page, where the sort button is hidden.
        pager.setCurrentItem(0);
    }

    /**
     * The preference is the source of the login state, and it is copied into the static flag here.
     * Called from onResume and after a login-success broadcast.
     */
    private void flushLoginInfo() {
        LoginManager.IS_LOGIN = sharedPreferenceUtils.getBoolean("key_is_login", false);
        if (LoginManager.IS_LOGIN) {
            vLoginButtons.setVisibility(View.GONE);
            ivLoginHeadPortrait.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(LoginManager.HEAD_PORTRAIT_URL)) {
                ivLoginHeadPortrait.setImageResource(R.drawable.ic_user_photo_default);
            } else {
                // The default photo is used both while the image loads and if the load fails.
                picasso.load(LoginManager.HEAD_PORTRAIT_URL)
                        .placeholder(R.drawable.ic_user_photo_default)
                        .error(R.drawable.ic_user_photo_default)
                        .into(ivLoginHeadPortrait);
            }
            tvLoginInfo.setText(LoginManager.NICKNAME);
        } else {
            // When logged out, the login buttons and a hint take the place of the photo and
            // nickname.
            vLoginButtons.setVisibility(View.VISIBLE);
            ivLoginHeadPortrait.setVisibility(View.GONE);
            tvLoginInfo.setText(R.string.login_hint);
        }
    }

    private void showSmartButton() {
        ibSort.setVisibility(View.VISIBLE);
        // Starts 320 px below the bottom of the window and ends in place. With a window height of
        // 1920 px, the button rises from 2240 px down to 0.
        TranslateAnimation ta = new TranslateAnimation(0, 0, PhoneUtils.getWindowHeight(this) + 320, 0);
        ta.setDuration(500);
        ta.setInterpolator(new OvershootInterpolator(0.6f));
        // Fill-after keeps the button in its end position once the animation finishes.
        ta.setFillAfter(true);
        vSortFull.startAnimation(ta);
    }

    /**
     * Slides the button down by one full window height.
     */
    private void hideSmartButton() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, PhoneUtils.getWindowHeight(this));
        ta.setDuration(500);
        ta.setInterpolator(new AnticipateOvershootInterpolator(0.6f));
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button is set to GONE only after the slide ends, so the motion stays
                // visible.
                ibSort.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vSortFull.startAnimation(ta);
    }

    /**
     * Every drawer entry that opens another screen closes the drawer first, so the drawer is shut
     * when the user comes back.
     */
    private void bindButtonActions() {
        ibLoginByQQ.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                loginManager.loginByQQ();
            }
        });
        ibLoginBySina.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                loginManager.loginBySinaWeibo();
            }
        });
        ibLoginByFacebook.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                loginManager.loginByFacebook();
            }
        });
        llMyWatchFace.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();

                MyWatchFaceActivity.start(WatchFaceActivity.this);
            }
        });
        llDiy.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();

                // The task unpacks the sample files off the main thread and opens the editor only
                // if that succeeds.
                new PrepareEditWatchfaceAsyncTask().execute();
            }
        });
        llCheckForUpdate.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // While getDownloadStatus() reports 2, no new check starts and the
                // app_pkg_downloading message is shown instead.
                if (appChannelManager.getDownloadStatus() == 2) {
                    toast(R.string.app_pkg_downloading);
                } else {
                    // The spinner is turned on before the check starts; both callbacks turn it off
                    // again, and an error also shows its message.
                    cpbCheckForUpdateProgress.setVisibility(View.VISIBLE);
                    // Enabled before each check started here, so a manual check also reports when
                    // the app is already current.
                    updateManager.enableToastAlreadyUpdate();
                    updateManager.check(new NetworkListener() {
                        @Override
                        public void onSuccess() {
                            cpbCheckForUpdateProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            cpbCheckForUpdateProgress.setVisibility(View.GONE);
                            Toast.makeText(WatchFaceActivity.this, errorMsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        });
        llSettings.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();
                SettingsActivity.startForResult(WatchFaceActivity.this);
            }
        });
        llWeatherPlugin.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();
                WeatherSettingsActivity.start(WatchFaceActivity.this);
            }
        });
        llUberPlugin.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();
                UberSettingsActivity.start(WatchFaceActivity.this);
            }
        });
        llNewCommerGuide.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();

                AppGuideActivity.start(WatchFaceActivity.this);
            }
        });
        llAboutUs.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();

                Intent intent = new Intent(WatchFaceActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        llHelpAndFeedback.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mDrawerLayout.closeDrawers();

                Intent intent = new Intent(WatchFaceActivity.this, HelpAndFeedbackActivity.class);
                startActivity(intent);
            }
        });
        // The face-check entry is shown and wired only when dev tools are on; otherwise it is
        // hidden.
        if (foxApplication.IS_ENABLE_DEV_TOOLS) {
            llWatchFaceCheck.setVisibility(View.VISIBLE);
            llWatchFaceCheck.setOnClickListener(new FOnClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    WatchFaceValidateActivity.start(WatchFaceActivity.this, getString(R.string.watch_face_check), null,
                            WatchFaceStatus.VALIDATING, WatchFaceStatus.VALIDATED);
                    mDrawerLayout.closeDrawers();
                }
            });
        } else {
            llWatchFaceCheck.setVisibility(View.GONE);
        }
        // A clickable box consumes taps, so they do not reach the list behind it. A tap outside
        // the three options closes the box and leaves the order unchanged.
        vSortBox.setClickable(true);
        vSortBox.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                hideSortBox();
            }
        });
        // The first tap opens the box. A second tap closes it and, through the sort_btn case in
        // doFilter, resets the order to the default.
        ibSort.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                if (vSortBox.getVisibility() != View.VISIBLE) {
                    showSortBox();
                } else {
                    hideSortBox();
                    doFilter(ibSort.getId());
                }
            }
        });
        // hideSortBox runs before doFilter, but the button icon is chosen only when the rotate
        // animation ends, by which time doFilter has already updated currFilterSortImageId. That
        // is why the icon shows the new choice.
        vSortLatestUploads.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                hideSortBox();
                doFilter(vSortLatestUploads.getId());
            }
        });
        vSortHotestDownloads.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                hideSortBox();
                doFilter(vSortHotestDownloads.getId());
            }
        });
        vSortMostUsed.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                hideSortBox();
                doFilter(vSortMostUsed.getId());
            }
        });

    }

    /**
     * Syncs the drawer icon after the activity state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * The toggle must see configuration changes to keep its icon size and state right.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.watch_face, menu);
        // Both items are kept so the update-check code can show exactly one of them.
        myWatchfaceMenu = menu.findItem(R.id.action_my_watch_face);
        myWatchfaceUpdateableMenu = menu.findItem(R.id.action_my_watch_face_updateable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle action buttons
        switch(item.getItemId()) {
            case R.id.action_search:
                WatchfaceSearchActivity.start(this);
                break;
            // Both items open the same screen. Only one of them is visible at any time, depending
            // on whether updateable faces exist. They are the last cases, so no break is needed.
            case R.id.action_my_watch_face:
            case R.id.action_my_watch_face_updateable:
                MyWatchFaceActivity.start(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The client is connected here because onPause disconnects it. The login header and menu icon
     * are refreshed because either may have changed while another screen was on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        flushLoginInfo();
        updateDownloadMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed before disconnecting; onConnected adds it again on the next
        // connect, so it is registered only while the activity is resumed and connected.
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Starts the phone-state service. It then reuses the stored device id, or creates one through
     * the application and saves it so later launches find it.
     */
    public void startPhoneStateService() {
        Intent intent = new Intent(this, PhoneStateSynService.class);
        startService(intent);
        FoxApplication.DEVICE_ID = sharedPreferenceUtils.getString("key_device_id", "");
        if (StringUtils.isEmpty(FoxApplication.DEVICE_ID)) {
            foxApplication.initDeviceId();
            sharedPreferenceUtils.put("key_device_id", FoxApplication.DEVICE_ID);
        }
    }

    /**
     * Shows the permission explanation at most once. On later calls the request is cancelled
     * straight away without a dialog.
     */
    public void doStartPhoneStateService(final PermissionRequest request) {
        // 显示对话框说明用户应用程序为什么需要这些权限
        boolean isShown = sharedPreferenceUtils.getBoolean("key_is_phone_log_sms_warning_show", false);
        if (isShown) {
            request.cancel();
        } else {
            new AlertDialog.Builder(WatchFaceActivity.this)
                    .setTitle(R.string.permission_apply)
                    .setMessage(R.string.permission_apply_call_log_and_sms)
                    .setPositiveButton(R.string.allow,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which
                                ) {
                                    // The device id is set up before proceed() lets the permission
                                    // request continue.
                                    foxApplication.initDeviceId();
                                    request.proceed();
                                }
                            })
                    .setNegativeButton(R.string.deny,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which
                                ) {
                                    request.cancel();
                                }
                            })
                    .show();

            // The flag is saved as soon as the dialog is shown, not when a button is pressed, so a
            // dialog dismissed without an answer also counts as shown.
            sharedPreferenceUtils.put("key_is_phone_log_sms_warning_show", true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated permissions dispatcher, which decides whether the
        // guarded start goes ahead.
        WatchFaceActivityPermissionsDispatcher.onRequestPermissionsResult(WatchFaceActivity.this, requestCode, grantResults);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Added on every connect, matching the removal in onPause.
        Wearable.MessageApi.addListener(mGoogleApiClient, this);

        // 如果没有缓存手表信息
        if (!cacheUtils.isExistDataCache("watch_info.cache")
                || cacheUtils.isCacheDataFailure("watch_info.cache")) {
            // The watch is asked for its details only when none are cached or the cache has
            // expired; the reply is not handled in this class.
            wearableUtils.sendMessage("/dida/cn.dorrolor.wear.REQUEST_WATCH_INFO");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        FLog.d(TAG, "WatchfaceActivity -> onConnectionSuspended -> " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only an out-of-date Play services version gets a dialog; every other failure code is
        // ignored here.
        if (result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.google_service_version_need_update_title)
                    .setMessage(R.string.google_service_version_need_update)
                    .setPositiveButton(R.string.known, null)
                    .show();
        }
    }

    /**
     * Success paths carry the face id and increase its use count on the server. Failure paths
     * carry an id and a message, and clean up that face.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS")
                || messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_SAVE_SUCCESS")
                || messageEvent.getPath().equals("/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH")
                ) {
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                watchFaceId = new String(messageEvent.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // An empty payload sends no request.
            if (!StringUtils.isEmpty(watchFaceId)) {
                // For an id of abc the path is /watch_face/abc/use_count/increase.koala. Both
                // callbacks are empty, so the count is sent without any follow-up on success or
                // failure.
                String url = request.buildFullUrl("/watch_face/" + watchFaceId + "/use_count/increase.koala");
                request.get(url, BaseResult.class,
                        new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(BaseResult error) {

                            }
                        });
            }
        } else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")
                || messageEvent.getPath().equals("/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_FAIL_FOR_NO_MORE_ROM")) {
            // A failure message without a payload is ignored completely: no file is deleted and no
            // toast is shown.
            byte[] datas = messageEvent.getData();
            if (!CollectionUtils.isEmpty(datas)) {
                String msg = null;
                try {
                    msg = new String(datas, "UTF-8");
                    if (!StringUtils.isEmpty(msg)) {
                        // 001:下载失败，请网络问题，稍后再试!
                        String[] msgs = msg.split(":");
                        // The payload has the form "id:message", as in the example above. A
                        // payload with no ':' gives an empty message.
                        watchFaceId = msgs[0];
                        // The local file for the face is deleted on both kinds of failure.
                        watchfaceManager.deleteWatchfaceFile(watchFaceId);

                        // Only the text between the first and second colon is used; for 7:a:b the
                        // toast shows a.
                        final String errorMsg = msgs.length > 1 ? msgs[1] : "";

                        // 解压失败，则移除下载记录
                        if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
                            // Only an unzip failure drops the download record; when the watch is
                            // out of storage the record is kept.
                            watchfaceManager.removeDownloadedWatchFaceId(watchFaceId);
                        }

                        // 此时洗掉正在发送的表盘ID
                        watchfaceManager.setSendingWatchFaceId(null);

                        // The toast is posted through mHandler instead of being shown directly
                        // from this callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                toast(errorMsg);
                            }
                        });
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports false to the base activity's swipe-back check for this screen.
     */
    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    /**
     * Sends the category request from a new thread; only a reply with code 0 changes anything.
     */
    private void queryCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.get(ServiceMap.WATCH_FACE_CATEGORY_LIST,
                                new Response.Listener<CategoryResult>() {
                                    @Override
                                    public void onResponse(CategoryResult result) {
                                        if (result.code == 0) {
                                            if (!CollectionUtils.isEmpty(result.datas)) {
                                                // The result is saved to the cache before the tabs
                                                // are built, so the next launch can take the cache
                                                // path in onCreate.
                                                cacheUtils.saveObject(result, "watch_face_category_list.cache");
                                                categories.clear();
                                                categories.addAll(result.datas);
                                                initTabs();
                                            } else {
                                                // An empty list removes any old cached copy and
                                                // clears the categories, and no tabs are built.
                                                cacheUtils.removeCache("watch_face_category_list.cache");
                                                categories.clear();
                                            }
                                        }
                                    }
                                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(BaseResult error) {

                            }
                        });
            }
        }).start();
    }

    private void showSortBox() {
        rcvFilterMask.setVisibility(View.VISIBLE);
        // Gets the sort button's position inside the mask, so the reveal starts from the button.
        Point p = UIUtils.getLocationInView(rcvFilterMask, ibSort);
        // Reveals the mask colour over 340 ms, starting from a circle as wide as half the button's
        // height.
        rcvFilterMask.reveal(p.x, p.y, getResources().getColor(R.color.filter_mask_bg), ibSort.getHeight() / 2, 340, null);

        vSortBox.setVisibility(View.VISIBLE);

        // The three option icons animate in 0, 100 and 200 ms apart, giving a staggered entry.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.sort_button_icon_show);
        ivSortMostUsed.startAnimation(anim);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivSortMostDownloaded
                        .startAnimation(AnimationUtils.loadAnimation(WatchFaceActivity.this,
                                R.anim.sort_button_icon_show));
            }
        }, 100);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivSortLatestUploads
                        .startAnimation(AnimationUtils.loadAnimation(WatchFaceActivity.this,
                                R.anim.sort_button_icon_show));
            }
        }, 200);

        // Turns the button 45 degrees about its centre over 200 ms. The close icon is set when it
        // ends, and clearAnimation removes the turn.
        RotateAnimation ranim = new RotateAnimation(0.0f, 45.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ranim.setDuration(200);
        ranim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ibSort.setBackgroundResource(R.drawable.smart_btn_close);
                ibSort.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ibSort.startAnimation(ranim);
    }

    /**
     * Closes the sort box; it is called from the box, the sort button and each option.
     */
    public void hideSortBox() {
        Point p = UIUtils.getLocationInView(rcvFilterMask, ibSort);
        // Shrinks the mask back into the button over 300 ms, slightly faster than the 340 ms
        // reveal.
        rcvFilterMask.hide(p.x, p.y, getResources().getColor(android.R.color.transparent), ibSort.getHeight() / 2, 300, null);

        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the fade ends, the mask colour is cleared, the box is hidden and the three
                // icons are reset, so the next showSortBox starts from the same state.
                rcvFilterMask.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                vSortBox.setVisibility(View.GONE);
                ivSortMostUsed.setVisibility(View.INVISIBLE);
                ivSortMostUsed.clearAnimation();
                ivSortMostDownloaded.setVisibility(View.INVISIBLE);
                ivSortMostDownloaded.clearAnimation();
                ivSortLatestUploads.setVisibility(View.INVISIBLE);
                ivSortLatestUploads.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vSortBox.startAnimation(anim);

        // Turns back by 45 degrees; fill-after holds the end angle until the icon is swapped, and
        // clearAnimation then drops it.
        RotateAnimation ranim = new RotateAnimation(0.0f, -45.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ranim.setDuration(200);
        ranim.setFillAfter(true);
        ranim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With no sort chosen the plus icon returns; otherwise the icon of the chosen sort
                // is shown.
                if (currFilterSortImageId != -1) {
                    ibSort.setBackgroundResource(currFilterSortImageId);
                } else {
                    ibSort.setBackgroundResource(R.drawable.smart_btn_plus);
                }
                ibSort.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ibSort.startAnimation(ranim);
    }

    /**
     * Turns a tapped view id into a sort order and icon, applies them to the current list page,
     * and reloads that page when its icon differs.
     */
    private void doFilter(int id) {
        // The filter runs only once the tabs exist and the current index is in range. Page 0 is
        // the index fragment, which is no list, so it is left out.
        if ((currPageIndex != 0 && fragments != null) && currPageIndex < fragments.size()) {
            FragmentWatchFaceList flist = (FragmentWatchFaceList)fragments.get(currPageIndex);
            // Cleared on every call, so at most one sort key remains and earlier choices do not
            // pile up.
            orderBy.clear();

            switch (id) {
                case R.id.sort_filter_latest_uploads:
                    currFilterSortImageId = R.drawable.smart_btn_sort_latest_uploads;
                    orderBy.put("putOnShelveDate", "desc");
                    break;
                case R.id.sort_filter_hotest_downloads:
                    currFilterSortImageId = R.drawable.smart_btn_sort_hotest_downloaded;
                    orderBy.put("downloadCount", "desc");
                    break;
                case R.id.sort_filter_most_used:
                    currFilterSortImageId = R.drawable.smart_btn_sort_most_used;
                    orderBy.put("useCount", "desc");
                    break;
                // The sort button itself resets to no sort, leaving orderBy empty, which means the
                // default order.
                case R.id.sort_btn:
                    currFilterSortImageId = -1;
                    break;
                default:
                    break;
            }

            // The DIY list never receives an empty order; it falls back to createDate then
            // downloadCount, both descending.
            if (flist.getOwnership() == WatchFaceDownloadRecord.OWNERSHIP_DIY) {
                if (orderBy.isEmpty()) {
                    LinkedHashMap<String, String> ob = new LinkedHashMap<String, String>();
                    ob.put("createDate", "desc");
                    ob.put("downloadCount", "desc");
                    flist.setOrderBy(ob);
                } else {
                    flist.setOrderBy(orderBy);
                }
            } else {
                flist.setOrderBy(orderBy);
            }
            flushFragmentData(flist);
        }
    }

    /**
     * Reloads a list only when its stored sort icon differs from the current one. For example, a
     * page holding -1 reloads after hottest downloads is chosen, then stores that drawable, so
     * choosing hottest again does nothing.
     */
    private void flushFragmentData(FragmentWatchFaceList flist) {
        if (flist.getCurrFilterSortImageId() != currFilterSortImageId) {
            flist.flushData();
            flist.setCurrFilterSortImageId(currFilterSortImageId);
        }
    }

    /**
     * Returns 1 when the sample is unpacked for editing, -1 when a file is missing, and -2 when
     * unzipping fails; onPostExecute maps each code to a toast or to opening the editor.
     */
    class PrepareEditWatchfaceAsyncTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Fixed id that names the sample package file inside the samples folder.
         */
        private final String watchfaceId;

        PrepareEditWatchfaceAsyncTask() {
            this.watchfaceId = "8c9f9bbbfa4f49b6b982b4399efdfee5";//dida
        }

        @Override
        protected void onPreExecute() {
            cpbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Integer code) {
            cpbLoading.setVisibility(View.GONE);
            // doInBackground never returns 0: every path ends in -1, -2 or 1, so only these three
            // cases occur.
            if (code == -1) {
                toast(R.string.watchface_edit_err_file_not_found);
            } else if (code == -2) {
                toast(R.string.watchface_edit_err_file_unzip_fail);
            } else if (code > 0) {
                WatchfaceEditActivity.start(WatchFaceActivity.this);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The samples come from the app's external files area and are extracted only when that
            // folder is missing or empty.
            File dir = getExternalFilesDir("/samples");
            if (!dir.exists() || dir.list().length == 0) {
                dir.mkdirs();
                InputStream in = null;
                try {
                    in = getAssets().open("diy_samples.zip");
                } catch (IOException e) {
                    // do nothing
                }
                // If the bundled archive cannot be opened, the toast is shown, the activity
                // finishes, and -1 is returned before any package lookup.
                if (in == null) {
                    toast(R.string.watchface_diy_samples_err_zip_not_found);
                    finish();
                    return -1;
                } else {
                    // The archive is copied out of the assets, unpacked next to itself, and then
                    // deleted, so only its contents stay in the folder.
                    FileUtils.persistFileToSdcard(dir.getPath(), "diy_samples.zip", in);
                    File file = new File(dir, "diy_samples.zip");

                    try {
                        ZipUtils.unzip(file, dir);
                        FileUtils.deleteFile(file);
                    } catch (ZipException e) {
                        // do nothing
                    }
                }
            }

            File themePkg = null;

            WatchFaceFormat format = WatchFaceFormat.DIDA;
            // The package file name is the id followed by the format's file extension.
            themePkg  = new File(getExternalFilesDir("/samples"), watchfaceId + "." + format.getExt());
            File unzipFile = new File(getExternalFilesDir("/samples"), watchFaceId + ".zip");
            // The package is renamed to a .zip name so ZipUtils can open it.
            themePkg.renameTo(unzipFile);

            int resultCode = 0;
            if (unzipFile.exists()) {
                // Set before unzipping, so -2 remains if ZipUtils throws, while the success path
                // moves on to 1.
                resultCode = -2;
                try {
                    // Each format unpacks into its own folder, which is cleared first so files
                    // from an earlier face do not mix with the new ones.
                    if (format == WatchFaceFormat.FACER) {
                        File facerDir = getExternalFilesDir("facer");
                        if (!facerDir.exists()) {
                            facerDir.mkdirs();
                        }
                        FileUtils.clearDir(facerDir);
                        ZipUtils.unzip(unzipFile, facerDir);
                    } else if (format == WatchFaceFormat.WATCH_MAKER) {
                        File watchmakerDir = getExternalFilesDir("watchmaker");
                        if (!watchmakerDir.exists()) {
                            watchmakerDir.mkdirs();
                        }

                        FileUtils.clearDir(watchmakerDir);
                        ZipUtils.unzip(unzipFile, watchmakerDir);
                    } else if (format == WatchFaceFormat.DIDA) {
                        File didaDir = getExternalFilesDir("dida");
                        if (!didaDir.exists()) {
                            didaDir.mkdirs();
                        }

                        FileUtils.clearDir(didaDir);
                        ZipUtils.unzip(unzipFile, didaDir);
                    }

                    // Records which format was unpacked so later screens know which folder to
                    // read.
                    sharedPreferenceUtils.put("current_watch_face_format", format.toString());

                    resultCode = 1;
                } catch (ZipException e) {
                    // do nothing
                }
            } else {
                resultCode = -1;
            }
            // The rename is undone whatever the result, so the sample keeps its original name for
            // the next run.
            unzipFile.renameTo(themePkg);

            return resultCode;
        }
    }

    private void showUberWelcomeDialog() {
        // The positive button opens the plugin settings screen; the negative button just closes
        // the dialog.
        new AlertDialog.Builder(WatchFaceActivity.this)
                .setView(R.layout.dialog_uber_welcome)
                .setPositiveButton(R.string.use_right_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UberSettingsActivity.start(WatchFaceActivity.this);
                            }
                        })
                .setNegativeButton(R.string.use_later, null)
                .show();
    }

    /**
     * 检查表盘更新状态
     */
    private void checkUpdateableWatchfaces() {
        // Opens the face database, version 3, and reads every download record.
        FoxDB dbWatchface = FoxDB.create(this, "db_watch_face.db", 3);
        List<WatchFaceDownloadRecord> records = dbWatchface.getCurrentSession().list(WatchFaceDownloadRecord.class);

        WatchfaceVersionResult watchfaceVersionResult = new WatchfaceVersionResult();
        for (WatchFaceDownloadRecord r:records) {
            // Only faces whose files are still downloaded are sent, each with its stored version
            // code.
            if (watchfaceManager.isWatchFaceDownloaded(r.id)) {
                watchfaceVersionResult.addWatchface(new WatchfaceVersionResult.WatchfaceVersion(r.id, r.versionCode));
            }
        }

        // With no downloaded faces, no request is sent and the menu is left as it is.
        if (!watchfaceVersionResult.isEmpty()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("watchfaces", JSON.toJSON(watchfaceVersionResult));
            request.post(ServiceMap.WATCHFACE_UPDATE_CHECK, params,
                    new Response.Listener<WatchfaceVersionResult>() {
                @Override
                public void onResponse(WatchfaceVersionResult response) {
                    if (response != null && response.code == 0) {
                        // Each face the server returns is marked as updateable, and its in-memory
                        // record takes the server's version code.
                        for (WatchfaceVersionResult.WatchfaceVersion v:response.data) {
                            watchfaceManager.addUpdateableWatchface(v.id);
                            WatchFaceDownloadRecord r = watchfaceManager.find(v.id);
                            if (r != null) {
                                r.versionCode = v.versionCode;
                            }
                        }
                    } else {
                        // Any reply other than code 0, and any error, shows the plain menu icon.
                        showDownloadMenu();
                    }
                    // Runs after both the success and the non-zero-code branch, so the index page
                    // can show the new update marks.
                    refreshIndexList();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(BaseResult error) {
                    showDownloadMenu();
                }
            });
        }
    }

    /**
     * Shows the updateable icon when at least one face can be updated, otherwise the plain one;
     * only one of the two is visible at a time.
     */
    private void updateDownloadMenu() {
        if (watchfaceManager.getUpdateableWatchfaceCount() > 0) {
            showNeedUpdateMenu();
        } else {
            showDownloadMenu();
        }
    }

    private void showNeedUpdateMenu() {
        if (myWatchfaceMenu != null) {
            myWatchfaceMenu.setVisible(false);
        }
        if (myWatchfaceUpdateableMenu != null) {
            myWatchfaceUpdateableMenu.setVisible(true);
        }
    }

    private void showDownloadMenu() {
        if (myWatchfaceMenu != null) {
            myWatchfaceMenu.setVisible(true);
        }
        if (myWatchfaceUpdateableMenu != null) {
            myWatchfaceUpdateableMenu.setVisible(false);
        }
    }

    private void refreshIndexList() {
        if (fragmentIndex != null) {
            fragmentIndex.notifyDataSetChanged();
        }
    }

    /**
     * RoboGuice calls this on the activity's destroy event; it unregisters the receiver and clears
     * the id of the face being sent.
     */
    private void destroyView(@Observes OnDestroyEvent ev) {
        unRegisterReceivers();
        watchfaceManager.setSendingWatchFaceId(null);
    }

    @Override
    public void finish() {
        // Replaces the default exit transition with a fade-out.
        super.finish();
        overridePendingTransition(0, R.anim.base_fade_out);
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Used only for post and postDelayed in this class; handleMessage adds nothing to its
     * superclass.
     */
    private MyHandler<WatchFaceActivity> mHandler = new MyHandler<WatchFaceActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the screen.
        if (mDrawerLayout.isDrawerOpen(mDrawerLayoutContent)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }

    }
}
