package com.tencent.qqhouse.ui.view;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * {@link SectionIndexer} built from section names and the number of items in each section.
 */
public class CountedSectionIndexer implements SectionIndexer {
    private final String[] sections;
    private final int[] positions;
    private final int totalCount;

    @Override
    public Object[] getSections() {
        return getSectionArray();
    }

    /**
     * Constructs the indexer to account for the specified sections. Null section names are replaced by empty
     * strings.
     *
     * @param sections The array of section names, in the order of firstPosition
     * @param counts   The number of elements in the section
     */
    public CountedSectionIndexer(String[] sections, Integer[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }

        if (sections.length != counts.length) {
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        }

        // Stored without copying, so null names are replaced in the caller's array too.
        this.sections = sections;
        // Calculate the starting item position of each section
        positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            if (this.sections[i] == null) {
                this.sections[i] = "";
            }
            positions[i] = position;
            // A null count throws on unboxing. Example: counts {3, 2, 4} give positions {0, 3, 5}
            // and totalCount 9.
            position += counts[i];
        }

        totalCount = position;
    }

    public String[] getSectionArray() {
        return sections;
    }

    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.length) {
            return -1;
        }

        return positions[section];
    }

    public int getSectionForPosition(int position) {
        if (position < 0 || position >= totalCount) {
            return -1;
        }
        int index = Arrays.binarySearch(positions, position);
        // A miss returns -(insertion point) - 1, so this yields the section that starts before it.
        // Position 4: insertion point 2, search returns -3, result 1.
        return index >= 0 ? index : -index - 2;
    }
}
