/*
 * Serializable pair of int statuses, groupbuystatus and kftstatus, readable only; both are 0 until
 * filled.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseSignUpStatus implements Serializable {

    private int groupbuystatus;
    private int kftstatus;

    public int getGroupbuystatus() {
        return groupbuystatus;
    }

    public int getKftstatus() {
        return kftstatus;
    }
}
