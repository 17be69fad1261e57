/*
 * Click-listener contract that also supplies the running animation and an after-animation
 * callback.
 */
package cn.dorrolor.hf.view.listener;

import android.animation.AnimatorSet;
import android.view.View;

public interface AnimationOnClickListener extends View.OnClickListener {
    void onClick(View v, AnimatorSet animatorSet);
    void onClickAfterAnimation(View v);
}
