/*
 * Forwards each frame of a ValueAnimator to one view, with mode choosing the effect: 0 sets
 * translationY through MainRail, 1 slides the view in horizontally, and any other value sets its
 * layout height.
 */
package android.fix.rail;

import android.animation.ValueAnimator;
import android.view.View;

public final class RailAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
        public final View targetView;
        public final int mode;// 0:纵向位移 1:横向滑入 其他:高度
        public RailAnimationUpdater(View targetView,int mode) {
            this.mode = mode;
            this.targetView = targetView;
        }

        @Override
        public final void onAnimationUpdate(final ValueAnimator anim) {
            switch(mode) {
                case 0:
                    MainRail.animateTranslationY(targetView,anim);
                    break;
                // Only the animation fraction counts here, not the animated values; at fraction
                // 0.5 the view sits at -15 pixels.
                case 1:
                    // Map the animated value from 0 to 1, to a translation value from -30 (left) to 0 (initial position)
                    float translationX = (1 - anim.getAnimatedFraction()) * (-30);

                    // Update the view's translation value
                    targetView.setTranslationX(translationX);
                    break;
                default:
                    // This mode needs an animator producing Integer values, such as
                    // ValueAnimator.ofInt; requestLayout then applies the new height.
                    Integer animVal = (Integer) anim.getAnimatedValue();
                    targetView.getLayoutParams().height = animVal;
                    targetView.requestLayout();
                    break;
            }
        }
    }
