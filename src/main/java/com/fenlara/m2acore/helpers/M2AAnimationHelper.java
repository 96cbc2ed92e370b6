/*
 * Shows or hides a view with the scale_up or scale_down animation resource. Visibility is set at
 * the matching end of the animation, so the view stays visible for the whole show animation and
 * becomes gone only after the hide animation.
 */
package com.fenlara.m2acore.helpers;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenlara.m2acore.R;

public class M2AAnimationHelper {

    public static void showHideWithScaleAnimation(@NonNull final View v, int duration, final boolean isToShow){
        Animation fade;

        if(isToShow)
            fade =  AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
        else
            fade =  AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);

        // duration replaces whatever length the animation resource declares.
        fade.setDuration(duration);

        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Showing sets VISIBLE at the start so the scale-up can be drawn. Hiding sets GONE
                // only at the end, otherwise the scale-down would not be seen.
                if (isToShow)
                    v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isToShow)
                    v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        v.startAnimation(fade);

    }

}
