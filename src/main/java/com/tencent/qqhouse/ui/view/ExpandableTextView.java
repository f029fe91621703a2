/*
 * A vertical layout of a content TextView and a toggle TextView; long text is cut to maxLines, and
 * clicking either view animates between collapsed and full height. setText and bind set
 * needsMeasure. The next onMeasure then measures the unclipped text, and if it has more than
 * maxLines lines, records fullHeight, clips the text, shows the toggle, measures again and stores
 * collapsedHeight. onClick flips the state and runs an ExpandAnimation that changes the layout
 * height and the content's max height, blocking child touches meanwhile. bind keeps each
 * position's state in a caller's SparseBooleanArray for reused list rows.
 */
package com.tencent.qqhouse.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.AppStyleables;
import com.tencent.qqhouse.R;

/**
 * 全文文字展开收起控件
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	private static final int DEFAULT_ANIM_DURATION = 300;
	private static final int MAX_COLLAPSED_LINES = 8;
	private static final float DEFAULT_SPACING_MULTIPLIER = 1.0f;
	
	/** 收起状态下最多显示行数，默认为8行 */
	private int maxLines;
	
	/** 完整文字内容的高度，用于展开 */
	private int fullHeight;
	
	/** 收起状态下的高度，用于收起 */
	private int collapsedHeight;
	
	/** 自定义控件时设置动画时长 */
	private int animDuration;
	
	/** 行间距倍数，默认为1.0f*/
	private float lineSpacingMultiplier;
	private float textSize;
	private float toggleTextSize;
	
	// 内容文字颜色
	private int textColor;
	
	// 展开收起按钮文字颜色
	private int toggleColor;

	// 是否处于收起状态
	private boolean isCollapsed = true;
	
	// 设置文字展开箭头
	private Drawable expandDrawable;
	private Drawable collapseDrawable;
	
	// 按钮重力值
	private int gravity;
	
	// 组件文字
	private String expandText;
	private String collapseText;
	
	protected TextView contentView;
	protected TextView toggleView;
	/**
	 * Difference between this layout's height and the content view's height, mainly the toggle's
	 * space; it is subtracted from the animated height to get the content's max height.
	 */
	private int offset;
	private boolean needsMeasure;
	/**
	 * Returned by onInterceptTouchEvent, so children get no touches while an animation runs.
	 */
	private boolean isAnimating;
	private OnExpandStateChangeListener expandStateListener;
	/**
	 * Keyed by list position, with true meaning collapsed; it stays null until bind is called.
	 */
	private SparseBooleanArray expandStates;
	private int position;

	/**
	 * 构造函数
	 * param context  Context
	 * param attrs    属性集
	 */
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * Only this constructor calls findViews directly; the others rely on onFinishInflate, which
	 * runs after inflation from XML.
	 */
	public ExpandableTextView(Context context) {
		this(context, null);
		findViews();
	}

	/**
	 * 重写方法，仅允许垂直布局
	 * param orientation
	 */
	@Override
	public void setOrientation(int orientation) {
		if (HORIZONTAL == orientation) throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
		super.setOrientation(orientation);
	}

	@Override
	public void onClick(View view) {
		// A hidden toggle means the text fits, so clicks on the content do nothing.
		if (toggleView.getVisibility() != View.VISIBLE) return;

		isCollapsed = !isCollapsed;
		toggleView.setText(isCollapsed ? expandText : collapseText);
		toggleView.setCompoundDrawablesWithIntrinsicBounds
		( null, null, isCollapsed ? expandDrawable : collapseDrawable, null );

		if (expandStates != null) {
			expandStates.put(position, isCollapsed);
		}

		isAnimating = true;
		/** 设置动画 标示要做什么动画，从什么高度到什么高度 */
		Animation animation;
		if (isCollapsed) {
			// Collapsing returns to the collapsedHeight stored by the last onMeasure that found
			// overflowing text.
			animation = new ExpandAnimation(this, getHeight(), collapsedHeight); 
		} else {
			// Expanding adds the hidden part of the text: with a layout of 300, content of 240 and
			// fullHeight of 600, the target is 300 + 600 - 240 = 660.
			animation = new ExpandAnimation(this, getHeight(), getHeight() + fullHeight - contentView.getHeight()); //内容改变显示区域随之改变
		}

		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() { // 动画监听
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// applyTransformation has already written the final height into the layout params,
				// so clearing the animation keeps the new size.
				clearAnimation();
				isAnimating = false;
				/** 动画结束后的回调接口 用于内容全文显示效果 */
				if (expandStateListener != null) {
					expandStateListener.onExpandStateChanged(contentView, !isCollapsed);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		// Any running animation is cleared first, so the new one starts from the current height.
		clearAnimation();
		startAnimation(animation);  //开始动画
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isAnimating;
	}

	@Override
	protected void onFinishInflate() {    // inflate完成
		super.onFinishInflate();
		findViews();
	}

	/**
	 * 重写布局，对显示内容做高度调整
	 * param widthMeasureSpec
	 * param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If no change, measure and return
		// 如果不改变，直接返回
		if (!needsMeasure || getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		needsMeasure = false;

		// Setup with optimistic case
		// i.e. Everything fits => hide toggle
		toggleView.setVisibility(LinearLayout.GONE);  //将收起功能隐藏
		// Removing the clip first makes getLineCount report the full text.
		contentView.setMaxLines(Integer.MAX_VALUE);
		
		// Measure
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  //向下传递，继续绘制
		
		// The text fits, so the toggle stays hidden and the first measurement stands.
		if (contentView.getLineCount() <= maxLines) {  //如果文字不超过默认最大行数
			return;
		}
		
		/*
		 * Doesn't fit in collapsed mode. Collapse text view as needed. Show
		 * toggle button.
		 */
		// 记录文字正文高度
		fullHeight = getTextHeight(contentView);
		// In the expanded state the content stays unclipped and only the toggle is shown.
		if (isCollapsed) {  //收起状态下重新调整参数
			contentView.setMaxLines(maxLines);
		}
		toggleView.setVisibility(LinearLayout.VISIBLE);

		// Measure again
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// getHeight is valid only after layout, so offset is computed in a posted task, while
		// collapsedHeight comes from this second measure pass.
		if (isCollapsed) {
			// Gets the margin between the TextView's bottom and the ViewGroup's
			// bottom
			contentView.post(updateOffsetTask);

			// Saves the collapsed height of this ViewGroup
			collapsedHeight = getMeasuredHeight();
		}
	}
    
    private Runnable updateOffsetTask = new Runnable() {
        public void run() {
            offset = getHeight() - contentView.getHeight();
        }
    };

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {   //设置状态变化的监听
        this.expandStateListener = listener;
    }

    public void setText(@Nullable CharSequence text) {  //设置文字
        // The flag is set before the text changes, so the next onMeasure works out clipping again;
        // empty or null text hides the whole view, and onMeasure skips work while it is GONE.
        needsMeasure = true;
        contentView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void bind(@Nullable CharSequence text, @NonNull SparseBooleanArray expandState, int position) {   //设置文字状态、设置是否全文等等
        this.expandStates = expandState;
        this.position = position;
        // The stored value is the collapsed flag, and positions not yet stored default to
        // collapsed.
        boolean isExpanded = expandState.get(position, true);   //是否为收起
        clearAnimation();
        isCollapsed = isExpanded;
        toggleView.setText(isCollapsed ? expandText : collapseText);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, isCollapsed ? expandDrawable : collapseDrawable, null);
        setText(text);
        // The animation wrote a fixed pixel height into the layout params, so it is reset here;
        // without this a reused row would keep its old height.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    @Nullable
    public CharSequence getText() { //获取文字内容
        // Returns an empty string until findViews has set contentView.
        return contentView == null ? "" : contentView.getText();
    }

    private void initAttributes(Context context, AttributeSet attrs) {  //初始文字布局参数
    	//这里是获取layout（也可以理解为一种填装到android中的对象的方法）
        LayoutInflater.from(context).inflate(R.layout.expandabletextview, this, true);
        setOrientation(VERTICAL);   //设置竖向显示
        // Stays hidden until setText gives it non-empty text.
        setVisibility(GONE);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                AppStyleables.NavigationBarStyleable.ExpandableTextView);   //获取attr集合

        // Loads style parameters
        maxLines = a.getInt(0, MAX_COLLAPSED_LINES);
        animDuration = a.getInt(1, DEFAULT_ANIM_DURATION);
        textSize = a.getDimension(2, 16f);
        lineSpacingMultiplier = a.getFloat(4, DEFAULT_SPACING_MULTIPLIER);
        textColor = a.getColor(3, Color.BLACK);
        expandDrawable = a.getDrawable(5);
        collapseDrawable = a.getDrawable(7);
        // findViews maps 0 to start, 1 to centre and 2 to end; the default is 2.
        gravity = a.getInt(11, 2);  // default for right
        expandText = a.getString(6);
        collapseText = a.getString(8);
        toggleTextSize = a.getDimension(9, 16f);
        toggleColor = a.getColor(10, Color.BLACK);

        // Set the default values if the builder does not
        if ( expandDrawable == null ){
        	expandDrawable = loadDrawable( getContext(), R.drawable.expand );
        }
        if ( collapseDrawable == null ){
        	collapseDrawable = loadDrawable( getContext(), R.drawable.collapse );
        }
        
		if (expandText == null) {
			expandText = getContext().getString(R.string.expand_string);
		}
		if (collapseText == null) {
			collapseText = getContext().getString(R.string.collapsed_string);
		}
        a.recycle();
    }
    
    private void findViews() {
        contentView = (TextView) findViewById(R.id.txt_expandable);   //文字内容区域
        contentView.setTextColor(textColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setLineSpacing(0f, lineSpacingMultiplier);
        contentView.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams;
        toggleView = (TextView) findViewById(R.id.txt_expand_collapse);   //收起功能、图标显示区域
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Any other value leaves the new params without a set gravity.
        if (0 == gravity) {
        	layoutParams.gravity = Gravity.START;
		} else if (1 == gravity) {
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		} else if (2 == gravity) {
			layoutParams.gravity = Gravity.END;
        }
        toggleView.setLayoutParams(layoutParams);
        toggleView.setText(isCollapsed ? expandText : collapseText);
        toggleView.setTextColor(toggleColor);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, isCollapsed ? expandDrawable : collapseDrawable, null);
        // The gap between the toggle text and its arrow is 10 pixels, not dp.
        toggleView.setCompoundDrawablePadding(10);
        toggleView.setOnClickListener(this);
    }
	
	private static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static Drawable loadDrawable(@NonNull Context context, @DrawableRes int resId) {
		final Resources resources = context.getResources();
		// Lollipop and later load the drawable with the current theme; older versions use the
		// theme-less call.
		return isLollipopOrLater() ? resources.getDrawable(resId, context.getTheme()) : resources.getDrawable(resId);
	}
	
	/**
	 * 根据TextView计算内容区域高度
	 * param textView  需要计算高度的View
	 * return  返回对应的View的高度
	 */
	private static int getTextHeight(@NonNull TextView textView) {
		// getLineTop(lineCount) gives the bottom of the last line, which is the full text height;
		// this needs the TextView to have been laid out, or getLayout returns null.
		int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
		textHeight += textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
		return textHeight;
	}
	
	/**
	 *全文显示效果的接口，动作由状态变换时来执行
	 */
	public interface OnExpandStateChangeListener {
	    /**
	     * state change listener
	     *
	     * param textView   返回的View
	     * param isExpanded 是否为全文
	     */
	    void onExpandStateChanged(TextView textView, boolean isExpanded);
	}  
	
	/**
	 * Animation that takes care of collapsing and expanding.
	 */
	class ExpandAnimation extends Animation {
		private final int startHeight;  //开始的高度
		private final int endHeight; //结束的高度
		private final View view; //需要动画的view
		
		public ExpandAnimation(View targetView, int startHeight, int endHeight) { //动画构造函数，传入需要动画的对象、开始高度、结束高度
			this.view = targetView;
			this.startHeight = startHeight;
			this.endHeight = endHeight;
			setDuration(animDuration);   //设置动画时长
		}

		@Override  
	    //设置显示高度
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation: going from 300 to 660 at time 0.5 gives 480.
			final int newHeight = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);   //获取动画中的高度
			
			// The content gets the height left after offset, so the toggle stays visible during
			// the animation.
			contentView.setMaxHeight(newHeight - offset);   //内容高度设置妥当
	    	
	        view.getLayoutParams().height = newHeight;
	        view.requestLayout();
	    }

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			// Returning true tells the framework that this animation changes the view's size.
			return true;
		}

	}
}
