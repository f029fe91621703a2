/*
 * Groups integer resource IDs as constants in nested classes by kind: drawables, view ids, layouts
 * and strings. Being static final int literals, the values are copied into calling code at compile
 * time, so a changed value takes effect only after callers are recompiled.
 */
package com.tencent.qqhouse.pulltorefreshrecyclerview;

/**
 * Only the nested classes are used; the outer class holds no state.
 */
public final class Resources2 {

    /**
     * Drawable resource IDs.
     */
    public static final class DrawableResources {
        public static final int pull_to_refresh_recyclerview_bk_refresh = 2130838058;

        public static final int pull_to_refresh_recyclerview_ic_black_progressbar = 2130838059;

        public static final int pull_to_refresh_recyclerview_ic_qq = 2130838060;

        public static final int pull_to_refresh_recyclerview_ic_qq_left = 2130838061;

        public static final int pull_to_refresh_recyclerview_ic_qq_right = 2130838062;

        public static final int pull_to_refresh_recyclerview_progressbar_black = 2130838063;

        public static final int pull_to_refresh_recyclerview_qq_run_anim = 2130838064;

        public static final int pull_to_refresh_recyclerview_qq_shadow = 2130838065;
    }

    /**
     * View ID constants.
     */
    public static final class IdResources {
        public static final int img_refresh = 2131493552;

        public static final int item_touch_helper_previous_elevation = 2131492875;

        public static final int loading_progress = 2131493532;

        public static final int loading_text = 2131493559;
    }

    /**
     * Layout resource IDs.
     */
    public static final class LayoutResources {
        public static final int pull_to_refresh_recyclerview_view_header_house = 2130968725;

        public static final int pull_to_refresh_recyclerview_view_loading_footer = 2130968726;
    }

    /**
     * String resource IDs.
     */
    public static final class StringResources {
        public static final int app_name = 2131230751;

        public static final int pull_to_refresh_recyclerView_all_has_show = 2131231129;

        public static final int pull_to_refresh_recyclerView_click_for_loading_more = 2131231130;

        public static final int pull_to_refresh_recyclerView_loading_reset = 2131231131;

        public static final int pull_to_refresh_recyclerView_loading_wait = 2131231132;
    }
}
