/*
 * Shows a house's pictures in a swipeable pager grouped by picture type, with a type bar, a page
 * counter and a per-picture description. loadIntentData first fills pictures with one placeholder
 * per counted picture. Each type's real pictures then come either from JSON cached on the type or
 * from a network request answered in onHttpRecvOK, and onPicsTypeLoaded splices them in where that
 * type's placeholders were. currentPosition is the shared cursor that swiping, the type bar and
 * both origin-image buttons read or set, and showPicture renders from it. Saving runs on a pool
 * thread and reports back through handler messages.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.google.gson.Gson;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.image.ImageSaver;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HousePicture;
import com.tencent.qqhouse.model.pojo.HousePictureList;
import com.tencent.qqhouse.model.pojo.HousePictureType;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.BusinessApi;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HousePictureDetailAdapter;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.ui.view.TouchImageView;
import com.tencent.qqhouse.ui.view.TypeView;
import com.tencent.qqhouse.ui.view.ViewPagerEx2;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class HouseGalleryActivity extends BaseActivity {

    /**
     * Message codes handled by handler: the page refresh is posted after a type's pictures are
     * spliced in, and the download results come from saveImage's pool task and from image-load
     * callbacks.
     */
    private static final int REFRESH_VIEW_PAGER = 0x100;
    private static final int SWITCH_VIEW_VISIBLE = 0x101;
    private static final int SHOW_DOWNLOAD_SUCCESS = 0x102;
    private static final int SHOW_DOWNLOAD_FAIL = 0x103;

    private LinearLayout bottomContainer;
    private RelativeLayout pageArea;
    private ViewPagerEx2 viewPager;
    private TextView pageText;
    private TextView countText;
    private TextView descText;
    /**
     * Denominator of the page counter. It starts as the sum of the types' announced counts and is
     * replaced by the real list size after each type loads, so it can shrink or grow.
     */
    private int totalCount;
    /**
     * Ordered pictures across all types. It starts as placeholders that carry only an id and a
     * type, and onPicsTypeLoaded swaps each type's block for real pictures. The adapter receives
     * this same list instance.
     */
    private List<HousePicture> pictures;
    // type包含的一开始展示的图片数目总和为currentPosition
    private int currentPosition;
    private String houseId;

    /**
     * Type to open at, taken from the intent; typePosition is the index inside it, defaults to 0
     * and is used only when galleryType matches one of picTypes.
     */
    private String galleryType;
    private int typePosition;

    /**
     * Each entry also caches its loaded JSON through setTypeRequestJson, and the whole list, cache
     * included, is forwarded to HousePictureListActivity.
     */
    private ArrayList<HousePictureType> picTypes;
    private Button goButton;

    private HousePictureDetailAdapter adapter;

    private Button scanOriginButton;
    private Button saveOriginButton;

    private LinearLayout downloadContainer;
    private TypeView typeNavi;

    private Button backButton;

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW_PAGER:
                    showPicture(currentPosition);
                    break;
                case SWITCH_VIEW_VISIBLE:
                    // A visible page area means the info chrome is showing, so a tap hides it and
                    // leaves only the download bar; otherwise the chrome comes back and the
                    // download bar hides.
                    if (pageArea.getVisibility() == View.VISIBLE) {
                        descText.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        pageArea.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        downloadContainer.setVisibility(View.VISIBLE);
                    } else {
                        // The description returns only if it has text, matching the rule in
                        // showPicture.
                        descText.setVisibility(TextUtils.isEmpty(descText.getText()
                                .toString()) ? View.GONE : View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        pageArea.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        downloadContainer.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_DOWNLOAD_SUCCESS:
                    TipsToast.getInstance().showSuccess(getString(R.string.tip_download_origin_pic_success));
                    break;
                case SHOW_DOWNLOAD_FAIL:
                    TipsToast.getInstance().showSmile(getString(R.string.tip_download_origin_pic_fail));
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_gallery);
        initViews();
        setListeners();
        // loadIntentData runs last because it drives typeNavi, the adapter and the pager found in
        // initViews.
        loadIntentData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Start positions are recomputed and the type bar is rebuilt for the new screen width.
        assignStartPositions(picTypes);
        typeNavi.setScreenWidth(DeviceInfoUtils.getScreenWidth());
        typeNavi.updateTypes(picTypes, true);
    }

    /**
     * Gives each type the index of its first picture as the running sum of the counts before it.
     * For example, counts 3, 5 and 2 give start positions 0, 3 and 8. A null or empty list is left
     * alone.
     */
    private void assignStartPositions(List<HousePictureType> pictureTypes) {
        if (pictureTypes != null && pictureTypes.size() > 0) {
            int startPos = 0;
            for (int index = 0; index < pictureTypes.size(); index++) {
                HousePictureType type = pictureTypes.get(index);
                type.setStartPosition(startPos);
                startPos += type.getNum();
            }
        }
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        pageText = (TextView) findViewById(R.id.txt_picture_page);
        countText = (TextView) findViewById(R.id.txt_picture_count);
        descText = (TextView) findViewById(R.id.txt_pic_desc);
        pageArea = (RelativeLayout) findViewById(R.id.layout_picture_page_area);
        viewPager = (ViewPagerEx2) findViewById(R.id.images_viewpager);
        adapter = new HousePictureDetailAdapter();
        viewPager.setAdapter(adapter);

        downloadContainer = (LinearLayout) findViewById(R.id.llt_download_button_container);
        scanOriginButton = (Button) findViewById(R.id.btn_scan_origin_img);
        saveOriginButton = (Button) findViewById(R.id.btn_save_origin_img);
        // The download bar starts hidden; SWITCH_VIEW_VISIBLE toggles it against the info chrome.
        downloadContainer.setVisibility(View.GONE);

        typeNavi = (TypeView) findViewById(R.id.type_navi_container);
        bottomContainer = (LinearLayout) findViewById(R.id.activity_house_gallery_bottom_container);
        goButton = (Button) findViewById(R.id.btn_go);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setListener(new HousePictureDetailAdapter.OnPictureShownListener() {

            @Override
            public void onPictureShown(int position, HousePicture housePicture, TouchImageView picView) {
                // Every picture the adapter shows gets a click listener that toggles the chrome by
                // posting to the handler.
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (handler != null) {
                            handler.sendEmptyMessage(SWITCH_VIEW_VISIBLE);
                        }
                    }
                });
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the shared cursor in step with swiping, so the counter, description and
                // type bar follow the visible page.
                setCurrentPosition(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        typeNavi.setOnItemSelcect(new TypeView.OnItemSelectListener() {
            @Override
            public void onItemSelected(HousePictureType type, boolean isSelected) {
                if (isSelected) {
                    // The stored start position is only a fallback. Once a type's real pictures
                    // replace its placeholders, counts can differ from getNum, so the live list is
                    // searched for the first picture of this type. For example, if type A
                    // announced 3 pictures but loaded 2, type B really starts at 2, not 3.
                    int start = type.getStartPosition();
                    for (int i = 0; i < pictures.size(); i++) {
                        if (type.getType().equals(pictures.get(i).getType())) {
                            start = i;
                            break;
                        }
                    }
                    setCurrentPosition(start);
                    viewPager.setCurrentItem(start);
                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseGalleryActivity.this, HousePictureListActivity.class);
                // The type list goes along with any JSON already cached on each entry.
                intent.putParcelableArrayListExtra("pic_type", picTypes);
                intent.putExtra("house_id", houseId);
                startActivity(intent);
            }
        });

        scanOriginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "picdedail_showoripic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                // Opens the current picture's original-size URL in the detail screen; an empty URL
                // does nothing.
                int position = currentPosition;
                if (pictures != null && position < pictures.size()) {
                    String oriPic = pictures.get(position).getOrigin_pic();
                    if (!TextUtils.isEmpty(oriPic)) {
                        Intent intent = new Intent(HouseGalleryActivity.this, HouseGalleryDetailActivity.class);
                        intent.putExtra("gallery_image_url", oriPic);
                        startActivity(intent);
                    }
                }
            }
        });

        saveOriginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "picdedail_savebigpic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                int position = currentPosition;
                if (pictures != null && position >= 0 && position < pictures.size()) {
                    HousePicture picture = pictures.get(position);
                    if (picture != null) {
                        String url = picture.getPic();
                        if (!TextUtils.isEmpty(url)) {
                            // The bitmap already on screen is saved directly when the pager has
                            // one; otherwise the picture is fetched through ImageLoader.
                            Bitmap bitmap = viewPager.getCurrentBitmap();
                            if (bitmap != null) {
                                saveImage(url, bitmap, null);
                            } else {
                                ImageLoader.getInstance().loadImage(
                                        AppManager.getInstance().getContext(), url,
                                        new ImageLoadCallback() {
                                            @Override
                                            public void onImageLoaded(String url,
                                                                      CloseableReference<CloseableImage> result) {
                                                // Only a CloseableBitmap has a Bitmap to write. Its
                                                // reference goes to saveImage, which releases it
                                                // after the write, so the bitmap stays valid while
                                                // saving. Any other result is released here and
                                                // reported as a failure.
                                                CloseableImage bItem = result.get();
                                                if (bItem != null && bItem instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                                                    Bitmap bmp = ((com.facebook.imagepipeline.image.CloseableBitmap) result.get()).getUnderlyingBitmap();
                                                    saveImage(url, bmp, result);
                                                } else {
                                                    ImageLoader.getInstance().releaseReference(result);
                                                    handler.sendEmptyMessage(SHOW_DOWNLOAD_FAIL);
                                                }
                                            }

                                            @Override
                                            public void onImageFailed(String url) {
                                                handler.sendEmptyMessage(SHOW_DOWNLOAD_FAIL);
                                            }
                                        }, true);
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Reads the extras, builds placeholders, computes the starting page, then loads or applies
     * each type's pictures.
     */
    private void loadIntentData() {
        houseId = getIntent().getStringExtra("house_id");
        galleryType = getIntent().getStringExtra("gallery_type");
        typePosition = getIntent().getIntExtra("gallery_type_position", 0);
        picTypes = getIntent().getParcelableArrayListExtra("pic_type");

        boolean hasType = false;
        pictures = new ArrayList<HousePicture>();
        if (picTypes != null) {
            assignStartPositions(picTypes);
            int id = 0;
            // 计算初始展示位置
            for (int i = 0; i < picTypes.size(); i++) {
                HousePictureType picType = picTypes.get(i);
                int picTypeNum = picType.getNum();
                for (int j = 0; j < picTypeNum; j++) {
                    HousePicture pic = new HousePicture();
                    pic.setId(id++);
                    pic.setType(picType.getType());
                    pictures.add(pic);
                }
                totalCount += picTypeNum;
                // currentPosition adds up the counts of the types before the matching one, then
                // adds typePosition; after the match, hasType stops further additions. For
                // example, counts A=3 and B=5 with galleryType B and typePosition 2 give 3 + 2 =
                // 5.
                if (galleryType != null && galleryType.equals(picType.getType())) {
                    hasType = true;
                    currentPosition += typePosition;
                }
                if (!hasType) {
                    currentPosition += picTypeNum;
                }
            }
            typeNavi.setScreenWidth(DeviceInfoUtils.getScreenWidth());
            typeNavi.updateTypes(picTypes, false);
        }

        // With no matching type, or no types at all, the gallery opens at the first picture.
        if (!hasType) {
            currentPosition = 0;
        }
        setCurrentPosition(currentPosition);

        if (picTypes != null) {
            for (HousePictureType type : picTypes) {
                String oldJson = type.getReqJSON();
                // Types with cached JSON are parsed and applied at once; the rest send a request
                // whose answer arrives in onHttpRecvOK.
                if (TextUtils.isEmpty(oldJson)) {
                    RequestSender.send(
                            HouseRequestBuilder.buildPicsTypeRequest(houseId, type.getType())
                            , this);
                } else {
                    onPicsTypeLoaded(BusinessApi.parseHousePictureList(oldJson), type.getType());
                }
            }
        }

        // The pager moves only after any synchronous onPicsTypeLoaded calls have filled the
        // adapter.
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Updates the counter, description and type-bar selection for position; positions at or past
     * the end of the list are ignored.
     */
    private void showPicture(int position) {
        if (pictures != null && position < pictures.size()) {
            HousePicture picture = pictures.get(position);
            pageText.setText("" + (position + 1));
            countText.setText("/" + totalCount);
            // The description stays hidden when it is empty or when the chrome is hidden in favour
            // of the download bar.
            descText.setVisibility(TextUtils.isEmpty(picture.getPicDesc())
                    || pageArea.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
            typeNavi.setType(picture.getType());
            // Pictures spliced in by onPicsTypeLoaded carry a type name and count and so get an
            // index prefix. For example, idInType 1 with typeNum 4 gives "2/4  " before the text.
            if (!TextUtils.isEmpty(picture.getTypeName()) && picture.getTypeNum() != 0) {
                descText.setText((picture.getIdInType() + 1) + "/" + picture.getTypeNum() + "  " + picture.getPicDesc());
            } else {
                descText.setText(picture.getPicDesc());
            }
        }
    }

    private void setCurrentPosition(int position) {
        currentPosition = position;
        showPicture(currentPosition);
    }

    /**
     * Splices a type's loaded pictures into pictures at the index of that type's first existing
     * entry, after removing that type's old entries. For example, [A0, A1, B, B, B] with 2 loaded
     * B pictures becomes [A0, A1, b0, b1], and totalCount drops to 4. If no entry of the type
     * exists, startIndex stays 0 and the block goes to the front. A null result or null data
     * changes nothing.
     */
    private void onPicsTypeLoaded(Object response, String type) {
        HousePictureList result = (HousePictureList) response;
        if (result != null && result.getData() != null) {
            HousePicture[] housePictureList = result.getData();
            List<HousePicture> pictures_tmp = new ArrayList<HousePicture>();
            List<HousePicture> pictures_loaded = new ArrayList<HousePicture>();
            pictures_loaded.addAll(pictures);
            int startIndex = 0;
            boolean hasPosition = false;
            for (int i = 0; i < pictures_loaded.size(); i++) {
                HousePicture tmpPicture = pictures_loaded.get(i);
                if (type != null && type.equals(tmpPicture.getType())) {
                    pictures_tmp.add(tmpPicture);
                    if (!hasPosition) {
                        hasPosition = true;
                        startIndex = i;
                    }
                }
            }
            for (int i = 0; i < pictures_tmp.size(); i++) {
                pictures_loaded.remove(pictures_tmp.get(i));
            }
            String typeName = findTypeName(type);
            // Inserting backwards at one index keeps the received order. Each picture is tagged
            // with its type, count, index in type and display name for showPicture.
            for (int i = housePictureList.length - 1; i >= 0; i--) {
                HousePicture housePicture = housePictureList[i];
                housePicture.setType(type);
                housePicture.setTypeNum(housePictureList.length);
                housePicture.setIdInType(i);
                housePicture.setTypeName(typeName);
                pictures_loaded.add(startIndex, housePicture);
            }
            pictures.clear();
            pictures.addAll(pictures_loaded);
            totalCount = pictures.size();
            // The result is cached as JSON on its type, so later uses of this type list can skip
            // the request.
            setTypeRequestJson(type, new Gson().toJson(result));
            // The refresh message redraws the counter and description for currentPosition on the
            // changed list; the adapter and pager are then given the same list.
            handler.sendEmptyMessage(REFRESH_VIEW_PAGER);

            adapter.setPictures(pictures);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
        }
    }

    public void setTypeRequestJson(String type, String json) {
        if (picTypes != null) {
            for (HousePictureType pictureType : picTypes) {
                if (pictureType.getType().equals(type)) {
                    pictureType.setReqJSON(json);
                }
            }
        }
    }

    /**
     * Looks up a type's display name, ignoring case; returns an empty string when nothing matches
     * or picTypes is null.
     */
    private String findTypeName(String type) {
        if (picTypes != null) {
            for (HousePictureType pictureType : picTypes) {
                if (type != null && type.equalsIgnoreCase(pictureType.getType())) {
                    return pictureType.getName();
                }
            }
        }
        return "";
    }

    @Override
    public void onHttpRecvOK(HttpRequest req, Object rsp) {
        super.onHttpRecvOK(req, rsp);
        HttpTagDispatch.HttpTag tag = req.getTag();
        Object bundle = req.getExtraInfo();
        // Only picture-type responses are handled; the request's extra info is cast to the type
        // string used to place the response.
        if (HttpTagDispatch.HttpTag.GET_PICS_TYPE.equals(tag)) {
            String type = (String) bundle;
            onPicsTypeLoaded(rsp, type);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest req, HttpCode errCode, String msg) {
        super.onHttpRecvError(req, errCode, msg);
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest req) {
        super.onHttpRecvCancelled(req);
    }

    /**
     * Writes bmp under uri on a pool thread, and an already-saved uri counts as success without
     * writing again. The optional reference is released only after the write, which keeps bmp
     * alive. The outcome goes through handler messages.
     */
    private void saveImage(final String uri, final Bitmap bmp,
                           final CloseableReference<CloseableImage> closeableReference) {
        TaskRunner.runInPool(new Runnable() {
            @Override
            public void run() {
                if (ImageSaver.hasSavedImage(uri)) {
                    handler.sendEmptyMessage(SHOW_DOWNLOAD_SUCCESS);
                } else {
                    if (ImageSaver.saveImage(bmp, uri)) {
                        handler.sendEmptyMessage(SHOW_DOWNLOAD_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(SHOW_DOWNLOAD_FAIL);
                    }
                }

                if (closeableReference != null) {
                    ImageLoader.getInstance().releaseReference(closeableReference);
                }
            }
        });
    }
}
