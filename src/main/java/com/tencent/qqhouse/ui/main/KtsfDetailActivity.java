/*
 * Shows the pictures of one house listing. The house id and name come from the hid/name query of a
 * VIEW URI, from "house_id"/"house_name" extras, or from push JSON, and the id is sent as a detail
 * request. onHttpRecvOK routes the detail response to onDetailLoaded, which builds a strip of
 * images and fills the price, address and cover URL that the share listener reads later. Network
 * callbacks don't touch views directly; they post numeric codes to KtsfDetailHandler, which drives
 * the loading view and the result dialog. The static handler and listeners hold the activity
 * through weak references and read its package-private fields.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.HousePicDetailList;
import com.tencent.qqhouse.model.pojo.HousePicture;
import com.tencent.qqhouse.model.pojo.KtsfDetail;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 看图识房详情页面
 *
 */
public class KtsfDetailActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Created when the field is initialized, so it exists before any request callback can post to
     * it; its codes are listed on KtsfDetailHandler.
     */
    Handler handler = new KtsfDetailHandler(this);
    
    /**
     * UI相关
     */
    LoadingView loadingView;
    ShareDialog listDialog;
    
    private LinearLayout pictureLayout;
    private LinearLayout moreLayout;
    private TextView houseNameView;
    private TextView seeMoreView;
    private Button backButton;
    Button shareButton;
    private ShareDialog shareDialog;
    MessageDialog tipDialog;
    
    /**
     * 楼盘ID
     */
    String houseId;
    String houseName;
    
    /**
     * Thumbnail URL of the first picture, set in onDetailLoaded. It stays null until a detail with
     * images arrives and is passed on as the share image.
     */
    String coverUrl;
    /**
     * Both start empty so that a share made before the detail loads has an empty summary;
     * onDetailLoaded overwrites them.
     */
    String address = "";
    String price = "";
    
    /**
     * Must run before bindListeners and readIntentExtras, because both use the views and dialogs
     * assigned here.
     */
    private void findViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        backButton = (Button) findViewById(R.id.btn_back);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareDialog = new ShareDialog(this, 0);
        tipDialog = new MessageDialog(this);
        listDialog = new ShareDialog(this, 0);
        houseNameView = (TextView) findViewById(R.id.tv_house_name);
        pictureLayout = (LinearLayout) findViewById(R.id.layout_house_picture);
        moreLayout = (LinearLayout) findViewById(R.id.layout_ktsf_detail_more);
        seeMoreView = (TextView) findViewById(R.id.tv_detail_see_more);
    }
    
    /**
     * 读取Intent得到相关参数
     */
    private void readIntentExtras() {
        // 启动方式是通过Schema的方式
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // A VIEW intent with no data, or with an empty URI string, leaves houseId and
            // houseName null, so this branch sends no request.
            Uri uri = getIntent().getData();
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                houseId = uri.getQueryParameter("hid");
                houseName = uri.getQueryParameter("name");
            }
        } else {
            // 由其他Activity传入
            try {
                houseId = getIntent().getStringExtra("house_id");
                houseName = getIntent().getStringExtra("house_name");
            } catch (Exception e) {
                this.exitPage();
            }
        }
        
        // A name from the launch source is shown at once, before the detail request returns.
        if (houseName != null && !TextUtils.isEmpty(houseName)) {
            houseNameView.setText(houseName);
        }
        
        // When push content is present the request is left to applyHouseJson, so the detail is
        // requested once per launch, not twice.
        if (houseId != null && !TextUtils.isEmpty(houseId) && getPushContent() == null) {
            this.requestHouseDetail(houseId);
        }
        
        try {
            // 从哪里进入本页面
            int ktsfFrom = getIntent().getIntExtra("ktsf_from", 1);
            // ktsf_from defaults to 1, and only the value 2 switches the label.
            // KtsfMoreClickListener uses the same test to choose where the click goes, so the
            // label and the target stay in step.
            if (2 == ktsfFrom) {
                seeMoreView.setText(R.string.ktsf_detail_see_more_housedetail);
            } else {
                seeMoreView.setText(R.string.ktsf_detail_see_more_ktsflist);
            }
        } catch (Exception e) {
            this.exitPage();
        }
        
        // Runs last so that a houseid and housename in the push JSON override what the intent
        // supplied.
        applyHouseJson();
    }
    
    /**
     * 获取到传入的Json
     */
    private void applyHouseJson() {
        // For an ordinary launch getPushContent() returns null and this method does nothing.
        String jsonContent = getPushContent();
        if (jsonContent != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonContent);
                if (jsonObj.has("houseid")) {
                    houseId = jsonObj.getString("houseid");
                }
                // A push with no usable id, and no id from the intent, has nothing to show. In
                // that case the app's launch activity is started in a new task and this page is
                // closed.
                if (TextUtils.isEmpty(houseId)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    if (jsonObj.has("housename")) {
                        houseName = jsonObj.getString("housename");
                    }
                    if (!TextUtils.isEmpty(houseName)) {
                        houseNameView.setText(houseName);
                    }
                    requestHouseDetail(houseId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // If the JSON can't be parsed, an id that is already known (from the intent, or
                // read before the failing field) is still requested.
                if (!TextUtils.isEmpty(houseId)) {
                    requestHouseDetail(houseId);
                }
            }
        }
    }
    
    /**
     * Turns a detail response into the picture strip and the share data. It posts 107 to hide the
     * loader when images are present; it posts 104 and returns when the response, its data or its
     * image array is null.
     */
    private void onDetailLoaded(Object result, String httoHashCode) {
        HousePicDetailList detail = null;
        KtsfDetail house = (KtsfDetail) result;
        if (house != null) {
            detail = house.getData();
        }
        
        if (detail != null && detail.getImages() != null) {
            handler.sendEmptyMessage(107);
        } else {
            handler.sendEmptyMessage(104);
            return;
        }
        
        // 价格
        if (!TextUtils.isEmpty(detail.getPrice_value())) {
            // Prefix, value and unit are joined and end with a comma, because the share summary
            // appends the address straight after. For example, prefix "about ", value "20000" and
            // unit " per m2" give "about 20000 per m2,".
            price = detail.getPrice_pre() + detail.getPrice_value() + detail.getPrice_unit() + ",";
        } else {
            price = "";
        }
        // 地址
        address = detail.getAddress();
        
        HousePicture[] housePics = detail.getImages();
        // Walks the array from last to first and inserts each view at index 0, so the layout ends
        // up in array order. A divider follows every picture except index 0. With 3 pictures the
        // layout becomes pic0, line, pic1, line, pic2, one divider between each pair of
        // neighbours.
        for (int i = housePics.length - 1; i >= 0; i--) {
            CustomImageView image = null;
            ImageView line = null;
            
            HousePicture housePicture = housePics[i];
            
            // 第一张图片的缩略图地址
            if (0 == i) {
                coverUrl = HouseRequestBuilder.replaceUrlFileName(housePicture.getPic(), "180");
            }

            image = new CustomImageView(this);
            // The image height is the screen width minus 59dp, and the width keeps an 89:59 ratio
            // to it. On a 1080px screen where 59dp is 177px, the height is 903 and the width is
            // 903*89/59 = 1362 after truncation.
            double screenWidth = DeviceInfoUtils.getScreenWidth() - DeviceInfoUtils.dp2px(59);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (screenWidth * 89 / 59),
                    (int) screenWidth);
            imageParams.setMargins(0, DeviceInfoUtils.dp2px(7), 0, DeviceInfoUtils.dp2px(7));
            image.setLayoutParams(imageParams);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setTag(i);
            
            // Each large image uses the "450" variant of the picture URL, while the cover uses
            // "180". An empty URL shows the default list image instead of loading anything.
            String tempImageUrl = HouseRequestBuilder.replaceUrlFileName(housePicture.getPic(), "450");
            if (TextUtils.isEmpty(tempImageUrl)) {
                image.setActualResUri(R.drawable.list_default_image);
            } else {
                image.loadImage(tempImageUrl, R.drawable.list_default_image);
            }
            pictureLayout.addView(image, 0);
            
            if (i != 0) {
                line = new ImageView(this);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(2,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lineParams.setMargins(DeviceInfoUtils.dp2px(7), 0, DeviceInfoUtils.dp2px(7), 0);
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(getResources().getColor(R.color.list_divider_line));
                pictureLayout.addView(line, 0);
            }
        }
    }
    
    /**
     * Sends the detail request with this activity as callback; the answer arrives in onHttpRecvOK,
     * onHttpRecvError or onHttpRecvCancelled.
     */
    final void requestHouseDetail(String houseid) {
        RequestSender.send(HouseRequestBuilder.buildKtsfDetailRequest(houseid), this);
    }
    
    /**
     * 跳转到分享页面
     * 
     * @param type 分享类型
     */
    final void shareHouse(String type, String title, String summary, String imgUrl, String houseId) {
        // The share data travels to WXEntryActivity as extras. The link is built from the house id
        // alone, not from any field loaded on this page.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", type);
        intent.putExtra("share_title", title);
        intent.putExtra("share_summary", summary);
        intent.putExtra("share_img_url", imgUrl);
        intent.putExtra("house_id", houseId);
        String shareUrl = HouseRequestBuilder.getHouseInfoUrl(houseId);
        intent.putExtra("share_url", shareUrl);
        startActivity(intent);
    }

    /**
     * 绑定监听器到UI组件
     */
    private void bindListeners() {
        // Must follow findViews, since every view and dialog wired here is assigned there.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareDialog.setShareListener(new KtsfShareListener(this));
        tipDialog.setConfirmButton(getString(R.string.btn_ok), new KtsfTipCloseListener(this));
        loadingView.setRetryButtonClickedListener(new KtsfRetryListener(this));
        
        moreLayout.setOnClickListener(new KtsfMoreClickListener(this));
    }
    
    /**
     * Closes the page with the scale-in/slide-right animation. The back key, the back button and
     * the failure paths in onCreate and readIntentExtras all use it.
     */
    final void exitPage() {
        finish();
        this.overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }
    
    final void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }
    
    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        HttpTagDispatch.HttpTag httpTagId = request.getTag();
        // Only the GET_PICS_TYPE and GET_KTSF_DETAIL tags post 105; cancels for other tags are ignored.
        if (HttpTagDispatch.HttpTag.GET_PICS_TYPE.equals(httpTagId)
                || HttpTagDispatch.HttpTag.GET_KTSF_DETAIL.equals(httpTagId)) {
            handler.sendEmptyMessage(105);
        }
    }
    
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String description) {
        HttpTagDispatch.HttpTag httpTagId = request.getTag();
        // As with cancel, only GET_PICS_TYPE and GET_KTSF_DETAIL errors post 105.
        if (HttpTagDispatch.HttpTag.GET_PICS_TYPE.equals(httpTagId)
                || HttpTagDispatch.HttpTag.GET_KTSF_DETAIL.equals(httpTagId)) {
            handler.sendEmptyMessage(105);
        }
    }
    
    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        // The base class handles the response first; the tag dispatch below only adds this page's
        // own handling.
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag httpTagId = request.getTag();
        Object extra = request.getExtraInfo();
        
        if (HttpTagDispatch.HttpTag.GET_KTSF_DETAIL.equals(httpTagId)) {
            onDetailLoaded(result, (String) extra);
        } else if (HttpTagDispatch.HttpTag.SHARE_TO_BLOG.equals(httpTagId)) {// 分享
            BaseResponse baseResult = (BaseResponse) result;
            if (baseResult != null) {
                // A retcode of 0 is success. A retcode of -2 sends the "not opened" text as
                // msg.obj; any other code, or a null response, leaves the handler to choose the
                // generic failure text.
                if (baseResult.getRetcode() == 0) {
                    handler.sendEmptyMessage(100);
                } else {
                    if (baseResult.getRetcode() == -2) {
                        Message msg = new Message();
                        msg.obj = getString(R.string.errcode_not_opened);
                        msg.what = 101;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                }
            } else {
                handler.sendEmptyMessage(101);
            }
        } else if (HttpTagDispatch.HttpTag.SHARE_TO_QZONE.equals(httpTagId)) { // 分享
            BaseResponse baseResult = (BaseResponse) result;
            // Unlike the blog branch, any nonzero retcode or a null response gives the generic
            // failure, with no special message.
            if (baseResult != null && baseResult.getRetcode() == 0) {
                handler.sendEmptyMessage(100);
            } else {
                handler.sendEmptyMessage(101);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The system back key goes through exitPage, so it uses the same exit animation as the
        // back button.
        exitPage();
    }
    
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            exitPage();
        } else if (view == shareButton && shareDialog != null) {
            shareDialog.show();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An OutOfMemoryError while inflating the layout or setting up views closes the page
        // instead of crashing it.
        try {
            setContentView(R.layout.activity_ktsf_detail);
            findViews();
            bindListeners();
            readIntentExtras();
        } catch (OutOfMemoryError e) {
            exitPage();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to XGPushManager so the push SDK can track which activity is in the
        // foreground.
        XGPushManager.onActivityStoped(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    

    /**
     * 100 分享成功, 101 分享失败(obj 为提示), 104 没有图片, 105 图片请求失败, 107 图片已加载
     */
    static class KtsfDetailHandler extends Handler {

        /**
         * A weak reference, so a queued message doesn't keep a closed activity alive.
         * handleMessage drops messages once the activity is gone or finishing.
         */
        private final WeakReference<KtsfDetailActivity> activityRef;

        KtsfDetailHandler(KtsfDetailActivity activity) {
            this.activityRef = new WeakReference<KtsfDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KtsfDetailActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Codes 100 and 101 show the same tipDialog in success or failure style, and 101 uses
            // msg.obj as its text when one is given. Codes 104 and 105 show the loading view in
            // states 7 and 2, with 105 also marking a network access error; 107 hides the loading
            // view.
            switch (msg.what) {
                case 100:
                    activity.tipDialog.setSuccess(true);
                    activity.tipDialog.setMessage(activity.getString(R.string.errcode_success));
                    activity.tipDialog.show();
                    break;
                case 101:
                    activity.tipDialog.setSuccess(false);
                    activity.tipDialog.setMessage(msg.obj == null ? activity.getString(R.string.errcode_failed)
                            : String.valueOf(msg.obj));
                    activity.tipDialog.show();
                    break;
                case 104:
                    activity.loadingView.setVisibility(View.VISIBLE);
                    activity.loadingView.setState(7);
                    break;
                case 105:
                    activity.loadingView.setVisibility(View.VISIBLE);
                    activity.loadingView.setErrorState(HttpCode.ERROR_NET_ACCESS);
                    activity.loadingView.setState(2);
                    break;
                case 107:
                    activity.loadingView.hideLoading();
                    activity.loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 分享渠道选中后打开分享页面，标题为楼盘名，摘要为价格和地址，图片为第一张图的缩略图
     */
    static class KtsfShareListener implements StringSelectListener {

        private final WeakReference<KtsfDetailActivity> activityRef;

        KtsfShareListener(KtsfDetailActivity activity) {
            this.activityRef = new WeakReference<KtsfDetailActivity>(activity);
        }

        @Override
        public void onSelected(String type) {
            KtsfDetailActivity activity = activityRef.get();
            if (activity != null) {
                // The fields are read at selection time, so a share made before the detail loads
                // has an empty summary and a null cover URL.
                activity.shareHouse(type, activity.houseName, activity.price + activity.address, activity.coverUrl,
                        activity.houseId);
            }
        }
    }

    /**
     * 关闭提示框
     */
    static class KtsfTipCloseListener implements View.OnClickListener {

        private final WeakReference<KtsfDetailActivity> activityRef;

        KtsfTipCloseListener(KtsfDetailActivity activity) {
            this.activityRef = new WeakReference<KtsfDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            KtsfDetailActivity activity = activityRef.get();
            if (activity != null) {
                // The activity may already be gone when the dialog's confirm button is tapped, so
                // the weak reference is checked before closing the dialog.
                activity.tipDialog.dismissSafely();
            }
        }
    }

    /**
     * 加载失败后重新请求详情
     */
    static class KtsfRetryListener implements View.OnClickListener {

        private final WeakReference<KtsfDetailActivity> activityRef;

        KtsfRetryListener(KtsfDetailActivity activity) {
            this.activityRef = new WeakReference<KtsfDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            KtsfDetailActivity activity = activityRef.get();
            // Retry needs a known id; without one the click does nothing. Otherwise the loading
            // view is put in state 3 and the same detail request is sent again.
            if (activity != null && !TextUtils.isEmpty(activity.houseId)) {
                activity.loadingView.setState(3);
                activity.requestHouseDetail(activity.houseId);
            }
        }
    }

    /**
     * "查看更多"：从看图识房列表进入时返回列表，否则打开楼盘详情
     */
    static class KtsfMoreClickListener implements View.OnClickListener {

        private final WeakReference<KtsfDetailActivity> activityRef;

        KtsfMoreClickListener(KtsfDetailActivity activity) {
            this.activityRef = new WeakReference<KtsfDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            KtsfDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Uses the same ktsf_from test and default of 1 as readIntentExtras, so the screen
            // opened matches the label shown on seeMoreView.
            if (2 == activity.getIntent().getIntExtra("ktsf_from", 1)) {
                Intent intent = new Intent(activity, HouseDetailActivity.class);
                intent.putExtra("house_id", activity.houseId);
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(activity, KtsfActivity.class));
            }
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        }
    }
}
