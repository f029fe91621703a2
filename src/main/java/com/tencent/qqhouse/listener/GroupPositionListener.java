/*
 * Callback that receives a Group together with its integer position.
 */
package com.tencent.qqhouse.listener;

import com.tencent.qqhouse.model.pojo.Group;

public interface GroupPositionListener
{
    void onGroupPosition(Group group, int position);
}
