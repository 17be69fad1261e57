/*
 * Hosts the interactive editor for a layered watch face and sends the result to a paired watch.
 * Nothing can be edited until the WatchFaceView engine broadcasts that it has loaded. The receiver
 * then takes the engine's layer config (a DidaWidget) and keeps a deep copy as the reset baseline.
 * initView unpacks the bundled parts catalogue if needed and builds one tab of part cards per part
 * type. Tapping a card creates or updates a layer in watchfaceConfig and a matching PartMap in
 * watchfaceEditConfig; tapping the selected card again makes that layer current and opens the
 * touchpad, whose gestures and micro-pad buttons change its position, size, rotation, colour or
 * content template in place. Saving prunes unreferenced files from the working dida folder, writes
 * both configs as JSON, zips the folder into watchfaces/diy and records it locally, while sending
 * builds the same zip, hands it to the Wearable Data Layer and waits for the watch to reply with a
 * message.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.json.JsonUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.BeanUtils;
import cn.dorrolor.foxutils.tool.BitmapUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.adapter.ImageChooseAdapter;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.SynResultCallback;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.ZipSendable;
import cn.dorrolor.hf.entity.DidaWidget;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.WatchfaceEditConfig;
import cn.dorrolor.hf.entity.WatchfacePart;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.robo.SuperViewHolder;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.FontManager;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.watchface.WatchFaceView;
import cn.dorrolor.hf.widget.WatchfaceGridView;
import cn.dorrolor.ui.widget.CheckableRelativeLayout;

import com.alibaba.fastjson.JSON;
import com.foxchan.foxdb.core.FoxDB;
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
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import net.lingala.zip4j.exception.ZipException;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.event.Observes;
import roboguice.inject.InjectView;

import zhou.colorpalette.ColorSelectDialog;

/**
 * Besides being the editor screen, the activity is its own Wearable listener. The node, message
 * and data listeners are attached in onConnected and detached in onPause, so watch replies are
 * only handled while the screen is in the foreground and the client is connected.
 */
