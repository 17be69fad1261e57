/*
 * Shows a watch face list filtered by category and status taken from the launch intent, plus a
 * floating sort button that opens an animated menu for reordering the list. It also listens to
 * paired wearables for the result of applying a watch face. `start` packs the extras and
 * `onCreate` reads them, builds the `GoogleApiClient`, wires the clicks and adds
 * `FragmentWatchFaceList`. Sort choices call `hideSortBox` and then `doFilter`, which passes the
 * order to the fragment and reloads it. `currFilterSortImageId` is written by `doFilter` and read
 * later, when `hideSortBox`'s rotation ends. Wearable listeners are added once connected and
 * removed in `onPause`.
 */
package cn.dorrolor.hf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import at.markushi.ui.RevealColorView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.fragment.FragmentWatchFaceList;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.service.PhoneStateSynService;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import roboguice.inject.InjectView;

/**
 * Of the wearable callbacks, only `onConnected` and `onMessageReceived` do any work; the rest are
 * empty.
 */
public class WatchFaceFilterActivity extends BaseActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, NodeApi.NodeListener, MessageApi.MessageListener {
    @Inject
    private Request request;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    @InjectView(R.id.sort_btn)
    private ImageButton ibSort;
    @InjectView(R.id.sort_btn_full)
    private View vSortFull;
    @InjectView(R.id.sort_select_box)
    private View vSortBox;
    @InjectView(R.id.sort_select_box_mask)
    private RevealColorView rcvFilterMask;
    @InjectView(R.id.sort_filter_most_used)
    private View vSortMostUsed;
    @InjectView(R.id.sort_filter_hotest_downloads)
    private View vSortHotestDownloads;
    @InjectView(R.id.sort_filter_latest_uploads)
    private View vSortLatestUploads;
    @InjectView(R.id.sort_select_most_used)
    private ImageView ivSortMostUsed;
    @InjectView(R.id.sort_select_most_downloaded)
    private ImageView ivSortMostDownloaded;
    @InjectView(R.id.sort_select_latest_uploads)
    private ImageView ivSortLatestUploads;

    /**
     * -1 means no sort is chosen and the button shows the plus icon; otherwise it holds the
     * drawable for the chosen sort.
     */
    private int currFilterSortImageId = -1;
    /**
     * Reused across sorts: `doFilter` clears it and puts at most one field-to-direction entry, and
     * this same map object is handed to the fragment.
     */
    private LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();

    private GoogleApiClient mGoogleApiClient;

