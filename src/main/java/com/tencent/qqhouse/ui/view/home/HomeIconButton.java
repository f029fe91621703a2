/*
 * Builds one home-screen shortcut from view_home_icon_button: an icon, a title and a red marker
 * dot. The five-argument constructor stores the values and runs initViews, which looks up the
 * child views and calls bindData. bindItem later refills the same fields from an ExpandItem and
 * rebinds. The setters further down change single views and rely on initViews having run, which
 * the one-argument constructor on its own does not do.
 */
package com.tencent.qqhouse.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class HomeIconButton extends RelativeLayout {

    private Context context;

    private CustomImageView iconView;

    private TextView titleView;

    private ImageView redPoint;

    private String iconUrl;

    private int iconResId;

    private String title;

    private boolean showRedPoint;

    public HomeIconButton(Context context) {
        super(context);
    }

    public HomeIconButton(Context context, String iconUrl, String title, int iconRes, boolean isNewIcon) {
        this(context);
        this.context = context;
        this.iconUrl = iconUrl;
        this.title = title;
        this.iconResId = iconRes;
        this.showRedPoint = isNewIcon;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_home_icon_button, this, true);
        iconView = (CustomImageView) findViewById(R.id.img_more_icon);
        iconView.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        titleView = (TextView) findViewById(R.id.txt_icon_title);
        redPoint = (ImageView) findViewById(R.id.img_red_point);
        setGravity(Gravity.CENTER);
        bindData();
    }

    private void bindData() {
        // A non-empty icon URL takes priority; otherwise the local drawable resource id is shown.
        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setImageUrl(iconUrl, 0);
        } else {
            iconView.setActualResUri(iconResId);
        }
        titleView.setText(title);
        // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift when the
        // dot toggles.
        if (showRedPoint) {
            redPoint.setVisibility(VISIBLE);
        } else {
            redPoint.setVisibility(INVISIBLE);
        }
    }

    public void bindItem(ExpandItem item) {
        if (item != null) {
            // ExpandItem fields are reused here: hint carries the icon URL, index the drawable id
            // and checked the red-point flag.
            iconUrl = item.getHint();
            iconResId = item.getIndex();
            title = item.getTitle();
            showRedPoint = item.isChecked();
            bindData();
        }
    }
    
    public void setRedPointVisible(boolean visible) {
        this.showRedPoint = visible;
        if (visible) {
            redPoint.setVisibility(VISIBLE);
        } else {
            redPoint.setVisibility(INVISIBLE);
        }
    }

    public void setTitleSize(final int size) {
        // TextView.setTextSize(float) reads the value in sp.
        titleView.setTextSize(size);
    }

    public void setTitleTopMargin(int margin) {
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The margin is given in dp and converted to pixels before it is applied.
        lps.topMargin = DeviceInfoUtils.dp2px(margin);
        titleView.setLayoutParams(lps);
    }

    public void setIconImgSize(int size) {
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        // Width and height get the same converted dp value, so the icon stays square.
        lps.width = DeviceInfoUtils.dp2px(size);
        lps.height = DeviceInfoUtils.dp2px(size);
        iconView.setLayoutParams(lps);
    }
}
