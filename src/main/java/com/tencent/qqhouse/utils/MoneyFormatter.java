/*
 * Builds a new DecimalFormat on each call, so threads share no formatter; rounding follows
 * DecimalFormat's default, half-even.
 */
package com.tencent.qqhouse.utils;

import java.text.DecimalFormat;

/**
 * 计算器金额、利率的显示格式
 */
public class MoneyFormatter {

    /**
     * 保留两位小数，如 6544.4 显示为 6544.40
     */
    public static String format(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 带千分位、保留两位小数，如 45270 显示为 45,270.00
     */
    public static String formatAmount(double value) {
        return new DecimalFormat("#,##0.00").format(value);
    }
}
