// Stand-in for the emoticon keyboard library's EmoticonPageEntity (sj.keyboard.data): one page of
// emoticons, "line" rows of "row" cells, with its view once made.
package sj.keyboard.data;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EmoticonPageEntity {

    public enum DelBtnStatus {
        GONE, LAST
    }

    private final List<?> emoticons;
    private final int line;
    private final int row;
    private final DelBtnStatus delBtnStatus;
    private final sj.keyboard.interfaces.PageViewInstantiateListener listener;
    private View rootView;

    EmoticonPageEntity(List<?> emoticons, int line, int row, DelBtnStatus delBtnStatus, sj.keyboard.interfaces.PageViewInstantiateListener listener) {
        this.emoticons = emoticons;
        this.line = line;
        this.row = row;
        this.delBtnStatus = delBtnStatus;
        this.listener = listener;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /** Cells in a row, the page's number of columns. */
    public int getRow() {
        return row;
    }

    public int getLine() {
        return line;
    }

    public List<?> getEmoticonList() {
        return emoticons;
    }

    public DelBtnStatus getDelBtnStatus() {
        return delBtnStatus;
    }

    /** The page's view, made by the listener that the page set was built with. */
    @SuppressWarnings("unchecked")
    public View instantiateItem(ViewGroup container, int position) {
        return listener != null ? listener.instantiateItem(container, position, this) : rootView;
    }
}
