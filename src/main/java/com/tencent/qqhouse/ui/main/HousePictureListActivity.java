/*
 * Shows a house's pictures grouped by type in a list whose rows each hold columnCount pictures,
 * with a TypeView strip for jumping between types. loadData first builds placeholder pictures from
 * the per-type counts passed in the intent, then sends one request per type. Each response
 * replaces that type's placeholders through applyPictureResult. padPictures adds filler entries so
 * every group fills whole rows, which keeps computeOffset's row arithmetic and the scroll
 * listener's index arithmetic in step. A rotation changes columnCount, repads the list and scrolls
 * back to the current type.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.HousePicture;
import com.tencent.qqhouse.model.pojo.HousePictureList;
import com.tencent.qqhouse.model.pojo.HousePictureType;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HousePictureAdapter;
import com.tencent.qqhouse.ui.view.TypeView;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HousePictureListActivity extends BaseActivity {

    private Button backButton;

    private TextView pictureCountText;
    private ListView pictureListView;
    private HousePictureAdapter adapter;

    private TypeView typeView;

    /**
     * Per-type picture counts from the intent; the order of this list sets the order of the groups
     * in pictures.
     */
    private ArrayList<HousePictureType> pictureTypes;
    /**
     * Flat list of pictures in type order, starting as placeholders that hold only an id and a
     * type, and refilled type by type as responses arrive.
     */
    private List<HousePicture> pictures;
    /**
     * Reused output buffer of padPictures; every call clears and refills this same instance, which
     * is then handed to the adapter.
     */
    private List<HousePicture> groupedPictures;
    
    private String houseId;
    private String currentType;
    private int totalPieceCount;

    /**
     * Includes hashCode so that onDestroy cancels only the requests sent by this instance.
     */
    private final String requestTag = "HousePictureListActivity_" + hashCode();

    /**
     * onScroll acts only while the user is scrolling, so a programmatic setSelection from the
     * TypeView, made while idle, does not feed back into the selection.
     */
    boolean isScrollIdle = true;
    /**
     * Number of pictures per list row: 3 in portrait and 5 in landscape, reset in loadData and
     * onConfigurationChanged.
     */
    private int columnCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_picture_list);
        // Looks up the views, which bindListeners and loadData dereference, so this must run
        // first.
        startLoginActivity();
        bindListeners();
        loadData();
    }

    private void startLoginActivity() {
    	typeView = (TypeView) findViewById(R.id.type_navi_container);
        pictureCountText = (TextView) findViewById(R.id.txt_picture_count);
        pictureListView = (ListView) findViewById(R.id.lv_house_picture);
        
        backButton = (Button) findViewById(R.id.btn_back);
    }

	@Override
	protected boolean shouldTrackPage() {
		return false;
	}

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        pictureListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isScrollIdle = true;
				} else {
					isScrollIdle = false;
				}
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!isScrollIdle) {
					if (absListView == pictureListView) {
						if (adapter.getItems() != null){
							// Padding keeps every row to a single type, so row r starts at padded
							// index r × columnCount; for example, row 4 with 3 columns starts at
							// index 12.
							int index = firstVisibleItem * columnCount;// 计算出列表第一个Item位置当前位置图片的索引
							HousePicture item = adapter.getItems().get(index);
							adapter.setSelectedType(item.getType());
							typeView.setType(item.getType());
						}
					}
				}
			}
        }); 
        typeView.setOnItemSelcect(new TypeView.OnItemSelectListener() {

			@Override	
			public void onItemSelected(HousePictureType type, boolean isBuildJson) {
				// currentType is updated for any valid selection, but the list only jumps when
				// isBuildJson is true.
				if (!TextUtils.isEmpty(type.getType()) && !TextUtils.isEmpty(houseId)) {
					currentType = type.getType();
					if (isBuildJson) {
						// computeOffset returns the padded index of the type's first picture, and
						// ceiling division turns it into a row: offset 9 with 3 columns gives row
						// 3.
						pictureListView.setSelection(Integer.valueOf((int) Math.ceil((double) (computeOffset(type.getType())) / columnCount)));
						adapter.setSelectedType(type.getType());
					}
				}
			}
		});
    }
    
    /**
     * Sums each preceding type's count rounded up to a whole number of rows. With A(7) and B(3) at
     * 3 columns, B's offset is 7 + 2 = 9. An unknown type yields the padded total of all groups.
     */
    private int computeOffset(String type) {
    	int offset = 0;
    	for (HousePictureType housePictureType : pictureTypes) {
    		if (housePictureType.getType().equals(type)) {
    			break;
    		}
			int last = housePictureType.getNum() % columnCount == 0 ? housePictureType.getNum() % columnCount
					: columnCount - (housePictureType.getNum() % columnCount);
			offset += housePictureType.getNum() + last;
		}
    	return offset;
    }
    
    private void loadData() {
    	
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columnCount = 5;
		} else {
			columnCount = 3;
		}
    	
    	houseId = getIntent().getStringExtra("house_id");
    	pictureTypes = getIntent().getParcelableArrayListExtra("pic_type");
    	pictures = new ArrayList<HousePicture>();
    	groupedPictures = new ArrayList<HousePicture>();

        if (pictureTypes != null) {
        	typeView.setScreenWidth(DeviceInfoUtils.getScreenWidth());
        	typeView.updateTypes(pictureTypes, false);

            // counter runs across all types, so placeholder ids are unique and increasing over the
            // whole list.
            int counter = 0;
            for (int i = 0; i < pictureTypes.size(); i++) {
                HousePictureType type = pictureTypes.get(i);
            	if (type != null) {
            		int count = type.getNum();
            		for (int j = 0; j < count; j++, counter++) {
                		HousePicture picture = new HousePicture();
                		picture.setId(counter);
                		picture.setType(type.getType());
                		pictures.add(picture);
                	}
                    totalPieceCount += count;
            	}
            }

            // currentType defaults to the first type and stays null when no types were passed.
            if (!pictureTypes.isEmpty() && (pictureTypes.size() > 0)) {
            	currentType = pictureTypes.get(0).getType();
            }
        }

        pictureCountText.setText(getString(R.string.total_piece, "" + totalPieceCount));

        adapter = new HousePictureAdapter(HousePictureListActivity.this, pictureListView, pictureTypes, currentType, columnCount);
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 50dp to pixels with rounding, so a density of 2 gives 100px.
        int fullHeight = (int) ((50 * scale) + 0.5);
        LinearLayout footerView = new LinearLayout(HousePictureListActivity.this);
        footerView.setMinimumHeight(fullHeight);
        footerView.setGravity(Gravity.CENTER);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        // The footer is added before setAdapter, an order that older ListView versions require.
        pictureListView.addFooterView(footerView);
        adapter.setData(padPictures(pictures));
        pictureListView.setAdapter(adapter);

        // With no types the activity finishes; otherwise one request is sent per type, and
        // onHttpRecvOK matches each response to its type through the request's extra info.
        if (pictureTypes == null) {
            LogUtils.logError("HousePictureListActivity mTypePicsData is NULL !");
            finish();
        } else {
            for (HousePictureType type : pictureTypes) {
                RequestSender.send(HouseRequestBuilder.buildPicsTypeRequest(houseId, type.getType()),
                        HousePictureListActivity.this, requestTag);
            }
        }
    }

    /**
     * Swaps one type's placeholders for the received pictures, at the position of that type's
     * first entry; a null response or null data is ignored.
     */
    private void applyPictureResult(Object data, String type) {
        HousePictureList pictureList = (HousePictureList) data;
        if      ((pictureList == null)
        	  || (pictureList.getData() == null)) {
            return;
        }
        HousePicture[] pictures = pictureList.getData();
        List<HousePicture> pics = new ArrayList<HousePicture>();
        List<HousePicture> totalList = new ArrayList<HousePicture>();
        totalList.addAll(this.pictures);
        boolean isInsert = false;
        int insertIndex = 0;
        for (int i=0; i<totalList.size(); i++) {
        	HousePicture pic = totalList.get(i);
        	if (type.equals(pic.getType())) {
        		pics.add(pic);
        		if (!isInsert) {
        			insertIndex = i;
        			isInsert = true;
        		}
        	}
        }
        for (int i=0; i<pics.size(); i++) {
        	totalList.remove(pics.get(i));
        }
        // Iterating backwards while inserting at one fixed index keeps the response order. Ids
        // restart at each picture's index within its type, and a type with no entries is inserted
        // at the front.
        for (int i=pictures.length-1; i>=0; i--) {
        	HousePicture picture = pictures[i];
        	picture.setId(i);
        	picture.setType(type);
        	totalList.add(insertIndex, picture);
        }
        this.pictures.clear();
        this.pictures.addAll(totalList);
        adapter.setData(padPictures(this.pictures));
        // Hands TypeView the response as JSON, then restores the highlight for currentType after
        // the data reset.
        typeView.updateReqJson(type, new Gson().toJson(pictureList));
        adapter.notifyDataSetChanged();
        adapter.setSelectedType(currentType);
    }

    @Override
    protected void onDestroy() {
        RequestSender.cancelByTag(requestTag);
        super.onDestroy();
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object extra = request.getExtraInfo();
        if (HttpTagDispatch.HttpTag.GET_PICS_TYPE.equals(tag)) {
            // The request's extra info is the picture type that the request was sent for.
            applyPictureResult(data, (String) extra);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode code, String msg) {
        super.onHttpRecvError(request, code, msg);
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request); 
    }

    @Override
    public void onBackPressed() {
    	goBack();
    }
    
    private void goBack() {
    	finish();
    }

    /**
     * Type and position are forwarded only when a type is given; the type list and house id are
     * always passed. CLEAR_TOP reuses a gallery already in the task instead of stacking another
     * one.
     */
    public void openGallery(String type, int position) {
        Intent intent = new Intent(this, HouseGalleryActivity.class);
        if (!TextUtils.isEmpty(type)) {
        	intent.putExtra("gallery_type", type);
        	intent.putExtra("gallery_type_position", position);
        }
        intent.putParcelableArrayListExtra("pic_type", pictureTypes);
        intent.putExtra("house_id", houseId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //newConfig.orientation获得当前屏幕状态是否为横屏
        super.onConfigurationChanged(newConfig);
        // Repads for the new column count, refreshes the TypeView for the new screen width, then
        // scrolls back to currentType's row.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	columnCount = 3;
		} else {
			columnCount = 5;
		}
        typeView.setScreenWidth(DeviceInfoUtils.getScreenWidth());
        adapter.setColumnCount(columnCount);
        adapter.setData(padPictures(pictures));
        adapter.notifyDataSetChanged();
    	typeView.updateTypes(pictureTypes, true);

        int offset = Integer.valueOf((int) Math.ceil((double) (computeOffset(currentType)) / columnCount));
        pictureListView.setSelection(offset);
    }
    

 	/**
 	 * Returns the shared groupedPictures list, holding the input in order plus fillers with id -1
 	 * that complete each group's last row before the next type begins.
 	 */
 	public List<HousePicture> padPictures(List<HousePicture> pictures) {
 		groupedPictures.clear();
		int count = 0;
		String type = "";
		if (pictures.size() > 0) {
			type = pictures.get(0).getType();
		}
		for (int i=0; i<pictures.size(); i++) {
			HousePicture picture = pictures.get(i);
			if (!picture.getType().equals(type)) {
				// For example, 4 pictures of a type at 3 columns gives 4 % 3 = 1, so 2 fillers are
				// added. The final group is never padded, because padding happens only on a type
				// change.
				int last = count % columnCount == 0 ? 0 : columnCount - (count % columnCount);
				for (int index = 0; index < last; index++) {
					HousePicture p = new HousePicture();
					p.setId(-1);
					p.setType(type);
					groupedPictures.add(p);
				}
				count = 1;
				type = picture.getType();
			}
			else {
				count++;
			}
			groupedPictures.add(picture);
		}
 		return groupedPictures;
 	}
}
