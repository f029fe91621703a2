/*
 * An adapter that draws one numbered text row per monthly repayment amount, over a list the caller
 * owns. The constructor can also fill that list from an array.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqhouse.utils.MoneyFormatter;

import java.util.List;

/**
 * 房贷计算结果的逐月还款列表。需要列表时（等额本金）由逐月还款数组填入 repaymentList，每月一行；
 * 清空 repaymentList 后通知刷新，列表即收起。
 */
public class MonthlyRepaymentAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list, held by reference. The constructor appends to it rather than replacing
     * it.
     */
    private List<Double> repaymentList;

    public MonthlyRepaymentAdapter(Context context, List<Double> repaymentList, double[] monthlyRepayments,
                                   boolean isNeedList) {
        this.context = context;
        this.repaymentList = repaymentList;
        // Both the flag and a non-null array are needed. Otherwise the list keeps only what the
        // caller already put in it. For example, an array of 240 amounts adds 240 rows after any
        // existing ones.
        if (isNeedList && monthlyRepayments != null) {
            for (double repayment : monthlyRepayments) {
                repaymentList.add(repayment);
            }
        }
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return repaymentList.size();
    }

    @Override
    public Object getItem(int position) {
        return repaymentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any type other than TextView is replaced with a fresh one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 第几月：当月还款额
        textView.setText((position + 1) + "  " + MoneyFormatter.format(repaymentList.get(position)));
        return textView;
    }
}
