/*
 * Callback that reports the selected text string through onSelected.
 */
package com.tencent.qqhouse.listener;

public interface StringSelectListener
{
    void onSelected(String text);
}
