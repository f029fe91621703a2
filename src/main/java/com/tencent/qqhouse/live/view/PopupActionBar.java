/*
 * Horizontal bar of text actions for a comment popup. setActions clears the bar and builds one
 * white text button per label, with a thin grey divider between neighbours, and gives each button
 * its action id as its view id. Every click goes to a single listener, which can tell actions
 * apart by getId. The bar also carries the comment being replied to, creating an empty one on
 * first request if none was set.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 评论action bar
 */
public class PopupActionBar extends LinearLayout implements View.OnClickListener {


    private Context context;
    private LinearLayout rootLayout;

    /**
     * 9 dp horizontal padding per button and a 1 dp divider width, converted to pixels once at
     * construction.
     */
    private int padding = DeviceInfoUtils.dp2px(9);
    private int dividerWidth = DeviceInfoUtils.dp2px(1);

    /**
     * One default action, whose id 1 becomes its button's view id.
     */
    private String[] defaultTexts = {"回复"};
    private int[] defaultIds = {1};

    private String[] actionTexts;
    private int[] actionIds;

    private NewsComment replyComment;

    private View.OnClickListener btnClickListener = null;

    private int mode = 0;

    public PopupActionBar(Context context) {
        this(context, null);
    }

    public PopupActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_popup_action_bar, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
    }

    /**
     * Arrays that are null or of different lengths are still stored but leave the bar empty.
     * Returns this bar so the caller can use it directly as a view.
     */
    public View setActions(String[] actionTexts, int[] actionIds) {
        rootLayout.removeAllViews();
        this.actionTexts = actionTexts;
        this.actionIds = actionIds;
        if (actionTexts != null && actionIds != null && actionTexts.length == actionIds.length) {
            addActions();
        }
        return this;
    }

    public void setBtnOnClickListener(View.OnClickListener listener) {
        this.btnClickListener = listener;
    }

    public NewsComment getReplyComment() {
        // Never returns null: when no comment was set, an empty one is created and kept.
        if (replyComment == null) {
            replyComment = new NewsComment();
        }
        return replyComment;
    }

    public void setReplyComment(NewsComment replyComment) {
        this.replyComment = replyComment;
    }

    private TextView createActionView(String text, int position) {
        TextView textView = new TextView(context);
        // The view id is the action id passed in, so the click listener reads the action from
        // v.getId().
        textView.setId(position);
        textView.setText(text);
        // The size is set in pixels from a 13 dp conversion, so it does not follow the user's font
        // scale as an sp size would.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceInfoUtils.dp2px(13));
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextColor(Color.parseColor("#ffffffff"));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        return textView;
    }

    private View createDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#ff666666"));
        LayoutParams lp = new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(lp);
        return divider;
    }

    private void addActions() {
        for (int i = 0; i < actionTexts.length; i++) {
            TextView textView = createActionView(actionTexts[i], actionIds[i]);
            textView.setOnClickListener(this);
            rootLayout.addView(textView);
            // Dividers go only between buttons: three actions give five children, in the order
            // button, divider, button, divider, button.
            if (i != (actionTexts.length - 1)) {
                rootLayout.addView(createDivider());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (btnClickListener != null) {
            btnClickListener.onClick(v);
        }
    }

    public void showDefaultActions() {
        if (mode == 0) {
            setActions(defaultTexts, defaultIds);
        } else {
            setActions(defaultTexts, defaultIds);
        }
    }
}
