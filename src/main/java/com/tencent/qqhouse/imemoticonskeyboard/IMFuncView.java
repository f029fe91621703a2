/*
 * A RelativeLayout that inflates its own layout and fills a GridView with function entries,
 * currently one, each made of an icon and a label. FuncAdapter binds the entries using view
 * holders. A tap on a cell reports that cell's position to the OnFuncClickListener set through
 * setFuncViewClickListener.
 */
package com.tencent.qqhouse.imemoticonskeyboard;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;

import java.util.ArrayList;
import java.util.List;

public class IMFuncView extends RelativeLayout {
    /**
     * Read at click time, so it can be set or replaced after construction; while it is null, taps
     * do nothing.
     */
    private OnFuncClickListener funcClickListener;

    public IMFuncView(Context context) {
        this(context, null);
    }

    public IMFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the grid found below is one of its children.
        inflater.inflate(R.layout.view_im_func_view, this);

        GridView gridView = (GridView) findViewById(R.id.view_im_func_view);
        List<FuncItem> items = new ArrayList<>();
        items.add(new FuncItem("\u697c\u76d8", R.drawable.btn_func_house_selector));
        FuncAdapter adapter = new FuncAdapter(items, context);
        gridView.setAdapter(adapter);
    }

    public void setFuncViewClickListener(OnFuncClickListener funcClickListener) {
        this.funcClickListener = funcClickListener;
    }

    public interface OnFuncClickListener {
        /**
         * type is the tapped cell's position in the grid, 0 for the first entry.
         */
        void onFuncClick(int type);

    }

    private class FuncAdapter extends BaseAdapter {
        private List<FuncItem> items;
        private Context context;

        FuncAdapter(List<FuncItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position itself.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated and its views are looked up once, then kept in a ViewHolder
            // tag for reuse when the grid recycles the cell.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_im_func_view, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_im_func_view_img);
                holder.label = (TextView) convertView.findViewById(R.id.item_im_func_view_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FuncItem entity = items.get(position);
            holder.label.setText(entity.label);
            holder.icon.setImageResource(entity.icon);
            // The listener is set again on every bind because a recycled cell may now show another
            // position, and the new listener captures that position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (funcClickListener != null) {
                        funcClickListener.onFuncClick(position);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a cell's icon and label views so that binding skips findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * One grid entry: its display text and the drawable resource id of its icon.
     */
    private class FuncItem {
        String label;

        @DrawableRes
        int icon;

        FuncItem(String label, int icon) {
            this.label = label;
            this.icon = icon;
        }
    }

}
