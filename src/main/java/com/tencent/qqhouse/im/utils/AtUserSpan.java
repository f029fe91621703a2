package com.tencent.qqhouse.im.utils;

import android.text.style.ForegroundColorSpan;

/**
 * Colours an @-mention in the input box and remembers what it stands for: actual is the text
 * shown ("@nick "), annotation the form sent ("[@userId]").
 */
public class AtUserSpan extends ForegroundColorSpan {
    private final String annotation;
    private final String actual;

    public AtUserSpan(int color, String annotation, String actual) {
        super(color);
        this.annotation = annotation;
        this.actual = actual;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getActual() {
        return actual;
    }
}