public class WatchfaceEditActivity extends BaseActionBarActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener,
        NodeApi.NodeListener,
        MessageApi.MessageListener {
    /**
     * Log tag used by the image-release pass in onDestroy.
     */
    private static final String TAG = "FoxClock-WatchfaceEditActivity";
    /**
     * Message code posted by DiyPartsUpdateAsyncTask from its worker thread once the parts
     * catalogue is unpacked. mHandler answers it by calling initTabs, so the tab views are not
     * built on the worker thread.
     */
    private static final int STATE_SHOW_PARTS_AREA = 1; // 显示“块”选择区域

    /**
     * Touchpad gesture state. ACTION_DOWN enters MOVE, a second finger (ACTION_POINTER_DOWN)
     * switches to SCALE, and any finger going up returns to IDLE. ACTION_MOVE events do nothing
     * while IDLE.
     */
    private static final int TOUCHPAD_MODE_IDLE   = -1; // 空闲模式
    private static final int TOUCHPAD_MODE_MOVE   = 1;  // 移动模式
    private static final int TOUCHPAD_MODE_SCALE  = 2;  // 缩放模式

    /**
     * Which set of actions the micro pad buttons currently run. MOVE differs from the others
     * because showMoveMicroPad hides the micro-pad checkbox, so closing a move pad has to show the
     * checkbox again.
     */
    private static final int MICRO_PAD_MODE_MOVE   = 1;  // 移动模式
    private static final int MICRO_PAD_MODE_SCALE  = 2;  // 缩放模式
    private static final int MICRO_PAD_MODE_ROTATE = 3;  // 旋转模式

    /**
     * Opens the editor with no watch face id, which initView treats as a brand-new design with a
     * freshly generated UUID.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * The id is only put into the extras when it is non-empty. When the key is absent, initView
     * generates a new id and marks the session as a new watch face, so an empty string behaves
     * exactly like null here.
     */
    public static void start(Context context, String watchfaceId) {
        Intent intent = new Intent(context, WatchfaceEditActivity.class);
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(watchfaceId)) {
            bundle.putString("watchfaceId", watchfaceId);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @InjectView(R.id.tabs)
    private TabLayout tabs;

    @InjectView(R.id.watchface_view)
    private WatchFaceView watchFaceView;

    @InjectView(R.id.pager)
    private ViewPager pager;

    @InjectView(R.id.watchface_modal)
    private ImageView ivWatchModal;

    /**
     * vTouchpadBox is the sliding panel shown by showTouchpad; vTouchpad inside it is the surface
     * whose touch listener turns finger motion into layer edits.
     */
    @InjectView(R.id.touchpad_box)
    private View vTouchpadBox;
    @InjectView(R.id.touchpad)
    private View vTouchpad;
    @InjectView(R.id.touchpad_point)
    private View vTouchpadPoint;
    /**
     * Shows the current content option and opens the content popup menu. showTouchpad makes it
     * visible only for text layers and the second hand.
     */
    @InjectView(R.id.touchpad_text_content)
    private Button btnTextContent;
    /**
     * The floating send button; vSendToWatch is its container, slid in by showSmartButton.
     */
    @InjectView(R.id.send_to_watch)
    private ImageView ivSendToWatch;
    @InjectView(R.id.send_to_watch_box)
    private View vSendToWatch;

    /**
     * Cross of buttons for fine edits. showMoveMicroPad, showScaleMicroPad and showRotateMicroPad
     * each rebind the same five buttons, so only the listeners installed by the last one shown are
     * active.
     */
    @InjectView(R.id.touchpad_micro_pad)
    private View vMicroPad;
    @InjectView(R.id.touchpad_micro_pad_description)
    private TextView tvMicroPadDescription;
    @InjectView(R.id.touchpad_micro_pad_center)
    private ImageButton ibMicroPadCenter;
    @InjectView(R.id.touchpad_micro_pad_left)
    private ImageButton ibMicroPadLeft;
    @InjectView(R.id.touchpad_micro_pad_up)
    private ImageButton ibMicroPadUp;
    @InjectView(R.id.touchpad_micro_pad_right)
    private ImageButton ibMicroPadRight;
    @InjectView(R.id.touchpad_micro_pad_down)
    private ImageButton ibMicroPadDown;
    @InjectView(R.id.touchpad_micro_pad_close)
    private ImageButton ibMicroPadClose;

    /**
     * Help overlay that ibTouchpadNextTip pages through helpPics.
     */
    @InjectView(R.id.touchpad_help_tip)
    private ImageView ivTouchpadHelpTip;
    @InjectView(R.id.touchpad_help_box)
    private View vTouchpadHelpBox;
    @InjectView(R.id.touchpad_help_next)
    private ImageButton ibTouchpadNextTip;
    @InjectView(R.id.touchpad_help)
    private ImageButton ibTouchpadHelp;
    @InjectView(R.id.touchpad_colors)
    private ImageButton ibTouchpadColors;
    @InjectView(R.id.touchpad_close)
    private ImageButton ibTouchpadClose;
    /**
     * Checkbox that opens the scale pad or the rotate pad, depending on which of the two radio
     * buttons below is checked.
     */
    @InjectView(R.id.micro_diy)
    private CheckBox cbMicroDiy;

    /**
     * rbTouchpadResize and rbTouchpadRotate decide what a two-finger gesture on the touchpad does.
     * If neither is checked, a two-finger gesture changes nothing.
     */
    @InjectView(R.id.touchpad_resize)
    private RadioButton rbTouchpadResize;

    @InjectView(R.id.touchpad_rotate)
    private RadioButton rbTouchpadRotate;

    /**
     * Injected keyboard service, used to show the keyboard when the title dialog opens and to hide
     * it before saving.
     */
    @Inject
    private InputMethodManager imm;

    /**
     * Besides handling STATE_SHOW_PARTS_AREA, this handler is used to post UI work from the send
     * callback and watch messages, and to delay the send-button animation.
     */
    private MyHandler<WatchfaceEditActivity> mHandler = new MyHandler<WatchfaceEditActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_SHOW_PARTS_AREA:
                    self.get().initTabs();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index of the tab page currently shown. Activity results use it to find which part grid
     * should receive a new image or font.
     */
    private int currPartPageIndex = 0;
    /**
     * Window size, used as the distance the touchpad slides in and out.
     */
    private int screenWidth;
    private int screenHeight;

    private ColorSelectDialog dialogColorPicker;
    private PagerAdapter padtTabs;

    /**
     * Maps each part type to the id of the layer it controls. It is loaded from watch_config.json
     * in initTabs and written back to the same file on save.
     */
    private WatchfaceEditConfig watchfaceEditConfig;
    /**
     * watchfaceConfig is the live layer tree taken from the engine, and every edit mutates it
     * directly. originWatchfaceConfig is the deep copy made when the engine finished loading and
     * is read by the reset buttons; each new layer gets a clone added to it so that it can be
     * reset too.
     */
    private DidaWidget watchfaceConfig;
    private DidaWidget originWatchfaceConfig;
    /**
     * The selection the touchpad acts on. It is set when a selected card is tapped again or when
     * the plus card is tapped. currOriginLayer is the same layer's copy in originWatchfaceConfig
     * and may be null.
     */
    private WatchfacePart.Type currPartType;
    private DidaWidget.Layer currLayer;
    private DidaWidget.Layer currOriginLayer;
    /**
     * Created in initTabAdapter. Help pages and part previews load through it, so they need the
     * tabs to be built first.
     */
    private Picasso picasso;
    private WatchfaceManager watchfaceManager;

    /**
     * One grid per tab, in tab order, so a page index is also an index into this list. It is set
     * to null in onDestroy.
     */
    private List<WatchfaceGridView> watchfacePartsViews;
    private AlertDialog dialogSaving;

    /**
     * needSendToWatch is set by the send button. It makes the save task skip the local record and
     * send the package instead, and it is cleared when the send result or the watch's reply
     * arrives. needExit makes a successful save finish the activity.
     */
    private boolean needSendToWatch = false;
    private boolean needExit = false;
    /**
     * Eight help pages shown in order. The last is index 7, and the overlay can only be dismissed
     * by tapping once that page is reached.
     */
    private int[] helpPics = new int[] {
            R.drawable.pic_touchpad_help1, R.drawable.pic_touchpad_help2,
            R.drawable.pic_touchpad_help3, R.drawable.pic_touchpad_help4,
            R.drawable.pic_touchpad_help5, R.drawable.pic_touchpad_help6,
            R.drawable.pic_touchpad_help7, R.drawable.pic_touchpad_help8 };

    private int currHelpIndex = 0;
    /**
     * diyWatchfaceName is the package file name: the watch face id, a dot, then
     * WatchFaceFormat.DIDA.getExt(), so id "abc" gives "abc." plus that extension.
     * diyWatchfaceTitle is the title the user typed, checked to be at most 20 characters.
     */
    private String diyWatchfaceName;
    private String diyWatchfaceTitle;

    /**
     * Previous touch point. ACTION_MOVE overwrites it after every event, so each moveLayer call
     * gets only the motion since the last event.
     */
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    private int pointBottom;
    private int pointTop;
    private int pointLeft;
    private int pointRight;
    /**
     * Finger spread and angle recorded when the second finger goes down. They are not refreshed
     * during the gesture, so each move event passes scaleLayer and rotateLayer the change measured
     * from the gesture's start. Both methods damp that value heavily because it is applied again
     * on every event.
     */
    private float lastDist;
    private float lastDegree;

    private int touchpadMode = TOUCHPAD_MODE_IDLE;
    /**
     * Stays -1 until a micro pad has been shown.
     */
    private int currMicroPadMode = -1;
    /**
     * Used only to catch double taps, which open the move micro pad.
     */
    private GestureDetector gd;
    /**
     * Outline of the watch modal chosen in the modal picker. It is stored in the local record when
     * a design is saved, and it stays null until one is restored from preferences or chosen.
     */
    private ImageShape imageShape;
    private FontManager fontManager;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * dbWatchface holds the local records of watch face packages. dbPart holds the parts catalogue
     * and is opened either in initView or by DiyPartsUpdateAsyncTask after unpacking.
     */
    private FoxDB dbWatchface;
    private FoxDB dbPart;
    /**
     * Built on first use and then reused, so the title field keeps its text between openings.
     */
    private AlertDialog dialogSaveDiy;
    /**
     * isCreateNew is true when no id was passed in and is cleared once a save completes with a
     * title; it decides whether saving asks for a title first. needPublish opens the release
     * screen after the next successful save and is then reset.
     */
    private boolean isCreateNew = true;
    private boolean needPublish = false;
    private String watchfaceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onBackPressed, the home button and the save task all look up the download record for
        // watchfaceId in this database.
        dbWatchface = FoxDB.create(this, "db_watch_face.db", 3);
        // 初始化Google API客户端
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Wraps the Google API client. useWatchFace sends the package through it, which needs the
        // connection started in onResume.
        wearableUtils = new WearableUtils(this, mGoogleApiClient);
        watchfaceManager = WatchfaceManager.getInstanse(this);

        initStatusBar();
        setContentView(R.layout.activity_watchface_edit);

        screenWidth = PhoneUtils.getWindowWidth(this);
        screenHeight = PhoneUtils.getWindowHeight(this);

        // The receiver is registered before watchFaceView.reset(), so the init-complete broadcast
        // sent once the default face has loaded is heard. That broadcast is the only route into
        // initView and the tabs.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorrolor.hf.BROADCAST_WATCHFACE_ENGIN_INIT_COMPLETE");
        this.registerReceiver(receiver, filter);
        watchFaceView.reset(); // 加载默认表盘

        // 默认秒针平滑走动
        secondHandRunType = R.string.watchface_edit_second_hand_run_smooth;

        // Label shown on the content button for text layers. It stays the generic prompt and does
        // not change when a template is chosen.
        textShowType = getString(R.string.watchface_edit_content_config);

        // The camera writes into tempImage, and the wallpaper copy is saved under the same file
        // name, so both paths then crop from tempImage.
        adtImageChooser = new ImageChooseAdapter(this);
        tempDir = getExternalFilesDir("/temp");
        tempImage = new File(tempDir, "image.temp");
        tempCropImage = new File(tempDir, "crop_image.temp");

        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // On API 21 and above the toolbar gets a top margin equal to the status bar height, which
        // keeps it below the status bar.
        if (foxApplication.sdkCode >= 21) {
            int statusBarHeight = getStatusBarHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = statusBarHeight;
            toolbar.setLayoutParams(params);
        }
        fontManager = FontManager.getInstance(this);

        // A stored id of -1 (the default) means no modal was chosen, so the layout's own
        // background is kept.
        int modalId = sharedPreferenceUtils.getInt("key_watch_modal_pic_res_id", -1);
        if (modalId >= 0) {
            ivWatchModal.setBackgroundResource(modalId);
        }
        // valueOf needs the stored text to be an exact ImageShape constant name; any other text
        // throws IllegalArgumentException here.
        String imageShapeStr = sharedPreferenceUtils.getString("key_watch_image_shape", null);
        if (!StringUtils.isEmpty(imageShapeStr)) {
            imageShape = ImageShape.valueOf(imageShapeStr);
        }

        // The send button slides in half a second after creation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSmartButton();
            }
        }, 500);

        // Only a double tap opens the move micro pad. If the pad is already visible, the tap is
        // consumed without reopening it.
        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // 捕获双击事件
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (vMicroPad.getVisibility() != View.VISIBLE) {
                    showMoveMicroPad();
                }
                return true;
            }
        });
        vTouchpad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // 因为需要在单击和双击中间做判断，所以需要把手势识别的事件往前增加一层
                if (gd.onTouchEvent(ev)) return true;

                // The action is masked, so secondary-finger events arrive as ACTION_POINTER_DOWN
                // and ACTION_POINTER_UP whichever pointer index caused them.
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: // 1个手指按下 进入移动图层模式
                        touchpadMode = TOUCHPAD_MODE_MOVE;
                        startX = (int) ev.getX();
                        startY = (int) ev.getY();
                        break;
                    // Records the baseline for whichever two-finger mode is selected. With neither
                    // radio checked nothing is recorded, and later moves do nothing.
                    case MotionEvent.ACTION_POINTER_DOWN: // 多个手指按下 进入缩放图层模式
                        touchpadMode = TOUCHPAD_MODE_SCALE;
                        if (rbTouchpadResize.isChecked()) {
                            lastDist = calcTwoPointDist(ev);
                        } else if (rbTouchpadRotate.isChecked()) {
                            lastDegree = calcRotationDegree(ev);
                        }
                        break;
                    // Lifting any finger drops back to idle. After a two-finger gesture, the
                    // remaining finger cannot move the layer until it is lifted and put down
                    // again.
                    case MotionEvent.ACTION_POINTER_UP: //多个手指抬起 重置状态为空闲状态
                    case MotionEvent.ACTION_UP: //1个手指抬起 进入空闲状态
                        touchpadMode = TOUCHPAD_MODE_IDLE;
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动手指 检测手势功能
                        if (touchpadMode == TOUCHPAD_MODE_MOVE) {
                            endX = (int) ev.getX();
                            endY = (int) ev.getY();

                            // Deltas are taken from the previous event. Moving from (100,100) to
                            // (110,96) gives dx 10 and dy -4, which moveLayer halves to a move of
                            // 5 and -2.
                            int dx = endX - startX;
                            int dy = endY - startY;

                            startX = endX;
                            startY = endY;

                            moveLayer(dx, dy);
                        } else if (touchpadMode == TOUCHPAD_MODE_SCALE) {
                            // newDist / lastDist is the spread ratio since the second finger went
                            // down, e.g. 150 over 100 gives 1.5.
                            if (rbTouchpadResize.isChecked()) {
                                float newDist = calcTwoPointDist(ev);
                                float scale = newDist / lastDist;
                                scaleLayer(scale);
                            } else if (rbTouchpadRotate.isChecked()) {
                                // Angle change since the second finger went down. rotateLayer
                                // divides it by 100, so a 30 degree twist adds 0.3 degrees on each
                                // move event.
                                float degree = calcRotationDegree(ev) - lastDegree;
                                rotateLayer(degree);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Always consuming the event keeps the rest of the gesture stream coming to this
                // listener.
                return true;
            }
        });
        // The picked colour is written to the current layer as a #RRGGBB string.
        dialogColorPicker = new ColorSelectDialog(this);
        dialogColorPicker.setOnColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {
            @Override
            public void onSelectFinish(int color) {
                changeLayerColor(color);
            }
        });
        ibTouchpadColors.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dialogColorPicker.show();
            }
        });
        ibTouchpadHelp.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                showHelpView();
            }
        });
        ibTouchpadNextTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextHelpTip();
            }
        });
        ibTouchpadClose.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (vTouchpadBox.getVisibility() == View.VISIBLE) {
                    hideTouchpad();
                }
            }
        });
        // Picks the menu that matches the selected part type. For any other type no menu is
        // inflated, and an empty popup is shown.
        btnTextContent.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                PopupMenu menu = new PopupMenu(WatchfaceEditActivity.this, v);
                if (currPartType == WatchfacePart.Type.TYPE_YEAR) {
                    getMenuInflater().inflate(R.menu.text_content_year, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_MONTH) {
                    getMenuInflater().inflate(R.menu.text_content_month, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_DAY) {
                    getMenuInflater().inflate(R.menu.text_content_day, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_HOUR) {
                    getMenuInflater().inflate(R.menu.text_content_hour, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_MINUTE) {
                    getMenuInflater().inflate(R.menu.text_content_minute, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_SECOND) {
                    getMenuInflater().inflate(R.menu.text_content_second, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_DIGITAL_TIMER) {
                    getMenuInflater().inflate(R.menu.text_content_digital_timer, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_SECOND_HAND) {
                    getMenuInflater().inflate(R.menu.text_content_second_hand_run_type, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_WEEK) {
                    getMenuInflater().inflate(R.menu.text_content_week, menu.getMenu());
                } else if (currPartType == WatchfacePart.Type.TYPE_WATCH_BATTERY) {
                    getMenuInflater().inflate(R.menu.text_content_watch_battery, menu.getMenu());
                }
                // For the second hand, the menu chooses how the hand moves: each item stores a
                // rotation template on the layer and the matching label id. The cast needs
                // currLayer to be the second hand's Image layer, which is how it was set when its
                // card was tapped.
                if (currPartType == WatchfacePart.Type.TYPE_SECOND_HAND) {
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            DidaWidget.Image image = (DidaWidget.Image) currLayer;
                            switch (item.getItemId()) {
                                case R.id.action_second_hand_run_smooth:
                                    image.rotation = "{drss}";
                                    secondHandRunType = R.string.watchface_edit_second_hand_run_smooth;
                                    break;
                                case R.id.action_second_hand_run:
                                    image.rotation = "{drs}";
                                    secondHandRunType = R.string.watchface_edit_second_hand_run;
                                    break;
                            }
                            btnTextContent.setText(secondHandRunType);
                            return false;
                        }
                    });
                } else {
                    // Every other item replaces the Text layer's content with a template. The
                    // brace tokens are expanded by the watch face's script parser, and some
                    // options append a fixed character after the token. Returning false does not
                    // consume the click.
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            DidaWidget.Text text = (DidaWidget.Text) currLayer;
                            switch (item.getItemId()) {
                                case R.id.action_year1:
                                    text.content = "{dyy}";
                                    break;
                                case R.id.action_year2:
                                    text.content = "{dy}";
                                    break;
                                case R.id.action_year3:
                                    text.content = "{dyy}" + "年";
                                    break;
                                case R.id.action_year4:
                                    text.content = "{dy}" + "年";
                                    break;

                                case R.id.action_month1:
                                    text.content = "{dn}";
                                    break;

                                case R.id.action_month2:
                                    text.content = "{dnn}";
                                    break;

                                case R.id.action_month3:
                                    text.content = "{dn}" + "月";
                                    break;

                                case R.id.action_month4:
                                    text.content = "{dnn}" + "月";
                                    break;

                                case R.id.action_month5:
                                    text.content = "{dnnn}";
                                    break;

                                case R.id.action_day1:
                                    text.content = "{dd}";
                                    break;

                                case R.id.action_day2:
                                    text.content = "{ddz}";
                                    break;

                                case R.id.action_day3:
                                    text.content = "{dd}" + "号";
                                    break;

                                case R.id.action_day4:
                                    text.content = "{ddz}" + "号";
                                    break;

                                case R.id.action_hour1:
                                    text.content = "{dh}";
                                    break;

                                case R.id.action_hour2:
                                    text.content = "{dhz}";
                                    break;

                                case R.id.action_hour3:
                                    text.content = "{dh}" + "点";
                                    break;

                                case R.id.action_hour4:
                                    text.content = "{dhz}" + "点";
                                    break;

                                case R.id.action_hour5:
                                    text.content = "{dh24}";
                                    break;

                                case R.id.action_hour6:
                                    text.content = "{dh24z}";
                                    break;

                                case R.id.action_hour7:
                                    text.content = "{dh24}" + "点";
                                    break;

                                case R.id.action_hour8:
                                    text.content = "{dh24z}" + "点";
                                    break;

                                case R.id.action_minute1:
                                    text.content = "{dm}";
                                    break;

                                case R.id.action_minute2:
                                    text.content = "{dmz}";
                                    break;

                                case R.id.action_minute3:
                                    text.content = "{dm}" + "分";
                                    break;

                                case R.id.action_minute4:
                                    text.content = "{dmz}" + "分";
                                    break;

                                case R.id.action_second1:
                                    text.content = "{ds}";
                                    break;

                                case R.id.action_second2:
                                    text.content = "{dsz}";
                                    break;

                                case R.id.action_second3:
                                    text.content = "{ds}" + "秒";
                                    break;

                                case R.id.action_second4:
                                    text.content = "{dsz}" + "秒";
                                    break;

                                case R.id.action_digital_timer1:
                                    text.content = "{dh11z}:{dmz}";
                                    break;

                                case R.id.action_digital_timer2:
                                    text.content = "{dh23z}:{dmz}";
                                    break;

                                case R.id.action_digital_timer3:
                                    text.content = "{dh11z}:{dmz}:{dsz}";
                                    break;

                                case R.id.action_digital_timer4:
                                    text.content = "{dh23z}:{dmz}:{dsz}";
                                    break;

                                case R.id.action_digital_timer5:
                                    text.content = "{dh11z}" + "点" + "{dmz}" + "分";
                                    break;

                                case R.id.action_digital_timer6:
                                    text.content = "{dh23z}" + "点" + "{dmz}" + "分";
                                    break;

                                case R.id.action_digital_timer7:
                                    text.content = "{dh11z}" + "{dmz}";
                                    break;

                                case R.id.action_digital_timer8:
                                    text.content = "{dh23z}" + "{dmz}";
                                    break;

                                case R.id.action_battery1:
                                    text.content = "{bl}";
                                    break;

                                case R.id.action_battery2:
                                    text.content = "{blp}";
                                    break;

                                case R.id.action_week1:
                                    text.content = "{ddww}";
                                    break;

                                case R.id.action_week2:
                                    text.content = "{ddw}";
                                    break;

                                case R.id.action_week3:
                                    text.content = "{ddwchz}";
                                    break;

                                case R.id.action_week4:
                                    text.content = "{ddwch}";
                                    break;

                                case R.id.action_week5:
                                    text.content = "{ddw2}";
                                    break;
                            }
                            return false;
                        }
                    });
                }
                menu.show();
            }
        });
        // The send button runs the ordinary save task with needSendToWatch set. The zip is built
        // first, and the task's onPostExecute then starts the transfer.
        ivSendToWatch.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                needSendToWatch = true;
                new SaveWatchfaceAsyncTask().execute();
            }
        });
        // Checking hides any open pad and opens the scale or rotate pad, as the radio buttons
        // select. Unchecking just hides the pad.
        cbMicroDiy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (vMicroPad.getVisibility() == View.VISIBLE) {
                        vMicroPad.setVisibility(View.GONE);
                    }
                    if (rbTouchpadResize.isChecked()) {
                        showScaleMicroPad();
                    } else if (rbTouchpadRotate.isChecked()) {
                        showRotateMicroPad();
                    }
                } else {
                    vMicroPad.setVisibility(View.GONE);
                }
            }
        });
        // Closing unchecks the checkbox. After a move pad the checkbox itself was hidden by
        // showMoveMicroPad, so it is shown again here.
        ibMicroPadClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vMicroPad.getVisibility() == View.VISIBLE) {
                    vMicroPad.setVisibility(View.GONE);
                    cbMicroDiy.setChecked(false);
                    if (currMicroPadMode == MICRO_PAD_MODE_MOVE) {
                        cbMicroDiy.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * Runs after the engine has loaded, from the broadcast receiver. A non-empty id in bundle
     * edits that watch face; otherwise a new UUID is used and isCreateNew stays true. The parts
     * tabs come next, after the catalogue is unpacked in the background if it never was or its
     * stored version is below 2.
     */
    private void initView() {
        String id = bundle.getString("watchfaceId");
        if (!StringUtils.isEmpty(id)) {
            watchfaceId = id;
            isCreateNew = false;
        } else {
            watchfaceId = StringUtils.getUUID();
            isCreateNew = true;
        }
        // The package name is derived from the id, so repeated saves of the same design overwrite
        // the same file.
        diyWatchfaceName = watchfaceId + "." + WatchFaceFormat.DIDA.getExt();
        boolean isPartsInit = sharedPreferenceUtils.getBoolean("key_watchface_edit_parts_init", false);
        // A stored version of 1, the default when the key is missing, forces a fresh unpack even
        // when the init flag is true. DiyPartsUpdateAsyncTask stores version 2 when it succeeds.
        int partsVersion = sharedPreferenceUtils.getInt("key_watchface_edit_parts_version", 1);
        if (2 > partsVersion) { // 如果版本小于2，则更新组件
            isPartsInit = false;
        }
        // When the catalogue is ready, the database is opened and the tabs are built right away.
        // Otherwise the update task opens the database and asks mHandler to build them.
        if (isPartsInit) {
            dbPart = FoxDB.create(this, "db_watchface_maker.db", 2);
            initTabs();
        } else {
            new DiyPartsUpdateAsyncTask().execute();
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50. It needs at
     * least two pointers, which holds in SCALE mode.
     */
    private float calcTwoPointDist(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180 as atan2 returns
     * it. Pointer 0 at (10,0) and pointer 1 at (0,0) give 0; swapped, they give 180.
     */
    private float calcRotationDegree(MotionEvent ev) {
        double delta_x = (ev.getX(0) - ev.getX(1));
        double delta_y = (ev.getY(0) - ev.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Opening restarts at the first page and removes the tap-to-dismiss listener, so the overlay
     * can only be closed from the last page or with the back button.
     */
    private void showHelpView() {
        if (vTouchpadHelpBox.getVisibility() != View.VISIBLE) {
            vTouchpadHelpBox.setOnClickListener(null);
            vTouchpadHelpBox.setVisibility(View.VISIBLE);
            ibTouchpadNextTip.setVisibility(View.VISIBLE);
            currHelpIndex = 0;
            picasso.load(helpPics[currHelpIndex]).into(ivTouchpadHelpTip);
        }
    }

    private void hideHelpView() {
        if (vTouchpadHelpBox.getVisibility() == View.VISIBLE) {
            vTouchpadHelpBox.setVisibility(View.GONE);
        }
    }

    /**
     * Advances one page. On reaching the last index (7 of 8), the next button is hidden, so the
     * index never runs past the array, and a tap on the overlay then closes it.
     */
    private void nextHelpTip() {
        currHelpIndex++;
        if (currHelpIndex == helpPics.length - 1) {
            vTouchpadHelpBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideHelpView();
                }
            });
            ibTouchpadNextTip.setVisibility(View.GONE);
        } else {
            vTouchpadHelpBox.setOnClickListener(null);
        }
        picasso.load(helpPics[currHelpIndex]).into(ivTouchpadHelpTip);
    }

    private AlertDialog dialogAddImage;
    private ImageChooseAdapter adtImageChooser;
    private File tempImage;
    private File tempCropImage;
    private File tempDir;

    /**
     * The title is checked when the save button is pressed. An empty title, or one longer than 20
     * characters, shows a toast and returns without saving. The dialog closes either way, since
     * AlertDialog buttons dismiss by default, so the user must reopen it.
     */
    private void showSaveDiyDialog() {
        if (dialogSaveDiy == null) {
            View view = getLayoutInflater().inflate(R.layout.view_save_diy_watchface, null);
            final MaterialEditText metWatchfaceTitle = (MaterialEditText) view.findViewById(R.id.watchface_title);
            dialogSaveDiy = new AlertDialog.Builder(this).setTitle(R.string.watchface_edit_save_diy_title)
                    .setView(view).setPositiveButton(R.string.watchface_edit_save,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    diyWatchfaceTitle = metWatchfaceTitle.getText().toString();
                                    if (StringUtils.isEmpty(diyWatchfaceTitle)) {
                                        toast(R.string.watchface_edit_err_diy_watchface_name_not_found);
                                        return;
                                    }
                                    if (diyWatchfaceTitle.length() > 20) {
                                        toast(R.string.watchface_edit_err_diy_watchface_name_out_of_bounds);
                                        return;
                                    }
                                    // The keyboard is hidden before the save task puts up its
                                    // progress dialog.
                                    imm.hideSoftInputFromWindow(metWatchfaceTitle.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                                    saveWatchface();
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
            // The keyboard is requested for the title field each time the dialog appears.
            dialogSaveDiy.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    imm.showSoftInput(metWatchfaceTitle, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        dialogSaveDiy.show();
    }

    /**
     * Removes a part from the catalogue. For image parts, a path under dida/images is rewritten to
     * the catalogue copy under the maker folder and the type's folder, then the database row, that
     * file and the card on page pageIndex are removed. Font parts exist once per font tab, so each
     * font-type grid drops its own row for that font and loses a selection at pos, and the font
     * file is deleted once.
     */
    private void deletePart(WatchfacePart part, int pageIndex, int pos) {
        if (!StringUtils.isEmpty(part.getPath())) {
            File file = new File(part.getPath().replace(getExternalFilesDir("dida/images").getPath(), getExternalFilesDir("/maker").getPath() + "/" + currPartType.dir));
            boolean isExist = dbPart.getCurrentSession().findCount("id = ?", new Object[]{part.getId()}, WatchfacePart.class) >= 0;
            if (isExist) {
                dbPart.getCurrentSession().delete(part);
                FileUtils.deleteFile(file);
            }
            WatchfacePartsViewAdapter adt = (WatchfacePartsViewAdapter) watchfacePartsViews.get(pageIndex).getAdapter();
            adt.parts.remove(part);
            adt.notifyDataSetChanged();
        } else if (!StringUtils.isEmpty(part.getFont())) {
            File file = new File(part.getFont());
            for (WatchfaceGridView v : watchfacePartsViews) {
                WatchfacePartsViewAdapter adt = (WatchfacePartsViewAdapter) v.getAdapter();
                WatchfacePart.Type t = adt.type;
                // Types whose index is from 100 to 999 are the font-based text parts throughout
                // this class.
                if (t.index >= 100 && t.index < 1000) {
                    // The database stores font paths relative to the maker folder, so the absolute
                    // path has that prefix stripped before matching.
                    WatchfacePart p = dbPart.getCurrentSession().findObject("type = ? and font = ?", new Object[]{t, part.getFont().replace(getExternalFilesDir("/maker").getPath(), "")}, WatchfacePart.class);
                    if (p != null) {
                        dbPart.getCurrentSession().delete(p);
                        adt.parts.remove(p);
                    }
                }
                if (adt.currIndex == pos) {
                    adt.setCurrIndex(-1);
                }
                adt.notifyDataSetChanged();
            }
            FileUtils.deleteFile(file);
        }
    }

    /**
     * Needs watch_config.json in the dida folder. If it is missing or cannot be parsed, the
     * activity shows an error and closes, since every part tab reads its layer mapping from it.
     */
    private void initTabs() {
        File jsonFile = new File(getExternalFilesDir("dida"), "watch_config.json");
        if (!jsonFile.exists()) {
            toast(R.string.watchface_edit_err_config_not_found);
            finish();
            return;
        }
        watchfaceEditConfig = JsonUtils.parseFrom(jsonFile, WatchfaceEditConfig.class);
        if (watchfaceEditConfig == null) {
            toast(R.string.watchface_edit_err_config_not_found);
            finish();
            return;
        }
        // Tab titles come from a string array, and its length decides how many tabs and part types
        // are shown.
        final List<String> tabNames = Arrays.asList(getResources().getStringArray(R.array.watchface_edit_tabs));
        initTabAdapter(tabNames);
        pager.setAdapter(padtTabs);
        // Switching pages records the page index and scrolls that page's grid to its selected
        // card.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currPartPageIndex = position;
                WatchfaceGridView gv = watchfacePartsViews.get(position);
                if (gv != null) {
                    gv.setSelection(((WatchfacePartsViewAdapter) gv.getAdapter()).currIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs.setBackgroundColor(getResources().getColor(R.color.blue));
        tabs.setupWithViewPager(pager);
        tabs.setTabsFromPagerAdapter(padtTabs);

        if (isSupportLollipop()) {
            tabs.setElevation(getResources().getDimension(R.dimen.card_elevation));
        }

        // Opens on the first tab.
        pager.setCurrentItem(0);
    }

    /**
     * Tab i shows WatchfacePart.Type.values()[i + 1], skipping the enum's first constant, so tab 0
     * shows the second constant. The title array and the enum must stay in the same order. All
     * grids are created up front and kept in watchfacePartsViews.
     */
    private void initTabAdapter(final List<String> tabNames) {
        picasso = Picasso.with(this);
        watchfacePartsViews = new ArrayList<>();
        for (int i = 0; i < tabNames.size(); i++) {
            watchfacePartsViews.add(createResView(WatchfacePart.Type.values()[i + 1]));
        }
        padtTabs = new PagerAdapter() {
            @Override
            public int getCount() {
                return tabNames.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames.get(position);
            }

            // Pages are the prebuilt grids, added and removed rather than recreated, so each
            // grid's adapter and selection survive paging.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = watchfacePartsViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(watchfacePartsViews.get(position));
            }

            // POSITION_NONE makes every notifyDataSetChanged on the pager re-add all pages.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
    }

    /**
     * Each grid gets its own adapter, which reads that type's parts from dbPart and the mappings
     * from watchfaceEditConfig and watchfaceConfig, so all three must be ready before this runs.
     */
    private WatchfaceGridView createResView(WatchfacePart.Type type) {
        WatchfaceGridView gv = (WatchfaceGridView) getLayoutInflater().inflate(R.layout.view_res_panel, null);
        WatchfacePartsViewAdapter adtParts = new WatchfacePartsViewAdapter(type, gv);
        gv.setAdapter(adtParts);
        return gv;
    }

    private void saveWatchface() {
        new SaveWatchfaceAsyncTask().execute();
    }

    /**
     * Walks the dida folder and deletes every file that no layer references, keeping
     * watch_config.json and watch.json. Matching is by bare file name: an Image layer keeps the
     * file named by its path, and Text, TextRing and CurvedText layers keep the one named by their
     * font, whatever subfolder it sits in. TextRing and CurvedText are read through the Text cast,
     * so they must extend Text.
     */
    private void clearFile(File file) {
        if (file.isDirectory()) {
            for (File son : file.listFiles()) {
                clearFile(son);
            }
        } else {
            if (!("watch_config.json".equals(file.getName()) || "watch.json".equals(file.getName()))) {
                boolean find = false;
                for (DidaWidget.Layer l : watchfaceConfig.layers) {
                    if (l instanceof DidaWidget.Image) {
                        if (file.getName().equals(((DidaWidget.Image) l).path)) {
                            find = true;
                        }
                    } else if (l instanceof DidaWidget.Text || l instanceof DidaWidget.TextRing || l instanceof DidaWidget.CurvedText) {
                        if (file.getName().equals(((DidaWidget.Text) l).font)) {
                            find = true;
                        }
                    }
                }
                if (!find) {
                    FileUtils.deleteFile(file);
                }
            }
        }
    }

    private GoogleApiClient mGoogleApiClient;
    private WearableUtils wearableUtils;
    private AnimationDrawable animSendingToWatch;
    /**
     * Listens for the broadcast the engine sends when it has finished loading.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到广播，则表盘引擎初始化完毕，此时可以立即获得表盘配置对象
            if ("cn.dorrolor.hf.BROADCAST_WATCHFACE_ENGIN_INIT_COMPLETE".equals(intent.getAction())) {
                // The live config is taken from the view, and a null config closes the activity.
                // The deep copy made next is what the reset buttons restore from, so it must be
                // taken before any edit.
                watchfaceConfig = watchFaceView.getWatchfaceConfig();
                if (watchfaceConfig == null) {
                    toast(R.string.watchface_edit_err_config_not_found);
                    finish();
                    return;
                }
                originWatchfaceConfig = (DidaWidget) BeanUtils.cloneTo(watchfaceConfig);
                initView();
            }
        }
    };
    // 按排序序号升序排列图层
    private Comparator<DidaWidget.Layer> layerComparator = new Comparator<DidaWidget.Layer>() {
        @Override
        public int compare(DidaWidget.Layer lhs, DidaWidget.Layer rhs) {
            return lhs.sortIndex > rhs.sortIndex ? 1 : -1;
        }
    };
    private String textShowType;
    /**
     * String resource id of the second hand's current run option label. It starts as smooth and is
     * shown on the content button.
     */
    private int secondHandRunType;

    /**
     * Chooses the touchpad controls for the current layer, then slides the panel up from below the
     * screen. Text layers get the content button and rotation. The second hand gets the run-type
     * button, and the other hands get neither control; hands get no rotation because their
     * rotation field holds a template. Other images get rotation only, and with no layer both
     * controls are hidden.
     */
    private void showTouchpad() {
        if (currLayer instanceof DidaWidget.Text) {
            btnTextContent.setVisibility(View.VISIBLE);
            btnTextContent.setText(textShowType);
            rbTouchpadRotate.setVisibility(View.VISIBLE);
        } else if (currLayer instanceof DidaWidget.Image) {
            if (currPartType == WatchfacePart.Type.TYPE_SECOND_HAND) {
                btnTextContent.setVisibility(View.VISIBLE);
                btnTextContent.setText(secondHandRunType);
                rbTouchpadRotate.setVisibility(View.GONE);
            } else if (currPartType == WatchfacePart.Type.TYPE_MINUTE_HAND || currPartType == WatchfacePart.Type.TYPE_HOUR_HAND) {
                btnTextContent.setVisibility(View.GONE);
                rbTouchpadRotate.setVisibility(View.GONE);
            } else {
                btnTextContent.setVisibility(View.GONE);
                rbTouchpadRotate.setVisibility(View.VISIBLE);
            }
        } else {
            btnTextContent.setVisibility(View.GONE);
            rbTouchpadRotate.setVisibility(View.GONE);
        }
        // Starts 320 pixels below the window height and decelerates into place over 500 ms.
        TranslateAnimation anim = new TranslateAnimation(0, 0, screenHeight + 320, 0);
        anim.setInterpolator(new DecelerateInterpolator(3.5f));
        anim.setDuration(500);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The help overlay opens by itself only on the very first touchpad use. The flag
                // is stored, so later openings skip it.
                boolean isFirstUseTouchpad = sharedPreferenceUtils.getBoolean("key_first_use_touchpad", true);
                if (isFirstUseTouchpad) {
                    showHelpView();
                    sharedPreferenceUtils.put("key_first_use_touchpad", false);
                }
                cbMicroDiy.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vTouchpadBox.setVisibility(View.VISIBLE);
        vTouchpadBox.startAnimation(anim);
    }

    /**
     * The micro-pad checkbox is hidden first. At the end the panel is made INVISIBLE, keeping its
     * space in the layout, because fillAfter is false and the view would otherwise jump back.
     */
    private void hideTouchpad() {
        cbMicroDiy.setVisibility(View.GONE);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, screenHeight);
        anim.setInterpolator(new AccelerateInterpolator(2.5f));
        anim.setDuration(500);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vTouchpadBox.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vTouchpadBox.startAnimation(anim);
    }

    /**
     * Coordinates are stored as strings. A value that is not an integer, such as a template, is
     * read as 0 and is replaced by a number after the move. The delta is halved with integer
     * division, which truncates toward zero: 3 moves 1, -3 moves -1 and 1 moves 0, so the micro
     * pad's steps of 2 move exactly one unit.
     */
    private void moveLayer(int dx, int dy) {
        if (currLayer != null) {
            int x = 0;
            try {
                x = Integer.parseInt(currLayer.x);
            } catch(NumberFormatException e) {}
            int y = 0;
            try {
                y = Integer.parseInt(currLayer.y);
            } catch(NumberFormatException e) {}
            x += dx / 2;
            y += dy / 2;

            currLayer.x = String.valueOf(x);
            currLayer.y = String.valueOf(y);
        }
    }

    /**
     * Damps the ratio before applying it, because it is applied on every move event. A growing
     * image with both sides at least 100 uses 1 + (s-1)/80, and a smaller one uses 1 + (s-1)/2, so
     * 1.8 becomes 1.01 or 1.4. Any ratio of 1 or less becomes 1 - s/120: 0.9 gives 0.9925, and
     * exactly 1 gives about 0.9917, a slight shrink.
     */
    private void scaleLayer(float scale) {
        if (currLayer != null) {
            if (currLayer instanceof DidaWidget.Image) {
                if (scale > 1) {
                    if (currLayer.width >= 100 && currLayer.height >= 100) {
                        scale = (1 + (scale - 1) / 80); // 放慢scale，不要跳式的扩大
                    } else {
                        scale = (1 + (scale - 1) / 2); // 放慢scale，不要跳式的扩大
                    }
                } else {
                    scale = 1 - scale / 120; // 放慢scale，不要跳式的扩大
                }
                // A side below 1 is set to 1 instead of scaled, so a collapsed side becomes 1
                // rather than staying at zero.
                if (currLayer.width < 1) {
                    currLayer.width = 1;
                } else {
                    currLayer.width *= scale;
                }
                if (currLayer.height < 1) {
                    currLayer.height = 1;
                } else {
                    currLayer.height *= scale;
                }
            } else if (currLayer instanceof DidaWidget.Text || currLayer instanceof DidaWidget.TextRing || currLayer instanceof DidaWidget.CurvedText) {
                // Text grows by 1 + (s-1)/20 only when its size is at least 14, so 1.8 becomes
                // 1.04. Below 14 the raw ratio applies, so size 10 times 1.8 gives 18. Shrinking
                // uses the same 1 - s/120 as images.
                DidaWidget.Text text = (DidaWidget.Text) currLayer;
                if (scale > 1) {
                    if (text.textSize >= 14) {
                        scale = (1 + (scale - 1) / 20); // 放慢scale，不要跳式的扩大
                    }
                } else {
                    scale = 1 - scale / 120; // 放慢scale，不要跳式的扩大
                }
                if (text.textSize < 1) {
                    text.textSize = 1;
                } else {
                    text.textSize *= scale;
                }
            }
        }
    }

    /**
     * Rotation is stored as a string. A non-numeric value, such as a hand's rotation template,
     * counts as 0 and is replaced. The degree change is divided by 100, so the micro pad's 100
     * adds exactly 1 degree.
     */
    private void rotateLayer(float degree) {
        if (currLayer != null) {
            float d = 0f;
            try {
                d = Float.parseFloat(currLayer.rotation);
            } catch(NumberFormatException e) {}
            d += (degree / 100);
            currLayer.rotation = String.valueOf(d);
        }
    }

    /**
     * The reset methods copy values back from the layer's copy in originWatchfaceConfig. When
     * there is no current layer or no copy, they do nothing.
     */
    private void resetLayerPos() {
        if (currLayer != null && currOriginLayer != null) {
            currLayer.x = currOriginLayer.x;
            currLayer.y = currOriginLayer.y;
        }
    }

    /**
     * Images get width and height back. Text size is restored only when the original is also a
     * text-type layer.
     */
    private void resetLayerScale() {
        if (currLayer != null && currOriginLayer != null) {
            if (currLayer instanceof DidaWidget.Image) {
                currLayer.width = currOriginLayer.width;
                currLayer.height = currOriginLayer.height;
            } else if (currLayer instanceof DidaWidget.Text || currLayer instanceof DidaWidget.TextRing || currLayer instanceof DidaWidget.CurvedText) {
                if (currOriginLayer instanceof DidaWidget.Text || currOriginLayer instanceof DidaWidget.TextRing || currOriginLayer instanceof DidaWidget.CurvedText) {
                    ((DidaWidget.Text) currLayer).textSize = ((DidaWidget.Text) currOriginLayer).textSize;
                }
            }
        }
    }

    /**
     * Restores the rotation string as it was, including a template if the original held one.
     */
    private void resetLayerRotate() {
        if (currLayer != null && currOriginLayer != null) {
            currLayer.rotation = currOriginLayer.rotation;
        }
    }

    // 更换图层颜色
    private void changeLayerColor(int color) {
        // Builds an upper-case #RRGGBB string with each channel padded to two digits and the alpha
        // dropped. Red 10, green 128 and blue 255 give "a", "80" and "ff", which padding and
        // upper-casing turn into #0A80FF.
        if (currLayer != null) {
            StringBuffer sb = new StringBuffer();
            String R, G, B;
            R = Integer.toHexString(Color.red(color));
            G = Integer.toHexString(Color.green(color));
            B = Integer.toHexString(Color.blue(color));
            R = R.length() == 1 ? "0" + R : R;
            G = G.length() == 1 ? "0" + G : G;
            B = B.length() == 1 ? "0" + B : B;
            sb.append("#");
            sb.append(R.toUpperCase());
            sb.append(G.toUpperCase());
            sb.append(B.toUpperCase());
            currLayer.color = sb.toString();
        }
    }

    /**
     * The choice is dispatched by list position, and all three options end in the crop screen.
     * Album goes through the image selector, camera captures into tempImage with request 1003, and
     * wallpaper copying runs in a background task.
     */
    private void showAddImageDialog() {
        dialogAddImage = new AlertDialog.Builder(this)
                .setTitle(R.string.add_image_dialog_title)
                .setAdapter(adtImageChooser, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case ImageChooseAdapter.CHOOSE_FROM_ALBUM:
                                chooseImageFromAlbum();
                                break;
                            case ImageChooseAdapter.CHOOSE_FROM_CAMERA:
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage));
                                startActivityForResult(intent, 1003);
                                break;
                            case ImageChooseAdapter.COPY_WALLPAPER:
                                new CopyWallpaperAsyncTask().execute();
                                break;
                        }
                    }
                }).create();
        dialogAddImage.show();
    }

    /**
     * Single selection with no camera tile. The result arrives in activityResult as request 1002,
     * with the paths under "select_result".
     */
    private void chooseImageFromAlbum() {
        MultiImageSelector.create()
                .showCamera(false)
                .single()
                .start(this, 1002);
    }

    /**
     * Each crop writes a new UUID-named PNG in the cache folder, at full quality, with free-style
     * cropping that starts from the source's aspect ratio. The result comes back as
     * UCrop.REQUEST_CROP.
     */
    private void startCropActivity(@NonNull Uri uri) {
        String fileName = StringUtils.getUUID() + ".png";
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), fileName)))
                .useSourceImageAspectRatio()
                .withOptions(options)
                .start(this);
    }

    /**
     * RoboGuice delivers activity results here as events, and only RESULT_OK results are handled.
     * Album (1002) and camera (1003) results go on to cropping. The crop result installs the
     * image, 1005 applies a watch modal, and 1006 imports a font.
     */
    private void activityResult(@Observes OnActivityResultEvent ev) {
        int resultCode = ev.getResultCode();
        int requestCode = ev.getRequestCode();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    Intent datas = ev.getData();
                    if (datas != null) {
                        List<String> paths = datas.getStringArrayListExtra("select_result");
                        // Only the first selected path is used; an empty list does nothing.
                        if (!CollectionUtils.isEmpty(paths)) {
                            startCropActivity(Uri.fromFile(new File(paths.get(0))));
                        }
                    }
                    break;
                case 1003:
                    startCropActivity(Uri.fromFile(tempImage));
                    break;
                // The cropped image is only used when currLayer is an Image, which the plus card's
                // lookup must have found; otherwise the result is dropped.
                case UCrop.REQUEST_CROP:
                    datas = ev.getData();
                    if (datas != null) {
                        Uri resultUri = UCrop.getOutput(datas);
                        if (currLayer != null && currLayer instanceof DidaWidget.Image) {
                            // The crop is copied into dida/images under a new UUID name, so it
                            // cannot clash with existing files, and the engine reloads it for the
                            // layer.
                            File copyFile = new File(resultUri.getPath());
                            String fileName = StringUtils.getUUID() + ".png";
                            FileUtils.persistFileToSdcard(getExternalFilesDir("dida/images").getPath(), fileName, copyFile);
                            ((DidaWidget.Image) currLayer).path = fileName;
                            watchFaceView.replaceImage(fileName);

                            WatchfaceGridView gv = watchfacePartsViews.get(currPartPageIndex);
                            if (gv != null) {
                                WatchfacePartsViewAdapter adapter = (WatchfacePartsViewAdapter) gv.getAdapter();
                                WatchfacePart.Type type = adapter.type;
                                // A second copy goes into the catalogue folder for the current
                                // tab's part type, so the image stays available as a part.
                                FileUtils.persistFileToSdcard(getExternalFilesDir("/maker" + type.dir).getPath(), fileName, copyFile);
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                opts.inPurgeable = true;
                                opts.inInputShareable = true;
                                // Decoding fills opts.outWidth and opts.outHeight, which become
                                // both the part's size and the layer's size.
                                BitmapFactory.decodeFile(copyFile.getPath(), opts);
                                // The database row stores the path relative to the maker folder.
                                // The in-memory part is then pointed at the dida/images copy and
                                // marked as needing no copy, because that file already exists.
                                WatchfacePart part = new WatchfacePart();
                                part.setPath(type.dir + "/" + fileName);
                                part.setId(null);
                                part.setWidth(opts.outWidth);
                                part.setHeight(opts.outHeight);
                                part.setType(type);
                                part.setCreateDate(new Date());
                                part.setLastUseDate(new Date());
                                dbPart.getCurrentSession().save(part);
                                part.setPath(getExternalFilesDir("dida/images").getPath() + "/" + fileName);
                                part.needCopy = false;
                                // Inserted just after the plus card at index 0, then selected.
                                adapter.parts.add(1, part);
                                adapter.notifyDataSetChanged();
                                adapter.setCurrIndex(1);
                                currLayer.width = opts.outWidth;
                                currLayer.height = opts.outHeight;
                            }
                        }
                    }
                    break;
                // Modal picker result. The resource id is stored even when it is -1, but applied
                // only when it is 0 or more. A missing shape falls back to FULL_CIRCLE for this
                // session without being stored.
                case 1005:
                    datas = ev.getData();
                    if (datas != null) {
                        int resId = datas.getIntExtra("key_watch_modal_pic_res_id", -1);
                        sharedPreferenceUtils.put("key_watch_modal_pic_res_id", resId);
                        if (resId >= 0) {
                            ivWatchModal.setBackgroundResource(resId);
                        }
                        String str = datas.getStringExtra("key_watch_image_shape");
                        if (!StringUtils.isEmpty(str)) {
                            imageShape = ImageShape.valueOf(str);
                            sharedPreferenceUtils.put("key_watch_image_shape", str);
                        } else {
                            imageShape = ImageShape.FULL_CIRCLE;
                        }
                        watchfaceManager.setCurrentWatchBrand(datas.getStringExtra("key_watch_brand"));
                    }
                    break;
                // Font import. The file is copied once into the catalogue folder of the current
                // tab's type. Every font-type tab without a row for that font gets one, stored
                // with a path relative to the maker folder; the part is then pointed at the
                // absolute copy and marked needCopy, so selecting it copies the font into
                // dida/fonts.
                case 1006:
                    datas = ev.getData();
                    if (datas != null) {
                        String fontPath = datas.getStringExtra("filePath");
                        String fontName = datas.getStringExtra("fileName");
                        if (!StringUtils.isEmpty(fontPath)) {
                            WatchfaceGridView gv = watchfacePartsViews.get(currPartPageIndex);
                            if (gv != null) {
                                WatchfacePart.Type type = ((WatchfacePartsViewAdapter) gv.getAdapter()).type;
                                String fontDirPath = getExternalFilesDir("/maker" + type.dir).getPath();
                                FileUtils.persistFileToSdcard(fontDirPath, fontName, new File(fontPath));
                                for (WatchfaceGridView view : watchfacePartsViews) {
                                    WatchfacePartsViewAdapter adt = (WatchfacePartsViewAdapter) view.getAdapter();
                                    WatchfacePart.Type t = adt.type;
                                    if (t.index >= 100 && t.index < 1000) {
                                        boolean isExist = dbPart.getCurrentSession().findCount("type = ? and font = ?", new Object[]{t, t.dir + "/" + fontName}, WatchfacePart.class) > 0;
                                        if (!isExist) {
                                            WatchfacePart part = new WatchfacePart();
                                            part.setFont(t.dir + "/" + fontName);
                                            part.setId(null);
                                            part.setType(t);
                                            part.setCreateDate(new Date());
                                            part.setLastUseDate(new Date());
                                            part.setContent(t.pattern);
                                            dbPart.getCurrentSession().save(part);
                                            part.setFont(fontDirPath + "/" + fontName);
                                            part.needCopy = true;
                                            adt.parts.add(1, part);
                                            // Inserting at index 1 shifts existing cards right, so
                                            // a selection above 0 moves with them: 2 becomes 3.
                                            if (adt.currIndex > 0) {
                                                adt.setCurrIndex(adt.currIndex + 1);
                                            }
                                        }
                                    }
                                    adt.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs on CopyWallpaperAsyncTask's worker thread. The cast needs the wallpaper drawable to be
     * a BitmapDrawable. The bitmap is written at quality 50 under the same name as tempImage,
     * which is then cropped.
     */
    private void copyWallpaper() {
        WallpaperManager wm = WallpaperManager.getInstance(this);
        Drawable d = wm.getDrawable();
        WeakReference<Bitmap> origin = new WeakReference<>(((BitmapDrawable) d).getBitmap());
        BitmapUtils.persistImageToSdCard(tempDir.getPath(), "image.temp", origin.get(), 50);
        startCropActivity(Uri.fromFile(tempImage));
    }

    /**
     * Slides the send button in from below the window with a slight overshoot; fillAfter keeps it
     * in its final place.
     */
    private void showSmartButton() {
        vSendToWatch.setVisibility(View.VISIBLE);
        TranslateAnimation ta = new TranslateAnimation(0, 0, PhoneUtils.getWindowHeight(this) + 320, 0);
        ta.setDuration(500);
        ta.setInterpolator(new OvershootInterpolator(0.6f));
        ta.setFillAfter(true);
        vSendToWatch.startAnimation(ta);
    }

    /**
     * Slides the button out past the window bottom, then makes it INVISIBLE once the animation
     * ends.
     */
    private void hideSmartButton() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, PhoneUtils.getWindowHeight(this));
        ta.setDuration(500);
        ta.setInterpolator(new AnticipateOvershootInterpolator(0.6f));
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                vSendToWatch.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        vSendToWatch.startAnimation(ta);
    }

    /**
     * Disables the button while sending and swaps its background for the frame animation,
     * restarting it if it is already running. stopSendingAnimation undoes both.
     */
    private void playSendingAnimation() {
        ivSendToWatch.setClickable(false);
        ivSendToWatch.setBackgroundResource(R.anim.smart_btn_watch_face_sending);
        animSendingToWatch = (AnimationDrawable) ivSendToWatch.getBackground();
        if (animSendingToWatch.isRunning()) {
            animSendingToWatch.stop();
        }
        animSendingToWatch.start();
    }

    private void stopSendingAnimation() {
        ivSendToWatch.setClickable(true);
        if (animSendingToWatch != null && animSendingToWatch.isRunning()) {
            animSendingToWatch.stop();
        }
        ivSendToWatch.setBackgroundResource(R.drawable.smart_btn_send_to_watch);
        ivSendToWatch.clearAnimation();
    }

    /**
     * Sends the saved package, so it must run after a successful save; a missing file stops the
     * animation with a toast. The callback only handles failure, posting to the UI thread. On
     * success the animation keeps running until the watch reports back in onMessageReceived.
     */
    private void useWatchFace() {
        File file = new File(getExternalFilesDir("watchfaces/diy"), diyWatchfaceName);
        if (!file.exists()) {
            Toast.makeText(this, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
            stopSendingAnimation();
        } else {
            final ZipSendable sendable = new ZipSendable(file);
            // The watch face id, the package asset, its file name and the format name travel
            // together in one data item.
            sendable.addData("watchface_id", watchfaceId);
            sendable.addData("watchface_package", sendable.getAsset());
            sendable.addData("watchface_package_name", diyWatchfaceName);
            sendable.addData("current_watch_face_format", WatchFaceFormat.DIDA.toString());
            wearableUtils.sendAsset(sendable, new SynResultCallback() {
                @Override
                public void onResult(boolean isSuccess, String msg) {
                    needSendToWatch = false;
                    if (!isSuccess) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopSendingAnimation();
                                new AlertDialog.Builder(WatchfaceEditActivity.this).setTitle(R.string.failure)
                                        .setMessage(R.string.fail_to_send_theme_package).setCancelable(true)
                                        .setPositiveButton(R.string.confirm, null).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Each arrow button calls moveLayer with 2, which halves to one unit per press, and the centre
     * button restores the original position. The checkbox is hidden while this pad is open.
     */
    private void showMoveMicroPad() {
        currMicroPadMode = MICRO_PAD_MODE_MOVE;
        cbMicroDiy.setVisibility(View.GONE);
        tvMicroPadDescription.setText(R.string.watchface_edit_micro_move_description);
        vMicroPad.setVisibility(View.VISIBLE);
        ibMicroPadCenter.setVisibility(View.VISIBLE);

        ibMicroPadLeft.setVisibility(View.VISIBLE);
        ibMicroPadLeft.setBackgroundResource(R.drawable.touchpad_key_left);

        ibMicroPadUp.setVisibility(View.VISIBLE);

        ibMicroPadRight.setVisibility(View.VISIBLE);
        ibMicroPadRight.setBackgroundResource(R.drawable.touchpad_key_right);

        ibMicroPadDown.setVisibility(View.VISIBLE);

        ibMicroPadCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLayerPos();
            }
        });
        ibMicroPadLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLayer(-2, 0);
            }
        });
        ibMicroPadUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLayer(0, -2);
            }
        });
        ibMicroPadRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLayer(2, 0);
            }
        });
        ibMicroPadDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLayer(0, 2);
            }
        });
    }

    /**
     * Left shrinks with 0.9, damped to 0.9925. Right grows with 1.8, damped to 1.01 for large
     * images, 1.4 for small ones and 1.04 for text of size 14 or more. The centre restores the
     * original size, and up and down are hidden with their listeners cleared.
     */
    private void showScaleMicroPad() {
        currMicroPadMode = MICRO_PAD_MODE_SCALE;
        tvMicroPadDescription.setText(R.string.watchface_edit_micro_scale_description);
        vMicroPad.setVisibility(View.VISIBLE);
        ibMicroPadCenter.setVisibility(View.VISIBLE);
        ibMicroPadLeft.setVisibility(View.VISIBLE);
        ibMicroPadLeft.setBackgroundResource(R.drawable.touchpad_key_left);
        ibMicroPadUp.setVisibility(View.GONE);
        ibMicroPadRight.setVisibility(View.VISIBLE);
        ibMicroPadRight.setBackgroundResource(R.drawable.touchpad_key_right);
        ibMicroPadDown.setVisibility(View.GONE);

        ibMicroPadCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLayerScale();
            }
        });
        ibMicroPadLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleLayer(0.9f);
            }
        });
        ibMicroPadUp.setOnClickListener(null);
        ibMicroPadRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleLayer(1.8f);
            }
        });
        ibMicroPadDown.setOnClickListener(null);
    }

    /**
     * Each arrow press turns the layer by 1 degree, since rotateLayer divides the 100 by 100; the
     * centre restores the original rotation.
     */
    private void showRotateMicroPad() {
        currMicroPadMode = MICRO_PAD_MODE_ROTATE;
        tvMicroPadDescription.setText(R.string.watchface_edit_micro_rotate_description);
        vMicroPad.setVisibility(View.VISIBLE);
        ibMicroPadCenter.setVisibility(View.VISIBLE);
        ibMicroPadLeft.setVisibility(View.VISIBLE);
        ibMicroPadLeft.setBackgroundResource(R.drawable.touchpad_key_rotate_left);
        ibMicroPadUp.setVisibility(View.GONE);
        ibMicroPadRight.setVisibility(View.VISIBLE);
        ibMicroPadRight.setBackgroundResource(R.drawable.touchpad_key_rotate_right);
        ibMicroPadDown.setVisibility(View.GONE);

        ibMicroPadCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLayerRotate();
            }
        });
        ibMicroPadLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateLayer(-100);
            }
        });
        ibMicroPadUp.setOnClickListener(null);
        ibMicroPadRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateLayer(100);
            }
        });
        ibMicroPadDown.setOnClickListener(null);
    }

    /**
     * Exit prompt. Checking "never remind" stores false under the prompt key, which onBackPressed
     * and the home button read. Save sets needExit and asks for a title, so the activity closes
     * after the save; Cancel closes without saving.
     */
    private void showSaveAlertDialog() {
        View view = getLayoutInflater().inflate(R.layout.view_diy_exit_confirm, null);
        CheckBox cb = (CheckBox) view.findViewById(R.id.never_remind_again);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceUtils.put("key_need_to_show_save_dialog", !isChecked);
            }
        });
        new AlertDialog.Builder(this).setTitle(R.string.watchface_edit_exit_warning_title).setView(view)
                .setPositiveButton(R.string.watchface_edit_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        needExit = true;
                        showSaveDiyDialog();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    /**
     * Connects the wear client if it is neither connected nor connecting; onConnected then adds
     * the listeners. If no layer is selected, the layer id stored by the last card tap is looked
     * up in both configs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.connect();
        }
        String resId = sharedPreferenceUtils.getString("key_current_layer_id", null);
        if (currLayer == null && watchfaceConfig != null) {
            currLayer = watchfaceConfig.findById(resId);
        }
        if (currOriginLayer == null && originWatchfaceConfig != null) {
            currOriginLayer = originWatchfaceConfig.findById(resId);
        }
    }

    /**
     * Listeners are removed before disconnecting. onResume reconnects, and onConnected adds them
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    /**
     * The views list is captured before the field is nulled, and a worker thread loads each image
     * part through Picasso and recycles the bitmap. Exceptions from unregistering the receiver are
     * ignored.
     */
    @Override
    protected void onDestroy() {
        currLayer = null;
        currOriginLayer = null;
        watchfaceConfig = null;
        originWatchfaceConfig = null;
        final List<WatchfaceGridView> views = watchfacePartsViews;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!CollectionUtils.isEmpty(views)) {
                    for (int i = 0; i < views.size(); i++) {
                        WatchfacePartsViewAdapter adapter = (WatchfacePartsViewAdapter) views.get(i).getAdapter();
                        if (!CollectionUtils.isEmpty(adapter.parts)) {
                            for (WatchfacePart part : adapter.parts) {
                                if (!StringUtils.isEmpty(part.getPath())) {
                                    FLog.d(TAG, "释放的图片空间是：" + part.getPath());
                                    try {
                                        Bitmap bmp = picasso.load(part.getPath()).get();
                                        if (bmp != null && !bmp.isRecycled()) {
                                            bmp.recycle();
                                        }
                                        System.gc();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                        views.remove(i);
                    }
                }
            }
        }).start();
        watchfacePartsViews = null;
        watchFaceView.destroy();
        watchFaceView = null;
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Back closes things in order: help overlay, micro pad, touchpad. Only when none is open does
     * it offer to save, if the prompt is enabled and no local record exists for this id, meaning
     * the design was never saved; otherwise it leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (vTouchpadHelpBox.getVisibility() == View.VISIBLE) {
            hideHelpView();
        } else if (vMicroPad.getVisibility() == View.VISIBLE) {
            cbMicroDiy.setChecked(false);
            vMicroPad.setVisibility(View.GONE);
            if (currMicroPadMode == MICRO_PAD_MODE_MOVE) {
                cbMicroDiy.setVisibility(View.VISIBLE);
            }
        } else if (vTouchpadBox.getVisibility() == View.VISIBLE) {
            hideTouchpad();
        } else if (sharedPreferenceUtils.getBoolean("key_need_to_show_save_dialog", true)) {
            boolean isDownloaded = dbWatchface.getCurrentSession().findCount("id = ?", new Object[]{watchfaceId}, WatchFaceDownloadRecord.class) > 0;
            if (!isDownloaded) {
                showSaveAlertDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.watch_face_edit, menu);
        return true;
    }

    /**
     * Save and release both ask for a title when the design is new and save directly otherwise.
     * Release also sets needPublish, so the release screen opens after saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_watch_modal_list:
                WatchModalSelectActivity.startForResult(this, 1005);
                break;
            case R.id.action_save:
                if (isCreateNew) {
                    showSaveDiyDialog();
                } else {
                    new SaveWatchfaceAsyncTask().execute();
                }
                break;
            case R.id.action_release:
                needPublish = true;
                if (isCreateNew) {
                    showSaveDiyDialog();
                } else {
                    new SaveWatchfaceAsyncTask().execute();
                }
                break;
            case R.id.action_my_watch_face:
                MyWatchFaceActivity.start(this, true);
                break;
            // Home shows the exit prompt only when the prompt is enabled and the design has no
            // local record, and then consumes the click. Every other case falls through to super.
            case android.R.id.home:
                if (sharedPreferenceUtils.getBoolean("key_need_to_show_save_dialog", true)) {
                    boolean isDownloaded = dbWatchface.getCurrentSession().findCount("id = ?", new Object[]{watchfaceId}, WatchFaceDownloadRecord.class) > 0;
                    if (!isDownloaded) {
                        showSaveAlertDialog();
                        return true;
                    }
                } else {
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners added here are removed in onPause.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    @Override
    public void onPeerConnected(Node node) {
        toast("已经和手表建立连接...");
    }

    @Override
    public void onPeerDisconnected(Node node) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Handles the watch's replies to a sent package. On success it clears the flag and, if the
     * payload holds a non-empty UTF-8 id, stops the animation and shows a toast on the UI thread.
     * On an unzip failure it shows the payload text between the first and second colon, so the
     * payload must contain a colon.
     */
    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        String watchFaceId = "";
        if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS")) {
            needSendToWatch = false;
            try {
                watchFaceId = new String(messageEvent.getData(), "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(watchFaceId)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSendingAnimation();
                        toast(R.string.theme_update_success);
                    }
                });
            }
        } else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
            needSendToWatch = false;
            byte[] datas = messageEvent.getData();
            if (!CollectionUtils.isEmpty(datas)) {
                try {
                    String msg = new String(datas, "UTF-8");
                    if (!StringUtils.isEmpty(msg)) {
                        final String errorMsg = msg.split(":")[1];
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopSendingAnimation();
                                toast(errorMsg);
                            }
                        });
                    }
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a progress dialog while copyWallpaper runs off the UI thread.
     */
    class CopyWallpaperAsyncTask extends AsyncTask<Void, Void, Void> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = UIUtils.showTaskProcessingDialog(WatchfaceEditActivity.this, getString(R.string.copying_wallpaper));
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            copyWallpaper();
            return null;
        }
    }

    /**
     * Unpacks the parts catalogue from the assets into the maker folder and registers its
     * database. The folder is created if missing, or emptied first if present. On success the init
     * flag and version 2 are stored, dbPart is opened and the tabs are requested through mHandler,
     * all before onPostExecute dismisses the dialog.
     */
    class DiyPartsUpdateAsyncTask extends AsyncTask<Void, Void, Integer> {
        private AlertDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = UIUtils.showTaskProcessingDialog(
                    WatchfaceEditActivity.this,
                    getString(R.string.watchface_edit_part_update_title));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            InputStream in = null;
            File dir = getExternalFilesDir("/maker");
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                FileUtils.deleteDir(dir);
            }
            File temp = new File(dir, "watchface_maker.zip");
            try {
                in = getAssets().open("watchface_maker.zip");
                FileUtils.persistFileToSdcard(dir.getPath(), "watchface_maker.zip", in);
                ZipUtils.unzip(temp, dir);
                FileUtils.deleteFile(temp);
                File dbFile = new File(dir, "db_watchface_maker.db");
                // The unpacked database file is handed to FileUtils.persistDB under the same name
                // that FoxDB.create opens next.
                FileUtils.persistDB("db_watchface_maker.db", dbFile, WatchfaceEditActivity.this);
                sharedPreferenceUtils.put("key_watchface_edit_parts_init", true);
                sharedPreferenceUtils.put("key_watchface_edit_parts_version", 2);
                dbPart = FoxDB.create(WatchfaceEditActivity.this, "db_watchface_maker.db", 2);
                mHandler.sendEmptyMessage(STATE_SHOW_PARTS_AREA);
                return 1;
            } catch(IOException e) {
                return -1;
            } catch(ZipException e) {
                return -1;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch(IOException e) {
                    return -1;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // On failure the user can retry, which runs a fresh task.
            if (code > 0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                new AlertDialog.Builder(WatchfaceEditActivity.this).setTitle(R.string.wrong)
                        .setMessage(R.string.wacthface_edit_part_update_error)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new DiyPartsUpdateAsyncTask().execute();
                            }
                        }).show();
            }
        }
    }

    /**
     * Builds the watch face package. In the background it prunes unreferenced files from dida,
     * writes watch.json and watch_config.json, and zips the folder into watchfaces/diy, replacing
     * any earlier package; any write or zip failure returns -1. onPostExecute then either sends
     * the package to the watch or renders a preview image.
     */
    class SaveWatchfaceAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            dialogSaving = UIUtils.showTaskProcessingDialog(
                    WatchfaceEditActivity.this,
                    getString(R.string.watchface_edit_saving));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            File origin = getExternalFilesDir("dida");
            File target = new File(getExternalFilesDir("watchfaces/diy"), diyWatchfaceName);
            clearFile(origin);
            File watchFile = new File(origin, "watch.json");
            String json = JSON.toJSONString(watchfaceConfig);
            if (!StringUtils.isEmpty(json)) {
                try {
                    FileUtils.writeString(watchFile, json);
                } catch(IOException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
            File watchConfigFile = new File(origin, "watch_config.json");
            json = JSON.toJSONString(watchfaceEditConfig);
            if (!StringUtils.isEmpty(json)) {
                try {
                    FileUtils.writeString(watchConfigFile, json);
                } catch(IOException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
            if (target.exists()) {
                FileUtils.deleteFile(target);
            }
            try {
                ZipUtils.zip(origin, target, false);
            } catch(ZipException e) {
                e.printStackTrace();
                return -1;
            }
            // 仅保存时记录到本地表盘列表，发送到手表时不记录
            if (!needSendToWatch) {
                // Plain saves create or update the local record. imageUrl is the package path with
                // its extension replaced by .png, so watchfaces/diy/abc plus the extension becomes
                // watchfaces/diy/abc.png, the same file onPostExecute writes the preview to.
                WatchFaceDownloadRecord record = dbWatchface.getCurrentSession().findObject("id = ?", new Object[]{watchfaceId}, WatchFaceDownloadRecord.class);
                if (record == null) {
                    record = new WatchFaceDownloadRecord();
                    // A new record uses the stored nickname, or an empty string, as both designer
                    // and producer, and the dialog title as its name.
                    String diyAuthor = sharedPreferenceUtils.getString("key_nickname", "");
                    record.designerName = diyAuthor;
                    record.producerName = diyAuthor;
                    record.downloadDate = new Date();
                    record.id = watchfaceId;
                    record.imageShape = imageShape;
                    record.name = diyWatchfaceTitle;
                    record.imageUrl = target.getPath().replace("." + WatchFaceFormat.DIDA.getExt(), ".png");
                    record.statusName = WatchFaceStatus.DEV.toString();
                    record.watchFaceFormat = WatchFaceFormat.DIDA.toString();
                    record.ownership = WatchFaceDownloadRecord.OWNERSHIP_DIY;
                    record.pkgLength = target.length();
                    dbWatchface.getCurrentSession().save(record);
                } else {
                    record.downloadDate = new Date();
                    record.imageShape = imageShape;
                    record.imageUrl = target.getPath().replace("." + WatchFaceFormat.DIDA.getExt(), ".png");
                    record.pkgLength = target.length();
                    dbWatchface.getCurrentSession().update(record);
                }
                // The manager is told the id, whether the record was just created or updated.
                watchfaceManager.addDownloadedWatchFaceId(record.id);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer code) {
            if (dialogSaving != null && dialogSaving.isShowing()) {
                dialogSaving.dismiss();
                dialogSaving = null;
            }
            if (code == -1) {
                toast(R.string.watchface_edit_err_write_file_fail);
            } else {
                // A successful save with a title clears isCreateNew, so later saves skip the title
                // dialog.
                if (!StringUtils.isEmpty(diyWatchfaceTitle)) {
                    isCreateNew = false;
                }
                // When sending, the package goes to the watch, and the current watch face id is
                // cleared in both the manager and the preferences.
                if (needSendToWatch) {
                    playSendingAnimation();
                    useWatchFace();
                    watchfaceManager.setCurrentWatchFaceId(null);
                    sharedPreferenceUtils.put("key_watchface_id", "");
                } else {
                    // 生成表盘预览图
                    int w = watchFaceView.getWidth();
                    // The preview is the view drawn at its current size into an ARGB_4444 bitmap,
                    // scaled to 512 by 512 and saved as the id plus .png next to the package.
                    // Picasso's cache entry for that file is cleared so the new preview shows.
                    int h = watchFaceView.getHeight();
                    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                    watchFaceView.draw(new Canvas(b));
                    Bitmap bmp = BitmapUtils.zoom(b, 512, 512);
                    String dir = getExternalFilesDir("watchfaces/diy").getPath();
                    if (bmp != null) {
                        BitmapUtils.persistImageToSdCard(dir, watchfaceId + ".png", bmp);
                        bmp.recycle();
                        b.recycle();
                    }
                    picasso.invalidate(new File(dir, watchfaceId + ".png"));
                    if (!needPublish) {
                        toast(R.string.watchface_edit_saving_package_success);
                    }
                    // Set by the exit prompt's save path, so the activity closes only after the
                    // package and preview are written.
                    if (needExit) {
                        finish();
                    }
                }
                // Publishing opens the release screen after either branch. needPublish is reset
                // after every save, failed or not.
                if (needPublish) {
                    WatchfaceReleaseActivity.start(WatchfaceEditActivity.this, watchfaceId);
                }
            }
            needPublish = false;
        }
    }

    /**
     * Adapter for one part type's grid. Its cards are the catalogue rows for the type, the plus
     * card, and parts built from layers the current design already maps to the type. currIndex is
     * the selected card, -1 for none, and setCurrIndex mirrors it into the grid.
     */
    class WatchfacePartsViewAdapter extends BaseAdapter {
        private List<WatchfacePart> parts;
        private WatchfacePart.Type type;
        private int currIndex = 1;
        /**
         * Card sizes and margins are read from dimension resources once per adapter; selected
         * cards use the larger values.
         */
        private final int CARD_SIZE = WatchfaceEditActivity.this
                .getResources().getDimensionPixelSize(R.dimen.watch_face_edit_part_card_size);
        private final int CARD_SIZE_SELECTED = WatchfaceEditActivity.this
                .getResources().getDimensionPixelSize(
                        R.dimen.watch_face_edit_part_card_selected_size);
        private final int CARD_MARGIN = WatchfaceEditActivity.this
                .getResources().getDimensionPixelSize(R.dimen.watch_face_edit_part_card_margin);
        private final int CARD_MARGIN_SELECTED_HORIZONTAL = WatchfaceEditActivity.this
                .getResources().getDimensionPixelSize(
                        R.dimen.watch_face_edit_part_card_selected_horizontal_margin);
        private final int CARD_MARGIN_SELECTED_VERTICAL = WatchfaceEditActivity.this
                .getResources().getDimensionPixelSize(
                        R.dimen.watch_face_edit_part_card_selected_vertical_margin);
        private final int CARD_PREVIEW_PADDING = WatchfaceEditActivity.this
                .getResources().getDimensionPixelSize(R.dimen.watch_face_edit_part_preview_padding);
        private final int CARD_PREVIEW_SELECTED_PADDING = WatchfaceEditActivity.this
                .getResources().getDimensionPixelSize(
                        R.dimen.watch_face_edit_part_preview_selected_padding);
        private final int CARD_INNER_SELECTED_MARGIN_BOTTOM = WatchfaceEditActivity.this
                .getResources()
                .getDimensionPixelSize(R.dimen.watch_face_edit_part_inner_selected_margin_bottom);

        private Calendar c = Calendar.getInstance();
        List<WatchfaceEditConfig.PartMap> partMaps;
        private WatchfaceGridView gridView;

        public WatchfacePartsViewAdapter(WatchfacePart.Type type, WatchfaceGridView gridView) {
            this.gridView = gridView;
            this.type = type;
            // Catalogue paths are stored relative to the maker folder and are made absolute here.
            parts = dbPart.getCurrentSession().list("type = ?", new Object[]{type}, WatchfacePart.class);
            if (parts == null) {
                parts = new ArrayList<>();
            } else {
                for (WatchfacePart p : parts) {
                    if (!StringUtils.isEmpty(p.getPath()))
                    p.setPath(getExternalFilesDir("/maker").getPath() + p.getPath());
                    if (!StringUtils.isEmpty(p.getFont()))
                    p.setFont(getExternalFilesDir("/maker").getPath() + p.getFont());
                }
            }
            // The plus card is placed first, and its sortIndex is the starting point for the parts
            // built from layers below.
            parts.add(0, WatchfacePart.createPlusPart());
            // Each layer mapped to this type becomes a part whose sortIndex is one lower than the
            // previous one's. It is pointed at its file under dida/images or dida/fonts and
            // inserted at index 1. Selection starts at 1 when any mapping exists, otherwise -1.
            partMaps = watchfaceEditConfig.listByType(type.index);
            currIndex = -1;
            if (!CollectionUtils.isEmpty(partMaps)) {
                currIndex = 1;
                for (int i = 0; i < partMaps.size(); i++) {
                    WatchfaceEditConfig.PartMap p = partMaps.get(i);
                    DidaWidget.Layer l = watchfaceConfig.findById(p.resId);
                    if (l != null) {
                        WatchfacePart wp = WatchfacePart.createFrom(l, type, parts.get(0).getSortIndex() - i - 1);
                        if (!StringUtils.isEmpty(wp.getPath()))
                        wp.setPath(getExternalFilesDir("dida/images").getPath() + "/" + wp.getPath());
                        if (!StringUtils.isEmpty(wp.getFont()))
                        wp.setFont(getExternalFilesDir("dida/fonts").getPath() + "/" + wp.getFont());
                        parts.add(1, wp);
                    }
                }
            }
            // After selecting, the list is sorted by last use, newest first.
            setCurrIndex(currIndex);
            sortParts();
        }

        /**
         * Keeps the grid's selectedIndex in step with currIndex, so the grid draws the same card
         * as selected.
         */
        private void setCurrIndex(int index) {
            currIndex = index;
            gridView.selectedIndex = index;
        }

        public void sortParts() {
            if (!CollectionUtils.isEmpty(parts)) {
                Collections.sort(parts, new Comparator<WatchfacePart>() {
                    @Override
                    public int compare(WatchfacePart lhs, WatchfacePart rhs) {
                        return lhs.getLastUseDate().after(rhs.getLastUseDate()) ? -1 : 1;
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return parts.size();
        }

        @Override
        public Object getItem(int position) {
            return parts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or recycles a card through PartHolder. Ordinary parts get selected or plain
         * sizing and their click handlers. The plus card shows only the plus icon and opens a
         * picker for the type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PartHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_watch_face_part, null);
                holder = new PartHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PartHolder) convertView.getTag();
            }
            final WatchfacePart part = parts.get(position);
            if (part.getType() != WatchfacePart.Type.TYPE_PLUS) {
                holder.ivPlus.setVisibility(View.GONE);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.vCard.getLayoutParams();
                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) holder.vCardInner.getLayoutParams();
                // Only the selected card shows the config and remove icons and gets the larger
                // size, margins and padding.
                if (position == currIndex) {
                    holder.vCard.setChecked(true);
                    p.width = CARD_SIZE_SELECTED;
                    p.height = CARD_SIZE_SELECTED;
                    p.leftMargin = CARD_MARGIN_SELECTED_HORIZONTAL;
                    p.rightMargin = CARD_MARGIN_SELECTED_HORIZONTAL;
                    p.topMargin = CARD_MARGIN;
                    p.bottomMargin = CARD_MARGIN_SELECTED_VERTICAL;
                    holder.vCard.setPadding(CARD_PREVIEW_SELECTED_PADDING,
                            CARD_PREVIEW_SELECTED_PADDING, CARD_PREVIEW_SELECTED_PADDING,
                            CARD_PREVIEW_SELECTED_PADDING);
                    p2.bottomMargin = CARD_INNER_SELECTED_MARGIN_BOTTOM;
                    holder.ivConfig.setVisibility(View.VISIBLE);
                    holder.ivRemove.setVisibility(View.VISIBLE);
                    // Remove takes this type's mapping out of watchfaceEditConfig and its layer
                    // out of watchfaceConfig, then deselects; a lookup that finds nothing is
                    // skipped.
                    holder.ivRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchfaceEditConfig.PartMap partMap = watchfaceEditConfig
                                    .findByType(part.getType().index);
                            String resId = null;
                            if (partMap != null) {
                                resId = partMap.resId;
                            }
                            DidaWidget.Layer layer = watchfaceConfig
                                    .findById(resId);
                            if (partMap != null) {
                                watchfaceEditConfig.parts.remove(partMap);
                            }
                            if (layer != null) {
                                watchfaceConfig.layers.remove(layer);
                            }
                            setCurrIndex(-1);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.vCard.setChecked(false);
                    p.width = CARD_SIZE;
                    p.height = CARD_SIZE;
                    p.leftMargin = CARD_MARGIN;
                    p.rightMargin = CARD_MARGIN;
                    p.topMargin = CARD_MARGIN;
                    p.bottomMargin = CARD_MARGIN;
                    holder.vCard.setPadding(CARD_PREVIEW_PADDING, CARD_PREVIEW_PADDING,
                            CARD_PREVIEW_PADDING, CARD_PREVIEW_PADDING);
                    p2.bottomMargin = 0;
                    holder.ivConfig.setVisibility(View.GONE);
                    holder.ivRemove.setVisibility(View.GONE);
                }
                holder.vCard.setLayoutParams(p);
                holder.vCardInner.setLayoutParams(p2);
                // 如果是字体文件，使用该字体
                if (part.getType().index >= 100 && part.getType().index < 1000) {
                    // Font parts preview their content template, rendered by the watch face script
                    // parser, in the part's own font. Image parts load their file through Picasso
                    // in ARGB_4444.
                    holder.ivPreview.setVisibility(View.GONE);
                    holder.tvPreview.setVisibility(View.VISIBLE);
                    holder.tvPreview.setTypeface(fontManager.getTypeface(part.getFont()));
                    holder.tvPreview.setText(watchFaceView.getScriptParser().parseAll(part.getContent()));
                } else {
                    holder.ivPreview.setVisibility(View.VISIBLE);
                    holder.tvPreview.setVisibility(View.GONE);
                    picasso.load(new File(part.getPath()))
                            .config(Bitmap.Config.ARGB_4444)
                            .into(holder.ivPreview);
                }
                // The first tap selects and applies the part. A tap on the card already selected
                // makes its layer current and opens the touchpad. The layer id is stored so
                // onResume can restore the selection.
                holder.vCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WatchfaceEditConfig.PartMap partMap = watchfaceEditConfig
                                .findByType(part.getType().index);
                        String resId = null;
                        if (partMap != null) {
                            resId = partMap.resId;
                        }
                        DidaWidget.Layer layer = watchfaceConfig
                                .findById(resId);
                        if (!StringUtils.isEmpty(resId)) {
                            sharedPreferenceUtils.put("key_current_layer_id", resId);
                        }
                        if (currIndex == position) {
                            currLayer = layer;
                            currPartType = part.getType();
                            currOriginLayer = originWatchfaceConfig
                                    .findById(resId);
                            if (vTouchpadBox.getVisibility() != View.VISIBLE) {
                                showTouchpad();
                            }
                        } else {
                            setCurrIndex(position);
                            notifyDataSetChanged();
                            boolean isCreate = false;
                            // Image types use the last path segment as the file name and copy the
                            // file into dida/images when needCopy is set. An existing mapped layer
                            // must be an Image for the cast. Otherwise a new Image is created at
                            // 0,0, hands get their rotation template, and a PartMap is added whose
                            // id and resId are both the new layer's id.
                            if (part.getType() == WatchfacePart.Type.TYPE_BG
                                    || part.getType() == WatchfacePart.Type.TYPE_HOUR_HAND
                                    || part.getType() == WatchfacePart.Type.TYPE_MINUTE_HAND
                                    || part.getType() == WatchfacePart.Type.TYPE_SECOND_HAND
                                    || part.getType() == WatchfacePart.Type.TYPE_MARKER) {
                                String fileName = part.getPath().substring(part.getPath().lastIndexOf("/") + 1);
                                if (part.needCopy) {
                                    File dir = getExternalFilesDir("dida/images");
                                    File target = new File(part.getPath());
                                    FileUtils.persistFileToSdcard(dir.getPath(), fileName, target);
                                }
                                DidaWidget.Image image;
                                if (layer != null) {
                                    image = (DidaWidget.Image) layer;
                                } else {
                                    isCreate = true;
                                    image = new DidaWidget.Image();
                                    image.id = StringUtils.getUUID();
                                    image.x = "0";
                                    image.y = "0";
                                    if (part.getType() == WatchfacePart.Type.TYPE_HOUR_HAND) {
                                        image.rotation = "{drh}";
                                    } else if (part.getType() == WatchfacePart.Type.TYPE_MINUTE_HAND) {
                                        image.rotation = "{drm}";
                                    } else if (part.getType() == WatchfacePart.Type.TYPE_SECOND_HAND) {
                                        image.rotation = "{drss}";
                                        secondHandRunType = R.string.watchface_edit_second_hand_run_smooth;
                                    }
                                    watchfaceConfig.layers.add(image);
                                    WatchfaceEditConfig.PartMap pm = new WatchfaceEditConfig.PartMap();
                                    pm.id = image.id;
                                    pm.resId = image.id;
                                    pm.type = part.getType().index;
                                    watchfaceEditConfig.parts.add(pm);
                                }
                                // The layer takes the part's file, its pixel size, the type index
                                // as sortIndex, and white as its colour.
                                image.path = fileName;
                                image.width = part.getWidth();
                                image.height = part.getHeight();
                                image.sortIndex = type.index;
                                image.color = "#FFFFFF";
                                // A new layer is cloned into originWatchfaceConfig so resets work
                                // for it, and the layer list is resorted.
                                if (isCreate) {
                                    originWatchfaceConfig.layers.add((DidaWidget.Layer) BeanUtils.cloneTo(image));
                                    Collections.sort(watchfaceConfig.layers, layerComparator);
                                }
                                watchFaceView.replaceImage(fileName);
                            } else if (part.getType().index >= 100 && part.getType().index < 1000) {
                                String fileName = part.getFont().substring(part.getFont().lastIndexOf("/") + 1);
                                if (part.needCopy) {
                                    File dir = getExternalFilesDir("dida/fonts");
                                    File target = new File(part.getFont());
                                    File f = new File(dir, fileName);
                                    if (!f.exists())
                                    FileUtils.persistFileToSdcard(dir.getPath(), fileName, target);
                                }
                                DidaWidget.Text text;
                                if (layer != null) {
                                    text = (DidaWidget.Text) layer;
                                } else {
                                    isCreate = true;
                                    text = new DidaWidget.Text();
                                    text.id = StringUtils.getUUID();
                                    text.x = "0";
                                    text.y = "0";
                                    text.textSize = 34;
                                    text.color_dim = "#0000FF";
                                    watchfaceConfig.layers.add(text);
                                    WatchfaceEditConfig.PartMap pm = new WatchfaceEditConfig.PartMap();
                                    pm.id = text.id;
                                    pm.resId = text.id;
                                    pm.type = part.getType().index;
                                    watchfaceEditConfig.parts.add(pm);
                                }
                                text.color = "#FFFFFF";
                                text.font = fileName;
                                text.sortIndex = type.index;
                                if (StringUtils.isEmpty(text.content)) {
                                    text.content = part.getContent();
                                }
                                watchFaceView.replaceFont(fileName);
                                if (isCreate) {
                                    originWatchfaceConfig.layers.add((DidaWidget.Layer) BeanUtils.cloneTo(text));
                                    Collections.sort(watchfaceConfig.layers, layerComparator);
                                }
                            }
                        }
                    }
                });
                // Parts with a negative id cannot be deleted. Others offer a delete menu that
                // clears the selection when this card was selected and removes the part from the
                // current page.
                holder.vCard.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (part.getId() < 0) {
                            toast(R.string.watchface_edit_part_delete_not_allowed);
                        } else {
                            currPartType = part.getType();
                            PopupMenu menu = new PopupMenu(WatchfaceEditActivity.this, v);
                            getMenuInflater().inflate(R.menu.watch_face_part_actions, menu.getMenu());
                            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.action_delete_watch_part:
                                            if (currIndex == position) {
                                                currIndex = -1;
                                            }
                                            deletePart(part, currPartPageIndex, position);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            menu.show();
                        }
                        return true;
                    }
                });
            } else {
                holder.ivPreview.setVisibility(View.GONE);
                holder.ivPlus.setVisibility(View.VISIBLE);
                holder.vCard.setChecked(false);
                holder.ivConfig.setVisibility(View.GONE);
                holder.ivRemove.setVisibility(View.GONE);
                holder.tvPreview.setVisibility(View.GONE);
                // On the plus card, the type's mapped layer, possibly none, becomes current so a
                // cropped image can be installed into it. Background opens the add-image dialog,
                // hands and markers open the album picker, and font types open a file browser
                // limited to ttc and ttf files with request 1006.
                holder.vCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WatchfaceEditConfig.PartMap partMap = watchfaceEditConfig
                                .findByType(type.index);
                        String resId = null;
                        if (partMap != null) {
                            resId = partMap.resId;
                        }
                        currLayer = watchfaceConfig.findById(resId);
                        currOriginLayer = originWatchfaceConfig
                                .findById(resId);
                        if (type == WatchfacePart.Type.TYPE_BG) {
                            showAddImageDialog();
                        } else if (type == WatchfacePart.Type.TYPE_HOUR_HAND
                                || type == WatchfacePart.Type.TYPE_MINUTE_HAND
                                || type == WatchfacePart.Type.TYPE_SECOND_HAND
                                || type == WatchfacePart.Type.TYPE_MARKER) {
                            chooseImageFromAlbum();
                        } else if (type.index >= 100 && type.index < 1000) {
                            Bundle extras = new Bundle();
                            extras.putString("file_filter_ext", "ttc|ttf");
                            FileExplorerActivity.startForResult(WatchfaceEditActivity.this, extras, 1006);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * View holder whose fields RoboGuice injects from the card layout through SuperViewHolder.
         */
        class PartHolder extends SuperViewHolder {
            @InjectView(R.id.part_card)
            public CheckableRelativeLayout vCard;
            @InjectView(R.id.part_remove)
            public ImageView ivRemove;
            @InjectView(R.id.part_config)
            public ImageView ivConfig;
            @InjectView(R.id.part_text)
            public TextView tvPreview;
            @InjectView(R.id.part_preview)
            public ImageView ivPreview;
            @InjectView(R.id.part_plus)
            public ImageView ivPlus;
            @InjectView(R.id.part_inner)
            public View vCardInner;

            public PartHolder(View v) {
                super(v);
            }
        }
    }

    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    public String getPageName() {
        return "表盘编辑界面";
    }

}
