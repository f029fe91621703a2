/*
 * Immutable event that carries a raw string and an enabled flag, both set in the constructor.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.utils.StringUtils;

public class NameFlagEvent extends BaseEvent {

    private String rawValue;
    private boolean enabled;


    public NameFlagEvent(String rawValue, boolean enabled) {
        this.rawValue = rawValue;
        this.enabled = enabled;
    }

    /**
     * Returns the raw value as mapped by StringUtils.nullToZero, not the raw field itself.
     */
    public String getDisplayValue() {
        return StringUtils.nullToZero(rawValue);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
