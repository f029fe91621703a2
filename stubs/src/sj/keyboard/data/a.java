// Stand-in for the emoticon keyboard library's EmoticonEntity (sj.keyboard.data.a, its name in the
// build the app was written against): an emoticon's image URI and the text it stands for.
package sj.keyboard.data;

public class a {

    private final String iconUri;
    private final String content;

    public a(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public String a() {
        return iconUri;
    }

    public String b() {
        return content;
    }
}
