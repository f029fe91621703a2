/*
 * Shows a horizontal row of filter tags, one for each non-null group config, and opens a
 * full-screen FilterTabView popup under the row for whichever tag is clicked. Each group's current
 * choice is kept as an encoded string in groupValues, built with "_", "__" and "___" separators.
 * The tag's label is read back from that string. setData builds the tags and their click handlers.
 * A click records selectedIndex and calls showConditionView, which creates the popup once and
 * rebinds it. Each selection in the popup rewrites groupValues and the tag label. A final
 * selection closes the popup and calls the registered OnSelectConditionListener.
 */
package com.tencent.qqhouse.ui.view.expandtabview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpandTabView extends LinearLayout {

    private Context context;
    /**
     * Set to the full screen size in init, so the popup covers the whole screen.
     */
    private int popupWidth;
    private int popupHeight;

    /**
     * Parallel lists indexed by a tag's position. Null group configs take no slot, so an index
     * here can differ from the group's index in the data list.
     */
    private List<ExpandToggleTag> tags = new ArrayList<ExpandToggleTag>();
    private List<String> groupNames = new ArrayList<String>();
    private List<String> groupValues = new ArrayList<String>();
    private PopupWindow popupWindow;
    /**
     * Position of the last clicked tag, read from that tag's view tag. It picks which groupValues
     * entry and tag label the popup updates.
     */
    private int selectedIndex;
    private ExpandToggleTag checkedTag;
    /**
     * Created once together with popupWindow, then rebound to each group it shows.
     */
    private FilterTabView conditionView;
    private OnSelectConditionListener selectConditionListener;

    public interface OnSelectConditionListener {

        void onSelect(Map<String, NewCitySearchConfig.OptionValue> selectedCondition, Map<String, String> selectedSugardString);
    }

    public ExpandTabView(Context context) {
        super(context);
        init(context);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Rebuilds the row from scratch. sugardStrList maps section ids to previously chosen value
     * strings and is used to preselect and label each tag.
     */
    public void setData(List<NewCitySearchConfig.GroupConfig> data, final Map<String, String> sugardStrList) {
        if ((data != null) && (data.size() > 0)) {
            // Lists are cleared along with the views so new tags are numbered again from 0.
            if (getChildCount() > 0) {
                removeAllViews();
            }
            tags.clear();
            groupNames.clear();
            groupValues.clear();
            for (int i = 0; i < data.size(); i++) {
                final NewCitySearchConfig.GroupConfig groupConfig = data.get(i);
                if (groupConfig == null) {
                    continue;
                }
                String defaultValue = "";
                if ((sugardStrList == null) || (sugardStrList.size() == 0)) {
                    groupValues.add("");
                } else {
                    defaultValue = buildGroupSummary(groupConfig, sugardStrList);
                    groupValues.add(defaultValue);
                }
                final ExpandToggleTag tag = new ExpandToggleTag(context);
                // The tag's index equals its slot in tags, groupNames and groupValues, because
                // every one of the three gains exactly one entry per non-null group.
                tag.setTag(tags.size());
                tags.add(tag);
                if (!TextUtils.isEmpty(groupConfig.getGroupname())) {
                    groupNames.add(groupConfig.getGroupname());

                    // Label order: the last meaningful label in the saved summary, then a price
                    // range for a price group, then the group name.
                    String text = extractLastLabel(defaultValue);
                    if (!text.equals("")) {
                        tag.setTagText(text);
                    } else {
                        String priceText = getPriceText(groupConfig, sugardStrList);
                        if (!TextUtils.isEmpty(priceText)) {
                            tag.setTagText(priceText);
                        } else {
                            tag.setTagText(groupConfig.getGroupname());
                        }
                    }
                } else {
                    // A group with an empty name gets the fixed label "默认", which is also kept as
                    // its name so resetTagTexts restores it.
                    tag.setTagText("默认");
                    groupNames.add("默认");
                }
                addView(tag);
                final View line = new ImageView(context);
                line.setBackgroundResource(R.drawable.cut_line_1px);
                // Adds a divider only when a later non-null group exists, so no divider trails the
                // last tag.
                if (hasGroupAfter(data, i)) {
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DeviceInfoUtils.dp2px(16));
                    params.topMargin = DeviceInfoUtils.dp2px(10);
                    addView(line, params);
                }

                tag.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // toggle runs before the other checks, so clicking the open tag again
                        // unchecks it and showConditionView then closes the popup.
                        final ExpandToggleTag tag = (ExpandToggleTag) v;
                        tag.toggle();
                        // Only one tag stays checked: clicking a different tag unchecks the
                        // previous one.
                        if ((checkedTag != null) && (checkedTag != tag)) {
                            checkedTag.setChecked(false);
                        }
                        checkedTag = tag;
                        selectedIndex = (Integer) checkedTag.getTag();
                        showConditionView(groupConfig);
                    }
                });

            }
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * True if any entry after index is non-null; null entries produce no tag and need no divider.
     */
    private boolean hasGroupAfter(List<NewCitySearchConfig.GroupConfig> data, int index) {
        for (int j = index + 1; j < data.size(); j++) {
            if (data.get(j) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encodes the saved choice as "sectionIndex_sectionName__optionSummary". For example, a
     * combined group whose section 0 "Area" matches option 2 "X" yields "0_Area__2_X___". With one
     * section, only the option summary is returned, with no section part. Sections missing from
     * the map are skipped.
     */
    private String buildGroupSummary(NewCitySearchConfig.GroupConfig groupConfig, Map<String, String> sugardStrList) {
        String summary = "";
        if ((groupConfig == null) || groupConfig.getGroupdata() == null || sugardStrList == null) {
            return summary;
        }

        if ((groupConfig.getGroupdata().size() == 1) && (groupConfig.getGroupdata().get(0) != null)
                && sugardStrList.containsKey(groupConfig.getGroupdata().get(0).getSectionid())) {
            summary += findOptionSummary(groupConfig.getGroupdata().get(0).getSectiondata(),
                    sugardStrList.get(groupConfig.getGroupdata().get(0).getSectionid()));
        } else if (groupConfig.getGroupdata().size() > 1) {
            for (int i2 = 0; i2 < groupConfig.getGroupdata().size(); i2++) {
                NewCitySearchConfig.SectionConfig sectionConfig = groupConfig.getGroupdata().get(i2);
                if ((sectionConfig != null) && sugardStrList.containsKey(sectionConfig.getSectionid())) {
                    String sectionSummary = findOptionSummary(sectionConfig.getSectiondata(), sugardStrList.get(sectionConfig.getSectionid()));
                    String sectionName = i2 + "_" + sectionConfig.getSectionname();
                    // A group that is not combined keeps only its first section present in the map
                    // and stops. A combined group adds "___" after every matching section.
                    if (!groupConfig.getGroupcombine().equals("1")) {
                        if (!sectionSummary.equals("")) {
                            summary += sectionName + "__" + sectionSummary;
                            break;
                        } else {
                            summary += sectionName;
                            break;
                        }
                    } else {
                        if (!sectionSummary.equals("")) {
                            summary += sectionName + "__" + sectionSummary + "___";
                        } else {
                            summary += sectionName + "___";
                        }
                    }

                }
            }
        }

        return summary;
    }

    /**
     * Scans options from last to first and takes the first one whose value occurs inside
     * sugardString. It then recurses into that option's child options. For example, option 1 "A"
     * with child 0 "B" gives "1_A__0_B". It returns "" when nothing matches.
     */
    private String findOptionSummary(List<NewCitySearchConfig.OptionValue> itemDatalist, String sugardString) {
        String summary = "";
        if ((itemDatalist == null) || (itemDatalist.size() == 0) || TextUtils.isEmpty(sugardString)) {
            return summary;
        }
        for (int i2 = itemDatalist.size() - 1; i2 >= 0; i2--) {
            NewCitySearchConfig.OptionValue optionValue = itemDatalist.get(i2);
            if ((optionValue != null) && sugardString.contains(optionValue.getOptionvalue())) {
                // contains("") is always true, so options with an empty value are skipped rather
                // than treated as a match.
                if (!optionValue.getOptionvalue().equals("")) {
                    String optionSummary = findOptionSummary(optionValue.getOptiondata(), sugardString);
                    String text = i2 + "_" + optionValue.getOptiondesc();
                    if (!optionSummary.equals("")) {
                        text += "__" + optionSummary;
                    }
                    return text;
                }
            }
        }

        return summary;
    }

    /**
     * Expects checkedTag and selectedIndex to be set by the tag click handler first.
     */
    private void showConditionView(NewCitySearchConfig.GroupConfig groupConfig) {
        if (popupWindow == null) {

            conditionView = new FilterTabView(context);
            conditionView.bindGroup(groupConfig, groupValues.get(selectedIndex));
            conditionView.setBackgroundColor(context.getResources().getColor(R.color.transparent_background));
            conditionView.setFocusableInTouchMode(true);
            conditionView.setFocusable(true);
            // The view has a transparent background over the full screen, so a tap outside its
            // content closes the popup and unchecks the tag.
            conditionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
            conditionView.setOnSelectListener(new FilterTabView.OnSelectListener() {
                @Override
                public void onSelect(Map<String, NewCitySearchConfig.OptionValue> selectedCondition, Map<String, String> selectedSugardStirng, String tag, boolean isEnd) {
                    // The stored string is what bindGroup receives the next time this group opens,
                    // so the popup reopens with this selection.
                    groupValues.set(selectedIndex, tag);
                    String text = extractLastLabel(tag);
                    if (!text.equals("")) {
                        tags.get(selectedIndex).setTagText(text);
                    } else {
                        tags.get(selectedIndex).setTagText(groupNames.get(selectedIndex));
                    }
                    // Intermediate selections only relabel the tag. Only a final one closes the
                    // popup and reports upward.
                    if (isEnd) {
                        dismissPopup();
                        selectConditionListener.onSelect(selectedCondition, selectedSugardStirng);
                    }
                }
            });

            popupWindow = new PopupWindow(conditionView, popupWidth, popupHeight);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            // Not focusable but touchable outside, so touches outside the popup still reach the
            // views beneath it.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
        }

        if (checkedTag.isChecked()) {
            if (!popupWindow.isShowing()) {
                conditionView.bindGroup(groupConfig, groupValues.get(selectedIndex));
                showPopupWindow();
            } else {
                popupWindow.dismiss();
                conditionView.bindGroup(groupConfig, groupValues.get(selectedIndex));
                showPopupWindow();
            }
        } else {
            // Unchecked here means the same tag was clicked a second time.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    private void init(Context context) {
        this.context = context;
        popupHeight = DeviceInfoUtils.getScreenHeight();
        popupWidth = DeviceInfoUtils.getScreenWidth();
        setOrientation(HORIZONTAL);
        setBackgroundColor(this.context.getResources().getColor(R.color.white));
    }

    /**
     * Returns true only if a popup was actually open and got hidden. It also unchecks the active
     * tag so the arrow resets.
     */
    public boolean dismissPopup() {
        boolean isDismiss = false;
        if ((popupWindow != null) && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isDismiss = true;
            if (checkedTag != null) {
                checkedTag.setChecked(false);
            }
        }
        return isDismiss;
    }

    /**
     * Returns the last label that is not "不限", taken from the final "___" segment. For
     * "0_Area__2_X___" the split gives "0_Area" and "2_X", so the result is "X". If "X" were "不限",
     * the result would be "Area". An empty input returns "".
     */
    private String extractLastLabel(String str) {
        if (!TextUtils.isEmpty(str)) {
            String[] split1 = str.split("___");
            String[] split2 = split1[split1.length - 1].split("__");
            for (int i = split2.length - 1; i >= 0; i--) {
                String[] split3 = split2[i].split("_");
                String text = split3[split3.length - 1];
                if (!text.equals("不限")) {
                    return text;
                }
            }
        }
        return "";
    }

    public void setOnSelectConditionListener(OnSelectConditionListener selectConditionListener) {
        this.selectConditionListener = selectConditionListener;
    }

    /**
     * Restores every tag to its group name and clears the saved choices, so the next popup opens
     * with nothing selected.
     */
    public void resetTagTexts() {
        if ((tags == null) || (groupNames == null) || (groupValues == null)) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).setTagText(groupNames.get(i));
            groupValues.set(i, "");
        }

    }

    /**
     * Applies only when the first section's id is "price" and a non-empty "price" value was saved.
     * For example, "100_200" becomes "100-200".
     */
    private String getPriceText(NewCitySearchConfig.GroupConfig groupConfig, Map<String, String> sugardStrList) {
        String text = "";
        if ((sugardStrList != null) && !TextUtils.isEmpty(sugardStrList.get("price"))
                && (groupConfig != null)) {
            if ((groupConfig.getGroupdata() != null) && ((groupConfig.getGroupdata().size() > 0)
                    && (groupConfig.getGroupdata().get(0) != null))
                    && "price".equals(groupConfig.getGroupdata().get(0).getSectionid())) {
                text = sugardStrList.get("price").replace("_", "-");
            }
        }
        return text;
    }

    private void showPopupWindow() {
        if (popupWindow != null) {
            // From API level 24 (N) the popup is placed with showAtLocation at the row's bottom
            // edge in window coordinates. On older levels it uses showAsDropDown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                this.getLocationInWindow(location);
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, location[1] + this.getHeight());
            } else {
                popupWindow.showAsDropDown(this, 0, 0);
            }
        }
    }
}
