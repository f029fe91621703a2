/*
 * Draws a chat photo inside the bubble shape from BubbleImageView and can cover it with a loading
 * overlay. PhotoViewBuilder fits the image's pixel size into fixed bounds and marks it clipped
 * when the shape is too thin. apply() then pushes size, state and the clipped flag onto the view.
 * While state is 0 and a loading bitmap is set, onDraw paints a white, mostly opaque copy of the
 * bubble shape and a centered loading icon over the image. scaleToView crops clipped images from
 * the top-left before the parent scales them.
 */
package com.tencent.qqhouse.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

public class IMPhotoView extends BubbleImageView {
    private Paint imagePaint;
    private Paint maskPaint;
    /**
     * A non-null value is what makes onDraw paint the overlay.
     */
    private Bitmap loadingBitmap;
    /**
     * Cached bubble-shaped mask built lazily in onDraw; hideLoading and resetImages clear it so it
     * is rebuilt for the next bubble.
     */
    private Bitmap maskBitmap;
    // message state; 0 shows the loading overlay
    private int state = -1;
    /**
     * Set by PhotoViewBuilder.apply; when true, scaleToView crops the source bitmap to the layout
     * size.
     */
    private boolean clipped = false;

    /**
     * Size bounds in pixels, converted from dp once when the class loads.
     */
    private static final int MAX_WIDTH = DeviceInfoUtils.dp2px(186);
    private static final int MAX_HEIGHT = DeviceInfoUtils.dp2px(286);
    private static final int MIN_WIDTH = DeviceInfoUtils.dp2px(76);
    private static final int MIN_HEIGHT = DeviceInfoUtils.dp2px(56);

    public IMPhotoView(Context context) {
        super(context);
    }

    public IMPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initPaint() {
        super.initPaint();
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // SRC_OVER with alpha 230 of 255 lays the mask over the photo almost opaquely, so only a
        // little of the image shows through.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        maskPaint.setAlpha(230);
        // This placeholder replaces the parent's; the builder ignores setDefaultRes, so this one
        // is used.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_detail_photo_default);
    }

