/*
 * Lays out a two-row grid of HomeIconButton shortcuts for the home screen and routes taps on them.
 * createItem turns a fixed list of eight keys into ExpandItem entries, each with a title,
 * drawable, red-point flag and target string. addRow puts the first half in one row and the rest
 * in a second. updateIcons overwrites the leading items with server-supplied icons and updateCity
 * rebuilds them from the keys. Both push the result into the existing buttons through bindIcons
 * rather than recreating views. A tap clears the sign-in marker when needed and passes title and
 * target to HomeRouter.open.
 */
package com.tencent.qqhouse.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HomeIconSetting;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeIconGrid extends LinearLayout {

    private Context context;

    private City city;

    /**
     * Buttons in grid order; button i shows item i, which bindIcons relies on when it rebinds.
     */
    private List<HomeIconButton> iconButtons = new ArrayList<HomeIconButton>();

    private final List<String> iconKeys = new ArrayList<String>(Arrays.asList(
            "new_house",
            "new_open_house",
            "house_map", 
            "house_knowledge", 
            "house_new_things",
            "house_news", 
            "house_caculator", 
            "sign_in" 
        ));

    private List<ExpandItem> items;

    /**
     * With eight keys this is 4, so the rows hold items 0 to 3 and 4 to 7.
     */
    private final int splitIndex = iconKeys.size() / 2;

    private final int totalCount = iconKeys.size();

    public HomeIconGrid(Context context, City city) {
        super(context);
        this.context = context;
        this.city = city;
        initLayout();
    }

    private void initLayout() {
        this.setOrientation(LinearLayout.VERTICAL);
        items = createItems(iconKeys);
        // createItems drops keys that createItem does not recognise, so the rows follow the items
        // list, not the key list.
        addRow(items, 0, splitIndex);
        addRow(items, splitIndex, totalCount);
    }
    
    public void updateIcons(List<HomeIconSetting.HomeIcon> icons, City city){
    	this.city = city;
		// Applies only when there are no more server icons than items. Server icon i replaces item
		// i, items past icons.size() keep their current values, and a null icon leaves its item
		// unchanged.
		if (icons != null && items != null && icons.size() <= items.size()) {
			for (int i = 0; i < icons.size(); i++) {
				ExpandItem item = items.get(i);
				HomeIconSetting.HomeIcon icon = icons.get(i);
				if (icon != null) {
					item.setContent(icon.getDispatch());
					// The sign-in target keeps its red point tied to shouldShowSignIn; every other
					// target has it cleared.
					if ("qhrouter://signIn".equals(icon.getDispatch())) {
						item.setChecked(shouldShowSignIn());
					} else {
						item.setChecked(false);
					}
					item.setTitle(icon.getName());
					// The server icon URL goes into hint, which HomeIconButton shows in preference
					// to the drawable id.
					item.setHint(icon.getIcon());
				}
			}
			bindIcons();
		}
	}
    
	public void updateCity(City city) {
		this.city = city;
		// Rebuilding from the keys discards any icons applied by updateIcons and recomputes the
		// city-dependent URL.
		items = createItems(iconKeys);
		bindIcons();
	}
    
    private void bindIcons() {
		if (items != null & iconButtons != null && items.size() <= iconButtons.size()) {
			for (int i = 0; i < items.size(); i++) {
				final ExpandItem item = items.get(i);
				HomeIconButton iconButton = iconButtons.get(i);
				iconButton.bindItem(item);
				final String title = item.getTitle();
				final String content = item.getContent();
				// Listeners are replaced because the old ones captured the previous title and
				// content.
				iconButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleIconClick(content, v);
						HomeRouter.open(context, title, content);
					}
				});
			}
		}
	}
    
    private List<ExpandItem> createItems(List<String> iconKeys){
    	List<ExpandItem> items = new ArrayList<ExpandItem>();
    	if (iconKeys != null) {
			for (int i =0; i < iconKeys.size(); i++) {
				ExpandItem item = createItem(iconKeys.get(i));
				if (item != null) {
					items.add(item);
				}
			}
		}
    	return items;
    }

    private ExpandItem createItem(String key) {
        ExpandItem item = null;
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("new_house")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.title_new_house));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_xinfang);
                item.setContent("qhrouter://newHouse");
            } else if (key.equals("house_new_things")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_new_things));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_house_new_things);
                String url = DataCache.getHouseWxArticleUrl();
				// The cached URL is formatted with the city alias; with no city or no alias the
				// target becomes an empty string.
				if(city != null && !TextUtils.isEmpty(city.getCityalias())){
					url = String.format(url, city.getCityalias());
				}else{
					url = "";
				}
                item.setContent(url);
            } else if (key.equals("house_news")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_house_news));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_house_news);
                item.setContent("qhrouter://news");
            } else if (key.equals("house_knowledge")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_house_knowledge));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_konwledge);
                item.setContent(DataCache.getBuyHouseKnowledgeUrl());
            } else if (key.equals("house_map")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_house_map));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_map);
                item.setContent("qhrouter://mapSearch");
            } else if (key.equals("new_open_house")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_recent_house));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_kaipan);
                item.setContent("qhrouter://recentHouse");
            } else if (key.equals("house_caculator")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_tools));
                item.setChecked(false);
                item.setIndex(R.drawable.ic_calculator);
                item.setContent(DataCache.getCalculatorH5Url());
            } else if (key.equals("sign_in")) {
                item = new ExpandItem();
                item.setTitle(getResources().getString(R.string.home_sign_in));
                item.setChecked(shouldShowSignIn());
                item.setIndex(R.drawable.ic_sign_in);
                item.setContent("qhrouter://signIn");
            }
        }
        return item;
    }

    /**
     * Builds one horizontal row from items at index firstIndex up to, but not including, endRow,
     * also stopping at the end of items. The top margin is 24 for the row starting at 0 and 20
     * otherwise. The row ending at items.size() gets a bottom margin of 24. These margins are raw
     * pixel values, not dp.
     */
    private void addRow(List<ExpandItem> items, int firstIndex, int endRow) {
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams parentLayoutLps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (firstIndex == 0) {
            parentLayoutLps.topMargin = 24;
        } else {
            parentLayoutLps.topMargin = 20;
        }
        if (endRow == items.size()) {
            parentLayoutLps.bottomMargin = 24;
        }
        addView(parentLayout, parentLayoutLps);

        if (parentLayout != null) {
        	int itemWidth = 0;
            for (int i = firstIndex; i < endRow && i < items.size(); i++) {
                ExpandItem item = items.get(i);
                if (item != null) {
					// A width of 0 with weight 1 splits the row width equally among its buttons,
					// so four items get a quarter each.
					LinearLayout.LayoutParams itemLps = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
                    HomeIconButton iconBtn = new HomeIconButton(context, item.getHint(), item.getTitle(), item.getIndex(), item.isChecked());
                    iconBtn.setIconImgSize(45);
                    parentLayout.addView(iconBtn, itemLps);
                    // Inserting at index i keeps iconButtons aligned with items, because rows are
                    // added in order starting from index 0.
                    iconButtons.add(i, iconBtn);

                    final String title = item.getTitle();
                    final String content = item.getContent();
                    iconBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleIconClick(content, v);
                            HomeRouter.open(context, title, content);
                        }
                    });
                }
            }
        }
    }

	private boolean shouldShowSignIn() {
		// Returns false only when CommonUtil.isDateChanged() is true and the stored
		// is_open_sign_in flag is also true; otherwise the red point is shown.
		return !CommonUtil.isDateChanged() || !ConfigCache.getBoolean("is_open_sign_in");
	}

	private void handleIconClick(String content, View v) {
		// Tapping the sign-in icon stores is_open_sign_in as true and hides that button's red
		// point at once. v is the clicked HomeIconButton, since every listener here is set on one.
		if (!TextUtils.isEmpty(content) && content.equals("qhrouter://signIn")) {
			ConfigCache.putBoolean("is_open_sign_in", true);
			((HomeIconButton) v).setRedPointVisible(false);
		}
	}

}
