// Stand-in for the emoticon keyboard library's EmoticonClickListener (sj.keyboard.b.a, its name in
// the build the app was written against).
package sj.keyboard.b;

public interface a {

    void a(Object emoticon, int actionType, boolean isDelBtn);
}
