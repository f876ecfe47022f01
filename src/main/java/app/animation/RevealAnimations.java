/*
 * Builds animators that reveal a RevealView, which must also be a View. An ObjectAnimator moves
 * the view's reveal property to the target RevealInfo through RevealEvaluator. On Lollipop and
 * later it plays together with the platform circular reveal, which needs the view's current
 * RevealInfo to be set first. createRevealListener forwards the animator's start and end to the
 * view.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * This class contains animation utilities for reveal animations.
 * All methods support pre- and post- Lollipop.
 */
public final class RevealAnimations {

    /** Creates an Animator that reveals a {@link RevealView}. */
    public static Animator createRevealAnimator(RevealView view, final float centerX, final float centerY,
                                                float radius) {
        // Given only an end value, the animator reads the starting RevealInfo from the property
        // when it starts.
        final Animator revealAnimator = ObjectAnimator.ofObject(view, RevealView.RevealProperty.revealProperty,
                RevealView.RevealEvaluator.revealEvaluator, new RevealView.RevealInfo(centerX, centerY, radius));

        final Animator circularReveal;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final RevealView.RevealInfo revealInfo = view.getRevealInfo();
            if (revealInfo != null) {
                // Starting the circular reveal at the current radius keeps it in step with the
                // property animation; for example, a current radius of 0 grows to the given
                // radius.
                final float startRadius = revealInfo.radius;
                // The center is truncated to whole pixels, so 10.7 becomes 10.
                circularReveal = ViewAnimationUtils.createCircularReveal((View) view, (int) centerX, (int) centerY,
                        startRadius, radius);
                final AnimatorSet aSet = new AnimatorSet();
                aSet.playTogether(revealAnimator, circularReveal);
                return aSet;
            }
            else {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }
        }

        // Before Lollipop, only the property animation runs.
        return revealAnimator;
    }

    /** Creates an {@link android.animation.Animator.AnimatorListener} that notifies a {@link RevealView} when the reveal starts and ends. */
    public static Animator.AnimatorListener createRevealListener(final RevealView view) {
        return new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.onRevealStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animators also call onAnimationEnd after a cancel, so onRevealEnd runs in that
                // case too.
                view.onRevealEnd();
            }
        };
    }
}
