/*
 * Turns a click into a short shrink-and-restore animation on the view, plus two callbacks for
 * subclasses to override. onClick(View, AnimatorSet) runs right after the animation starts, and
 * onClickAfterAnimation runs when it ends.
 */
package cn.dorrolor.hf.view.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import cn.dorrolor.hf.watchface.utils.Constance;

public class AnimationOnClickListenerImpl implements AnimationOnClickListener {
    @Override
    final public void onClick(final View v) {
        // When this flag is off, no animation is built and onClickAfterAnimation is never called.
        if (Constance.ENABLE_CLICK_ANIMATIONS) {
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.9f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 0.9f);
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0.9f, 1.0f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0.9f, 1.0f);

            AnimatorSet scaleUpAndDown = new AnimatorSet();
            scaleUpAndDown.play(scaleUpX).with(scaleUpY);
            // The restoring pair starts once the Y shrink ends. setDuration gives each child 100
            // ms, so the whole press lasts about 200 ms.
            scaleUpAndDown.play(scaleDownX).with(scaleDownY).after(scaleUpY);

            scaleUpAndDown.setDuration(100);
            scaleUpAndDown.start();

            onClick(v, scaleUpAndDown);
            scaleUpAndDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onClickAfterAnimation(v);
                }
            });
        } else {
            onClick(v, null);
        }
    }

    @Override
    public void onClick(View v, AnimatorSet animatorSet) {

    }

    @Override
    public void onClickAfterAnimation(View v) {

    }
}
