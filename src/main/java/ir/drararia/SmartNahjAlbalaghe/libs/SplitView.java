package ir.drararia.SmartNahjAlbalaghe.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import app.common.AppUtils;

/**
 * A vertical layout split in two by a draggable handle (the view with id handle): the first child
 * is the upper panel (page text), the last child the lower panel (translation). setSplitPosition
 * gives the upper panel that height in px and the lower panel the rest; collapse() gives the whole
 * height to the upper panel and hides the handle. Dragging the handle moves the split and keeps the
 * new position in G.tarjomePosition and the pref "TarjomePos".
 */
public class SplitView extends LinearLayout implements View.OnTouchListener {
    private View handle;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(R.id.handle);
        handle.setOnTouchListener(this);
    }

    public void collapse() {
        setWeights(0, 1, 0, 0);
        handle.setVisibility(GONE);
    }

    public void setSplitPosition(int position) {
        handle.setVisibility(VISIBLE);
        // Once laid out, the upper panel is kept inside the view, leaving room for the handle.
        if (getHeight() > 0)
            position = Math.max(0, Math.min(position, getHeight() - handle.getHeight()));
        setWeights(position, 0, 0, 1);
    }

    private void setWeights(int upperHeight, float upperWeight, int lowerHeight, float lowerWeight) {
        View upper = getChildAt(0);
        LayoutParams params = (LayoutParams) upper.getLayoutParams();
        params.height = upperHeight;
        params.weight = upperWeight;
        upper.setLayoutParams(params);
        View lower = getChildAt(getChildCount() - 1);
        params = (LayoutParams) lower.getLayoutParams();
        params.height = lowerHeight;
        params.weight = lowerWeight;
        lower.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int position = (int) event.getRawY() - location[1] - handle.getHeight() / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                setSplitPosition(position);
                return true;
            case MotionEvent.ACTION_UP:
                setSplitPosition(position);
                G.tarjomePosition = ((LayoutParams) getChildAt(0).getLayoutParams()).height;
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putFloat("TarjomePos", G.tarjomePosition);
                editor.putInt("Orientation", AppUtils.getScreenOrientation(getContext()));
                editor.apply();
                return true;
        }
        return false;
    }
}
