/*
 * Builds a multi-column, multi-level filter panel from a GroupConfig. With several sections, a
 * section column on the left drives cascading option columns; with one section, option columns
 * start at the left edge. bindGroup must be called first: it clears the shared selection state,
 * adds a divider, the horizontal columns container and the confirm/reset bar, then calls
 * buildSectionColumn or buildOptionColumn, which add columns level by level as items are clicked
 * or a stored path is restored. Selections are text paths: a node is index_label, levels are
 * joined by __ and combined sections by ___, e.g. 0_区域__1_南山___1_户型__2_二居. selectedPath is the
 * path being picked, selectedValue the combined result, and selectedValues/selectedOptions hold
 * the label and option per section id for OnSelectListener.
 */
package com.tencent.qqhouse.ui.view.expandtabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig.GroupConfig;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig.OptionValue;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig.SectionConfig;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 多列多级筛选控件
 */
public class FilterTabView extends LinearLayout {

    /**
     * Receives the option per section id, the label per section id, the combined path string and a
     * finished flag; both calls in this view pass true for the flag.
     */
    public interface OnSelectListener {
        void onSelect(Map<String, NewCitySearchConfig.OptionValue> selectedOption, Map<String, String> selectedValues,
                      String selectedValue, boolean isConfirmed);
    }

    private Context context;

    private LayoutInflater inflater;
    /**
     * Fixed 320dp panel height in pixels; the columns get all of it when the bottom bar is hidden
     * and 40dp less when it is shown.
     */
    private int maxHeight;
    /**
     * Set only when groupcombine is "0" (false) or "1" (true); when true, picks from several
     * sections accumulate and reach the listener only through the confirm button.
     */
    private boolean isCombine;

    private GroupConfig groupConfig;

    //已选中的选项值，sectionId为key，label为value
    private Map<String, String> selectedValues = new HashMap<>();
    /**
     * Keys can map to null, because reset and non-combined picks store null for sections without a
     * choice.
     */
    private Map<String, NewCitySearchConfig.OptionValue> selectedOptions = new HashMap<>();

    //组合后已选中的路径，各组以___分隔
    private String selectedValue;

    private OnSelectListener onSelectListener;

    //当前选中节点的路径，格式形如0_不限__1_一居__0_全部
    private String selectedPath;

