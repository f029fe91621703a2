// Stand-in for the emoticon keyboard library's EmoticonEntity: an emoticon's image URI and the text
// it stands for.
package sj.keyboard.data;

public class EmoticonEntity {

    private final String iconUri;
    private final String content;

    public EmoticonEntity(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }
}
