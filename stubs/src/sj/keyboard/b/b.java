// Stand-in for the emoticon keyboard library's EmoticonDisplayListener (sj.keyboard.b.b, its name
// in the build the app was written against): binds one cell of an emoticon page.
package sj.keyboard.b;

import android.view.ViewGroup;

public interface b {

    void a(int position, ViewGroup parent, sj.keyboard.a.a.a_2 viewHolder, Object emoticon, boolean isDelBtn);
}