    public FilterTabView(Context context) {
        super(context);
        this.context = context;
        maxHeight = DeviceInfoUtils.dp2px(320);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * 获取选中的id
     */
    private String extractSelectedIds(String originIds) {
        // Keeps the first node of each ___ group and concatenates them with no separator, so
        // 0_区域__1_南山___1_户型__2_二居 becomes 0_区域1_户型, the form SectionAdapter matches section keys
        // against; empty or null input gives an empty string.
        String selected = "";
        if (!TextUtils.isEmpty(originIds)) {
            String[] groups = originIds.split("___");
            for (int i = 0; i < groups.length; i++) {
                String[] nodes = groups[i].split("__");
                if (nodes.length > 0)
                    selected += nodes[0];
            }
        }
        return selected;
    }

    /**
     * 绑定分组配置并生成筛选列
     *
     * @param groupConfig 分组配置
     * @param originIds   选中路径
     */
    public void bindGroup(final GroupConfig groupConfig, String originIds) {
        this.groupConfig = groupConfig;
        selectedValue = "";
        selectedPath = "";
        selectedValues.clear();
        selectedOptions.clear();

        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (this.groupConfig != null && this.groupConfig.getGroupdata() != null) {
            setOrientation(LinearLayout.VERTICAL);

            final ImageView topDivider = new ImageView(context);
            topDivider.setBackgroundResource(R.drawable.bg_list_divider);
            topDivider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
            addView(topDivider);

            final LinearLayout columns = new LinearLayout(context);
            columns.setOrientation(LinearLayout.HORIZONTAL);
            columns.setBackgroundResource(R.drawable.listview_background_leftside);
            addView(columns);

            // Inflated against this view only to get layout params, then added after the columns
            // so the bar sits below them.
            final RelativeLayout bottomBar = (RelativeLayout) inflater.inflate(R.layout.view_filter_bottom, this, false);
            Button confirmBtn = (Button) bottomBar.findViewById(R.id.btn_ok);
            confirmBtn.setText("确定");
            Button resetBtn = (Button) bottomBar.findViewById(R.id.btn_reset);
            resetBtn.setText("重置");
            addView(bottomBar);

            //通过后台控制是否组合
            if (this.groupConfig.getGroupcombine().equals("0")) {
                // Non-combined: each leaf click reports at once, so the bar is hidden and the
                // columns take the full height.
                bottomBar.setVisibility(View.GONE);
                columns.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, maxHeight));
                isCombine = false;
            } else if (this.groupConfig.getGroupcombine().equals("1")) {
                bottomBar.setVisibility(View.VISIBLE);
                columns.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, maxHeight - DeviceInfoUtils.dp2px(40)));
                isCombine = true;
            }

            // With one section there is no section column, so options start at level 0.
            if (this.groupConfig.getGroupdata().size() == 1) {
                if (this.groupConfig.getGroupdata().get(0) != null && this.groupConfig.getGroupdata().get(0).getSectiondata() != null) {
                    // Level 0 with the raw originIds, so the first segment of the stored path is
                    // read as the first option level rather than as a section node.
                    buildOptionColumn(this.groupConfig.getGroupdata().get(0).getSectiondata(), columns, 0,
                            originIds, isCombine, this.groupConfig.getGroupdata().get(0).getSectionid());
                }
                // Reset records an empty choice for the single section and rebuilds its columns
                // with no path; the listener hears nothing until confirm.
                resetBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedValue = "";
                        selectedPath = "";
                        selectedValues.clear();
                        selectedOptions.clear();
                        SectionConfig section = groupConfig.getGroupdata().get(0);
                        if (section != null) {
                            selectedOptions.put(section.getSectionid(), null);
                            selectedValues.put(section.getSectionid(), "");
                            if (section.getSectiondata() != null) {
                                // Every column must go first, because buildOptionColumn reuses
                                // existing columns by index and never removes deeper ones.
                                columns.removeAllViews();
                                buildOptionColumn(section.getSectiondata(), columns, 0, "", isCombine, section.getSectionid());
                            }
                        }
                    }
                });
            } else if (this.groupConfig.getGroupdata().size() > 1) {
                buildSectionColumn(this.groupConfig.getGroupdata(), columns, 0, originIds);

                bottomBar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 空操作，使点击 BottomBar 不冒泡到父布局
                    }
                });
                // Reset marks each non-null section as empty, then rebuilds the section column
                // with the just-cleared selectedValue, which takes buildSectionColumn's empty-path
                // branch and reopens the first section.
                resetBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedValue = "";
                        selectedValues.clear();
                        selectedOptions.clear();

                        for (int i = 0; i < groupConfig.getGroupdata().size(); i++) {

                            if (groupConfig.getGroupdata().get(i) != null) {
                                selectedOptions.put(groupConfig.getGroupdata().get(i).getSectionid(), null);
                                selectedValues.put(groupConfig.getGroupdata().get(i).getSectionid(), "");
                            }
                        }

                        buildSectionColumn(groupConfig.getGroupdata(), columns, 0, selectedValue);
                    }
                });
            }
            if (!this.groupConfig.getGroupdata().isEmpty()) {
                // Confirm reports whatever the maps and selectedValue hold at that moment,
                // including the null and empty entries written by reset.
                confirmBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSelectListener.onSelect(selectedOptions, selectedValues, selectedValue, true);
                    }
                });
            }
        }

    }

    /**
     * 生成选项列，选中项有子选项时递归生成下一列
     *
     * @param optionList 元素数组
     * @param columns    总层
     * @param level      当前层次
     * @param originIds  选中Id
     * @param isCombine  是否组合
     * @param sectionId  根元素id
     */
    private void buildOptionColumn(final List<NewCitySearchConfig.OptionValue> optionList,
                                   final LinearLayout columns, final int level, final String originIds,
                                   final boolean isCombine, final String sectionId) {
        // level indexes both the child views of columns and the __ segments of originIds: in the
        // single-section layout level 0 is the first option column, while under a section column
        // options start at level 1 and segment 0 is the section node. A null column container or
        // list does nothing.
        if (columns == null || optionList == null)
            return;

        // 根元素后的第一层元素背景不同于其他层元素背景
        if (level == 1) {
            // Column 0 holds an OptionAdapter only in the single-section layout; there, once a
            // second level opens in non-combined mode, it becomes a narrower weight-2 column with
            // the section-style background and item selector.
            ListView firstColumn = (ListView) columns.getChildAt(level - 1);
            if (firstColumn != null && !isCombine) {
                ListAdapter adapter = firstColumn.getAdapter();
                if (adapter instanceof OptionAdapter) {
                    firstColumn.setDivider(new ColorDrawable(Color.parseColor("#efefef")));
                    firstColumn.setDividerHeight(2);
                    firstColumn.setBackgroundResource(R.drawable.listview_background_leftside);
                    LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                    lp.weight = 2;
                    firstColumn.setLayoutParams(lp);

                    ((OptionAdapter) adapter).setItemBackground(R.drawable.item_first_listview_backgroud_selector);
                }
            }
        }

        final int currentLevel = level;
        ListView column;
        // 该层已有列则复用，否则新建
        if (columns.getChildAt(level) != null) {
            column = (ListView) columns.getChildAt(level);
        } else {
            // 新建元素适配的ListView
            column = new ListView(context);
            column.setCacheColorHint(0);
            column.setDivider(context.getResources().getDrawable(R.drawable.bg_list_divider));
            column.setBackgroundResource(R.drawable.listview_background_ffffff);
            // Option columns take weight 3 against weight 2 for a left column, so two columns
            // split the width 2:3; from level 2 on a 2px left margin separates neighbouring option
            // columns.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            // 选项列的宽度权重
            lp.weight = 3;
            // 第一层无需额外边距
            if (level >= 2) {
                // 根元素后不是第一层元素
                lp.leftMargin = 2;
            }
            columns.addView(column, lp);
        }

        // 不管添加的元素是哪层，都用新的OptionAdapter
        final OptionAdapter optionAdapter = new OptionAdapter(context);
        column.setAdapter(optionAdapter);

        optionAdapter.setData(optionList);
        //根据选中路径标记当前层的选中项
        if (!TextUtils.isEmpty(originIds)) {
            // 扁平化选中的数据节点分类，格式形如0_不限__1_一居__0_全部
            String[] paths = originIds.split("__");

            // Example: originIds 1_户型__2_二居 at level 1 marks 2_二居, parses index 2, opens that
            // option's children in the next column if it has any, and scrolls this list to it.
            if (level < paths.length) {
                // 获取当前层次的路径 筛选出不同层次的subpath
                String subPath = paths[level];
                optionAdapter.setSelected(subPath, true);
                // item的序号
                String[] items = subPath.split("_");
                if (items.length > 0) {
                    try {
                        // 通过路径中的序号选中对应节点
                        int itemIndex = Integer.parseInt(items[0]);
                        // An out-of-range index or a nonnumeric prefix leaves the column without a
                        // restored child column.
                        if (itemIndex >= 0 && itemIndex < optionList.size()) {
                            // 获取当前节点
                            OptionValue curOption = optionList.get(itemIndex);
                            if (curOption.getOptiondata() != null && curOption.getOptiondata().size() > 0) {
                                //创建选定节点的下级
                                buildOptionColumn(curOption.getOptiondata(), columns, level + 1, originIds, isCombine, sectionId);
                            }
                            column.setSelection(itemIndex);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A click rebuilds selectedPath up to this level and highlights the item, then either
        // opens the next column or, on a leaf, records the section's choice and reports it
        // (non-combined) or merges it into selectedValue (combined).
        optionAdapter.setOnItemClickListener(new OptionAdapter.OptionItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                if (currentLevel == 0) {
                    //当level==0时选择根元素则清空页面
                    selectedValue = "";
                    selectedPath = "";
                }

                if (pos < 0 || pos >= optionList.size()) {
                    return;
                }
                OptionValue option = optionList.get(pos);
                if (option == null) {
                    return;
                }

                //选中节点路径
                if (selectedPath.equals("")) {
                    // With an empty selectedPath, the prefix above this level comes from the first
                    // currentLevel segments of originIds, e.g. level 1 with 1_户型__0_不限 gives 1_户型;
                    // this covers a group restored by buildSectionColumn, which leaves
                    // selectedPath empty.
                    if (currentLevel == 0) {
                        selectedPath += pos + "_" + option.getOptiondesc();
                    } else {
                        String[] paths = originIds.split("__");
                        if (paths.length >= currentLevel) {
                            for (int i = 0; i < currentLevel; i++) {
                                if (i == 0) {
                                    selectedPath += paths[i];
                                } else {
                                    selectedPath += "__" + paths[i];
                                }
                            }
                        }
                    }
                }
                // 选中节点路径，格式形如0_不限__1_一居__0_全部
                String[] paths = selectedPath.split("__");
                // If the path already reaches this level its segment is replaced as text,
                // otherwise the node is appended: 1_户型 plus a level-1 click on position 2 二居 gives
                // 1_户型__2_二居.
                if (paths.length >= currentLevel + 1) {
                    selectedPath = selectedPath.replace(paths[currentLevel], pos + "_" + option.getOptiondesc());
                } else {
                    selectedPath += "__" + pos + "_" + option.getOptiondesc();
                }

                //设置之前选中的项的颜色
                String optionIds = "";
                if (!TextUtils.isEmpty(originIds) && currentLevel < originIds.split("__").length) {
                    optionIds = originIds.split("__")[currentLevel];
                }

                // Passing the old node concatenated with the new one lets OptionAdapter mark both:
                // each matches by contains, but only the trailing new key gets the white
                // background.
                if (optionIds.equals(pos + "_" + option.getOptiondesc())) {
                    optionAdapter.setSelected(pos + "_" + option.getOptiondesc(), true);

                } else {
                    optionAdapter.setSelected(optionIds + pos + "_" + option.getOptiondesc(), true);
                }

                //若当前选中节点下还有结点
                if (option.getOptiondata() != null && option.getOptiondata().size() > 0) {
                    //递归调用
                    buildOptionColumn(option.getOptiondata(), columns, currentLevel + 1, originIds, isCombine, sectionId);
                } else {
                    //生成对应label
                    String value = formatSelectedLabels(selectedPath);
                    // The label, e.g. " 户型 二居" for 1_户型__2_二居, and the option overwrite any
                    // earlier pick stored under this section id.
                    selectedValues.put(sectionId, value);
                    selectedOptions.put(sectionId, option);

                    // Cuts this section's earlier group out of selectedValue by searching for the
                    // path's first node and removing through its trailing ___:
                    // 0_区域__1_南山___1_户型__0_不限___ with path 1_户型__2_二居 becomes 0_区域__1_南山___.
                    String[] groups = selectedPath.split("__");
                    if (groups.length >= 1) {
                        String groupId = groups[0];

                        int startIndex = selectedValue.indexOf(groupId);
                        String groupPath = "";
                        if (startIndex != -1) {
                            int endIndex = selectedValue.indexOf("___", startIndex);
                            if (endIndex == -1) {
                                groupPath = selectedValue.substring(startIndex);
                            } else {
                                groupPath = selectedValue.substring(startIndex, endIndex + 3);
                            }
                            selectedValue = selectedValue.replace(groupPath, "");

                        }
                    }


                    //非组合状态无需后续选择，直接选择
                    if (!isCombine) {
                        // Every other section is cleared so only this pick is reported, and the
                        // path replaces selectedValue outright.
                        for (int k = 0; k < groupConfig.getGroupdata().size(); k++) {

                            if (groupConfig.getGroupdata().get(k) != null && !sectionId.equals(groupConfig.getGroupdata().get(k).getSectionid())) {
                                selectedOptions.put(groupConfig.getGroupdata().get(k).getSectionid(), null);
                                selectedValues.put(groupConfig.getGroupdata().get(k).getSectionid(), "");
                            }
                        }

                        selectedValue = "";
                        selectedValue += selectedPath;

                        onSelectListener.onSelect(selectedOptions, selectedValues, selectedValue, true);
                    } else {

                        // The path joins selectedValue with a trailing ___ unless it is a direct
                        // 不限 under a section, which leaves that section out and so clears it;
                        // refreshColumns then repaints columns up to this level.
                        if (hasSpecificValue(selectedPath, option.getOptiondesc())) {
                            selectedValue += selectedPath + "___";
                        }
                        refreshColumns(columns, currentLevel, selectedValue, selectedPath);
                    }
                }
            }
        });
    }

    /**
     * 判断选中路径是否为有效选择：路径为两段且末节点为不限时视为无效
     */
    private boolean hasSpecificValue(final String fullPath, final String title) {
        // Null input counts as no value; 1_户型__0_不限 gives false, while 0_区域__1_南山__0_不限, with
        // three segments, gives true.
        if (fullPath == null || title == null) {
            return false;
        }
        // 子节点路径段数为2段，且子节点title为不限时，返回false,否则为true
        return !(fullPath.split("__").length == 2 && title.equals("不限"));
    }

    /**
     * The parameters shadow the fields of the same name; the caller passes the field values it has
     * just updated.
     */
    protected void refreshColumns(final LinearLayout columns, final int currentLevel, final String selectedValue, final String selectedPath) {
        if (columns == null || currentLevel < 0) {
            return;
        }

        String optionIds = "";
        //通过selectedValue来标记sectionAdapter
        optionIds = selectedValue.contains(selectedPath) ? extractSelectedIds(selectedValue): extractSelectedIds(selectedValue + selectedPath);

        ListAdapter adapter = null;
        //依次刷新各列的选中状态
        for (int i = 0; i <= currentLevel; i++) {
            // A missing child leaves adapter holding the previous column's adapter, and a null
            // adapter ends the refresh.
            ListView column = (ListView) columns.getChildAt(i);
            if (column != null) {
                adapter = column.getAdapter();
            }

            if (adapter == null) {
                return;
            }
            //设置OptionAdapter
            if (adapter instanceof OptionAdapter) {
                // Option column i gets segment i of selectedPath, or empty if the path is shorter;
                // a section column gets optionIds with highlightExact true only when the path is
                // in selectedValue, so a section cleared by 不限 stays white but not blue.
                String subPath = "";
                if(!TextUtils.isEmpty(selectedPath)) {
                    String[] paths = selectedPath.split("__");
                    if(i < paths.length) {
                        subPath = paths[i];
                    }
                }
                ((OptionAdapter) adapter).setSelected(subPath, true);
            } else if (adapter instanceof SectionAdapter) {
                //设置SectionAdapter
                if(selectedValue.contains(selectedPath)) {
                    ((SectionAdapter) adapter).setSelected(optionIds, true, true);
                } else {
                    ((SectionAdapter) adapter).setSelected(optionIds, true, false);
                }
            }
        }
    }

    /**
     * 生成一级标题栏
     *
     * @param sectionList 标题栏数组
     * @param columns     总层数
     * @param level       当前层次
     * @param originIds   选中Ids
     */
    private void buildSectionColumn(final List<SectionConfig> sectionList,
                                    final LinearLayout columns, final int level, final String originIds) {
        // Fills the left section column, adopts originIds as selectedValue and opens one section's
        // options at level 1: the last ___ group of originIds if there is one, else section 0. A
        // section click reopens that section's options with its own stored group.
        if (sectionList == null || columns == null) {
            return;
        }

        ListView column;
        if (columns.getChildAt(level) != null) {
            column = (ListView) columns.getChildAt(level);
        } else {
            column = new ListView(context);
            column.setDivider(new ColorDrawable(Color.parseColor("#efefef")));
            column.setDividerHeight(2);
            column.setCacheColorHint(0);
            column.setBackgroundResource(R.drawable.listview_background_leftside);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 2;
            columns.addView(column, lp);
        }

        final SectionAdapter sectionAdapter = new SectionAdapter(context);
        column.setAdapter(sectionAdapter);
        sectionAdapter.setData(sectionList);

        //设置selectedValue
        selectedValue = originIds;

        //根据已选路径标记一级标题
        sectionAdapter.setSelected(extractSelectedIds(selectedValue), true, true);
        sectionAdapter.setOnItemClickListener(new SectionAdapter.SectionItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                if (pos < 0 || pos >= sectionList.size()) {
                    return;
                }
                SectionConfig section = sectionList.get(pos);
                if (section == null) {
                    return;
                }
                //清空选中路径
                selectedPath = "";

                // The clicked section's key, e.g. 1_户型, starts a fresh selectedPath.
                String preSelectPath = pos + "_" + section.getSectionname();
                selectedPath += preSelectPath;
                //存储之前选中的id
                String preSelectedIds = extractSelectedIds(selectedValue);
                boolean isSame = false;
                //若该标题之前已选中，取出其原有路径
                String replacePath = "";
                //如果之前选中的id里包含了该标题，则标记位记为true
                if (preSelectedIds.contains(preSelectPath)) {
                    // replacePath is the stored group without its ___, e.g. 1_户型__2_二居 from
                    // 0_区域__1_南山___1_户型__2_二居___; the key is removed so it can be re-added at the
                    // end.
                    isSame = true;
                    int startIndex = selectedValue.indexOf(selectedPath);
                    if ( startIndex != -1) {
                        int endIndex = selectedValue.indexOf("___", startIndex);
                        if (endIndex == -1) {
                            replacePath = selectedValue.substring(startIndex);
                        } else {
                            replacePath = selectedValue.substring(startIndex, endIndex);
                        }
                    }
                    preSelectedIds = preSelectedIds.replace(preSelectPath, "");
                }

                // Putting the clicked key last makes SectionAdapter give it the white background;
                // its blue text follows isSame, so only a section with a stored choice looks
                // chosen.
                preSelectedIds = preSelectedIds + preSelectPath;

                //设置selectedId的背景颜色
                if (isSame) {
                    sectionAdapter.setSelected(preSelectedIds, true, true);
                } else {
                    sectionAdapter.setSelected(preSelectedIds, true, false);
                }

                //一级标题栏某项下有内容则显示下一层内容
                if (section.getSectiondata() != null) {
                    buildOptionColumn(section.getSectiondata(), columns, 1, replacePath, isCombine, section.getSectionid());
                } else {
                    LogUtils.logError("settingconfig后台接口出错");
                }
            }
        });

        // Example: 0_区域__1_南山___1_户型__2_二居 has last group 1_户型__2_二居, whose index 1 opens that
        // section's options with the group as the path to restore.
        if (!selectedValue.equals("")) {
            //selectedValue中选中的路径以___分组，取最后一段
            String[] groups = selectedValue.split("___");
            if (groups.length >= 1) {
                String lastGroup = groups[groups.length - 1];
                String[] nodes = lastGroup.split("__");
                if (nodes.length >= 1) {
                    String node = nodes[0];
                    String[] items = node.split("_");
                    if (items.length >= 1) {
                        String item = items[0];
                        try {
                            int index = Integer.parseInt(item);
                            if (index >= 0 && index < sectionList.size()) {
                                if (sectionList.get(index) != null && sectionList.get(index).getSectiondata() != null) {
                                    //初始化页面层
                                    buildOptionColumn(sectionList.get(index).getSectiondata(),
                                            columns, 1, lastGroup, isCombine, sectionList.get(index).getSectionid());
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            //若默认进入页面，无选中id值，则读为第一列第一个OptionList的数据
            if (sectionList.get(0) != null && sectionList.get(0).getSectiondata() != null) {
                List<OptionValue> firstOptionList = sectionList.get(0).getSectiondata();
                //查找第一个节点
                selectedPath = "0" + "_" + sectionList.get(0).getSectionname();
                // Section 0's key goes into selectedPath so a later option click extends it, and
                // the row gets the white background without blue text.
                sectionAdapter.setSelected(selectedPath, false, false);
                buildOptionColumn(firstOptionList, columns, 1, "", isCombine, sectionList.get(0).getSectionid());
            }
        }
    }

    /**
     * 创建格式化的label 格式形如 不限 一居 全部
     *
     * @param paths 以__分隔的路径，形如0_不限__1_一居__0_全部
     */
    protected String formatSelectedLabels(final String paths) {
        // Each __ segment contributes the text after its last _, preceded by a space, so the
        // result carries a leading space, e.g. " 不限 一居 全部"; an empty or null path gives an empty
        // string.
        String formatLabel = "";
        if (!TextUtils.isEmpty(paths)) {
            String[] groups = paths.split("__");
            for (int i = 0; i < groups.length; i++) {
                String[] labels = groups[i].split("_");
                if (labels.length >= 1) {
                    formatLabel = formatLabel + " " + labels[labels.length - 1];
                }
            }
        }
        return formatLabel;

    }
}
