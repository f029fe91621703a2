/*
 * Renders one article as a scrolling detail page. bindDetail fills the title, source and time,
 * then setContent walks the content array and adds a text row for each type "1" item and an image
 * row for each type "2" item. Images already in the disk cache are fetched synchronously and shown
 * at once; other images load asynchronously and arrive through onImageLoaded. Each image reference
 * this view keeps goes into imageRefs and is released when the view leaves the window. Tapping an
 * image opens the gallery activity at that image, and the first image URL becomes the share image.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.model.pojo.NewsContent;
import com.tencent.qqhouse.model.pojo.NewsDetail;
import com.tencent.qqhouse.model.pojo.NewsGalleyContent;
import com.tencent.qqhouse.ui.main.NewsDetailActivity;
import com.tencent.qqhouse.ui.main.NewsDetailGalleryActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailView extends RelativeLayout implements ImageLoadCallback {

    private Context context;
    private TextView titleView;
    private TextView sourceView;
    private TextView timeView;
    private LinearLayout contentLayout;
    /**
     * One entry per image item, in document order, with its id set to the item's index in the
     * whole content array. The whole list is passed to the gallery activity.
     */
    private ArrayList<NewsGalleyContent> galleryContents;
    private String shareImageUrl;
    /**
     * Stays true after the first image, so only the first image URL becomes shareImageUrl.
     */
    private boolean hasShareImage;
    /**
     * Keyed by URL, so a repeated URL replaces the earlier ImageView, and applyBitmap then fills
     * only the last view with that URL.
     */
    private Map<String, ImageView> imageViews;

    /**
     * Image references held while their bitmaps are displayed. releaseImages hands them back to
     * the loader.
     */
    private List<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> imageRefs = new ArrayList<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>();
    /**
     * Set in onDetachedFromWindow so that later asynchronous results are released instead of
     * applied.
     */
    private boolean detached = false;

    public NewsDetailView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NewsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Must run before bindDetail, because bindDetail and setContent write into the views and
     * collections created here.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_news_detail, this, true);
        titleView = (TextView) findViewById(R.id.txt_news_title);
        sourceView = (TextView) findViewById(R.id.txt_news_source);
        timeView = (TextView) findViewById(R.id.txt_news_time);
        contentLayout = (LinearLayout) findViewById(R.id.layout_news_content);
        imageViews = new HashMap<String, ImageView>();
        galleryContents = new ArrayList<NewsGalleyContent>();
    }

    /**
     * Null entries and types other than "1" and "2" are skipped, and a null content array adds
     * nothing.
     */
    private void setContent(NewsDetail newsDetail) {
        NewsContent[] newsContents = newsDetail.getContent();
        if (newsContents != null) {
            for (int i = 0; i < newsContents.length; i++) {
                NewsContent newsContent = newsContents[i];
                if (newsContent != null) {
                    if ("2".equals(newsContent.getType())) {
                        NewsGalleyContent galleyContent = new NewsGalleyContent();
                        galleyContent.setId(String.valueOf(i));
                        String imageUrl = newsContents[i].getValue();
                        galleyContent.setUrl(imageUrl);
                        galleryContents.add(galleyContent);
                        // Inflated without attaching so the row can be set up first; it is added
                        // to contentLayout only after its click listener is set.
                        View view = LayoutInflater.from(context).inflate(R.layout.item_news_content_image, contentLayout, false);
                        ImageView imageView = (ImageView) view.findViewById(R.id.img_news_content);
                        imageView.setTag(newsContent.getValue());
                        // The view is registered before setSingleImage runs, because a disk-cache
                        // hit calls applyBitmap at once and looks the view up by URL.
                        imageViews.put(newsContent.getValue(), imageView);
                        setSingleImage(newsContent.getValue());
                        if (!hasShareImage) {
                            shareImageUrl = newsContent.getValue();
                            hasShareImage = true;
                        }
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If no URL matches, selectedIndex stays at the list size. With
                                // repeated URLs the first match wins: for URLs [a, b, a], tapping
                                // the third image passes position 0.
                                int selectedIndex = galleryContents.size();
                                for (int i = 0; i < galleryContents.size(); i++) {
                                    if (galleryContents.get(i).getUrl().equals(v.getTag().toString())) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                                // Requires the view's context to be a NewsDetailActivity; any
                                // other context throws ClassCastException on tap.
                                NewsDetailActivity sender = (NewsDetailActivity) context;
                                Intent intent = new Intent(sender, NewsDetailGalleryActivity.class);
                                intent.putExtra("detail_gallery_position", selectedIndex);
                                intent.putParcelableArrayListExtra("detail_gallery_content", galleryContents);
                                sender.startActivity(intent);
                            }
                        });
                        contentLayout.addView(view);
                    } else if ("1".equals(newsContent.getType())) {
                        View view = LayoutInflater.from(context).inflate(R.layout.item_news_content_text, contentLayout, false);
                        TextView textView = (TextView) view.findViewById(R.id.txt_news_content);
                        // Each newline is doubled to leave a blank line between paragraphs, so
                        // "A\nB" is shown as "A\n\nB".
                        textView.setText(newsContent.getValue().replaceAll("\n", "\n\n"));
                        contentLayout.addView(view);
                    }
                }
            }
        }
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void bindDetail(NewsDetail newsDetail) {
        titleView.setText(newsDetail.getTitle());
        sourceView.setText(newsDetail.getSource());
        timeView.setText(StringUtils.substringSafe(newsDetail.getTime(), 5, 16));
        setContent(newsDetail);
    }

    /**
     * An empty or null URL does nothing. A cached image is applied now, and an uncached one is
     * applied later by onImageLoaded.
     */
    private void setSingleImage(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            if (ImageLoader.getInstance().isInDiskCache(imgUrl)) {
                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageRef = ImageLoader.getInstance().fetchBitmapSync(AppManager.getInstance().getContext(), imgUrl);
                // A null synchronous result leaves the image blank, and no asynchronous load is
                // started for it.
                if (imageRef != null) {
                    Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) imageRef.get()).getUnderlyingBitmap();
                    applyBitmap(imgUrl, bitmap);
                    // The contains check keeps a reference from being stored twice, so it is
                    // released only once per releaseImages call.
                    if (!imageRefs.contains(imageRef)) {
                        imageRefs.add(imageRef);
                    }
                }
            } else {
                ImageLoader.getInstance().loadImage(AppManager.getInstance().getContext(), imgUrl, this, true);
            }
        }
    }

    /**
     * Chooses a scale type from the height-to-width ratio against a standard box: screen width
     * minus 30dp by 200dp. For example, where dp2px(30) is 90 and dp2px(200) is 600 on a 1080px
     * screen, the box is 990 by 600 and its ratio is about 0.606. An 800x600 image (ratio 0.75)
     * takes the matrix branch, a 500x1200 image (2.4) is fit-centred, and a 1000x500 image (0.5)
     * is centre-cropped.
     */
    private void applyBitmap(String imgUrl, Bitmap bitmap) {
        ImageView imageView = imageViews.get(imgUrl);
        if (imageView != null && bitmap != null) {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            int standardWidth = DeviceInfoUtils.getScreenWidth() - DeviceInfoUtils.dp2px(30);
            int standardHeight = DeviceInfoUtils.dp2px(200);
            float ratio = (float) bh / bw;
            // moderately tall images are scaled by matrix to cover the standard area
            if (ratio > (float) standardHeight / standardWidth && ratio < 2) {
                Matrix matrix = imageView.getImageMatrix();
                float scaleWidth = standardWidth / (float) bw;
                float scaleHeight = standardHeight / (float) bh;
                // The larger factor makes the scaled image cover the box in both directions. For
                // 800x600 in a 990x600 box, the factors are 1.2375 and 1.0, so the scale is
                // 1.2375.
                float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                matrix.setScale(scale, scale, 0, 0);

                if (scale == scaleHeight) {
                    // Shifts the image left by half its horizontal overflow so that it stays
                    // centred.
                    float x = (bw * scale - standardWidth) / 2;
                    matrix.postTranslate(-x, 0);
                } else {
                    matrix.postTranslate(0, -10);
                    // In the example, 1.2375 × 600 gives 742, which is taller than 600, so the
                    // view becomes 990 by 742 to show the whole scaled height.
                    int scaleImageHeight = (int) (scale * bh);
                    if (scaleImageHeight > standardHeight) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(standardWidth, scaleImageHeight);
                        imageView.setLayoutParams(lp);
                    }
                }
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageMatrix(matrix);
            } else if (ratio >= 2) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The bitmap is set after the scale type and matrix, so it is first drawn with them.
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onImageLoaded(String url, com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageRef) {
        com.facebook.imagepipeline.image.CloseableImage image = imageRef.get();
        // Only bitmap images are handled; other image kinds are neither shown nor stored.
        if (image != null && image instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
            if (!detached) {
                applyBitmap(url, ((com.facebook.imagepipeline.image.CloseableBitmap) image).getUnderlyingBitmap());
                if (!imageRefs.contains(imageRef)) {
                    imageRefs.add(imageRef);
                }
            } else {
                // The view is already gone, so the new reference is released at once along with
                // every stored one.
                ImageLoader.getInstance().releaseReference(imageRef);
                releaseImages();
            }
        }
    }

    /**
     * A failed load is ignored, and its image row stays empty.
     */
    @Override
    public void onImageFailed(String url) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set before releasing, so callbacks that arrive later take the release path
        // in onImageLoaded.
        detached = true;
        releaseImages();
    }

    private void releaseImages() {
        for (com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageRef : imageRefs) {
            ImageLoader.getInstance().releaseReference(imageRef);
        }
    }
}
