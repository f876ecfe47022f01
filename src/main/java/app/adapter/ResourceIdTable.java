package app.adapter;

import ir.drararia.SmartNahjAlbalaghe.R;

/**
 * Styleable attribute arrays used by custom views ([0] cb_color, [1] cb_pressedRingWidth).
 */
public class ResourceIdTable {
    public static int[] circleButtonAttrs = R.styleable.CircleButton;
}
