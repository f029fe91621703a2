// Stand-in for the emoticon keyboard library's EmoticonPageSetEntity (sj.keyboard.data): a set of
// emoticons split into pages of line x row cells (one cell fewer when the delete button takes
// the last), with the icon that stands for the set in the keyboard's toolbar.
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPageSetEntity<T> {

    private final List<EmoticonPageEntity> pages;
    private final String iconUri;

    EmoticonPageSetEntity(List<EmoticonPageEntity> pages, String iconUri) {
        this.pages = pages;
        this.iconUri = iconUri;
    }

    public List<EmoticonPageEntity> getPages() {
        return pages;
    }

    public String getIconUri() {
        return iconUri;
    }

    /** The builder. */
    public static class Builder<T> {
        private int line;
        private int row;
        private List<? extends T> emoticons = new ArrayList<T>();
        private sj.keyboard.interfaces.PageViewInstantiateListener listener;
        private EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        private String iconUri;

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder<T> setEmoticonList(List<? extends T> emoticons) {
            this.emoticons = emoticons;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(sj.keyboard.interfaces.PageViewInstantiateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) {
            this.delBtnStatus = status;
            return this;
        }

        public Builder<T> setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public EmoticonPageSetEntity<T> build() {
            int perPage = line * row - (delBtnStatus == EmoticonPageEntity.DelBtnStatus.LAST ? 1 : 0);
            if (perPage <= 0) {
                perPage = Math.max(1, emoticons.size());
            }
            List<EmoticonPageEntity> pages = new ArrayList<EmoticonPageEntity>();
            for (int start = 0; start < emoticons.size(); start += perPage) {
                List<T> page = new ArrayList<T>(emoticons.subList(start, Math.min(start + perPage, emoticons.size())));
                pages.add(new EmoticonPageEntity(page, line, row, delBtnStatus, listener));
            }
            return new EmoticonPageSetEntity<T>(pages, iconUri);
        }
    }
}
