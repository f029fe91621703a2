/*
 * Callback that passes one HouseDetailActivity.GetMessageType value to its implementer.
 */
package com.tencent.qqhouse.listener;

import com.tencent.qqhouse.ui.main.HouseDetailActivity;

public interface MessageTypeListener
{
    void onMessageType(HouseDetailActivity.GetMessageType messageType);
}
