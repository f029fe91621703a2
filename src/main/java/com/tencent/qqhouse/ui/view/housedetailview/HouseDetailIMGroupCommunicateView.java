/*
 * Shows the house detail card for the property's chat group: the group title with its member
 * count, and either a join button or an arrow once joined. setData hides the whole card when there
 * is no group, or when the group id is empty or "0". Otherwise it fills the name and starts in the
 * not-joined state. Register the click listener before setData, because setJoinIMGroup attaches it
 * only at the moment it runs. setIMGroupPersonNum then adjusts the shown count after a join or
 * leave.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.model.net.IMGroupNet;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class HouseDetailIMGroupCommunicateView extends AbsHouseDetailView {
    private ImageView moreArrow;
    private TextView groupNameText;
    private Button joinButton;
    private View.OnClickListener joinClickListener;
    private HouseInfo houseInfo;
    private String groupTitle;
    /**
     * Member count shown in brackets after the title. It is kept here so later joins and leaves
     * can adjust it without new data.
     */
    private int personNum = 0;

    public HouseDetailIMGroupCommunicateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailIMGroupCommunicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailIMGroupCommunicateView(Context context) {
        super(context);
    }

    @Override
    void initLayout() {
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_im_group_communicate, this,
                true);
        this.setPadding(DeviceInfoUtils.dp2px(paddingLeft), DeviceInfoUtils.dp2px(paddingTop),
                DeviceInfoUtils.dp2px(paddingRight), DeviceInfoUtils.dp2px(paddingBottom));
        setCardBackground();
    }

    @Override
    void initViews() {
        groupNameText = (TextView) findViewById(R.id.txt_im_group_name);
        joinButton = (Button) findViewById(R.id.btn_join_im_group);
        moreArrow = (ImageView) findViewById(R.id.img_im_more_arrow);
    }

    @Override
    void bindListeners() {

    }

    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
        if (houseInfo == null) {
            this.setVisibility(GONE);
        } else {
            IMGroupNet imgroup = houseInfo.getImgroup();
            // A null group, an empty id and the id "0" all mean there is no group to show.
            if (imgroup == null || TextUtils.isEmpty(imgroup.getGroupId())
                    || "0".equals(imgroup.getGroupId())) {
                this.setVisibility(GONE);
            } else {
                groupTitle = imgroup.getTitle();
                try {
                    // A count that is not an integer, null included, leaves personNum at its
                    // current value instead of failing. For example, count "12" with title T shows
                    // "T(12)".
                    personNum = Integer.parseInt(imgroup.getCount());
                } catch (Exception e) {
                }
                groupNameText.setText(groupTitle + "(" + personNum + ")");
                setJoinIMGroup(false);
            }
        }
    }

    public void setOnJoinIMGroupClickListener(View.OnClickListener joinClickListener) {
        this.joinClickListener = joinClickListener;
    }

    /**
     * With join true, the button is hidden, the arrow is shown and the whole card takes the
     * listener. With false it is the reverse, and the listener goes on the button. A listener is
     * attached only if it is non-null at call time, so one set later waits for the next call.
     */
    public void setJoinIMGroup(boolean join) {
        if (join) {
            joinButton.setVisibility(View.GONE);
            moreArrow.setVisibility(View.VISIBLE);
            if (joinClickListener != null) {
                this.setOnClickListener(joinClickListener);
            }
        } else {
            moreArrow.setVisibility(View.GONE);
            joinButton.setVisibility(View.VISIBLE);
            if (joinClickListener != null) {
                joinButton.setOnClickListener(joinClickListener);
            }
        }
    }

    public void setIMGroupPersonNum(boolean isAdd) {
        if (isAdd) {
            personNum += 1;
        } else {
            personNum -= 1;
            // Clamps at zero, so a leave reported at 0 keeps showing 0 instead of -1.
            if (personNum < 0) {
                personNum = 0;
            }
        }
        groupNameText.setText(groupTitle + "(" + personNum + ")");
    }
}
