/*
 * Binds rows of a lottery or grade history list. lotteryType 0 selects lottery styling and 1
 * selects grade styling; any other value binds only the title and date. The first row also shows a
 * tip header and a divider, whose text and colours follow the same type.
 */
package com.tencent.qqhouse.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.MyLotteryAndGradeHistory;
import com.tencent.qqhouse.utils.ViewHolderHelper;

public class MyLotteryAndGradeAdapter extends ListDataAdapter<MyLotteryAndGradeHistory> {
    private int lotteryType;

    /**
     * These hold the views of whichever row was bound last. Each getView call reassigns them, so
     * they carry no state from one row to the next.
     */
    private TextView titleView;
    private TextView dateView;
    private TextView infoView;
    private TextView recordView;
    private ImageView divider;
    private RelativeLayout tipLayout;


    public MyLotteryAndGradeAdapter(Context context, int type) {
        this.context = context;
        this.lotteryType = type;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder = ViewHolderHelper.from(context, convertView, parent, R.layout.item_my_lottery_and_grade);
        titleView = (TextView) holder.getView(R.id.tv_title);
        dateView = (TextView) holder.getView(R.id.tv_date);
        infoView = (TextView) holder.getView(R.id.tv_info);
        recordView = (TextView) holder.getView(R.id.tv_record);
        divider = (ImageView) holder.getView(R.id.img_divider);
        tipLayout = (RelativeLayout) holder.getView(R.id.rr_tip);

        // With no items, the row is returned as inflated or recycled, with nothing bound.
        if (items != null) {
            // Only the first row shows the tip header and divider; other rows hide them explicitly
            // so that a recycled first row does not carry them.
            if (position == 0) {
                tipLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                if (lotteryType == 0) {
                    recordView.setText(R.string.my_lottery_history);
                    recordView.setTextColor(Color.parseColor("#F78C00"));
                    infoView.setTextColor(Color.parseColor("#F74000"));
                } else if (1 == lotteryType) {
                    recordView.setText(R.string.my_grade_history);
                    recordView.setTextColor(Color.parseColor("#2B6DDB"));
                    infoView.setTextColor(Color.parseColor("#F78C00"));
                }
            } else {
                tipLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            MyLotteryAndGradeHistory history = items.get(position);
            titleView.setText(history.getType());
            dateView.setText(history.getDate());
            // The info colour is set again here for every row, since the header branch runs only
            // for row 0. Grade info is wrapped in the my_grade_unit format string, while lottery
            // info is shown as it is.
            if (lotteryType == 0) {
                infoView.setTextColor(Color.parseColor("#F74000"));
                infoView.setText(history.getInfo());
            } else if (1 == lotteryType) {
                infoView.setTextColor(Color.parseColor("#F78C00"));
                infoView.setText(String.format(context.getString(R.string.my_grade_unit), history.getInfo()));
            }

        }
        return holder.getRootView();
    }


}
