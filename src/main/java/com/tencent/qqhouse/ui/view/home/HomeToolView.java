/*
 * Shows a horizontal row of tool buttons on the home screen, built from a list of ExpandItem that
 * starts with three built-in tools and can be replaced by server icons. Each rebuild clears the
 * row, then picks between filling the width and scrolling from the item count. It then adds one
 * HomeIconButton per item, and each button's click goes to HomeRouter.open. The scroll view
 * reports through a callback when the left and right arrows should show.
 */
package com.tencent.qqhouse.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.HomeIconSetting;
import com.tencent.qqhouse.ui.view.NaviHorizontalScrollView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeToolView extends LinearLayout {
    private Context context;
    //1个模块，整行显示
    private NaviHorizontalScrollView scrollView;
    private LinearLayout toolContainer;
    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Fixed once at class load from the screen width, so in scroll mode four buttons span the
     * screen; if the width reads as 0, addItems uses 90dp instead.
     */
    private static final int ITEM_WIDTH = DeviceInfoUtils.getScreenWidth() / 4;

    //工具数据
    private List<ExpandItem> items;

    /**
     * Default order, left to right: tax calculator, loan alert, scan.
     */
    private final List<String> itemKeys = new ArrayList<String>(Arrays.asList(new String[]{
    		"house_tool_sf_caculator", // 税费计算器
            "house_tool_money_alarm", // 贷款警报
            "house_tool_scan", // 扫一扫
    		}));

    public HomeToolView(Context context) {
        super(context);
        this.context = context;
        initViews();
        // Must come after initViews, because it attaches to the scroll view found there.
        initArrowListener();
    }

    private void initViews() {
        inflate(context, R.layout.view_home_icon_region3, this);

        leftArrow = (ImageView) findViewById(R.id.img_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.img_right_arrow);
        toolContainer = (LinearLayout) findViewById(R.id.llt_tool_icon_container);
        scrollView = (NaviHorizontalScrollView) findViewById(R.id.hsv_home_tool_icon);
        scrollView.setContainerView(toolContainer);
        items = createItems(itemKeys);

        updateLayoutMode();
        addItems(items, 0, items.size());
    }

    private void initArrowListener() {
        scrollView.setOnArrowListener(new NaviHorizontalScrollView.OnArrowListener() {
            @Override
            public void setLeftArrowVisible(boolean isVisible) {
                // INVISIBLE rather than GONE keeps the arrow's space, so the row does not shift
                // when an arrow toggles.
                if(isVisible) {
                    leftArrow.setVisibility(VISIBLE);
                } else {
                    leftArrow.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void setRightArrowVisible(boolean isVisible) {
                if(isVisible) {
                    rightArrow.setVisibility(VISIBLE);
                } else {
                    rightArrow.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * The threshold of 4 must match minItems in addItems: this method decides whether the row
     * scrolls, and addItems whether buttons get fixed widths. Example: five items show the right
     * arrow, turn fillViewport off and get quarter-screen buttons; three items fill the width.
     */
    private void updateLayoutMode() {
        // 当前数据项大于4个，则滚动(FillViewPort->false)
        if (items.size() > 4) {
            rightArrow.setVisibility(View.VISIBLE);
            scrollView.setFillViewport(false);
        } else {
            // 否则填充(FillViewPort->true)
            scrollView.setFillViewport(true);
        }
    }

    /**
     * 刷新Tool模块数据
     */
    public void updateIcons(List<HomeIconSetting.HomeIcon> items) {
        // A null list leaves the row untouched. Otherwise the current list is emptied and refilled
        // from the icons, with the icon URL in hint, the name in title and the dispatch in
        // content; no drawable id is set on these items.
        if (items != null) {
            this.items.clear();
            for (int i = 0; i < items.size(); i++) {
                HomeIconSetting.HomeIcon icon = items.get(i);
                ExpandItem item = new ExpandItem();
                item.setHint(icon.getIcon());
                item.setTitle(icon.getName());
                item.setContent(icon.getDispatch());
                this.items.add(item);
            }
            refresh();
        }
    }

    public void reload() {
        // Discards any server icons and restores the built-in tools, reading the tax calculator
        // URL from DataCache again.
        items = createItems(itemKeys);
        refresh();
    }

    private void refresh() {
        // Both arrows are hidden first because updateLayoutMode only ever turns the right arrow
        // on; without this, an arrow left over from a longer list would stay visible.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

        // Old buttons are removed first, or the new buttons would be appended after them.
        toolContainer.removeAllViews();
        updateLayoutMode();
        addItems(items, 0, items.size());
    }

    private List<ExpandItem> createItems(List<String> itemIds) {
        List<ExpandItem> itemList = new ArrayList<>();
        if (itemIds != null) {
            for (int i = 0; i < itemIds.size(); i++) {
                ExpandItem item = createItem(itemIds.get(i));
                if (item != null) {
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /**
     * Each default item carries a route or address in content and a drawable id in index. The tax
     * calculator's address comes from DataCache and is routed like any other dispatch string. An
     * empty or unknown key returns null and is skipped.
     */
    private ExpandItem createItem(String itemId) {
        ExpandItem item = null;
        if (!TextUtils.isEmpty(itemId)) {
            if (itemId.equals("house_tool_money_alarm")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_money_alarm));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_money_alerm);
                item.setContent("qhrouter://repay");
            } else if (itemId.equals("house_tool_scan")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_scan_scan));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_scan);
                item.setContent("qhrouter://scan");
            }else if (itemId.equals("house_tool_sf_caculator")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_sf_tools));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_sf);
                item.setContent(DataCache.getTaxCalculatorH5Url());
            }
        }

        return item;
    }

    /**
     * Adds buttons from startPosition up to, but not including, endPosition, capped at the list
     * size, and skips null items. Scroll mode is chosen from endPosition rather than the list
     * size, so passing the full size keeps it in step with updateLayoutMode.
     */
    private void addItems(List<ExpandItem> items, int startPosition, int endPosition) {
        int minItems = 4;
        boolean isScrollable = endPosition > minItems;
        if (null != toolContainer) {
            for (int i = startPosition; i < endPosition && i < items.size(); i++) {
                ExpandItem item = items.get(i);
                if (item != null) {
                    final HomeIconButton button = new HomeIconButton(context,
                            item.getHint(), item.getTitle(),
                            item.getIndex(), item.isChecked());
                    button.setIconImgSize(32);
                    button.setTitleSize(12);
                    button.setTitleTopMargin(8);

                    LayoutParams layoutParams;
                    // Scrolling rows use a fixed quarter-screen width and a 57dp height. Otherwise
                    // width 0 with weight 1 splits the row equally; for example, three buttons
                    // each take a third.
                    if (isScrollable) {
                        layoutParams = new LayoutParams(
                                ITEM_WIDTH == 0 ? DeviceInfoUtils.dp2px(90) : ITEM_WIDTH, DeviceInfoUtils.dp2px(57));
                    } else {
                        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                    }
                    toolContainer.addView(button, layoutParams);

                    // Captured per button, so each click routes with this item's own title and
                    // content.
                    final String title = item.getTitle();
                    final String url = item.getContent();
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeRouter.open(context, title, url);
                        }
                    });
                }
            }
        }
    }
}
