/*
 * Shows a four-button tab bar whose buttons carry tags 0 to 3, keeps one button marked as
 * selected, and reports taps to an OnNavigationListener. initViews inflates the layout into this
 * view and starts with the main button selected. onClick and setDefault both move the selection by
 * clearing currentButton and marking the new button. The last tapped position is also kept in a
 * static field shared by every instance and read through getSelected; it is written only when a
 * listener is registered. The caller shows or hides two unread-marker images with standard View
 * visibility constants.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;

/**
 * Tab菜单View
 */
public class NavigationBar extends LinearLayout implements View.OnClickListener{
    private Button btnMain;
    private Button btnDiscover;
    private Button btnMessage;
    private Button btnMine;
    private ImageView imgUnread;
    private ImageView imgUnreadMine;

    /**
     * Static, so all NavigationBar instances share this value; it starts at 0, matching the main
     * button that initViews selects.
     */
    private static int selected = 0;

    /**
     * The button currently drawn as selected; onClick and setDefault dereference it, so it must be
     * non-null, which initViews ensures.
     */
    private View currentButton = null;
    
    private OnNavigationListener navigationListener;
    private Context context;

    /**
     * 获取当前选中的位置
     */
    public static int getSelected() {
        return selected;
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_navigation_bar, this,true);
        btnMain = (Button) findViewById(R.id.btn_main);
        // The tag is the position passed to the listener; onClick casts it back with (Integer), so
        // each clickable button needs an Integer tag.
        btnMain.setTag(0);
        btnMain.setOnClickListener(this);
        btnDiscover = (Button) findViewById(R.id.btn_discover);
        btnDiscover.setTag(1);
        btnDiscover.setOnClickListener(this);
        btnMessage = (Button) findViewById(R.id.btn_message);
        btnMessage.setTag(2);
        btnMessage.setOnClickListener(this);
        btnMine = (Button) findViewById(R.id.btn_mine);
        btnMine.setTag(3);
        btnMine.setOnClickListener(this);
        imgUnread = (ImageView) findViewById(R.id.img_unread);
        imgUnreadMine = (ImageView) findViewById(R.id.img_unread_mine);
        btnMain.setSelected(true);
        currentButton = btnMain;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            currentButton.setSelected(false);
            v.setSelected(true);
            currentButton = v;
            if(navigationListener != null)
            {
                // For example, tapping the message button yields tag 2, which is stored in
                // selected and passed to onNavigate.
                int position = (Integer) currentButton.getTag();
                selected = position;
                navigationListener.onNavigate(position);
            }
        }
    }
    
    public void setDefault(int position) {
        // Positions outside 0 to 3 are ignored and leave the current selection as it is; this
        // changes only the highlight, without calling the listener or writing selected.
        if (position >= 0 && position < 4) {
        	currentButton.setSelected(false);
        	switch (position) {
    		case 0:
    			btnMain.setSelected(true);
    			currentButton = btnMain;
    			break;
    		case 1:
    			btnDiscover.setSelected(true);
    			currentButton = btnDiscover;
    			break;
    		case 2:
    			btnMessage.setSelected(true);
    			currentButton = btnMessage;
    			break;
    		case 3:
    			btnMine.setSelected(true);
    			currentButton = btnMine;
    			break;

    		default:
    			break;
    		}
        }
   }

    /**
     * 设置未读消息图标的可见性
     */   
    public void setUnreadIcon(int visibility) {
        imgUnread.setVisibility(visibility);
    }

    /**
     * 设置我的未读消息图标的可见性
     */   
    public void setUnreadIconMine(int visibility) {
        imgUnreadMine.setVisibility(visibility);
    }
    
	public void setOnNavigationListener(OnNavigationListener listener) {
		navigationListener = listener;
	}	
    public interface OnNavigationListener {
    	public void onNavigate(int action);
    }
 
}
