// Stand-in for the emoticon keyboard library's EmoticonDisplayListener: binds one cell of an
// emoticon page.
package sj.keyboard.interfaces;

import android.view.ViewGroup;

public interface EmoticonDisplayListener {

    void onBindView(int position, ViewGroup parent, sj.keyboard.adpater.EmoticonsAdapter.ViewHolder viewHolder, Object emoticon, boolean isDelBtn);
}
