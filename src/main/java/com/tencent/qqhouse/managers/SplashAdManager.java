/*
 * Fetches, caches and preloads the splash-screen ad for the current city. requestSplashAd sends a
 * per-city request; a successful response is saved in SplashAdPrefs and its first ad image is
 * downloaded. Once that image loads, or when the list is empty, the pending city id is stored as
 * the prefs version. At startup loadSplashAd reads the saved ads and uses the last show time to
 * decide whether an ad should appear. It then checks Fresco's disk cache to mark the picture as
 * ready.
 */
package com.tencent.qqhouse.managers;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseBooleanSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqhouse.c.SplashAdPrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.SplashAd;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.List;

/**
 * 开屏广告管理器
 */
public class SplashAdManager implements ImageLoadCallback, HttpCallback {

    private static final String tag = SplashAdManager.class.getSimpleName();

    /**
     * Set by onCityIdChanged, and written as the prefs version once that city's ad image has
     * loaded or its list came back empty.
     */
    private String pendingCityId;
    /**
     * loadSplashAd fills these fields. adPicLoaded and adPicPath are set later, by the
     * asynchronous disk-cache check.
     */
    private boolean adPicLoaded;
    private boolean hasAd;
    private String adPicPath;
    private String adUrl;
    private int adId;

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance() {
        return SplashAdHolder.INSTANCE;
    }

    public boolean isHasAd() {
        return this.hasAd;
    }

    public boolean isAdPicLoaded() {
        return this.adPicLoaded;
    }

    public String getAdPicPath() {
        return this.adPicPath;
    }

    public String getAdUrl() {
        return this.adUrl;
    }

    public int getAdId() {
        return this.adId;
    }

