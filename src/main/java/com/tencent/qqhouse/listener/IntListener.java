/*
 * Callback interface that delivers a single int value through onInt.
 */
package com.tencent.qqhouse.listener;

public interface IntListener
{
    void onInt(int value);
}
