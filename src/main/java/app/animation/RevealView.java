package app.animation;

import android.animation.TypeEvaluator;
import android.util.Property;

/**
 * A view that can be revealed by a growing circle (see RevealAnimations). Implementers must be Views; they
 * keep the current RevealInfo and clip their drawing to it.
 */
public interface RevealView {

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    void onRevealStart();

    void onRevealEnd();

    /** The circle shown: its centre and radius in the view's pixels. */
    class RevealInfo {
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /** The animatable property that reads and writes a RevealView's RevealInfo. */
    class RevealProperty extends Property<RevealView, RevealInfo> {
        public static final Property<RevealView, RevealInfo> revealProperty = new RevealProperty("revealInfo");

        private RevealProperty(String name) {
            super(RevealInfo.class, name);
        }

        @Override
        public RevealInfo get(RevealView view) {
            return view.getRevealInfo();
        }

        @Override
        public void set(RevealView view, RevealInfo value) {
            view.setRevealInfo(value);
        }
    }

    /** Moves the centre and the radius linearly from the start circle to the end circle. */
    class RevealEvaluator implements TypeEvaluator<RevealInfo> {
        public static final TypeEvaluator<RevealInfo> revealEvaluator = new RevealEvaluator();

        private RevealEvaluator() {
        }

        @Override
        public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
            return new RevealInfo(
                    startValue.centerX + fraction * (endValue.centerX - startValue.centerX),
                    startValue.centerY + fraction * (endValue.centerY - startValue.centerY),
                    startValue.radius + fraction * (endValue.radius - startValue.radius));
        }
    }
}