    /**
     * 加载广告（app启动尝试加载广告）
     */
    public void loadSplashAd() {
        // Without a current city, or without saved ads for it, nothing changes and the earlier
        // hasAd and picture state are kept.
        City currentCity = CityManager.getInstance().getCurrentCity();
        if (currentCity != null) {
            final List<SplashAd.ADData> list = SplashAdPrefs.getAds(currentCity.getCityid());
            if (list != null) {
                // 超过30秒 && 有广告
                hasAd = isAdStale() && !list.isEmpty();
                if (hasAd) {
                    SplashAd.ADData item = list.get(0);
                    adUrl = item.getUrl();
                    adId = item.getFid();
                    // 选图片
                    final String picUrl = pickImageUrl(item.getImages());
                    // 预加载
                    DataSource<Boolean> dataSource = Fresco.getImagePipeline().isInDiskCache(Uri.parse(picUrl));
                    // adPicLoaded follows the disk-cache answer. Only a cache hit stores the path
                    // and prefetches the image into memory; a failed check leaves the fields as
                    // they were.
                    BaseBooleanSubscriber dataSubscriber = new BaseBooleanSubscriber() {

                        @Override
                        protected void onNewResultImpl(boolean result) {
                            adPicLoaded = result;
                            if (adPicLoaded) {
                                SplashAdManager.this.adPicPath = picUrl;
                                ImageLoader.getInstance().prefetchImage(picUrl);
                                LogUtils.logDebug(tag, "--- Ad pic is loaded to Memory! ---");
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource<Boolean> dataSource) {
                        }
                    };
                    // CallerThreadExecutor runs the subscriber on whichever thread delivers the
                    // result, so these fields may be written off the main thread.
                    dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
                }
            }
        }
    }

    /**
     * Records the city for the version stamp and sends a request only when it differs from the
     * stored version. The request uses CityManager's current city, not the cityId argument.
     */
    public void onCityIdChanged(String cityId) {
        pendingCityId = cityId;
        // 不同城市才需要发广告接口
        if (!SplashAdPrefs.getVersion().equals(cityId)) {
            City currentCity = CityManager.getInstance().getCurrentCity();
            if (currentCity != null) {
                requestSplashAd(currentCity.getCityid());
            }
        }
    }

    /**
     * 请求开屏广告接口
     */
    public void requestSplashAd(String cityid) {
        // onHttpRecvOK saves the returned ads under the request's extra info, which it reads as
        // the city key.
        RequestSender.send(HouseRequestBuilder.buildCitySplashRequest(cityid), this);
    }

    /**
     * 依据屏幕大小选圖
     *
     * @param image 广告图片
     */
    private String pickImageUrl(SplashAd.Images image) {

        // A null image set gives an empty URL, which onHttpRecvOK then skips.
        if (image == null) {
            return "";
        }

        String imageUrl;

        int screenWidth = DeviceInfoUtils.getScreenWidth();

        // Screen width picks the image size. For example, 480 px gets 480x800, 720 px falls in 615
        // to 995 and gets 750x1334, and 1080 px gets 1242x2208.
        if (screenWidth < 615) {
            // 480X800
            imageUrl = image.get_480x800();
        } else if (screenWidth >= 615 && screenWidth < 996) {
            // 750X1334
            imageUrl = image.get_750x1334();
        } else {
            // 1242X2208
            imageUrl = image.get_1242x2208();
        }

        return imageUrl;
    }

    /**
     * Clears the display state only; adId, pendingCityId and the saved prefs are left as they are.
     */
    public void reset() {
        hasAd = false;
        adPicLoaded = false;
        adPicPath = "";
        adUrl = "";
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_CITY_SPLASH.equals(tag)) {
            SplashAd obj = (SplashAd) result;
            // Only a non-null result with retcode 0 is saved; any other response is dropped
            // without logging.
            if (obj != null && obj.getRetcode() == 0) {
                SplashAdPrefs.saveAds((String) request.getExtraInfo(), obj.getData().getList());
                List<SplashAd.ADData> ads = obj.getData().getList();
                // Only the first ad's image is downloaded, matching loadSplashAd, which also shows
                // the first ad. An empty list stamps the version at once, since there is no image
                // to wait for.
                if (!ads.isEmpty()) {
                    String imageUrl = pickImageUrl(ads.get(0).getImages());
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // This object is the load callback, so onImageLoaded stamps the version
                        // when the download finishes.
                        ImageLoader.getInstance().loadImage(AppManager.getInstance().getContext(), imageUrl, SplashAdManager.this, false);
                    }
                } else {
                    if (!SplashAdPrefs.getVersion().equals(pendingCityId)) {
                        SplashAdPrefs.setVersion(pendingCityId);
                    }
                }
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errCode, String errMsg) {
        LogUtils.logError(tag, "--- WRONG : SplashAd network interface is ERROR! ---");
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // A cancelled request is handled like a network error and is only logged.
        onHttpRecvError(request, null, null);
    }

    @Override
    public void onImageLoaded(String s, CloseableReference<CloseableImage> closeableReferenceCloseable) {
        LogUtils.logDebug(tag, "--- Ad pic is loaded! ---");

        // The version is written only after the image has loaded, so a failed download leaves
        // onCityIdChanged free to request again.
        if (!SplashAdPrefs.getVersion().equals(pendingCityId)) {
            SplashAdPrefs.setVersion(pendingCityId);
        }

        // Releases the reference passed to this callback, so the decoded image is not kept here.
        ImageLoader.getInstance().releaseReference(closeableReferenceCloseable);
    }

    @Override
    public void onImageFailed(String s) {
        LogUtils.logError(tag, "--- WRONG : Ad pic loaded is ERROR! ---");
    }

    /**
     * 记录展示时间
     */
    public void recordShowTime() {
        // isAdStale measures its 30-second gap from this stamp.
        SplashAdPrefs.setLastTime(System.currentTimeMillis());
    }

    /**
     * 距上次展示是否已超过30秒
     */
    private boolean isAdStale() {
        // Example: last shown at 100000 ms and now 125000 ms gives 25000, which is not over 30000,
        // so the result is false.
        return (System.currentTimeMillis() - SplashAdPrefs.getLastTime()) > 30000L;
    }

    private static class SplashAdHolder {
        private static SplashAdManager INSTANCE = new SplashAdManager();
    }

}
