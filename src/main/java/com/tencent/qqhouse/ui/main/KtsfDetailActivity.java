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
import com.tencent.qqhouse.api.HouseApi;
import com.tencent.qqhouse.command.HttpTagDispatch;
import com.tencent.qqhouse.command.ImageCommand;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.BaseModel;
import com.tencent.qqhouse.model.ImageResult;
import com.tencent.qqhouse.model.pojo.HousePicDetailList;
import com.tencent.qqhouse.model.pojo.HousePicture;
import com.tencent.qqhouse.model.pojo.KtsfDetail;
import com.tencent.qqhouse.task.TaskManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.CommonImageView;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.ShareMenuView;
import com.tencent.qqhouse.ui.view.TipDialog;
import com.tencent.qqhouse.utils.DisplayUtil;
import com.tencent.qqhouse.utils.ImageUtil;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 看图识房详情页面
 *
 */
public class KtsfDetailActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Handler bound to this activity; every result below is posted to it as a message code instead
     * of touching views from the callback.
     */
    Handler handler = new KtsfDetailHandler(this);
    
    /**
     * UI相关
     */
    LoadingView loadingView;
    ShareMenuView listDialog;
    
    private LinearLayout pictureLayout;
    private LinearLayout moreLayout;
    private TextView houseNameView;
    private TextView seeMoreView;
    private Button backButton;
    Button shareButton;
    private ShareDialog shareDialog;
    TipDialog tipDialog;
    
    /**
     * 楼盘ID
     */
    String houseId;
    String houseName;
    
    String coverUrl;
    String address;
    String price;
    
    /**
     * Dialogs are built here as well as views, so bindListeners must run after this.
     */
    private void findViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        backButton = (Button) findViewById(R.id.btn_back);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareDialog = new ShareDialog(this);
        tipDialog = new TipDialog(this);
        listDialog = new ShareMenuView(this);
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
        
        if (houseName != null && !TextUtils.isEmpty(houseName)) {
            houseNameView.setText(houseName);
        }
        
        // No request is made when no id arrived, so the page stays as inflated unless the JSON
        // extra supplies one.
        if (houseId != null && !TextUtils.isEmpty(houseId)) {
            this.requestHouseDetail(houseId);
        }
        
        try {
            // 从哪里进入本页面
            int ktsfFrom = getIntent().getIntExtra("ktsf_from", 1);
            if (2 == ktsfFrom) {
                seeMoreView.setText(R.string.ktsf_detail_see_more_housedetail);
            } else {
                seeMoreView.setText(R.string.ktsf_detail_see_more_ktsflist);
            }
        } catch (Exception e) {
            this.exitPage();
        }
        
        applyHouseJson();
    }
    
    /**
     * 获取到传入的Json
     */
    private void applyHouseJson() {
        // JSON is applied after the URI or extras, so its "houseid" and "housename" replace
        // earlier values.
        String jsonContent = readJsonExtra();
        if (jsonContent != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonContent);
                if (jsonObj.has("houseid")) {
                    houseId = jsonObj.getString("houseid");
                }
                // If the JSON leaves no id, the app's launch activity is started in a new task and
                // this page closes.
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
            }
        }
    }
    
    /**
     * Sends 107 when the detail has an image array, otherwise sends 104 and adds no pictures.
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
            // Example: "约" + "20000" + "元/平" gives "约20000元/平,". The trailing comma is part of the
            // value, and price is "" when there is no price value.
            price = detail.getPrice_pre() + detail.getPrice_value() + detail.getPrice_unit() + ",";
        } else {
            price = "";
        }
        // 地址
        address = detail.getAddress();
        
        HousePicture[] housePics = detail.getImages();
        // Walks backwards and inserts each view at index 0, so the final order is image 0 first.
        // For 2 images: [img1], [line, img1], then [img0, line, img1]. A divider sits between each
        // pair and never before the first or after the last.
        for (int i = housePics.length - 1; i >= 0; i--) {
            CommonImageView image = null;
            ImageView line = null;
            
            HousePicture housePicture = housePics[i];
            
            // 第一张图片的缩略图地址
            if (0 == i) {
                // Only the first picture sets coverUrl, at size "180"; the shown images use size
                // "450".
                coverUrl = HouseApi.getInstance().getImageUrl(housePicture.getPic(), "180");
            }

            image = new CommonImageView(this);
            // Height is screen width minus 59dp, and width is that times 89/59. Example: 1080px
            // screen at density 3 gives 1080 - 177 = 903px high and 903 * 89 / 59 = 1362px wide.
            double screenWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(59);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (screenWidth * 89 / 59),
                    (int) screenWidth);
            imageParams.setMargins(0, DisplayUtil.dipToPx(7), 0, DisplayUtil.dipToPx(7));
            image.setLayoutParams(imageParams);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view tag and the command tag both hold the picture index.
            image.setTag(i);
            
            String tempImageUrl = HouseApi.getInstance().getImageUrl(housePicture.getPic(), "450");
            if (TextUtils.isEmpty(tempImageUrl)) {
                image.setImageBitmap(ImageUtil.getDefaultBitmap());
            } else {
                ImageCommand pictureCmd = new ImageCommand();
                // Images loaded here are not cached.
                pictureCmd.setCacheable(false);
                pictureCmd.setTag(i);
                pictureCmd.setUrl(tempImageUrl);

                ImageResult httpResult = TaskManager.loadImage(pictureCmd, image);
                if (result != null && httpResult.isSuccess() && httpResult.getBitmap() != null) {
                    try {
                        image.setImageBitmap(httpResult.getBitmap());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    image.setImageBitmap(ImageUtil.getDefaultBitmap());
                }
            }
            pictureLayout.addView(image, 0);
            
            if (i != 0) {
                line = new ImageView(this);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(2,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lineParams.setMargins(DisplayUtil.dipToPx(7), 0, DisplayUtil.dipToPx(7), 0);
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(getResources().getColor(R.color.list_divider_line));
                pictureLayout.addView(line, 0);
            }
        }
    }
    
    private void requestHouseDetail(String houseid) {
        TaskManager.execute(HouseApi.getInstance().createKtsfDetailCommand(houseid), this);
    }
    
    /**
     * 跳转到分享页面
     * 
     * @param type 分享类型
     */
    final void shareHouse(String type, String title, String summary, String imgUrl, String houseId) {
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", type);
        intent.putExtra("share_title", title);
        intent.putExtra("share_summary", summary);
        intent.putExtra("share_img_url", imgUrl);
        intent.putExtra("house_id", houseId);
        String shareUrl = HouseApi.getInstance().getShareUrl(houseId);
        intent.putExtra("share_url", shareUrl);
        startActivity(intent);
    }

    /**
     * 绑定监听器到UI组件
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareDialog.setOnShareListener(new KtsfShareListener(this));
        tipDialog.setOnCloseListener(new KtsfTipCloseListener(this));
        loadingView.setOnRetryListener(new KtsfRetryListener(this));
        
        moreLayout.setOnClickListener(new KtsfMoreClickListener(this));
    }
    
    final void exitPage() {
        finish();
        this.overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }
    
    final void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }
    
    @Override
    public void onHttpCancel(HttpTagDispatch.HttpTag httpTagId) {
        // Only the GET_PICS_TYPE tag posts 105; cancels for other tags are ignored.
        if (HttpTagDispatch.HttpTag.GET_PICS_TYPE.equals(httpTagId)) {
            handler.sendEmptyMessage(105);
        }
    }
    
    @Override
    public void onHttpError(HttpTagDispatch.HttpTag httpTagId, HttpCode errorCode, String description) {
        // As with cancel, only GET_PICS_TYPE errors post 105.
        if (HttpTagDispatch.HttpTag.GET_PICS_TYPE.equals(httpTagId)) {
            handler.sendEmptyMessage(105);
        }
    }
    
    @Override
    public void onHttpSuccess(HttpTagDispatch.HttpTag httpTagId, Object extra, Object result) {
        super.onHttpSuccess(httpTagId, extra, result);
        
        if (HttpTagDispatch.HttpTag.GET_KTSF_DETAIL.equals(httpTagId)) {
            // The extra is cast to String, so the detail command must pass a String as its extra.
            onDetailLoaded(result, (String) extra);
        } else if (HttpTagDispatch.HttpTag.SHARE_TO_BLOG.equals(httpTagId)) {// 分享
            BaseModel baseResult = (BaseModel) result;
            if (baseResult != null) {
                if (baseResult.getRetcode() == 0) {
                    handler.sendEmptyMessage(100);
                } else {
                    // Retcode -2 sends 101 carrying the "not opened" text in obj. Other non-zero
                    // codes and a null result send 101 with no obj.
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
            BaseModel baseResult = (BaseModel) result;
            // QZone sharing has no -2 case; any non-zero code or a null result sends 101.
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
        // Back goes through exitPage so it plays the same exit animation as the back button.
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
        // Views must exist before listeners are bound, and listeners before the intent is read,
        // because reading can start requests.
        try {
            setContentView(R.layout.activity_ktsf_detail);
            findViews();
            bindListeners();
            readIntentExtras();
        } catch (OutOfMemoryError e) {
            TaskManager.handleOutOfMemory(80);
            exitPage();
        }
    }
    
    @Override
    protected void onDestroy() {
        // TaskManager is released before the superclass teardown.
        TaskManager.release();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
