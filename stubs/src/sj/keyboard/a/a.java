// Stand-in for the emoticon keyboard library's EmoticonsAdapter (sj.keyboard.a.a, its name in the
// build the app was written against): the cells of one emoticon page. With the delete button
// LAST, the page is padded with empty cells so that the button takes the last cell.
package sj.keyboard.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonPageEntity;

public class a extends BaseAdapter {

    /** The view holder: the cell (a) and its image (a_4). */
    public static class a_2 {
        public View a;
        public ImageView a_4;
    }

    private final Context context;
    private final EmoticonPageEntity page;
    private final sj.keyboard.b.a clickListener;
    private final List<Object> cells = new ArrayList<Object>();
    private int delPosition = -1;
    private sj.keyboard.b.b displayListener;

    public a(Context context, EmoticonPageEntity page, sj.keyboard.b.a clickListener) {
        this.context = context;
        this.page = page;
        this.clickListener = clickListener;
        cells.addAll(page.getEmoticonList());
        if (page.getDelBtnStatus() == EmoticonPageEntity.DelBtnStatus.LAST) {
            int count = page.getLine() * page.b();
            while (cells.size() < count - 1) {
                cells.add(null);
            }
            delPosition = cells.size();
            cells.add(null);
        }
    }

    public void a(sj.keyboard.b.b displayListener) {
        this.displayListener = displayListener;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        a_2 holder;
        if (convertView == null) {
            holder = new a_2();
            FrameLayout cell = new FrameLayout(context);
            int padding = dp(6);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(padding, padding, padding, padding);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            holder.a = cell;
            holder.a_4 = image;
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (a_2) convertView.getTag();
        }
        int lines = Math.max(1, page.getLine());
        int height = parent.getHeight() > 0 ? (parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom()) / lines : dp(48);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        final Object emoticon = cells.get(position);
        final boolean isDelBtn = position == delPosition;
        if (displayListener != null) {
            displayListener.a(position, parent, holder, emoticon, isDelBtn);
            return convertView;
        }
        holder.a_4.setImageDrawable(null);
        if (emoticon instanceof sj.keyboard.data.a) {
            try {
                sj.keyboard.utils.imageloader.a.a(context).a(((sj.keyboard.data.a) emoticon).a(), holder.a_4);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        holder.a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && (emoticon != null || isDelBtn)) {
                    clickListener.a(emoticon, 0, isDelBtn);
                }
            }
        });
        return convertView;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
