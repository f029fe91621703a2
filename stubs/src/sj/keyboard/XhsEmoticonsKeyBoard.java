// Stand-in for the emoticon keyboard library's XhsEmoticonsKeyBoard (sj.keyboard), with the
// members that the app calls (addOnFuncKeyBoardListener, addFuncView,
// addDefaultContentView, reset, showDefaultContentView). A real view built in code: an input bar
// (quick-reply button, the EmoticonsEditText, emoticon button, "+" button, and a send button that
// takes the "+" button's place while there is text) over a panel area. The panels are the
// emoticon pager with a toolbar of its sets, the view added with addFuncView(View) ("+"), and the
// view added with addDefaultContentView(View) (quick replies). Opening a panel hides the soft
// keyboard; touching the input or reset() closes the panels.
package sj.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * Unlike the library's keyboard, which extends AutoHeightLayout and sizes its panel area to the
 * measured soft-keyboard height, this stub is a plain LinearLayout with a panel fixed at 240dp. It
 * also has no voice-input button and no page-indicator dots under the emoticon pager.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout {

    public static final int FUNC_TYPE_EMOTION = -1;
    public static final int FUNC_TYPE_APPS = -2;
    public static final int FUNC_TYPE_DEFAULT = -3;

    private final EmoticonsEditText etChat;
    private final Button btnDefault;
    private final Button btnFace;
    private final Button btnMultimedia;
    private final Button btnSend;
    private final FuncLayout funcLayout;
    private final ViewPager emoticonPager;
    private final LinearLayout toolbar;

    public XhsEmoticonsKeyBoard(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        int pad = dp(6);
        bar.setPadding(pad, pad, pad, pad);
        btnDefault = newButton(context, "常用语");
        btnDefault.setVisibility(GONE);
        etChat = new EmoticonsEditText(context);
        btnFace = newButton(context, "表情");
        btnMultimedia = newButton(context, "+");
        btnSend = newButton(context, "发送");
        btnSend.setVisibility(GONE);
        bar.addView(btnDefault, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(etChat, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(btnFace, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(btnMultimedia, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(btnSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        funcLayout = new FuncLayout(context);
        funcLayout.setBackgroundColor(0xFFEBECED);
        addView(funcLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(240)));

        LinearLayout emoticonPanel = new LinearLayout(context);
        emoticonPanel.setOrientation(VERTICAL);
        emoticonPager = new ViewPager(context);
        emoticonPager.setId(View.generateViewId());
        emoticonPanel.addView(emoticonPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        toolbar = new LinearLayout(context);
        toolbar.setOrientation(HORIZONTAL);
        toolbar.setBackgroundColor(0xFFFFFFFF);
        emoticonPanel.addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        funcLayout.addFuncView(FUNC_TYPE_EMOTION, emoticonPanel);

        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFuncView(FUNC_TYPE_EMOTION);
            }
        });
        btnMultimedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFuncView(FUNC_TYPE_APPS);
            }
        });
        btnDefault.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFuncView(FUNC_TYPE_DEFAULT);
            }
        });
        etChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    funcLayout.hideAllFuncView();
                }
                return false;
            }
        });
        etChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                btnSend.setVisibility(empty ? GONE : VISIBLE);
                btnMultimedia.setVisibility(empty ? VISIBLE : GONE);
            }
        });
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    /** The emoticon pages, with one toolbar icon per set that turns to the set's first page. */
    public void setAdapter(final sj.keyboard.adpater.PageSetAdapter adapter) {
        emoticonPager.setAdapter(adapter);
        toolbar.removeAllViews();
        for (final EmoticonPageSetEntity pageSet : adapter.getPageSetEntityList()) {
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = dp(6);
            icon.setPadding(pad, pad, pad, pad);
            if (pageSet.getIconUri() != null) {
                try {
                    sj.keyboard.utils.imageloader.ImageLoader.getInstance(getContext()).displayImage(pageSet.getIconUri(), icon);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    emoticonPager.setCurrentItem(adapter.getPageSetStartPosition(pageSet));
                }
            });
            toolbar.addView(icon, new LayoutParams(dp(56), LayoutParams.MATCH_PARENT));
        }
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcLayout.addOnKeyBoardListener(listener);
    }

    /** The panel of the "+" button. */
    public void addFuncView(View view) {
        funcLayout.addFuncView(FUNC_TYPE_APPS, view);
    }

    /** The quick-reply panel, with its button in the input bar. */
    public void addDefaultContentView(View view) {
        funcLayout.addFuncView(FUNC_TYPE_DEFAULT, view);
        btnDefault.setVisibility(VISIBLE);
    }

    /** Closes the panels and the soft keyboard. */
    public void reset() {
        hideSoftInput();
        funcLayout.hideAllFuncView();
    }

    /** Opens the quick-reply panel. */
    public void showDefaultContentView() {
        if (!funcLayout.isShowing(FUNC_TYPE_DEFAULT)) {
            toggleFuncView(FUNC_TYPE_DEFAULT);
        }
    }

    private void toggleFuncView(int key) {
        if (funcLayout.isShowing(key)) {
            funcLayout.hideAllFuncView();
            etChat.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(etChat, 0);
            }
        } else {
            hideSoftInput();
            funcLayout.showFuncView(key);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }

    private Button newButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
