package com.tencent.qqhouse.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * 基于 Fresco 的图片控件：网络图、本地图、资源图，占位图与头像（圆形）样式
 */
public class CustomImageView extends SimpleDraweeView {

    /**
     * Applied only to placeholders set after it changes; it starts as CENTER_INSIDE.
     */
    private ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 加载网络图片，placeholderResId 为 0 时不设占位图
     */
    public void loadImage(String url, int placeholderResId) {
        setPlaceHolderImageResource(placeholderResId);
        // An empty or null url passes a null Uri instead of parsing an empty string.
        setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    public void setImageUrl(String url, int placeholderResId) {
        loadImage(url, placeholderResId);
    }

    /**
     * 加载本地文件
     */
    public void loadLocalImage(String path, int placeholderResId) {
        setPlaceHolderImageResource(placeholderResId);
        setImageURI(TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path)));
    }

    /**
     * 加载资源图片
     */
    public void setActualResUri(int resId) {
        setImageURI(Uri.parse("res:///" + resId));
    }

    public void loadResource(int resId, ScalingUtils.ScaleType scaleType) {
        // The scale type is set before the URI, so the new image is laid out with it.
        setActualScaleType(scaleType);
        setActualResUri(resId);
    }

    public void setActualScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    public void setPlaceHolderImageResource(int resId) {
        // With 0 the hierarchy is not touched, so any placeholder set earlier stays.
        if (resId != 0) {
            getHierarchy().setPlaceholderImage(resId, placeholderScaleType);
        }
    }

    /**
     * 之后设置的占位图使用此缩放方式
     */
    public void setPlaceHolderScaleType(ScalingUtils.ScaleType scaleType) {
        placeholderScaleType = scaleType;
    }

    /**
     * 头像样式：裁成圆形
     */
    public void setAvatarStyle() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    /**
     * 圆形边框，在头像样式上加颜色和宽度
     */
    public void setBorder(int color, float width) {
        // Reusing the current params keeps the avatar circle. With no params yet it falls back to
        // a circle, so a border always comes with circular rounding.
        RoundingParams params = getHierarchy().getRoundingParams();
        if (params == null) {
            params = RoundingParams.asCircle();
        }
        params.setBorder(color, width);
        getHierarchy().setRoundingParams(params);
    }

    /**
     * 清除当前图片（列表复用时调用）
     */
    public void reset() {
        // The cast selects the Uri overload of setImageURI and clears the image.
        setImageURI((Uri) null);
    }
}
