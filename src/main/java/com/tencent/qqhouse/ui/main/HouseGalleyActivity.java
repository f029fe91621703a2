/*
 * Full-screen picture browser for one house. The intent supplies the picture types and their
 * counts, from which a flat list of placeholder pictures is built so the pager has every page
 * before real data arrives. Paging updates the counter and description and, when a page crosses
 * into another type, moves the type navigator to it, through the listeners bound in bindListeners.
 * Each per-type HTTP response swaps that type's placeholders for the loaded pictures at the same
 * spot, hands the JSON to the navigator and posts message 2 to the handler. onCreate runs
 * initViews before bindListeners and initData, since both use the views it looks up.
 */
package com.tencent.qqhouse.ui.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.pojo.HousePicture;
import com.tencent.qqhouse.model.pojo.HousePictureList;
import com.tencent.qqhouse.model.pojo.HousePictureType;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.ui.adapter.PictureAdapter;
import com.tencent.qqhouse.ui.view.TypeView;
import com.tencent.qqhouse.ui.view.ViewPagerEx2;
import com.tencent.qqhouse.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 项目名称：QQHouse 类描述：图片浏览类
 */
public class HouseGalleyActivity extends BaseActivity implements View.OnClickListener {


    RelativeLayout titleContainer;

    ViewPagerEx2 picturePager;

    TypeView typeNavi;


    private PictureAdapter pictureAdapter;

    private Button backButton;
    private TextView descText;
    private TextView pageNumText;
    private TextView pictureCountText;

    /**
     * Type named by the intent's gallery_type extra; the gallery opens inside this type.
     */
    private String galleryType = null;
    /**
     * Type of the page last handled by onPictureSelected; paging within the same type is ignored
     * by comparing against it.
     */
    private String currentType = null;


    String houseId = null;


    /**
     * When true, the next type change found by onPictureSelected skips typeNavi.selectType once
     * and then clears the flag.
     */
    private boolean skipTypeScroll = false;
    /**
     * Offset of the first picture to show within galleryType, from the gallery_type_position
     * extra, defaulting to 0.
     */
    private int initialTypePosition;

    private ArrayList<HousePictureType> picTypes = null;

    /**
     * Sum of getNum() over all intent types; shown as the total after the slash and not changed
     * when real pictures arrive.
     */
    private int pictureCount;


    /**
     * Flat list across all types in intent order; initData fills it with placeholders and
     * onPicturesLoaded swaps each type's block for loaded pictures.
     */
    private List<HousePicture> pictures = null;

    /**
     * Opening page: the counts of the types before galleryType plus initialTypePosition, or 0 when
     * no type matches.
     */
    int currentIndex;

    Handler handler = new GalleryHandler(this);


    private void initViews() {
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        backButton = (Button) findViewById(R.id.btn_back);
        pageNumText = (TextView) findViewById(R.id.txt_picture_page);
        pictureCountText = (TextView) findViewById(R.id.txt_picture_count);
        descText = (TextView) findViewById(R.id.txt_pic_desc);
        typeNavi = (TypeView) findViewById(R.id.type_navi_container);
        picturePager = (ViewPagerEx2) findViewById(R.id.images_viewpager);

        pictureAdapter = new PictureAdapter();
        picturePager.setAdapter(pictureAdapter);
    }

    /**
     * Positions past the end are ignored; the counter is one-based, so position 0 of 25 pictures
     * shows "1" and "/25".
     */
    private void showPicture(int position) {
        if (pictures != null && position < pictures.size()) {
            HousePicture picture = pictures.get(position);
            pageNumText.setText((position + 1) + "");
            pictureCountText.setText("/" + pictureCount);
            descText.setText(picture.getPicDesc());
        }
    }

    /**
     * Called with the body of one per-type request; a null list or null data leaves the gallery
     * unchanged.
     */
    final void onPicturesLoaded(Object data, String type) {
        HousePictureList pictureList = (HousePictureList) data;
        if (pictureList == null || pictureList.getData() == null) {
            return;
        }
        HousePicture[] pics = pictureList.getData();
        List<HousePicture> removeList = new ArrayList<HousePicture>();
        List<HousePicture> tempList = new ArrayList<HousePicture>();
        tempList.addAll(pictures);
        // pos becomes the index of the first picture of this type; if none has it, pos stays 0 and
        // the loaded pictures go to the front.
        int pos = 0;
        boolean posChanged = false;
        for (int i = 0; i < tempList.size(); i++) {
            HousePicture pic = tempList.get(i);
            if (type.equals(pic.getType())) {
                removeList.add(pic);
                if (!posChanged) {
                    pos = i;
                    posChanged = true;
                }
            }
        }
        // Removing after the scan keeps the indexes found above from shifting during the loop.
        for (int i = 0; i < removeList.size(); i++) {
            tempList.remove(removeList.get(i));
        }
        // Inserting in reverse at the same pos keeps the server's order. Example: with types
        // [1,1,2,2,2,3] and pictures a, b, c loaded for "2", pos is 2 and the result is
        // [1,1,a,b,c,3].
        for (int i = pics.length - 1; i >= 0; i--) {
            HousePicture pic = pics[i];
            // Tagging each loaded picture with the request's type lets onPictureSelected map its
            // page back to the navigator.
            pic.setType(type);
            tempList.add(pos, pic);
        }
        // Refills the existing list instead of replacing it, then hands that same list to the
        // adapter.
        pictures.clear();
        pictures.addAll(tempList);
        pictureAdapter.setPictures((List<HousePicture>) pictures);
        typeNavi.setTypeData(type, new Gson().toJson(pictureList));
        handler.sendEmptyMessage(2);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        descText.setOnClickListener(this);
        typeNavi.setOnClickListener(this);
        pictureAdapter.setOnPictureClickListener(new PictureClickListener(this));
        picturePager.setOnPageChangeListener(new PageChangeListener(this));
        typeNavi.setOnTypeSelectListener(new TypeSelectListener(this));
    }

