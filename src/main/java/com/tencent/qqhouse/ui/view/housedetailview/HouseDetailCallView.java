/*
 * Action bar with up to three buttons: join the house's IM group, call the sales line, and chat
 * with the first agent. setData reads a HouseInfo and shows or hides each button from the group
 * id, the phone text and the agent total. updateButtonWeights then rebalances the LinearLayout
 * weights of the shown buttons, or hides the whole card when none remain. The call and chat
 * handlers read fields that setData fills, so before setData those taps do nothing. The group
 * listener must be registered before setData to be attached.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoAgent;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 *
 * 打电话、私聊、加群View
 */
public class HouseDetailCallView extends AbsHouseDetailView {
    private FrameLayout imGroupLayout;
    private TextView imGroupButton;
    private FrameLayout callLayout;
    private TextView callButton;
    private FrameLayout imLayout;
    private TextView imButton;

    /**
     * The first agent in the list, set by setData. It is null when the list is empty despite a
     * nonzero total, which turns the chat tap into a no-op.
     */
    private HouseInfoAgent.InnerData agentInfo;
    /**
     * Kept until setData, which attaches it only when a group id is present.
     */
    private View.OnClickListener joinIMGroupListener;
    private String telephone;
    private HouseInfo houseInfo;

    /**
     * 上下间隔
     */
    private final int defaultPaddingTop = 9;
    private final int defaultPaddingBottom = 9;

    public HouseDetailCallView(Context context) {
        super(context);
    }

    public HouseDetailCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses defaultPaddingTop and defaultPaddingBottom (9 dp) in place of the inherited 12 dp; left
     * and right keep the inherited 10 dp.
     */
    @Override
    void initLayout() {
        // 控件初始布局
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_call, this, true);

        // 可定制的四周间隔
        setPadding(
                DeviceInfoUtils.dp2px(paddingLeft),
                DeviceInfoUtils.dp2px(defaultPaddingTop),
                DeviceInfoUtils.dp2px(paddingRight),
                DeviceInfoUtils.dp2px(defaultPaddingBottom)
        );

