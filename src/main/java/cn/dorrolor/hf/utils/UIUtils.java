/*
 * Shared Android UI helpers: colouring of the circular progress spinners, ready-made dialogs
 * (waiting, share-to-unlock, watch-sync confirm, weather-plugin prompt, permission rationale),
 * shake-sensitivity lookups, view geometry and vertical height animations. The spinner and
 * pull-refresh helpers all pass through initLoadingProgressBar, so the spinners they build share
 * the same five theme colours. The shake helpers share lazily filled static arrays; the tip
 * lookups fill both the threshold cache and the tip cache before indexing them. The height
 * animations resize a view through its layout params on each frame and switch to WRAP_CONTENT or
 * GONE on the last frame.
 */
package cn.dorrolor.hf.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WeatherSettingsActivity;
import cn.dorrolor.ui.widget.PullRefreshRecyclerView;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.umeng.socialize.media.UMImage;
import permissions.dispatcher.PermissionRequest;

/**
 * All members are static, so callers use the class directly and never create an instance.
 */
public class UIUtils {

    // 主题基础色theme_base_colorX
    public final static int[] PROGRESS_BAR_COLOR_RESES = {
            R.color.theme_base_color1,
            R.color.theme_base_color2,
            R.color.theme_base_color3,
            R.color.theme_base_color4,
            R.color.theme_base_color5,
    };

    /**
     * 初始化LoadingProcessBar颜色
     *
     * @param progressBar
     */
    public static void initLoadingProgressBar(CircleProgressBar progressBar) {
        // Applies the shared five-colour sequence; the other helpers here call this on each
        // spinner they inflate, so changing the array recolours all of them.
        progressBar.setColorSchemeResources(PROGRESS_BAR_COLOR_RESES);
    }

    /**
     * 下拉刷新
     *
     * @param pullRefreshRecyclerView
     * @param context
     */
    public static void initPullRefreshView(PullRefreshRecyclerView pullRefreshRecyclerView, Context context) {
        pullRefreshRecyclerView.setColorSchemeResources(PROGRESS_BAR_COLOR_RESES);
        // The footer is inflated with no parent, so the root layout params from the XML are not
        // applied here; the recycler view supplies them when it attaches the footer.
        View loadMoreView = LayoutInflater.from(context).inflate(R.layout.item_load_more, null);
        CircleProgressBar pbLoadMore = (CircleProgressBar) loadMoreView.findViewById(R.id.load_more);
        // The footer's load-more spinner gets the same colours as the pull-down indicator set just
        // above.
        initLoadingProgressBar(pbLoadMore);
        pullRefreshRecyclerView.setFooterView(loadMoreView);
    }

