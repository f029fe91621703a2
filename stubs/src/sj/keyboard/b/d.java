// Stand-in for the emoticon keyboard library's PageViewInstantiateListener (sj.keyboard.b.d, its
// name in the build the app was written against): makes the view of one page.
package sj.keyboard.b;

import android.view.View;
import android.view.ViewGroup;

public interface d<T> {

    View a(ViewGroup container, int position, T pageEntity);
}
