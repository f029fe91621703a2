// Stand-in for the emoticon keyboard library's PageSetAdapter: the pages of every emoticon set, one
// after another, for the keyboard's pager. Each page's view comes from its page entity.
package sj.keyboard.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;

public class PageSetAdapter extends PagerAdapter {

    private final List<EmoticonPageSetEntity> pageSets = new ArrayList<EmoticonPageSetEntity>();

    public void add(EmoticonPageSetEntity pageSet) {
        pageSets.add(pageSet);
        notifyDataSetChanged();
    }

    public List<EmoticonPageSetEntity> getPageSetEntityList() {
        return pageSets;
    }

    /** The pager position of the set's first page. */
    public int getPageSetStartPosition(EmoticonPageSetEntity pageSet) {
        int start = 0;
        for (EmoticonPageSetEntity set : pageSets) {
            if (set == pageSet) {
                return start;
            }
            start += set.getPages().size();
        }
        return -1;
    }

    private EmoticonPageEntity getPage(int position) {
        for (EmoticonPageSetEntity set : pageSets) {
            List<EmoticonPageEntity> pages = set.getPages();
            if (position < pages.size()) {
                return pages.get(position);
            }
            position -= pages.size();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (EmoticonPageSetEntity set : pageSets) {
            count += set.getPages().size();
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPage(position).instantiateItem(container, position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
