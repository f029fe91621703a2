/*
 * Builder.apply resets the view's bitmaps, decodes the default image and starts an asynchronous
 * load through ImageLoader. The load callback copies and scales the loaded bitmap into uriBitmap
 * and invalidates the view. onDraw then draws the default until uriBitmap exists, builds the
 * bubble mask once at the picture's size, and composites the picture into it. The view and its
 * nested Builder share the bitmap fields and bubbleRes directly.
 */
package com.tencent.qqhouse.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;

/**
 * Shows a picture cut to the shape of a chat bubble: the bubble drawable is drawn at the view's
 * size and the picture is laid into it. Until the picture arrives the default image is drawn.
 */
public class BubbleImageView extends ImageView {
    /**
     * Decoded from defaultRes in apply. A later apply with defaultRes 0 leaves the previous
     * default in place.
     */
    protected Bitmap defaultBitmap;
    /**
     * The bubble mask, built lazily in onDraw. apply sets it to null so the next draw rebuilds it
     * from the new bubbleRes.
     */
    protected Bitmap bubbleBitmap;
    /**
     * A scaled copy of the loaded picture; null means nothing has arrived yet, and the default is
     * drawn.
     */
    protected Bitmap uriBitmap;
    private Paint paint;
    /**
     * 0 means no bubble, in which case onDraw draws the picture uncut.
     */
    private int bubbleRes;

    public BubbleImageView(Context context) {
        super(context);
        initPaint();
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    protected void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private int viewWidth() {
        // An explicit layout width wins. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not above 0,
        // so they fall back to the measured width, which is 0 before the first measure.
        return getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : getMeasuredWidth();
    }

    private int viewHeight() {
        return getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getMeasuredHeight();
    }

    /** Scales the picture to the view's size. */
    protected Bitmap scaleToView(Bitmap image) {
        int width = viewWidth();
        int height = viewHeight();
        if (image == null || width <= 0 || height <= 0) {
            // With no known size the image is returned unscaled, so it is drawn at its own pixel
            // size.
            return image;
        }
        // The aspect ratio is not kept: a 400x300 picture in a 200x200 view becomes 200x200.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    protected void drawDefaultBitmap(Canvas canvas) {
        canvas.drawBitmap(defaultBitmap, 0, 0, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (uriBitmap == null) {
            if (defaultBitmap != null) {
                drawDefaultBitmap(canvas);
            }
            return;
        }
        if (bubbleBitmap == null) {
            // The mask is sized from the picture, not the view. The two match when scaleToView
            // succeeded.
            bubbleBitmap = createBubble(uriBitmap.getWidth(), uriBitmap.getHeight());
        }
        // Still null when bubbleRes is 0 or the drawable is missing. The picture is then drawn
        // uncut, and createBubble is tried again on the next draw.
        if (bubbleBitmap == null) {
            canvas.drawBitmap(uriBitmap, 0, 0, paint);
            return;
        }
        // The picture is kept only where the bubble is opaque.
        Bitmap result = Bitmap.createBitmap(bubbleBitmap.getWidth(), bubbleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.drawBitmap(bubbleBitmap, 0, 0, paint);
        Paint imagePaint = new Paint(paint);
        // The bubble must already be on the canvas, because SRC_IN uses its alpha as the
        // destination. The picture's colours replace the bubble's colours there, and transparent
        // corners stay transparent.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(uriBitmap, 0, 0, imagePaint);
        // The composited image is drawn at the origin at the mask's size.
        canvas.drawBitmap(result, 0, 0, paint);
    }

    private Bitmap createBubble(int width, int height) {
        // A zero or negative size would make Bitmap.createBitmap throw, so it returns null, as it
        // does when no resource is set.
        if (bubbleRes == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Drawable bubble = ContextCompat.getDrawable(getContext(), bubbleRes);
        if (bubble == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds stretch the drawable, for example a nine-patch bubble, over the whole bitmap.
        bubble.setBounds(0, 0, width, height);
        bubble.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Collects the settings; nothing on the view changes until apply.
     */
    public static class Builder {
        private final BubbleImageView view;
        private String uri;
        private int bubbleRes;
        private int defaultRes;

        public Builder(BubbleImageView view) {
            this.view = view;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setBubbleRes(int bubbleRes) {
            this.bubbleRes = bubbleRes;
            return this;
        }

        public Builder setDefaultRes(int defaultRes) {
            this.defaultRes = defaultRes;
            return this;
        }

        /** Draws the default at once and loads the picture; it shows when it arrives. */
        public void apply() {
            view.bubbleRes = bubbleRes;
            // Clearing both bitmaps makes the default show until the new picture arrives, and
            // forces the mask to be rebuilt with the new bubbleRes.
            view.bubbleBitmap = null;
            view.uriBitmap = null;
            if (defaultRes != 0) {
                view.defaultBitmap = BitmapFactory.decodeResource(view.getResources(), defaultRes);
            }
            view.invalidate();
            final String url = uri;
            // The callback compares this tag with its own url to tell whether the view was bound
            // to another picture meanwhile.
            view.setTag(url);
            ImageLoader.getInstance().loadImage(view.getContext(), url, new ImageLoadCallback() {
                @Override
                public void onImageLoaded(String loadedUrl, CloseableReference<CloseableImage> reference) {
                    // A null reference gives a null image, which fails the instanceof check, so
                    // only the release below runs.
                    CloseableImage image = reference == null ? null : reference.get();
                    // A recycled view may be showing another picture by now.
                    if (image instanceof CloseableBitmap && url != null && url.equals(view.getTag())) {
                        Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                        // The copy gives the view its own immutable pixels, which stay valid after
                        // the pipeline's reference is released below.
                        view.uriBitmap = view.scaleToView(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                        view.invalidate();
                    }
                    // Runs on every path, including skipped ones, as ImageLoadCallback requires.
                    ImageLoader.getInstance().releaseReference(reference);
                }

                @Override
                public void onImageFailed(String failedUrl) {
                }
            }, true);
        }
    }
}
