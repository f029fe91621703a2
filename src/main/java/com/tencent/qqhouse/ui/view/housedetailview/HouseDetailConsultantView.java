/*
 * Card that lists the house's consultants, one inflated row per agent, each with avatar, name,
 * optional slogan, a call button and a chat button. setData puts the agent total in the title,
 * shows a more arrow above three, and appends a row for each non-null list entry. Tapping the
 * title opens the full adviser list using the houseInfo and houseId that setData stored. The chat
 * handler checks the IM user, self-chat, a muted current user and a muted agent, in that order,
 * before opening the chat.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoAgent;
import com.tencent.qqhouse.ui.main.HouseAdviserActivity;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.List;

/**
 *
 * 楼盘详情页置业顾问View
 */
public class HouseDetailConsultantView extends AbsHouseDetailView {
    /**
     * Set by setData and passed to the adviser page as house_id.
     */
    private String houseId;
    private TextView titleView;
    private RelativeLayout titleLayout;
    private ImageView moreImage;
    private LinearLayout agentContainer;

    private HouseInfo houseInfo;

    /**
     * 上下间隔
     */
    private final int paddingTop2 = 16;
    private final int paddingBottom2 = 0;

    public HouseDetailConsultantView(Context context) {
        super(context);
    }

    public HouseDetailConsultantView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailConsultantView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Top padding 16 dp, no bottom padding; the sides keep the inherited 10 dp.
     */
    @Override
    void initLayout() {
        // 控件初始布局
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_card, this, true);

        // 可定制的四周间隔
        setPadding(
                DeviceInfoUtils.dp2px(paddingLeft),
                DeviceInfoUtils.dp2px(paddingTop2),
                DeviceInfoUtils.dp2px(paddingRight),
                DeviceInfoUtils.dp2px(paddingBottom2)
        );

        setCardBackground(); // 放在所有设置view布局的代码之后
    }

    @Override
    void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.rlt_title);
        moreImage = (ImageView) findViewById(R.id.img_more);
        agentContainer = (LinearLayout) findViewById(R.id.ll);
    }

    @Override
    void bindListeners() {
        // 点击标题栏进入全部顾问页
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_allagent_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Sends the house name and id under the keys house_name and house_id.
                Intent intent = new Intent(activity, HouseAdviserActivity.class);
                intent.putExtra("house_name", houseInfo.getName());
                intent.putExtra("house_id", houseId);
                activity.startActivity(intent);
            }
        });
    }

    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
        houseId = houseInfo.getId();
        HouseInfoAgent agent = houseInfo.getAgent();
        // The total drives both visibility and the title count, while the rows come from the list,
        // so the two can differ.
        int total = agent.getTotal();
        //没有顾问，不显示控件
        if (agent == null || total == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Example: a total of 5 puts "5" in the formatted title and shows the more arrow; a total
        // of 3 hides it.
        titleView.setText(String.format(activity.getString(R.string.house_detail_consultant_title), String.valueOf(total)));
        if (total <= 3) {
            moreImage.setVisibility(View.GONE);
        } else {
            moreImage.setVisibility(View.VISIBLE);
        }
        // Rows are appended to agentContainer without removing earlier ones, so each setData call
        // adds to what is already there.
        final List<HouseInfoAgent.InnerData> list = agent.getList();
        if (!list.isEmpty()) {
            for (final HouseInfoAgent.InnerData o : list) {
                // Null entries get no row.
                if (o != null) {
                    RelativeLayout convertView = (RelativeLayout) View.inflate(activity,
                            R.layout.view_housedetail_consultant_item, null);
                    CustomImageView imageView = (CustomImageView) convertView.findViewById(R.id.img_user_avatar);
                    imageView.setAvatarStyle();
                    TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    TextView sloganView = (TextView) convertView.findViewById(R.id.tv_slogan);
                    Button phoneButton = (Button) convertView.findViewById(R.id.img_phone);
                    Button imButton = (Button) convertView.findViewById(R.id.img_im);

                    // The background reflects online state only. The chat tap still works when the
                    // agent is offline and opens the chat with isOnline false.
                    if (!IMUserUtils.isOnline(o.getIMUserNet())) {
                        imButton.setBackgroundResource(R.drawable.btn_house_detail_im_disable);
                    } else {
                        imButton.setBackgroundResource(R.drawable.btn_house_detail_im_selector);
                    }
                    imageView.loadImage(o.getAvatar(), R.drawable.guwen_default);
                    nameView.setText(o.getName());
                    // The slogan view becomes visible only for non-empty text; otherwise it keeps
                    // the visibility set in its layout.
                    if (!TextUtils.isEmpty(o.getSlogan())) {
                        sloganView.setText(o.getSlogan());
                        sloganView.setVisibility(View.VISIBLE);
                    }
                    phoneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dials the agent's own tel with the CONSULTANT call type.
                            activity.showCallDialog(o.getTel(), HouseDetailActivity.CallType.CONSULTANT);
                        }
                    });
                    imButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tracked before any check, so ignored or refused taps also count.
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_agent_IM_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                            if (null == o.getIMUserNet()) {
                                return;
                            }
                            // A null messageDao skips the check on the current user and moves on
                            // to the agent check. A status of 1 on the agent's IM user blocks the
                            // chat with a warning.
                            if (ImManager.getInstance().isCurrentUser(o.getIMUserNet().getUserId())) {
                                TipsToast.getInstance().showError(activity.getString(R.string.im_not_talk_to_self));
                            } else {
                                //当前用户被禁言，则不允许进入聊天界面
                                if (IMService.ImSession.messageDao != null
                                        && IMService.ImSession.messageDao.getStatus() == 1) {
                                    TipsToast.getInstance().showWarning(activity.getString(R.string.im_you_not_to_talk));
                                    //对方不能聊天
                                } else if (null != o.getIMUserNet() && o.getIMUserNet().getStatus() == 1) {
                                    TipsToast.getInstance().showWarning(activity.getString(R.string.im_he_can_not_talk));
                                } else {
                                    IMDetailActivity.startAgentChat(activity, IMUserUtils.isOnline(o.getIMUserNet()), o.getIMUserNet(), String.format(activity.getString(R.string.im_default_input), houseInfo.getName()), true);
                                }
                            }
                        }
                    });
                    // Each row fills the width and is a fixed 74 dp tall.
                    agentContainer.addView(convertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfoUtils.dp2px(74)));
                }
            }
        }
    }
}