        setCardBackground(); // 放在所有设置view布局的代码之后
    }

    @Override
    void initViews() {
        imGroupLayout = (FrameLayout) findViewById(R.id.fl_im_group);
        imGroupButton = (TextView) findViewById(R.id.btn_im_group);
        callLayout = (FrameLayout) findViewById(R.id.fl_call);
        callButton = (TextView) findViewById(R.id.btn_call);
        imLayout = (FrameLayout) findViewById(R.id.fl_im);
        imButton = (TextView) findViewById(R.id.btn_im);
    }

    @Override
    void bindListeners() {
        callLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(telephone)) {
                    // The label prefix and the no-data placeholder are stripped before dialing;
                    // for example "售楼电话：12345" becomes "12345". The field itself is overwritten,
                    // so a later tap sees the already cleaned text.
                    telephone = telephone.replace("售楼电话：", "");
                    telephone = telephone.replace("暂无资料", "");

                    activity.showCallDialog(telephone, HouseDetailActivity.CallType.HOUSEDETAIL);
                }
            }
        });
        imLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs both an agent and its IM user, otherwise the tap is ignored. The event is
                // tracked before the self-check, so taps on one's own account count too.
                if (null != agentInfo && null != agentInfo.getIMUserNet()) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_IM_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    if (ImManager.getInstance().isCurrentUser(agentInfo.getIMUserNet().getUserId())) {
                        TipsToast.getInstance().showError(activity.getString(R.string.im_not_talk_to_self));
                        return;
                    }
                    // Opens the agent chat with the agent's online state and a default input
                    // message formatted with the house name.
                    IMDetailActivity.startAgentChat(activity, IMUserUtils.isOnline(agentInfo.getIMUserNet()), agentInfo.getIMUserNet(), String.format(activity.getString(R.string.im_default_input), houseInfo.getName()), true);
                }
            }
        });

        // 加群的点击事件通过 setOnJoinIMGroupClickListener 设置，在 setData 中绑定
    }

    public void setData(Object object) {

        boolean hasImGroup = false, hasIm = false, hasCall = false;

        // getImgroup() and getAgent() are dereferenced without null checks, and a non-HouseInfo
        // argument throws ClassCastException.
        houseInfo = (HouseInfo) object;
        telephone = houseInfo.getTel();
        String imgroupid = houseInfo.getImgroup().getGroupId();
        // A group exists only when the id is non-empty and not "0"; for example, an id of "" or
        // "0" hides the group button.
        if (!TextUtils.isEmpty(imgroupid) && !"0".equals(imgroupid)) {
            hasImGroup = true;
        }

        // 群聊
        if (hasImGroup) {
            imGroupLayout.setVisibility(View.VISIBLE);
            setJoinIMGroupText(false);
            // With no listener registered beforehand, the button is shown but has no click
            // handler.
            if (null != joinIMGroupListener) {
                imGroupLayout.setOnClickListener(joinIMGroupListener);
            }
        } else {
            imGroupLayout.setVisibility(View.GONE);
        }

        // 打电话
        if (!DeviceInfoUtils.isMeaningfulText(telephone)) {
            // Hidden when isMeaningfulText rejects the phone text. When shown, the label is fixed
            // text rather than the number.
            callLayout.setVisibility(View.GONE);
        } else {
            callLayout.setVisibility(View.VISIBLE);
            callButton.setText("致电咨询");
            hasCall = true;
        }

        // 聊天
        HouseInfoAgent agent = houseInfo.getAgent();
        // Visibility follows the reported total, not the list size. A nonzero total with an empty
        // list still shows the button; the catch below then labels it offline and clears
        // agentInfo.
        if (agent.getTotal() == 0) {
            imLayout.setVisibility(View.GONE);
        } else {
            imLayout.setVisibility(View.VISIBLE);
            hasIm = true;
            try {
                agentInfo = agent.getList().get(0);
                // Status values other than 0 or 1 leave the button's current label unchanged.
                if (agentInfo.getIsOnline() == 0) { //离线
                    imButton.setText(R.string.house_detail_im_off);
                } else if (agentInfo.getIsOnline() == 1) {
                    imButton.setText(R.string.house_detail_im);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                imButton.setText(R.string.house_detail_im_off);
                agentInfo = null;
            }
        }


        updateButtonWeights(hasImGroup, hasIm, hasCall);
    }

    /**
     * Only the combinations below change weights. With all three shown, the inflated weights stay.
     * Beside a single partner, the group button gets weight 1 and the partner gets 2. Example: no
     * group, with chat and call, gives chat 1 and call 2, so call takes two thirds of the row.
     * When the group button is gone, the chat button, or the call button standing alone, has its
     * margins zeroed. A lone group button matches no branch. All three buttons must sit in a
     * LinearLayout for the casts.
     */
    private void updateButtonWeights(boolean hasImGroup, boolean hasIm, boolean hasCall) {
        if (hasImGroup && hasIm && hasCall) {
            //全都有不需要特殊处理
        } else if (hasImGroup && !hasIm && hasCall) {
            LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) imGroupLayout
                    .getLayoutParams();
            groupParams.weight = 1;
            imGroupLayout.setLayoutParams(groupParams);
            LinearLayout.LayoutParams callParams = (LinearLayout.LayoutParams) callLayout
                    .getLayoutParams();
            callParams.weight = 2;
            callLayout.setLayoutParams(callParams);
        } else if (hasImGroup && hasIm && !hasCall) {
            LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) imGroupLayout
                    .getLayoutParams();
            groupParams.weight = 1;
            imGroupLayout.setLayoutParams(groupParams);
            LinearLayout.LayoutParams imParams = (LinearLayout.LayoutParams) imLayout
                    .getLayoutParams();
            imParams.weight = 2;
            imLayout.setLayoutParams(imParams);
        } else if (!hasImGroup && hasIm && hasCall) {
            LinearLayout.LayoutParams imParams = (LinearLayout.LayoutParams) imLayout
                    .getLayoutParams();
            imParams.weight = 1;
            imParams.setMargins(0, 0, 0, 0);
            imLayout.setLayoutParams(imParams);
            LinearLayout.LayoutParams callParams = (LinearLayout.LayoutParams) callLayout
                    .getLayoutParams();
            callParams.weight = 2;
            callLayout.setLayoutParams(callParams);
        } else if (!hasImGroup && !hasIm && hasCall) {
            LinearLayout.LayoutParams callParams = (LinearLayout.LayoutParams) callLayout
                    .getLayoutParams();
            callParams.weight = 2;
            callParams.setMargins(0, 0, 0, 0);
            callLayout.setLayoutParams(callParams);
        } else if (!hasImGroup && hasIm && !hasCall) {
            LinearLayout.LayoutParams imParams = (LinearLayout.LayoutParams) imLayout
                    .getLayoutParams();
            imParams.weight = 1;
            imParams.setMargins(0, 0, 0, 0);
            imLayout.setLayoutParams(imParams);
        } else if (!hasImGroup && !hasIm && !hasCall) {
            // Nothing in setData makes the card visible again on a later call.
            setVisibility(View.GONE);
        }
    }

    /**
     * 设置加群事件
     *
     * @param listener 加群的具体事件
     */
    public void setOnJoinIMGroupClickListener(OnClickListener listener) {
        // Only stored here; it takes effect at the next setData that finds a group.
        this.joinIMGroupListener = listener;
    }

    /**
     * 设置加群按钮的文字显示
     *
     * @param isBuilt 是否已建群
     */
    public void setJoinIMGroupText(boolean isBuilt) {
        // setData always resets this to the join text, so the built state must be re-applied after
        // each setData.
        if (isBuilt) {
            imGroupButton.setText(activity.getString(R.string.house_detail_start_im_group));
        } else {
            imGroupButton.setText(activity.getString(R.string.house_detail_join_im_group));
        }
    }

    public void release() {
    }
}
