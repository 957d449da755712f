/*
 * Holds two global animation values that setLayout sets together and clear resets to zero; callers
 * read the fields directly.
 */
package com.calsalia.ecloud.utils;

public class AnimationUtil {

    // 进入动画
    public static int ANIM_IN = 0;
    // 退出动画
    public static int ANIM_OUT = 0;

    public static void setLayout(int ANIM_IN_layout, int ANIM_OUT_layout) {
        ANIM_IN = ANIM_IN_layout;
        ANIM_OUT = ANIM_OUT_layout;
    }

    public static void clear() {
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }

}
