// Stand-in for the emoticon keyboard library's EmoticonsAdapter: the cells of one emoticon page.
// With the delete button LAST, the page is padded with empty cells so that the button takes the
// last cell.
package sj.keyboard.adpater;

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

public class EmoticonsAdapter extends BaseAdapter {

    /** The view holder: the cell (rootView) and its image (iv_emoticon). */
    public static class ViewHolder {
        public View rootView;
        public ImageView iv_emoticon;
    }

    private final Context context;
    private final EmoticonPageEntity page;
    private final sj.keyboard.interfaces.EmoticonClickListener clickListener;
    private final List<Object> cells = new ArrayList<Object>();
    private int delPosition = -1;
    private sj.keyboard.interfaces.EmoticonDisplayListener displayListener;

    public EmoticonsAdapter(Context context, EmoticonPageEntity page, sj.keyboard.interfaces.EmoticonClickListener clickListener) {
        this.context = context;
        this.page = page;
        this.clickListener = clickListener;
        cells.addAll(page.getEmoticonList());
        if (page.getDelBtnStatus() == EmoticonPageEntity.DelBtnStatus.LAST) {
            int count = page.getLine() * page.getRow();
            while (cells.size() < count - 1) {
                cells.add(null);
            }
            delPosition = cells.size();
            cells.add(null);
        }
    }

    public void setOnDisPlayListener(sj.keyboard.interfaces.EmoticonDisplayListener displayListener) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            FrameLayout cell = new FrameLayout(context);
            int padding = dp(6);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(padding, padding, padding, padding);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            holder.rootView = cell;
            holder.iv_emoticon = image;
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int lines = Math.max(1, page.getLine());
        int height = parent.getHeight() > 0 ? (parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom()) / lines : dp(48);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        final Object emoticon = cells.get(position);
        final boolean isDelBtn = position == delPosition;
        if (displayListener != null) {
            displayListener.onBindView(position, parent, holder, emoticon, isDelBtn);
            return convertView;
        }
        // The delete cell is left blank here, while the library's adapter shows its delete icon in
        // that cell.
        holder.iv_emoticon.setImageDrawable(null);
        if (emoticon instanceof sj.keyboard.data.EmoticonEntity) {
            try {
                sj.keyboard.utils.imageloader.ImageLoader.getInstance(context).displayImage(((sj.keyboard.data.EmoticonEntity) emoticon).getIconUri(), holder.iv_emoticon);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && (emoticon != null || isDelBtn)) {
                    clickListener.onEmoticonClick(emoticon, 0, isDelBtn);
                }
            }
        });
        return convertView;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
