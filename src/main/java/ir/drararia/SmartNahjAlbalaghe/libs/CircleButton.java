/*
 * Image view drawn over a filled circle with a translucent ring that grows while pressed. The
 * color and ring width come from XML attributes, and setColor derives a slightly brighter pressed
 * fill. setPressed swaps the fill and runs an ObjectAnimator on animationProgress;
 * setAnimationProgress stores each value and redraws, and onDraw adds it to the inner radius set
 * in onSizeChanged.
 */
package ir.drararia.SmartNahjAlbalaghe.libs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import app.adapter.ResourceIdTable;

import android.animation.ObjectAnimator;

public class CircleButton extends ImageView {

    private Paint fillPaint, strokePaint;
    private int strokeWidth;
    private int color = Color.BLACK;
    private int pressedColor;
    private int outerRadius;
    private int innerRadius;
    private int centerX;
    private int centerY;
    private ObjectAnimator animator;
    private float animationProgress;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Adds amount to each RGB channel, capped at 255, and keeps alpha. For example, (250,100,0)
     * plus 10 gives (255,110,10).
     */
    private int brighten(int color, int amount) {
        return Color.argb(Math.min(255, Color.alpha(color)), Math.min(255, Color.red(color) + amount), Math.min(255, Color.green(color) + amount), Math.min(255, Color.blue(color) + amount));
    }

    private void animateToRest() {
        // Shrinks the ring back from full stroke width to zero.
        animator.setFloatValues(strokeWidth, 0f);
        animator.start();
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The default ring width of 4dp is converted to pixels and can be overridden by attribute
        // index 1.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIdTable.circleButtonAttrs);
            // Positions 0 and 1 index into ResourceIdTable.circleButtonAttrs, not style ids.
            color = ta.getColor(0, Color.BLACK);
            strokeWidth = (int) ta.getDimension(1, strokeWidth);
            ta.recycle();
        }

        // setColor needs both paints, so it is called only after they are created.
        setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);

        int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // the property name is resolved to getAnimationProgress/setAnimationProgress
        animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        animator.setDuration(animTime);
    }

    private void animateToPressed() {
        // Starting from the current progress lets a press interrupt a release animation without
        // jumping.
        animator.setFloatValues(animationProgress, strokeWidth);
        animator.start();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring radius runs from innerRadius to innerRadius + strokeWidth as the animation goes
        // from 0 to strokeWidth.
        canvas.drawCircle(centerX, centerY, innerRadius + animationProgress, strokePaint);
        canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, fillPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // For a 100x80 view with strokeWidth 8: outer is 40 and inner is 40 - 8 - 4 = 28. The fill
        // radius is 32, and the ring grows from 28 to 36 when pressed.
        outerRadius = Math.min(w, h) / 2;
        innerRadius = outerRadius - strokeWidth - strokeWidth / 2;
    }

    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        pressedColor = brighten(color, 10);

        fillPaint.setColor(this.color);
        strokePaint.setColor(this.color);
        // Only the ring is translucent; the fill keeps the color's own alpha.
        strokePaint.setAlpha(75);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);
        }

        if (pressed) {
            animateToPressed();
        } else {
            animateToRest();
        }
    }
}
