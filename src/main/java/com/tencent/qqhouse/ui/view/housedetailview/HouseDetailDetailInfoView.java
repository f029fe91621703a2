/*
 * Card that renders the house's base-info strings as label and value rows inside a vertical
 * container. setData splits each entry, skips entries without a value, inflates a row, and picks
 * its spacing by position. Regular rows get an 8 dp bottom margin. A row at a nonzero
 * multiple-of-five index that is not the last is followed by a thin divider instead. Example: with
 * 12 entries, dividers follow the rows at indices 5 and 10.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 *
 * 楼盘详情页基本信息View，按“名称:内容”逐条显示，每5条加一条分隔线
 */
public class HouseDetailDetailInfoView extends AbsHouseDetailView {
    /**
     * Looked up in initLayout right after inflation, not in initViews.
     */
    private LinearLayout contentLayout;
    private TextView nameView;
    private TextView contentView;
    private ImageView dividerView;
    private HouseInfo houseInfo;

    /**
     * 分隔线与条目的尺寸及分隔线颜色
     */
    private final float dividerHeight = 0.5f;
    private final int dividerTopMargin = 10;
    private final int dividerBottomMargin = 10;
    private final int itemBottomMargin = 8;
    /**
     * A resource id, applied with setBackgroundResource.
     */
    private final int dividerColor = R.color.list_divider_line;

    public HouseDetailDetailInfoView(Context context) {
        super(context);
    }

    public HouseDetailDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailDetailInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void initLayout() {
        // 控件初始布局
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_detail_info, this, true);

        contentLayout = (LinearLayout) findViewById(R.id.ll);

        // 可定制的四周间隔
        setPadding(
                DeviceInfoUtils.dp2px(paddingLeft),
                DeviceInfoUtils.dp2px(paddingTop),
                DeviceInfoUtils.dp2px(paddingRight),
                DeviceInfoUtils.dp2px(paddingBottom)
        );

        setCardBackground(); // 放在所有设置view布局的代码之后
    }

    @Override
    void initViews() {

    }

    @Override
    void bindListeners() {

    }

    /**
     * Each baseinfo entry is read as "name:value". For example, "Area:120" shows "Area:" and
     * "120", while "Time:10:30" shows "Time:" and "10:30". Rows are appended without clearing earlier ones.
     */
    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
        LinearLayout rowContainer = null;
        // The position checks below use j, the index in the full list, so skipped entries still
        // count toward the multiples of five and toward the last position.
        if (!houseInfo.getBaseinfo().isEmpty()) {
            for (int j = 0; j < houseInfo.getBaseinfo().size(); j++) {
                // Only the first colon separates name and value. An empty value, as in "Name:", is
                // skipped along with entries that have no colon.
                String[] data = houseInfo.getBaseinfo().get(j).split(":", 2);
                if (data.length > 1 && data[1].length() > 0) {
                    rowContainer = (LinearLayout) View.inflate(activity, R.layout.view_housedetail_detail_info_item, null);
                    nameView = (TextView) rowContainer.findViewById(R.id.tv_name);
                    contentView = (TextView) rowContainer.findViewById(R.id.tv_content);
                    nameView.setText(data[0] + ":");
                    contentView.setText(data[1]);

                    // A single-entry list takes this branch, so its only row gets the margin.
                    if (j == 0) { //第一个
                        setItemLayoutParams(rowContainer);
                        contentLayout.addView(rowContainer);
                    } else if (j == houseInfo.getBaseinfo().size() - 1) {//最后一个
                        // The last row is added without a bottom margin, leaving the card's bottom
                        // padding as the only space below it.
                        contentLayout.addView(rowContainer);
                    } else if (j % 5 == 0) {
                        //添加分隔线
                        contentLayout.addView(rowContainer);
                        // The divider is 0.5 dp high with 10 dp above and below, in place of the
                        // row's own bottom margin.
                        dividerView = new ImageView(activity);
                        dividerView.setBackgroundResource(dividerColor);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfoUtils.dp2px(dividerHeight));
                        params.topMargin = DeviceInfoUtils.dp2px(dividerTopMargin);
                        params.bottomMargin = DeviceInfoUtils.dp2px(dividerBottomMargin);
                        contentLayout.addView(dividerView, params);
                    } else {
                        setItemLayoutParams(rowContainer);
                        contentLayout.addView(rowContainer);
                    }
                }
            }
        }
    }

    /**
     * Gives the row full width, wrap-content height and an 8 dp bottom margin. The params are set
     * before addView, which keeps them.
     */
    private void setItemLayoutParams(LinearLayout containerLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DeviceInfoUtils.dp2px(itemBottomMargin);
        containerLayout.setLayoutParams(params);
    }
}
