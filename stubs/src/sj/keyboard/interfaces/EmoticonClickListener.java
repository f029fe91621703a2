// Stand-in for the emoticon keyboard library's EmoticonClickListener.
package sj.keyboard.interfaces;

public interface EmoticonClickListener {

    void onEmoticonClick(Object emoticon, int actionType, boolean isDelBtn);
}
