/*
 * Checks with Robolectric that an animator built by RevealAnimations moves a RevealView's circle
 * to the requested centre and radius. The listener from createRevealListener must call
 * onRevealStart once when the animator starts and onRevealEnd once after the main looper runs it
 * out. Building an animator for a view that has no RevealInfo yet must throw
 * IllegalStateException.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RevealAnimationsTest {

    /** The smallest RevealView: keeps its circle and counts the start and end calls. */
    static class Circle extends View implements RevealView {
        RevealInfo info;
        int started;
        int ended;

        Circle(Context context) {
            super(context);
        }

        @Override public RevealInfo getRevealInfo() { return info; }
        @Override public void setRevealInfo(RevealInfo revealInfo) { info = revealInfo; }
        @Override public void onRevealStart() { started++; }
        @Override public void onRevealEnd() { ended++; }
    }

    @Test
    public void revealGrowsTheViewsCircleAndTellsItOfStartAndEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Circle circle = new Circle(activity);
        activity.setContentView(circle, new FrameLayout.LayoutParams(200, 200));
        // No RevealInfo has been set yet, so building an animator must fail here.
        assertThrows(IllegalStateException.class, () -> RevealAnimations.createRevealAnimator(circle, 10, 20, 80));

        circle.setRevealInfo(new RevealView.RevealInfo(100, 100, 0));
        Animator reveal = RevealAnimations.createRevealAnimator(circle, 10, 20, 80);
        reveal.addListener(RevealAnimations.createRevealListener(circle));
        reveal.start();
        assertEquals(1, circle.started);
        // The test relies on one second of main-looper time being enough for the animation to
        // finish, so the end callback and the final circle values are in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, circle.ended);
        assertEquals(10, circle.info.centerX, 0.01);
        assertEquals(20, circle.info.centerY, 0.01);
        assertEquals(80, circle.info.radius, 0.01);
    }
}
