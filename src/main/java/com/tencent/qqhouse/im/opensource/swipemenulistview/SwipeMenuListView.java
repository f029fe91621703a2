package com.tencent.qqhouse.im.opensource.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows can be swiped left to show a menu of buttons behind them. The menu of a row
 * is made by the SwipeMenuCreator for the row's view type; a swipe right, or a tap on a button,
 * closes it.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private BaseSwipeListAdapter swipeAdapter;
    private int openPosition = -1;
    private float downX;
    private float downY;
    private int downPosition = -1;
    private final int touchSlop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        swipeAdapter = adapter instanceof BaseSwipeListAdapter ? (BaseSwipeListAdapter) adapter : null;
        super.setAdapter(swipeAdapter == null ? adapter : new MenuAdapter(swipeAdapter));
    }

    private boolean canSwipe(int position) {
        return swipeAdapter != null && menuCreator != null && position >= 0
                && position < swipeAdapter.getCount() && swipeAdapter.isSwipeEnabled(position);
    }

    public void openMenu(int position) {
        if (canSwipe(position)) {
            openPosition = position;
            ((MenuAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void closeMenu() {
        if (openPosition != -1) {
            openPosition = -1;
            ((MenuAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    if (dx < 0 && openPosition != downPosition) {
                        openMenu(downPosition);
                    } else if (dx > 0 && openPosition != -1) {
                        closeMenu();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Puts each row of the wrapped adapter beside its menu, shown only for the open row. */
    private class MenuAdapter extends BaseSwipeListAdapter {
        private final BaseSwipeListAdapter wrapped;

        MenuAdapter(BaseSwipeListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            return wrapped.isSwipeEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() == this
                    ? (LinearLayout) convertView : null;
            View oldContent = row != null ? row.getChildAt(0) : null;
            View content = wrapped.getView(position, oldContent, parent);
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setTag(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
            }
            row.removeAllViews();
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition && canSwipe(position)) {
                final SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(wrapped.getItemViewType(position));
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    TextView button = new TextView(getContext());
                    button.setGravity(Gravity.CENTER);
                    button.setText(item.getTitle());
                    button.setTextColor(item.getTitleColor());
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    button.setBackgroundDrawable(item.getBackground());
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean keepOpen = onMenuItemClickListener != null
                                    && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                            if (!keepOpen) {
                                closeMenu();
                            }
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