    /**
     * 加载等待窗
     *
     * @param context
     * @return
     */
    public static AlertDialog showProcessingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_processing, null);
        CircleProgressBar cpb = (CircleProgressBar) view.findViewById(R.id.processing);
        initLoadingProgressBar(cpb);
        // Not cancelable, so Back and outside taps cannot close it; the caller must keep the
        // returned dialog and dismiss it when the work ends.
        builder.setTitle(R.string.please_wait).setView(view).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Untitled variant: passing a null title makes the three-argument overload skip setTitle.
     */
    public static AlertDialog showTaskProcessingDialog(Context context, String valueContent) {
        return showTaskProcessingDialog(context, null, valueContent);
    }

    /**
     * 带有异步操作的等待框
     *
     * @param context
     * @param valueContent
     * @return
     */
    public static AlertDialog showTaskProcessingDialog(Context context, String title, String valueContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_asyntask_processing, null);
        CircleProgressBar cpb = (CircleProgressBar) view.findViewById(R.id.processing);
        TextView tv = (TextView) view.findViewById(R.id.processing_value);
        // A null or empty message leaves whatever text the layout already defines.
        if (!StringUtils.isEmpty(valueContent)) {
            tv.setText(valueContent);
        }
        initLoadingProgressBar(cpb);
        builder.setView(view).setCancelable(false);
        // The title is set only when it is non-empty, so an empty title gives a dialog with no
        // title bar rather than a blank one.
        if (!StringUtils.isEmpty(title))
            builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 分享解锁
     *
     * @param context
     * @param tip
     * @param appShareUtils
     * @param umImageForShare
     * @return
     */
    public static AlertDialog showUnlockByShareDialog(
            final Context context, String tip
            , final AppShareUtils appShareUtils, final UMImage umImageForShare) {
        // The dialog is created before the buttons are wired so each click listener can capture it
        // and close it after starting a share.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.widget_unlock_by_share, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvTip = (TextView) view.findViewById(R.id.unlock_tip);
        ImageButton btnWeibo = (ImageButton) view.findViewById(R.id.share_to_weibo);
        ImageButton btnQZone = (ImageButton) view.findViewById(R.id.share_to_qzone);
        ImageButton btnWxCircle = (ImageButton) view.findViewById(R.id.share_to_wxcircle);
        tvTitle.setText(R.string.watch_face_unlock_title);
        tvTip.setText(tip);
        // Each of the three buttons starts a share with the same image and link, then closes the
        // dialog straight away; nothing here waits for or reports whether the share succeeded.
        btnWeibo.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // 分享到微博
                appShareUtils.shareToSinaWB(context.getString(R.string.share_watchface_title)
                        , context.getString(R.string.share_watch_face_content_weibo)
                        , umImageForShare, "http://www.share-site.example");
                dialog.dismiss();
            }
        });
        btnQZone.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // 分享到QQ空间
                appShareUtils.shareToQZone(context.getString(R.string.share_watchface_title)
                        , context.getString(R.string.share_watch_face_content_qzone)
                        , umImageForShare, "http://www.share-site.example");
                dialog.dismiss();
            }
        });
        btnWxCircle.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // 分享到微信朋友圈
                appShareUtils.shareToWXCircle(context.getString(R.string.share_watch_face_content_wxcircle)
                        , context.getString(R.string.share_watch_face_content_wxcircle)
                        , umImageForShare, "http://www.share-site.example");
                dialog.dismiss();
            }
        });
        // The inflated view is attached to the already created dialog before show, which is when
        // its content is built.
        dialog.setView(view);
        dialog.show();
        return dialog;
    }

    /**
     * 表盘同步确认框
     *
     * @param context
     * @return
     */
    public static AlertDialog.Builder initPersistToWatchComfirmDialog(final Context context
            , final SharedPreferenceUtils sharedPreferenceUtils) {
        // Returns the builder rather than a shown dialog, so the caller adds the confirming
        // positive button and calls show itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_confirm, null);
        CheckBox cb = (CheckBox) view.findViewById(R.id.never_remind_again);
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse of the tick: ticking "never remind again" writes false,
                // meaning the dialog should no longer be shown.
                sharedPreferenceUtils.put("key_need_to_show_persist_to_watch_dialog", !isChecked);
            }
        });
        builder.setTitle(R.string.watchface_persist_to_watch_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The key defaults to true when it was never written. Cancel with
                                // the box ticked also turns key_persist_to_watch off; Cancel
                                // without the tick changes nothing, so the question comes back
                                // next time.
                                boolean needShowDialog =
                                        sharedPreferenceUtils.getBoolean("key_need_to_show_persist_to_watch_dialog", true);
                                if (!needShowDialog) {
                                    sharedPreferenceUtils.put("key_persist_to_watch", false);
                                }
                            }
                        }
                );
        return builder;
    }

    /**
     * 启用天气插件提示框
     *
     * @param context
     * @return
     */
    public static AlertDialog showEnableWeatherPluginDialog(final Context context
            , final SharedPreferenceUtils sharedPreferenceUtils) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_confirm, null);
        TextView tv = (TextView) view.findViewById(R.id.content);
        tv.setText(R.string.weather_plugin_enbale_content);
        CheckBox cb = (CheckBox) view.findViewById(R.id.never_remind_again);
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the sync dialog's key, this one stores the tick as is: true means never
                // show again. This method does not read the key itself before showing.
                sharedPreferenceUtils.put("key_never_show_enable_weather_plugin_dialog", isChecked);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.weather_plugin_enbale_title)
                .setView(view)
                .setPositiveButton(R.string.enable_right_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the weather settings screen; no preference is written when the
                        // user chooses to enable.
                        WeatherSettingsActivity.start(context);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return dialog;
    }

    /**
     * Tells the user why a permission is asked for; OK goes on with the request, Cancel drops it.
     */
    public static void showPermissionRationaleDialog(Context context, int titleId, int messageId,
                                                     final PermissionRequest request) {
        // Dismissing with Back or an outside tap calls neither proceed nor cancel on the request.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Tip strings for the five sensitivity bands, shared by the phone and watch lookups.
     */
    public static String[] SHAKE_SENSITIVE_LEVEL_TIPS;

    public static void initShakeLevelTips(Context context) {
        // Only the first call reads resources; later calls reuse the cached array whatever context
        // they pass.
        if (SHAKE_SENSITIVE_LEVEL_TIPS == null)
            SHAKE_SENSITIVE_LEVEL_TIPS = context.getResources().getStringArray(R.array.shake_sensitive_level_tips);
    }

    public static String findShakeLevelTip(Context context, int value) {
        // Called for its side effect of filling the threshold cache; its return value is not
        // needed because the static field is read directly below.
        getShakeSensitiveLevel(context);
        initShakeLevelTips(context);
        // The first five thresholds are read as ascending lower bounds of bands [t0,t1), [t1,t2),
        // [t2,t3), [t3,t4) and [t4,∞). With thresholds 0, 10, 20, 30, 40, value 25 returns tip 2
        // and 55 returns tip 4; a value below t0 falls through to the middle tip 2. Both arrays
        // need at least five entries or indexing throws ArrayIndexOutOfBoundsException.
        return (value >= SHAKE_SENSITIVE_LEVEL[0] && value < SHAKE_SENSITIVE_LEVEL[1]) ? SHAKE_SENSITIVE_LEVEL_TIPS[0]
                : (value >= SHAKE_SENSITIVE_LEVEL[1] && value < SHAKE_SENSITIVE_LEVEL[2]) ? SHAKE_SENSITIVE_LEVEL_TIPS[1]
                : (value >= SHAKE_SENSITIVE_LEVEL[2] && value < SHAKE_SENSITIVE_LEVEL[3]) ? SHAKE_SENSITIVE_LEVEL_TIPS[2]
                : (value >= SHAKE_SENSITIVE_LEVEL[3] && value < SHAKE_SENSITIVE_LEVEL[4]) ? SHAKE_SENSITIVE_LEVEL_TIPS[3]
                : (value >= SHAKE_SENSITIVE_LEVEL[4]) ? SHAKE_SENSITIVE_LEVEL_TIPS[4]
                : SHAKE_SENSITIVE_LEVEL_TIPS[2];
    }

    /**
     * Phone shake thresholds, loaded from resources once by getShakeSensitiveLevel and then kept
     * in this static field.
     */
    public static int[] SHAKE_SENSITIVE_LEVEL;

    public static int[] getShakeSensitiveLevel(Context context) {
        if (SHAKE_SENSITIVE_LEVEL == null)
            SHAKE_SENSITIVE_LEVEL = context.getResources().getIntArray(R.array.shake_sensitive_level);
        return SHAKE_SENSITIVE_LEVEL;
    }

    public static int getDefaultShakeValue(Context context) {
        getShakeSensitiveLevel(context);
        // Picks the middle entry: with five thresholds length / 2 = 2, so the third value is the
        // default; with an even length the upper of the two middle entries is taken.
        return SHAKE_SENSITIVE_LEVEL[SHAKE_SENSITIVE_LEVEL.length / 2];
    }

    /**
     * Watch thresholds are cached separately from the phone ones but are matched against the same
     * tip strings.
     */
    public static int[] SHAKE_WATCH_SENSITIVE_LEVEL;

    public static int[] getWatchShakeSensitiveLevel(Context context) {
        if (SHAKE_WATCH_SENSITIVE_LEVEL == null)
            SHAKE_WATCH_SENSITIVE_LEVEL = context.getResources().getIntArray(R.array.shake_watch_sensitive_level);
        return SHAKE_WATCH_SENSITIVE_LEVEL;
    }

    public static int getDefaultWatchShakeValue(Context context) {
        getWatchShakeSensitiveLevel(context);
        return SHAKE_WATCH_SENSITIVE_LEVEL[SHAKE_WATCH_SENSITIVE_LEVEL.length / 2];
    }

    public static String findWatchShakeLevelTip(Context context, int value) {
        getWatchShakeSensitiveLevel(context);
        initShakeLevelTips(context);
        // Same banding and same middle-tip fallback as findShakeLevelTip, only against the watch
        // thresholds, so phone and watch show the same five labels.
        return (value >= SHAKE_WATCH_SENSITIVE_LEVEL[0] && value < SHAKE_WATCH_SENSITIVE_LEVEL[1]) ? SHAKE_SENSITIVE_LEVEL_TIPS[0]
                : (value >= SHAKE_WATCH_SENSITIVE_LEVEL[1] && value < SHAKE_WATCH_SENSITIVE_LEVEL[2]) ? SHAKE_SENSITIVE_LEVEL_TIPS[1]
                : (value >= SHAKE_WATCH_SENSITIVE_LEVEL[2] && value < SHAKE_WATCH_SENSITIVE_LEVEL[3]) ? SHAKE_SENSITIVE_LEVEL_TIPS[2]
                : (value >= SHAKE_WATCH_SENSITIVE_LEVEL[3] && value < SHAKE_WATCH_SENSITIVE_LEVEL[4]) ? SHAKE_SENSITIVE_LEVEL_TIPS[3]
                : (value >= SHAKE_WATCH_SENSITIVE_LEVEL[4]) ? SHAKE_SENSITIVE_LEVEL_TIPS[4]
                : SHAKE_SENSITIVE_LEVEL_TIPS[2];
    }

    /**
     * 获取目标View的中心点位置（相对于src view）
     *
     * @param src
     * @param target
     * @return 目标View的中心点位置
     */
    public static Point getLocationInView(View src, View target) {
        // Both views are located in screen coordinates, so the difference is independent of how
        // deeply they are nested. Example: src at (100,200) and a 40x20 target at (150,260) give
        // (150-100+20, 260-200+10) = (70,70).
        int[] l0 = new int[2];
        src.getLocationOnScreen(l0);

        int[] l1 = new int[2];
        target.getLocationOnScreen(l1);
        l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
        l1[1] = l1[1] - l0[1] + target.getHeight() / 2;
        return new Point(l1[0], l1[1]);
    }

    /**
     * 获取Toolbar的高度
     *
     * @param context
     * @return the Toolbar's height.
     */
    public static int getToolbarHeight(Context context) {
        // Resolves the theme's actionBarSize attribute into pixels; a theme without it yields the
        // fallback of 0.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray must be recycled after reading so the theme can reuse it; the value was
        // already copied into toolbarHeight.
        styledAttributes.recycle();
        return toolbarHeight;
    }

    /**
     * 获取Tab的高度
     *
     * @param context
     * @return the Tabs Height
     */
    public static int getTabsHeight(Context context) {
        // getDimension returns pixels as a float; the cast drops any fraction.
        return (int) context.getResources().getDimension(R.dimen.tab_height);
    }

    /**
     * Method that animates the view when it is expanded.  While expanding, the view
     * grows in height until it's fully opened at which point its height is set to
     * WRAP_CONTENT.
     *
     * @param target            View that is being animated.
     * @param targetHeight      Final height of the view at the end of the animation.
     * @param duration          The duration of the animation, in ms.
     * @param animationListener AnimationListener that is assigned to the animation.
     */
    public static void expandVertical(final View target, final int targetHeight
            , int duration
            , Animation.AnimationListener animationListener) {
        // Starting at height 1 and only then making the view visible keeps it from being laid out
        // at full size before the first animation frame.
        target.getLayoutParams().height = 1;
        target.setVisibility(View.VISIBLE);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hands over to WRAP_CONTENT so the view follows later content
                // changes; earlier frames scale targetHeight, e.g. 200 at 0.5 gives 100.
                if (interpolatedTime == 1) {
                    target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    target.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                }
                target.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation framework that the view's bounds change
                // during the animation.
                return true;
            }
        };

        anim.setDuration(duration);
        anim.setAnimationListener(animationListener);
        target.startAnimation(anim);
    }

    public static void expandVertical(final View target, final int targetHeight, int duration) {
        // This listener clears the animation on end, so the view's getAnimation returns null
        // afterwards, which animateSizeVertical relies on to know no resize is running.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.clearAnimation();
                target.setAnimation(null);
            }
        };
        expandVertical(target, targetHeight, duration, animationListener);
    }

    /**
     * Method that animates the collapsing of the hiddenView.
     *
     * @param hiddenView        The view that is being collapsed
     * @param duration          The duration of the animation, in ms.
     * @param animationListener AnimationListener that will be assigned to the animation.
     */
    public static void collapseVertical(final View hiddenView, int duration
            , Animation.AnimationListener animationListener) {
        // The start height is the last measured height, so the view must have been measured; an
        // unmeasured view reports 0.
        final int originHeight = hiddenView.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame only hides the view; its layout height stays at the last
                // interpolated value until expandVertical resets it to 1 on the next expand.
                if (interpolatedTime == 1) {
                    hiddenView.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly from the start height: originHeight 200 at 0.25 gives 200 -
                    // 50 = 150.
                    hiddenView.getLayoutParams().height = originHeight - (int) (originHeight * interpolatedTime);
                    hiddenView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(duration);
        anim.setAnimationListener(animationListener);
        hiddenView.startAnimation(anim);
    }


    public static void collapseVertical(final View hiddenView, int duration) {
        // Clears the animation on end for the same reason as the expandVertical overload.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hiddenView.clearAnimation();
                hiddenView.setAnimation(null);
            }
        };
        collapseVertical(hiddenView, duration, animationListener);
    }


    /**
     * The caller passes the height from before a content change, and the view must already be
     * remeasured, since its new measured height is taken as the destination.
     */
    public static void animateSizeVertical(final View target, final int originHeight
            , int duration, Animation.AnimationListener listener) {
        final int targetHeight = target.getMeasuredHeight();
        // 高度没变，无动画
        if (targetHeight == originHeight) {
            // Visibility is adjusted only when no animation is attached, so a resize already
            // running keeps control of the view.
            if (target.getAnimation() == null) {
                if (targetHeight == 0) {
                    target.setVisibility(View.GONE);
                } else {
                    target.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        // A zero destination hides the view at once, before any frame runs.
        if (targetHeight == 0) {
            target.setVisibility(View.GONE);
        }
        // The magnitude of the change drives both directions: from 100 to 40, delta is 60, and at
        // 0.5 the height is 100 - 30 = 70.
        final int delta = Math.abs(targetHeight - originHeight);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    if (targetHeight == 0) {
                        target.setVisibility(View.GONE);
                    } else {
                        // A non-zero destination ends at WRAP_CONTENT rather than a fixed pixel
                        // height, so later content changes still resize the view.
                        target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                } else {
                    if (targetHeight > originHeight) {
                        target.getLayoutParams().height = originHeight + (int) (delta * interpolatedTime);
                    } else {
                        target.getLayoutParams().height = originHeight - (int) (delta * interpolatedTime);
                    }
                    target.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(duration);
        anim.setAnimationListener(listener);
        target.startAnimation(anim);
    }


}
