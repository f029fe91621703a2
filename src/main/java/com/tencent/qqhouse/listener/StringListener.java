/*
 * Callback interface that delivers one String value through onString.
 */
package com.tencent.qqhouse.listener;

public interface StringListener
{
    void onString(String value);
}
