/*
 * Shows a horizontal strip of selectable picture-type labels, with left and right arrows that show
 * when the strip overflows. updateTypes rebuilds one tagged TextView per type and records each
 * type's start as a running sum of counts. It highlights the selected label and, when that label
 * lies beyond the visible width, schedules a delayed smooth scroll to it. Tapping a label or
 * calling setType clears every highlight, highlights the chosen view and reports it to the
 * listener; only taps pass a refresh flag of true. While scrolling, the scroll view toggles arrow
 * visibility through a callback.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.HousePictureType;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.List;

public class TypeView extends LinearLayout {

    private List<HousePictureType> types;
    private Context context;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout typeContainer;
    private NaviHorizontalScrollView scrollView;
    private int screenWidth;

    /**
     * Kept across updateTypes calls so that a focused rebuild can reselect the matching type. It
     * is then replaced by the new list's object with the same type string.
     */
    private HousePictureType selectedType;

    /**
     * Generation counter, bumped on every rebuild and carried in arg1 of each delayed scroll
     * message.
     */
    private int scrollRequest;

    private OnItemSelectListener onItemSelectListener;

    public TypeView(Context context) {
        super(context);
        init(context);
    }

    public TypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_type_view, this);
        this.context = context;
        leftArrow = (ImageView) findViewById(R.id.img_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.img_right_arrow);
        scrollView = (NaviHorizontalScrollView) findViewById(R.id.type_scrollview);
        typeContainer = (LinearLayout) findViewById(R.id.type_container);
        scrollView.setContainerView(typeContainer);
        scrollView.setOnArrowListener(new NaviHorizontalScrollView.OnArrowListener() {

            @Override
            public void setLeftArrowVisible(boolean visible) {
                if (visible) {
                    leftArrow.setVisibility(View.VISIBLE);
                } else {
                    leftArrow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void setRightArrowVisible(boolean visible) {
                if (visible) {
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    rightArrow.setVisibility(View.INVISIBLE);
                }

            }

        });
    }

    /**
     * Must be set before updateTypes. While it is 0, the visible width is zero or negative, so any
     * non-empty strip counts as overflowing and always schedules a scroll.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void updateTypes(List<HousePictureType> types, boolean needFocus) {
        this.types = types;
        scrollRequest++;
        typeContainer.removeAllViews();
        leftArrow.setVisibility(View.INVISIBLE);
        if (this.types != null && this.types.size() > 0) {
            int itemStartSum = 0;
            int startPosition = 0;
            for (int i = 0; i < this.types.size(); i++) {
                HousePictureType type = this.types.get(i);
                // Start positions are cumulative counts: types with counts 3, 5 and 2 get starts
                // 0, 3 and 8.
                type.setStartPosition(itemStartSum);
                itemStartSum += type.getNum();

                int typeLayout = 0;
                int margin = 15;
                // Measuring before this item is added gives the width of the items already added.
                // That width becomes the selected item's left pixel offset.
                typeContainer.measure(0, 0);
                // When focus is requested and a previous selection exists, only the item with the
                // same type string is highlighted. If no item matches, nothing is highlighted and
                // startPosition stays 0. Otherwise the first item is selected.
                if (needFocus && selectedType != null) {
                    if (type.getType().equals(selectedType.getType())) {
                        selectedType = type;
                        typeLayout = R.drawable.type_center_bg;
                        startPosition = typeContainer.getMeasuredWidth();
                    }
                } else if (i == 0) {
                    typeLayout = R.drawable.type_center_bg;
                    selectedType = type;
                    startPosition = 0;
                }

                // The first label has no left margin; every other label gets 15 raw pixels.
                if (i == 0) {
                    margin = 0;
                }

                TextView textView = createTypeView(type, typeLayout, margin);
                typeContainer.addView(textView);
            }
            typeContainer.measure(0, 0);
            // Arrow widths come from the last layout pass, so they read 0 if the arrows have not
            // been laid out yet.
            int containerWidth = screenWidth - (leftArrow.getWidth() + rightArrow.getWidth());
            if (typeContainer.getMeasuredWidth() > containerWidth) {
                rightArrow.setVisibility(View.VISIBLE);
                // The scroll is only scheduled when the selected label starts at or beyond the
                // visible width. With 600 px visible, a label starting at 700 is smooth-scrolled
                // to 700 after 500 ms; one starting at 300 stays put.
                if (startPosition >= containerWidth) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = startPosition;
                    msg.arg1 = scrollRequest;
                    handler.sendMessageDelayed(msg, 500);
                }
            } else {
                rightArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // obj holds an absolute pixel offset; messages from an earlier updateTypes are ignored.
            if (msg.arg1 != scrollRequest) {
                return true;
            }
            scrollView.smoothScrollTo((Integer) msg.obj, 0);
            return true;
        }
    });

    /**
     * Iterates the list from the last updateTypes, so that call must have supplied a non-null
     * list. Every type with a matching type string gets the request string.
     */
    public void updateReqJson(String type, String reqJSON) {
        for (HousePictureType housePictureType : types) {
            if (housePictureType.getType().equals(type)) {
                housePictureType.setReqJSON(reqJSON);
            }
        }
    }

    /**
     * Selects by type string with the refresh flag false. The highlight is applied even without a
     * listener, but selectedType and the callback only change when a listener is set. A null or
     * unmatched type leaves everything unhighlighted.
     */
    public void setType(String type) {
        clearSelection();
        for (int i = 0; i < typeContainer.getChildCount(); i++) {
            // Every child carries its HousePictureType as a tag, set in createTypeView.
            HousePictureType item = (HousePictureType) typeContainer.getChildAt(i).getTag();
            if (type != null && type.equals(item.getType())) {
                TextView selectedTextView = (TextView) typeContainer.getChildAt(i);
                selectedTextView.setBackgroundResource(R.drawable.type_center_bg);
                if (onItemSelectListener != null) {
                    selectedType = item;
                    onItemSelectListener.onItemSelected(item, false);
                }
                int screenRightPixel = screenWidth + scrollView.getScrollX();
                int scrollLeftPixel = scrollView.getScrollX();
                // If the label's right edge plus 20 dp passes the visible right edge, the strip
                // jumps right by the label width plus 20 dp. Example: screenWidth 600 and scrollX
                // 100 give a right edge of 700, so a label ending at 690 with 20 dp = 40 px
                // scrolls. A label starting left of scrollX is instead aligned to the left edge.
                if (selectedTextView.getRight() + DeviceInfoUtils.dp2px(20) > screenRightPixel) {
                    scrollView.scrollTo(
                            scrollView.getScrollX() + selectedTextView.getWidth() + DeviceInfoUtils.dp2px(20), 0);
                } else if (selectedTextView.getLeft() < scrollLeftPixel) {
                    scrollView.scrollTo(selectedTextView.getLeft(), 0);
                }
                break;
            }
        }
    }

    /**
     * A backgroundId of 0 clears the background, which is how unselected labels are drawn.
     */
    private TextView createTypeView(HousePictureType type, int backgroundId, int margin) {
        TextView textView = new TextView(context);
        textView.setText(type.getName());
        textView.setSingleLine(true);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HousePictureType item = (HousePictureType) v.getTag();
                // Tapping the already selected type does nothing; comparison is by object identity
                // with the current selection.
                if (item != null && item != selectedType) {
                    clearSelection();
                    v.setBackgroundResource(R.drawable.type_center_bg);
                    if (onItemSelectListener != null) {
                        selectedType = item;
                        onItemSelectListener.onItemSelected(item, true);
                    }
                }
            }
        });
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(getResources().getColor(R.color.white));
        if (backgroundId == 0) {
            textView.setBackgroundResource(0);
        } else {
            textView.setBackgroundResource(backgroundId);
        }
        // Padding here is in raw pixels, not dp.
        textView.setPadding(10, 5, 10, 5);
        textView.setTag(type);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = margin;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private void clearSelection() {
        for (int i = 0; i < typeContainer.getChildCount(); i++) {
            TextView textView = (TextView) typeContainer.getChildAt(i);
            textView.setBackgroundResource(0);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(HousePictureType type, boolean needReflesh);
    }

    public void setOnItemSelcect(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * Reports every event as consumed after passing it to the children. As a result, this view
     * keeps receiving the rest of a gesture even when no child handled the down event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }
}
