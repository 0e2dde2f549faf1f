/*
 * Pairs each of the three step states with an icon and a text color resource; updateDisplay in
 * WaitActivity reads both to draw done, current and pending steps.
 */
package com.soltenix.wenji.partner.ui.wait;

import com.soltenix.wenji.partner.R;

/**
 * 订单等待流程中，步骤状态的枚举
 */
public enum WaitStepEnum {

    STEP_DONE(R.mipmap.ic_step_done, R.color.colorGray),

    STEP_DOING(R.mipmap.ic_step_doing, R.color.colorGolden),

    STEP_UNDO(R.mipmap.ic_step_undo, R.color.colorLightGray);


    private final int mIconId;

    private final int mColorId;


    WaitStepEnum(int iconId, int colorId) {
        this.mIconId = iconId;
        this.mColorId = colorId;
    }


    public int getIconId() {
        return mIconId;
    }


    public int getColorId() {
        return mColorId;
    }
}
