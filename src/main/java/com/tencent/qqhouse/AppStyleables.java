package com.tencent.qqhouse;

/**
 * Hands R's styleable arrays on to the custom views, under the names they read them by.
 * The views read the entries by index, in the order declared in res/values/attrs.xml.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class NavigationBarStyleable {

        public static final int[] NavigationBarButton = R.styleable.NavigationBarButton;

        public static final int[] ClearContentEditText = R.styleable.ClearContentEditText;

        public static final int[] SlideSwitch = R.styleable.SlideSwitch;

        public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;

        private NavigationBarStyleable() {
        }
    }
}