    public void showLoading() {
        // Outside state 0 this does nothing, so no loading icon can appear for other states.
        if (state == 0) {
            loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_photo_loading);
            invalidate();
        }
    }

    public void hideLoading() {
        if (state == 0) {
            loadingBitmap = null;
            maskBitmap = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 0 && loadingBitmap != null) {
            // createMask copies bubbleBitmap, so a bubble must exist by the time the overlay first
            // draws.
            if (maskBitmap == null) {
                // 只有初始化的时候才会创建蒙板
                maskBitmap = createMask(bubbleBitmap);
            }
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            // Centers the icon using the measured size, e.g. a 200x100 view and a 40x40 icon put
            // it at (80, 30).
            canvas.drawBitmap(loadingBitmap, getMeasuredWidth() / 2 - loadingBitmap.getWidth() / 2,
                    getMeasuredHeight() / 2 - loadingBitmap.getHeight() / 2, imagePaint);
        }
    }

    private Bitmap createMask(Bitmap bitmap) {
        // Copies into a mutable ARGB_8888 bitmap, then SRC_IN with white keeps each pixel's alpha
        // but makes its color white, so the mask has exactly the bubble's shape.
        Bitmap mask = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(mask);
        c.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        return mask;
    }

    @Override
    protected Bitmap scaleToView(Bitmap image) {
        try {
            // Crops only the longer side, from the top-left, to the layout size. A 100x2000 bitmap
            // in an 800px-high layout becomes 100x800. If anything throws, the uncropped image
            // goes to the parent.
            if (clipped) {
                int viewHeight = getLayoutParams().height;
                int viewWidth = getLayoutParams().width;
                int bmpHeight = image.getHeight();
                int bmpWidth = image.getWidth();
                if (bmpHeight > bmpWidth) {
                    if (bmpHeight > viewHeight) {
                        image = Bitmap.createBitmap(image, 0, 0, bmpWidth, viewHeight);
                    }
                } else {
                    if (bmpWidth > viewWidth) {
                        image = Bitmap.createBitmap(image, 0, 0, viewWidth, bmpHeight);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.scaleToView(image);
    }

    @Override
    protected void drawDefaultBitmap(Canvas canvas) {
        // Draws the placeholder at its natural size, centered, instead of scaling it.
        canvas.drawBitmap(defaultBitmap, (getMeasuredWidth() - defaultBitmap.getWidth()) / 2,
                (getMeasuredHeight() - defaultBitmap.getHeight()) / 2, imagePaint);
    }

    /**
     * Drops cached bitmaps so a reused view does not show the previous message's image or mask.
     */
    private void resetImages() {
        bubbleBitmap = null;
        uriBitmap = null;
        maskBitmap = null;
    }

    /**
     * Collects size, state and clipping, and writes them onto the view only in apply().
     */
    public static class PhotoViewBuilder extends Builder {

        private IMPhotoView photoView;
        private int state;
        private int width;
        private int height;
        /**
         * Only setSize ever sets this to true.
         */
        private boolean clipped = false;

        public PhotoViewBuilder(IMPhotoView view) {
            super(view);
            photoView = view;
        }

        public PhotoViewBuilder setSize(Pair<Integer, Integer> size) {
            int oldWidth = size.first;
            int oldHeight = size.second;
            // Both sides strictly under the maximum keep the original size. With density 1, a
            // 100x200 image stays 100x200.
            if (oldWidth < MAX_WIDTH && oldHeight < MAX_HEIGHT) {
                width = oldWidth;
                height = oldHeight;
            } else {
                // The side that overshoots its maximum by the larger factor is pinned to its
                // maximum, and the other side is scaled to keep the ratio. For 400x300: 400/186 is
                // about 2.15 and 300/286 is about 1.05, so width becomes 186 and height becomes
                // 186*300/400 = 139.
                if ((double) oldWidth / MAX_WIDTH > (double) oldHeight / MAX_HEIGHT) {
                    int newHeight = MAX_WIDTH * oldHeight / oldWidth;
                    // A very wide image such as 1000x100 gives a height of 18, below the 56
                    // minimum, so the size becomes 186x56 and the image is marked clipped.
                    if (newHeight < MIN_HEIGHT) {
                        width = MAX_WIDTH;
                        height = MIN_HEIGHT;
                        clipped = true;
                    } else {
                        width = MAX_WIDTH;
                        height = newHeight;
                    }
                } else {
                    int newWidth = MAX_HEIGHT * oldWidth / oldHeight;
                    // A very tall image such as 100x1000 gives a width of 28, below the 76
                    // minimum, so the size becomes 76x286 and the image is marked clipped.
                    if (newWidth < MIN_WIDTH) {
                        width = MIN_WIDTH;
                        height = MAX_HEIGHT;
                        clipped = true;
                    } else {
                        width = newWidth;
                        height = MAX_HEIGHT;
                    }
                }
            }

            LogUtils.logDebug("IMPhotoView", "IMPhotoView new Width = " + width + "; new Height = " + height +
                    " \n old Width = " + oldWidth + "; old Height = " + oldHeight  + " isClip = " + clipped);
            return this;
        }

        public PhotoViewBuilder setState(int state) {
            this.state = state;
            return this;
        }

        @Override
        public Builder setDefaultRes(int defaultMarker) {
            return this;
        }

        @Override
        public void apply() {
            // State and clipped are stored before super.apply(), and the overlay is toggled after
            // it, because showLoading and hideLoading check the state just stored.
            photoView.resetImages();
            photoView.state = state;
            // Changes the existing layout params in place; setLayoutParams then asks for a new
            // layout with the new size.
            photoView.getLayoutParams().height = height;
            photoView.getLayoutParams().width = width;
            photoView.setLayoutParams(photoView.getLayoutParams());
            photoView.clipped = clipped;
            super.apply();
            if (state == 0) {
                photoView.showLoading();
            } else {
                photoView.hideLoading();
            }
        }
    }
}
