/*
 * Lists cities grouped by the first letter of each city's index string, uppercased. A letter
 * header is shown only on the first row of each group, and two reserved first letters get the
 * current-city and hot-city labels instead. The adapter also serves as the list's SectionIndexer
 * through a CountedSectionIndexer that rebuildSections builds from the item list. That rebuild
 * runs on every notifyDataSetChanged, so after changing data callers must notify before
 * fast-scroll sections match the rows. Until then the section lookups return an empty array or -1.
 */
package com.tencent.qqhouse.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.ui.view.CountedSectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityAdapter extends ListDataAdapter<City> implements
        SectionIndexer {
    /**
     * When true, every row hides its letter header and only names are shown.
     */
    private boolean hideIndex;
    /**
     * Context used here for inflation and string lookups; the constructor fills this field rather
     * than the inherited one.
     */
    private Context context2;

    static class CityViewHolder {
        TextView alphaText;
        TextView nameText;
    }

    /**
     * Parallel arrays built by rebuildSections: the index string of each section's first item, and
     * how many items that section holds.
     */
    private String[] sectionTitles;
    private Integer[] sectionPositions;

    /**
     * Stays null until the first rebuildSections, which is why the indexer methods below guard for
     * null.
     */
    private SectionIndexer sectionIndexer;

    @Override
    public Object[] getSections() {
        return getSectionTitles();
    }

    public CityAdapter(Context context, boolean hideIndex) {
        this.context2 = context;
        this.hideIndex = hideIndex;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityViewHolder h;
        if (convertView == null) {
            h = new CityViewHolder();
            convertView = LayoutInflater.from(context2).inflate(
                    R.layout.item_city_list, null);

            h.alphaText = (TextView) convertView
                    .findViewById(R.id.txt_city_alpha);
            h.nameText = (TextView) convertView.findViewById(R.id.txt_city_name);

            convertView.setTag(h);
        } else {
            h = (CityViewHolder) convertView.getTag();
        }

        City item = items.get(position);
        if (item != null) {
            h.nameText.setText(item.getCityname());

            if (hideIndex) {
                h.alphaText.setVisibility(View.GONE);
            } else {
                // Uppercasing with Locale.US keeps the letter comparison independent of the device
                // locale.
                String alpha = item.getIndexStr().substring(0, 1)
                        .toUpperCase(Locale.US);
                String preAlpha = "";
                // Row 0 compares against the empty string, so it always gets a header; later rows
                // show one only when their letter differs from the previous row's, e.g. index
                // strings "beijing", "baoding", "chengdu" give headers on rows 0 and 2.
                if (position - 1 >= 0) {
                    City df = items.get(position - 1);
                    preAlpha = df.getIndexStr().substring(0, 1)
                            .toUpperCase(Locale.US);
                }
                if (!preAlpha.equals(alpha)) {
                    h.alphaText.setVisibility(View.VISIBLE);
                    // The first letters read from the two string resources are reserved markers
                    // that select the current-city and hot-city header labels instead of the bare
                    // letter.
                    if (alpha.equals(context2
                            .getString(R.string.current_city_first))) {
                        h.alphaText.setText(R.string.current_choose_city);
                    } else {
                        if (alpha.equals(context2
                                .getString(R.string.hot_city_first))) {
                            h.alphaText.setText(context2
                                    .getString(R.string.hot_city));
                        } else {
                            h.alphaText.setText(alpha);
                        }
                    }
                } else {
                    h.alphaText.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sections are rebuilt before the base notification so views redrawn in response already
        // see the new section data.
        rebuildSections();
        super.notifyDataSetChanged();
    }

    /**
     * Walks the items once, opening a new section whenever the uppercased first letter changes.
     * The count of the previous section is stored when the next one opens. For "beijing",
     * "baoding", "chengdu" the result is titles ["beijing", "chengdu"] and counts [2, 1]. A null
     * or empty list yields two empty arrays.
     */
    public synchronized void rebuildSections() {
        List<String> titles = new ArrayList<String>();
        List<Integer> counts = new ArrayList<Integer>();
        String lastSection = null;
        int lastIndex = 0;
        int itemIndex = 0;

        List<City> items = getItems();
        if (items != null) {
            for (City item : items) {
                String section = item.getIndexStr();

                if (!isSameSection(lastSection, section)) {
                    lastSection = section;
                    if (titles.size() != 0) {
                        counts.add(lastIndex);
                        lastIndex = 0;
                    }
                    titles.add(lastSection);
                }
                lastIndex++;
                // Closing the final section on the last item keeps counts exactly as long as
                // titles.
                if (itemIndex == items.size() - 1) {
                    counts.add(lastIndex);
                }
                itemIndex++;
            }
        }

        sectionTitles = new String[titles.size()];
        sectionPositions = new Integer[counts.size()];
        titles.toArray(sectionTitles);
        counts.toArray(sectionPositions);
        sectionIndexer = new CountedSectionIndexer(sectionTitles,
                sectionPositions);
    }

    /**
     * A null first value marks the start of the walk, so any non-null second value counts as a new
     * section; otherwise the uppercased first characters are compared.
     */
    private boolean isSameSection(String first, String second) {
        boolean result = true;
        if (first == null) {
            if (second != null) {
                result = false;
            }
        } else {
            result = first
                    .substring(0, 1)
                    .toUpperCase(Locale.US)
                    .equals(second.substring(0, 1).toUpperCase(Locale.US)) ? true
                    : false;
        }
        return result;
    }

    public String[] getSectionTitles() {
        // Before the first rebuild there is no indexer, so an empty array is returned rather than
        // null.
        return sectionIndexer == null ? new String[] {} : (String[]) sectionIndexer
                .getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        // -1 signals that no section data has been built yet.
        return sectionIndexer == null ? -1 : sectionIndexer
                .getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer == null ? -1 : sectionIndexer
                .getSectionForPosition(position);
    }

}
