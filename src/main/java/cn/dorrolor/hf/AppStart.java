/*
 * Splash screen that shows a full-screen image, fades it out, then opens WatchFaceActivity and
 * finishes itself. isSwipeBackEnable returns false for this screen.
 */
package cn.dorrolor.hf;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.dorrolor.hf.base.BaseActivity;

import roboguice.inject.InjectView;

/**
 * 欢迎界面
 *
 */
public class AppStart extends BaseActivity {

    @InjectView(R.id.splash)
    private ImageView ivSplash;

    /**
     * Handler built with this activity, used to post the delayed transition in onCreate.
     */
    private MyHandler<AppStart> myHandler = new MyHandler<>(this);

    /**
     * 延时自动跳转
     */
    private static final int DURATION = 3000;

    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call and the fullscreen
        // flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_app_start);

        // 延时跳转首页
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // 增加过渡动画
                AlphaAnimation anim = new AlphaAnimation(1, 0);
                // Navigation happens after DURATION plus this fade: 3000 + 500 = 3500 ms after
                // onCreate.
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ivSplash.setVisibility(View.GONE);
                        // 直接跳到表盘界面
                        WatchFaceActivity.start(AppStart.this);
                        // Finishing removes the splash from the back stack, so pressing back on
                        // the watch face does not return here.
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ivSplash.startAnimation(anim);
            }

        }, DURATION);
    }

    @Override
    public String getPageName() {
        return "欢迎界面";
    }
}
