package com.tencent.qqhouse;

/**
 * Hands R's styleable array of HorizontalScrollViewImageView on under the name the view reads it by.
 */
public final class StyleableAttrs {

    public static final int[] horizontalScrollViewImageView = R.styleable.HorizontalScrollViewImageView;

    private StyleableAttrs() {
    }
}