    /**
     * Out-of-range pages, untyped pictures and pages in the current type return early, so the
     * navigator only moves when paging crosses a type boundary.
     */
    final void onPictureSelected(int position) {
        if (pictures != null && position < pictures.size()) {
            HousePicture pic = pictures.get(position);
            String type = pic.getType();
            if (type == null || type.equals(currentType)) {
                return;
            }
            currentType = type;
            if (!skipTypeScroll) {
                typeNavi.selectType(type);
            } else {
                skipTypeScroll = false;
            }
        }
    }

    private void initData() {
        houseId = getIntent().getStringExtra("house_id");
        galleryType = getIntent().getStringExtra("gallery_type");
        initialTypePosition = getIntent().getIntExtra("gallery_type_position", 0);
        picTypes = getIntent().getParcelableArrayListExtra("pic_type");
        boolean typeChanged = false;
        pictures = new ArrayList<HousePicture>();
        if (picTypes != null) {
            typeNavi.setItemWidth(AppUtils.getPortraitWidth());
            typeNavi.setPicTypes(picTypes, false);
            // index runs across all types, so every placeholder gets a distinct id.
            int index = 0;
            Iterator<HousePictureType> it = picTypes.iterator();
            while (it.hasNext()) {
                HousePictureType type = it.next();

                int count = type.getNum();
                for (int i = 0; i < count; i++) {
                    HousePicture pic = new HousePicture();
                    pic.setId(index++);
                    pic.setType(type.getType());
                    pictures.add(pic);
                }
                pictureCount += count;

                // Example: types A(5), B(3), C(4) with galleryType B and position 2: A adds 5, B
                // sets typeChanged and adds 2, C adds nothing, giving currentIndex 7.
                if (galleryType != null && galleryType.equals(type.getType())) {
                    typeChanged = true;
                    currentIndex += initialTypePosition;
                }
                if (!typeChanged) {
                    currentIndex += count;
                }
            }

        }
        // If galleryType matched no type, the summed counts are dropped and the gallery opens on
        // the first picture.
        if (!typeChanged) {
            currentIndex = 0;
        }
        pictureAdapter.setPictures((List<HousePicture>) pictures);
        // Cleared first so the onPictureSelected call below moves the navigator to the opening
        // type.
        skipTypeScroll = false;
        showPicture(currentIndex);
        onPictureSelected(currentIndex);
        picturePager.setCurrentItem(currentIndex);

    }

    private void closeGallery() {
        finish();
        // Scales the previous screen in while this one slides out to the right.
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onRequestError(HttpTag tag, HttpCode code, String msg) {
        super.onRequestError(tag, code, msg);
    }

    @Override
    public void onRequestSuccess(HttpTag tag, Object extData, Object data) {
        // Each of the eight per-type tags maps to its type string; since super is not called, the
        // base class's status 102 login check never runs here.
        if (tag.equals(HttpTag.GET_PICS_TYPE1)) {
            onPicturesLoaded(data, "1");
        } else if (tag.equals(HttpTag.GET_PICS_TYPE2)) {
            onPicturesLoaded(data, "2");
        } else if (tag.equals(HttpTag.GET_PICS_TYPE3)) {
            onPicturesLoaded(data, "3");
        } else if (tag.equals(HttpTag.GET_PICS_TYPE4)) {
            onPicturesLoaded(data, "4");
        } else if (tag.equals(HttpTag.GET_PICS_TYPE5)) {
            onPicturesLoaded(data, "5");
        } else if (tag.equals(HttpTag.GET_PICS_TYPE6)) {
            onPicturesLoaded(data, "6");
        } else if (tag.equals(HttpTag.GET_PICS_TYPE7)) {
            onPicturesLoaded(data, "7");
        } else if (tag.equals(HttpTag.GET_PICS_TYPE8)) {
            onPicturesLoaded(data, "8");
        }
    }

    // 手机back键返回
    @Override
    public void onBackPressed() {
        closeGallery();
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            closeGallery();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Item width follows the new orientation; the navigator is then rebuilt from the same
        // types with true, where initData passes false.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            typeNavi.setItemWidth(AppUtils.getPortraitWidth());
        } else {
            typeNavi.setItemWidth(AppUtils.getLandscapeWidth());
        }
        typeNavi.setPicTypes(picTypes, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_gallery);


        // Views must be looked up before listeners are bound and data is shown.
        initViews();
        bindListeners();
        initData();
	}

	@Override
	protected void onDestroy() {
		// Shuts the executor down before BaseActivity.onDestroy resets it.
		TaskExecutor.shutdown();
		super.onDestroy();
	}


}