    private MyHandler<WatchFaceFilterActivity> mHandler = new MyHandler<WatchFaceFilterActivity>(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    private FragmentWatchFaceList fragmentWatchFaceList;
    private String title;
    private String categoryId;
    private WatchFaceStatus status;
    private WatchFaceStatus visualDesignResult;
    /**
     * Holds the id from the latest wearable message, success or failure.
     */
    private String watchFaceId;
    private WatchfaceManager watchfaceManager;
    private WearableUtils wearableUtils;

    /**
     * Same as the full overload with `isFromUrl` false, so no new-task flag is added.
     */
    public static void start(Context c, String title, String categoryId, WatchFaceStatus status, WatchFaceStatus visualDesignResult) {
        start(c, title, categoryId, status, visualDesignResult, false);
    }

    public static void start(Context c, String title, String categoryId, WatchFaceStatus status, WatchFaceStatus visualDesignResult, boolean isFromUrl) {
        Intent intent = new Intent(c, WatchFaceFilterActivity.class);
        // An extra is written only when its value is present, so `onCreate` falls back to its
        // defaults for absent ones.
        if (!StringUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!StringUtils.isEmpty(categoryId)) {
            intent.putExtra("categoryId", categoryId);
        }
        if (status != null) {
            // The status travels as `toString()` and is read back with `WatchFaceStatus.valueOf`,
            // so the string must be one that `valueOf` accepts.
            intent.putExtra("status", status.toString());
        }

        if (visualDesignResult != null) {
            intent.putExtra("visualDesignResult", visualDesignResult.toString());
        }

        // Android requires `FLAG_ACTIVITY_NEW_TASK` when the `Context` starting an activity is not
        // itself an activity.
        if (isFromUrl) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_face_filter);

        // A missing title becomes the watch face list string, a missing status becomes
        // `VALIDATED`, and a missing visual design result stays null.
        title = bundle.getString("title", getString(R.string.watch_face_list));
        categoryId = bundle.getString("categoryId", null);
        String statusStr = bundle.getString("status", null);
        if (!StringUtils.isEmpty(statusStr)) {
            status = WatchFaceStatus.valueOf(statusStr);
        } else {
            status = WatchFaceStatus.VALIDATED;
        }

        String visualDesignResultStr = bundle.getString("visualDesignResult");
        if (!StringUtils.isEmpty(visualDesignResultStr)) {
            visualDesignResult = WatchFaceStatus.valueOf(visualDesignResultStr);
        } else {
            visualDesignResult = null;
        }

        foxApplication.alertNotSupportDialog(WatchFaceFilterActivity.this);

        // Built here but only connected in `onResume`, where a client left disconnected by
        // `onPause` is reconnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        watchfaceManager = WatchfaceManager.getInstanse(this);
        wearableUtils = new WearableUtils(this, mGoogleApiClient);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        // Tapping the box background outside the options closes the menu and leaves the order
        // unchanged.
        vSortBox.setClickable(true);

        vSortBox.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                hideSortBox();
            }
        });

        // The first tap opens the menu. A tap while it is open closes it and calls `doFilter` with
        // the button's own id, which clears any chosen sort.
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

        // Hiding before filtering still shows the new icon, because `hideSortBox` reads
        // `currFilterSortImageId` only when its 200 ms rotation ends, after `doFilter` has set it.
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

        // Only a fresh start creates the fragment. After recreation the fragment manager restores
        // it into `main_area`, so adding another would duplicate it. `initFragment` runs before
        // `add` so the fragment has its filters when attached.
        if (savedInstanceState == null) {
            fragmentWatchFaceList = new FragmentWatchFaceList();
            initFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_area, fragmentWatchFaceList).commit();
        }
        // The sort button slides in 500 ms after creation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WatchFaceFilterActivity.this.showSmartButton();
            }
        }, 500);
    }

    private void initFragment() {
        // Does nothing when no fragment has been created yet.
        if (fragmentWatchFaceList != null) {
            fragmentWatchFaceList.setCategoryId(categoryId);
            fragmentWatchFaceList.setStatus(status);
            fragmentWatchFaceList.setVisualDesignResult(visualDesignResult);
            fragmentWatchFaceList.setUseCache(false);
        }
    }

    /**
     * The debug menu is inflated only when `FLog.isEnable` is set, yet `true` is returned either
     * way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (FLog.isEnable) {
            getMenuInflater().inflate(R.menu.watch_face_filter, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (FLog.isEnable) {
            item.getItemId();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        // After recreation the field is empty, so the restored fragment is looked up again.
        if (fragmentWatchFaceList == null) {
            fragmentWatchFaceList = (FragmentWatchFaceList) getSupportFragmentManager().findFragmentById(R.id.main_area);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Listeners can be registered only on a connected client, so they are added here instead
        // of in `onCreate`.
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

    }

    @Override
    public void onPeerConnected(Node node) {

    }

    @Override
    public void onPeerDisconnected(Node node) {

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Success path: the payload is the applied watch face id as UTF-8 text.
        if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS")) {
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                watchFaceId = new String(messageEvent.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(watchFaceId)) {
                // The toast is queued through `mHandler` instead of being shown inside the
                // wearable callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.theme_update_success);
                    }
                });
                // The applied id is saved in preferences, becomes the manager's current watch
                // face, and the manager's sending id is cleared.
                sharedPreferenceUtils.put("key_watchface_id", watchFaceId);
                watchfaceManager.setCurrentWatchFaceId(watchFaceId);
                watchfaceManager.setSendingWatchFaceId(null);

                WatchFaceFilterActivityPermissionsDispatcher.startPhoneStateServiceWithCheck(this);

                // Reports one more use of this watch face. For example, id "abc" gives path
                // "/watch_face/abc/use_count/increase.koala" for `buildFullUrl`; both listeners
                // are empty, so the outcome is ignored.
                String url = request.buildFullUrl("/watch_face/" + watchFaceId + "/use_count/increase.koala");
                request.get(url, BaseResult.class, new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(BaseResult br) {

                    }
                });
            }
        } else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
            // Failure path for a watch face whose unzip failed on the wearable; empty payloads are
            // ignored.
            byte[] datas = messageEvent.getData();
            // Failure payload is "<id>:<message>"; a payload with no colon gives an empty message.
            if (!CollectionUtils.isEmpty(datas)) {
                try {
                    String msg = new String(datas, "UTF-8");
                    if (!StringUtils.isEmpty(msg)) {
                        // payload format: "<watchFaceId>:<errorMessage>"
                        String[] msgs = msg.split(":");
                        // For "abc:bad zip:x" the id is "abc" and the message "bad zip"; text
                        // after a second colon is dropped.
                        watchFaceId = msgs[0];
                        final String errorMsg = msgs.length > 1 ? msgs[1] : "";
                        // The id is dropped from the manager's downloaded list.
                        watchfaceManager.removeDownloadedWatchFaceId(watchFaceId);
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

    @Override
    public String getPageName() {
        // A fixed page label returned to the base activity.
        return "表盘筛选界面";
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listeners are removed before disconnecting, so wearable messages reach this screen only
        // between `onResume` and `onPause`.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    private void showSmartButton() {
        ibSort.setVisibility(View.VISIBLE);
        // The Y offset is the window height plus 320 px, so the button starts below the screen.
        // The 0.6 overshoot lets it pass its place slightly before settling at 0.
        TranslateAnimation ta = new TranslateAnimation(0, 0, PhoneUtils.getWindowHeight(WatchFaceFilterActivity.this) + 320, 0);
        ta.setDuration(500);
        ta.setInterpolator(new OvershootInterpolator(0.6f));
        // Without `setFillAfter` the view would jump back to its start offset when the animation
        // ends.
        ta.setFillAfter(true);
        vSortFull.startAnimation(ta);
    }

    private void showSortBox() {
        rcvFilterMask.setVisibility(View.VISIBLE);

        // The button's position in the mask's coordinates is the reveal centre. The circle starts
        // at half the button height and grows in a 340 ms reveal of the mask colour.
        Point p = UIUtils.getLocationInView(rcvFilterMask, ibSort);
        rcvFilterMask.reveal(p.x, p.y, getResources().getColor(R.color.filter_mask_bg), ibSort.getHeight() / 2, 340, null);
        vSortBox.setVisibility(View.VISIBLE);

        // The three option icons animate in at 0, 100 and 200 ms for a staggered entry.
        Animation anim = AnimationUtils.loadAnimation(WatchFaceFilterActivity.this, R.anim.sort_button_icon_show);
        ivSortMostUsed.startAnimation(anim);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivSortMostDownloaded.startAnimation(AnimationUtils.loadAnimation(WatchFaceFilterActivity.this, R.anim.sort_button_icon_show));
            }
        }, 100);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivSortLatestUploads.startAnimation(AnimationUtils.loadAnimation(WatchFaceFilterActivity.this, R.anim.sort_button_icon_show));
            }
        }, 200);

        // A 45 degree turn about the centre over 200 ms. With no fill-after, clearing it on end
        // leaves the button unrotated with the close drawable as background.
        RotateAnimation ranim = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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

    public void hideSortBox() {

        // Mirrors the reveal: the mask shrinks back toward the button over 300 ms to transparent.
        Point p = UIUtils.getLocationInView(rcvFilterMask, ibSort);
        rcvFilterMask.hide(p.x, p.y, getResources().getColor(android.R.color.transparent), ibSort.getHeight() / 2, 300, null);

        // The box fades over 200 ms. Only at the end is it set to GONE and the icons reset to
        // INVISIBLE with cleared animations, so the next `showSortBox` replays them from the
        // start.
        AlphaAnimation anim = new AlphaAnimation(1F, 0F);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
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

        // Kept at -45 degrees until the end, where clearing it resets the rotation and the
        // background shows the chosen sort icon, or the plus icon when none is chosen.
        RotateAnimation ranim = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ranim.setDuration(200);
        ranim.setFillAfter(true);
        ranim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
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

    private void doFilter(int id) {
        // Clearing first ensures only the newly chosen field orders the list.
        orderBy.clear();

        switch (id) {
            case R.id.sort_filter_most_used:
                currFilterSortImageId = R.drawable.smart_btn_sort_most_used;
                orderBy.put("useCount", "desc");
                break;
            case R.id.sort_filter_hotest_downloads:
                currFilterSortImageId = R.drawable.smart_btn_sort_hotest_downloaded;
                orderBy.put("downloadCount", "desc");
                break;
            case R.id.sort_filter_latest_uploads:
                currFilterSortImageId = R.drawable.smart_btn_sort_latest_uploads;
                orderBy.put("putOnShelveDate", "desc");
                break;
            // The sort button id resets the icon to -1 and falls into `default`, leaving `orderBy`
            // empty, so the list reloads with no order key.
            case R.id.sort_btn:
                currFilterSortImageId = -1;
            default:
                break;
        }
        // The order is set before `flushData` so the reload uses it; the icon id is passed to the
        // fragment afterwards.
        fragmentWatchFaceList.setOrderBy(orderBy);
        fragmentWatchFaceList.flushData();

        fragmentWatchFaceList.setCurrFilterSortImageId(currFilterSortImageId);
    }

    /**
     * Each call issues `startService`; if `PhoneStateSynService` is already running, Android
     * delivers another start command to the running instance.
     */
    public void startPhoneStateService() {
        Intent intent = new Intent(this, PhoneStateSynService.class);
        startService(intent);
    }
}
