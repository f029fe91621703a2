/*
 * Callback that receives one DiscountHouse through onDiscountHouse.
 */
package com.tencent.qqhouse.listener;

import com.tencent.qqhouse.model.pojo.DiscountHouse;

/**
 * 折扣房源回调
 */
public interface DiscountHouseListener
{
    void onDiscountHouse(DiscountHouse discountHouse);
}
