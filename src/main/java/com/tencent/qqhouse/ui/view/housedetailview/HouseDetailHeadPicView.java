/*
 * Header of the house detail page: a cover picture with the total picture count, plus back,
 * collect and share buttons. setData stores the HouseInfo and its id, and both the picture click
 * handler and the share selection handler read them later. Both handlers return without acting
 * until setData has run. Tapping the picture opens HouseGalleryActivity with the non-empty picture
 * categories. The collect button forwards a COLLECT message to a listener supplied by the host. A
 * share dialog selection is turned into a title, summary and image URL, which go either to
 * WXEntryActivity through shareToPlatform or to the chat share screen.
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
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ui.IMShareDialogActivity;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.listener.MessageTypeListener;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoPicture;
import com.tencent.qqhouse.model.pojo.HouseInfoPrice;
import com.tencent.qqhouse.model.pojo.HousePictureType;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.HouseGalleryActivity;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import java.util.ArrayList;

public class HouseDetailHeadPicView extends AbsHouseDetailView {

    /**
     * Cover image. setData disables it when there are no pictures, so its gallery click handler
     * cannot fire.
     */
    private CustomImageView picView;

    /**
     * Shows the sum of getNum() over all picture categories. It is hidden together with
     * iconNumView when there are none.
     */
    private TextView picNumView;

    private ImageView iconNumView;


    private Button backButton;
    private Button collectButton;
    private Button shareButton;

    /**
     * Copied from HouseInfo.getId() in setData. It is passed to the gallery and used as the house
     * id when sharing.
     */
    private String houseId;
    private HouseInfo houseInfo;

    /**
     * Created in initViews and set to null by releaseDialog. The share button handler calls show()
     * on it, so releaseDialog belongs at the end of this view's use.
     */
    private ShareDialog shareDialog;

    /**
     * Supplied through setOnCollectOrSubscribeListener. A collect tap is ignored while it is null.
     */
    private MessageTypeListener collectListener;
    public HouseDetailHeadPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailHeadPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailHeadPicView(Context context) {
        super(context);
    }

    @Override
    void initLayout() {
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_headpic, this, true);
        setBackgroundResource(android.R.color.black);
    }

    @Override
    void initViews() {
        picView = (CustomImageView) findViewById(R.id.img_house_pic);
        picNumView = (TextView) findViewById(R.id.tv_pic_num);
        iconNumView = (ImageView) findViewById(R.id.iv_icon_num);
        backButton = (Button) findViewById(R.id.btn_back);
        collectButton = (Button) findViewById(R.id.btn_collect);
        shareButton = (Button) findViewById(R.id.btn_share);
        // The dialog is built once here, and bindListeners attaches its share listener, so
        // initViews has to run before bindListeners.
        shareDialog = new ShareDialog(activity, 2);
    }

    @Override
    void bindListeners() {
        picView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (houseInfo != null) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_pic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    Intent intent = new Intent(activity, HouseGalleryActivity.class);
                    // The first picture category becomes the gallery's starting type at position
                    // 0. With no pictures these two extras are left out.
                    HouseInfoPicture[] pics = houseInfo.getPic();
                    if (pics != null && pics.length > 0) {
                        intent.putExtra("gallery_type", pics[0].getType());
                        intent.putExtra("gallery_type_position", 0);
                    }
                    ArrayList<HousePictureType> housePictureTypes = new ArrayList<HousePictureType>();
                    if (pics != null) {
                        for (HouseInfoPicture pic : pics) {
                            // Only non-null categories with at least one picture are passed on.
                            // For example, counts 4, 0, 2 give a list of two types.
                            if (pic != null && pic.getNum() > 0) {
                                HousePictureType housePictureType = new HousePictureType();
                                housePictureType.setType(pic.getType());
                                housePictureType.setName(pic.getName());
                                housePictureType.setCover(pic.getCover());
                                housePictureType.setNum(pic.getNum());
                                housePictureTypes.add(housePictureType);
                            }
                        }
                    }
                    intent.putParcelableArrayListExtra("pic_type", housePictureTypes);
                    intent.putExtra("house_id", houseId);
                    activity.startActivity(intent);
                }
            }
        });

        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectListener != null) {
                    collectListener.onMessageType(HouseDetailActivity.GetMessageType.COLLECT);
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });
        shareDialog.setShareListener(new StringSelectListener() {

            @Override
            public void onSelected(String string) {
                if (houseInfo == null) {
                    return;
                }
                String shareTitle;
                // The title prefers the news headline and falls back to the house name. Either way
                // the same fixed suffix is appended. getNews() must return non-null here.
                if (TextUtils.isEmpty(houseInfo.getNews().getTitle())) {
                    shareTitle = houseInfo.getName() + "-示例楼市";
                } else {
                    shareTitle = houseInfo.getNews().getTitle() + "-示例楼市";
                }

                // The summary is the region, followed by the price and the opening date, each
                // added with a leading comma only when present. For example, region R, empty
                // prefix, value 12000, unit U and no open date give "R,12000U".
                StringBuffer summary = new StringBuffer();
                summary.append(houseInfo.getRegion());
                HouseInfoPrice price = houseInfo.getPrice();
                if (!TextUtils.isEmpty(price.getPrice_value())) {
                    summary.append(",").append(price.getPrice_pre()).append(price.getPrice_value()).append(price.getPrice_unit());
                }
                if (!TextUtils.isEmpty(houseInfo.getOpendate())) {
                    summary.append(",").append(houseInfo.getOpendate()).append("开盘");
                }
                String shareSummary = summary.toString();

                // Default image for a house without pictures. Otherwise the first category's cover
                // replaces it.
                String imgUrl = "http://static.example/img/logo_new.png";
                HouseInfoPicture[] pictrues = houseInfo.getPic();
                if (pictrues != null && pictrues.length > 0) {
                    imgUrl = pictrues[0].getCover();
                }

                //楼盘详情分享到QQ空间
                if ("QQZONE".equals(string)) {
                    // Each of the four platform branches reports its own click event, then passes
                    // the same title, summary, image and id to shareToPlatform. A string matching
                    // no branch does nothing.
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_QQroomshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    shareToPlatform("QQZONE", shareTitle, shareSummary, imgUrl, houseId);
                //楼盘详情分享给微信好友
                } else if ("WEIXIN".equals(string)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_wechatshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    shareToPlatform("WEIXIN", shareTitle, shareSummary, imgUrl, houseId);
                //楼盘详情分享到朋友圈
                } else if ("FRIENDS".equals(string)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_wechatcircleshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    shareToPlatform("FRIENDS", shareTitle, shareSummary, imgUrl, houseId);
                //楼盘详情分享给QQ好友
                } else if ("QQ".equals(string)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_QQshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    shareToPlatform("QQ", shareTitle, shareSummary, imgUrl, houseId);
                //楼盘详情分享给聊天
                } else if ("SHARE_TO_IM".equals(string)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedetail_liaotianshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    // Chat sharing bypasses shareToPlatform. Instead it builds a SearchHouse from
                    // the house fields and uses the same image URL as both the cover and the big
                    // cover.
                    SearchHouse searchHouse = new SearchHouse();
                    searchHouse.setFid(houseId);
                    searchHouse.setFname(houseInfo.getName());
                    searchHouse.setFcover(imgUrl);
                    searchHouse.setPrice_value(houseInfo.getPrice().getPrice_value());
                    searchHouse.setPrice_unit(houseInfo.getPrice().getPrice_unit());
                    searchHouse.setFaddress(houseInfo.getAddress());
                    searchHouse.setBig_cover(imgUrl);
                    IMShareDialogActivity.startWithHouse(activity,searchHouse);

                }
            }
        });
    }

    /**
     * 设置楼盘图片数据
     *
     * @param data HouseInfo
     */
    public void setData(Object data) {
        // Must run after initViews, since it writes to picView and the count views. The argument
        // must be a HouseInfo, or the cast throws.
        houseInfo = (HouseInfo) data;
        houseId = houseInfo.getId();
        HouseInfoPicture[] pics = houseInfo.getPic();
        if (pics != null && pics.length > 0) {
            // Loads the first category's cover after replaceUrlFileName swaps its file name for
            // "450". top_default_image is the placeholder.
            String url = HouseRequestBuilder.replaceUrlFileName(pics[0].getCover(), "450");
            picView.loadImage(url, R.drawable.top_default_image);
            // The total skips null entries. For example, counts 3, null, 5 give 8.
            int totalPicNum = 0;
            for (HouseInfoPicture pic : pics) {
                if (pic != null) {
                    totalPicNum += pic.getNum();
                }
            }
            picNumView.setText(String.valueOf(totalPicNum));
        } else {
            // Without pictures, the count and its icon become INVISIBLE, so they keep their layout
            // space. The image is disabled so the gallery cannot open.
            iconNumView.setVisibility(INVISIBLE);
            picNumView.setVisibility(INVISIBLE);
            picView.setEnabled(false);
        }
    }

    /**
     * 设置返回按钮的监听事件
     */
    public void setBackOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * Dismisses the share dialog and drops the reference. A second call does nothing because of
     * the null check.
     */
    public void releaseDialog() {
        if (shareDialog != null) {
            shareDialog.dismissSafely();
            shareDialog = null;
        }
    }

    /**
     * 分享楼盘到第三方平台
     */
    private void shareToPlatform(String shareType, String shareTitle, String shareSummary, String shareImgUrl, String id) {
        // Reads houseInfo for the share URL, so it is only reached from the share listener after
        // its null check. The shareType string is passed unchanged as share_type.
        Intent intent = new Intent(activity, WXEntryActivity.class);
        intent.putExtra("share_type", shareType);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_summary", shareSummary);
        // The image URL's file name is replaced with "180" before sending. This is separate from
        // the "450" used for the header picture.
        shareImgUrl = HouseRequestBuilder.replaceUrlFileName(shareImgUrl, "180");
        intent.putExtra("share_img_url", shareImgUrl);
        String shareUrl = houseInfo.getHouseurl();
        // Prefers the house's own URL. Only when that is null or empty is one built from the id
        // with getHouseInfoUrl.
        if (shareUrl == null || shareUrl.length() == 0) {
            shareUrl = HouseRequestBuilder.getHouseInfoUrl(houseInfo.getId());
        }
        intent.putExtra("share_url", shareUrl);
        activity.startActivity(intent);
    }

    /**
     * The host's listener receives COLLECT messages from the collect button. Passing null makes
     * collect taps do nothing.
     */
    public void setOnCollectOrSubscribeListener(MessageTypeListener listener) {
        collectListener = listener;
    }

    /**
     * 设置收藏按钮是否可用
     *
     * @param isEnabled 是否可用
     */
    public void setCollectBtnEnabled(boolean isEnabled) {
        collectButton.setEnabled(isEnabled);
    }

    /**
     * 设置收藏按钮的背景图片
     *
     * @param resId 背景图片的资源Id
     */
    public void setCollectBtnBackground(int resId) {
        collectButton.setBackgroundResource(resId);
    }
}
