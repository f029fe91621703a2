/*
 * Fetches street-view data (street info, thumbnails, tiles, scene photos and scene galleries) by
 * trying the local store first and falling back to HTTP requests through one shared NetworkMgr.
 * Each load method starts a background Thread or AsyncTask that reads the cached file. Only when
 * that read returns false does it issue a network request. The network callback hands the bytes to
 * the observer, or to each Tile, and writes them back to the store only when the receiver accepts
 * them. Results and failures reach callers only through IStreetLoaderObserver or Tile callbacks.
 * destroy cancels pending requests and drops the shared instance, so the next getInstance builds a
 * fresh one.
 */
package com.tencent.tencentmap.streetviewsdk.loader;

import android.os.AsyncTask;

import com.tencent.tencentmap.streetviewsdk.core.model.ModelType;
import com.tencent.tencentmap.streetviewsdk.core.model.Tile;
import com.tencent.tencentmap.streetviewsdk.loader.net.NetworkMgr;
import com.tencent.tencentmap.streetviewsdk.loader.store.StreetStore;
import com.tencent.tencentmap.streetviewsdk.util.FileStorageUtil;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;
import com.tencent.tencentmap.streetviewsdk.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.InflaterInputStream;

public class StreetLoader {

    private static final String FROM = "android";
    private static final String MTYPE = "mobile";
    /**
     * Value sent as mtype for CUBE models; every other model type sends the plain value.
     */
    private static final String MTYPE_CUBE = MTYPE + "-cube";

    /**
     * Every cached file name ends in this suffix. FILE_NAME_GALLERY_INFO has none because it is
     * passed to the store in the position the other calls use for svid.
     */
    private static final String FILE_TAIL = ".dat";
    private static final String FILE_NAME_INFO = "street_info" + FILE_TAIL;
    private static final String FILE_NAME_PHOTO = "photo" + FILE_TAIL;
    private static final String FILE_NAME_GALLERY_INFO = "scene_info";

    private static StreetLoader sInstance;
    private NetworkMgr mNetworkMgr;

    private StreetLoader() {
        mNetworkMgr = new NetworkMgr();
    }

    /**
     * Requests the whole thumbnail at the given level, with x and y fixed at 0, and then appends
     * the model type.
     */
    private String buildThumbsUrl(String svid, ModelType modelType, int level) {
        StringBuffer url = new StringBuffer("http://sv1.map.qq.com/");
        url.append("mthumb" + "?svid=").append(svid);
        url.append("&x=0&y=0&level=" + level + "&size=0");
        packageUrlByModelType(url, modelType);
        return url.toString();
    }

    /**
     * 拼接拉取瓦片图的地址
     */
    private String buildTileUrl(String svid, ModelType modelType,
            ArrayList<Tile> tiles) {
        // Tiles are joined as level_x_y separated by commas. For example, tiles (2,3,1) and
        // (2,4,1) give "&tiles=2_3_1,2_4_1".
        StringBuffer url = new StringBuffer("http://sv1.map.qq.com/");
        url.append("multile").append("?svid=").append(svid);
        url.append("&tiles=");
        for (Tile tile : tiles) {
            url.append(tile.getLevel());
            url.append("_");
            url.append(tile.getX());
            url.append("_");
            url.append(tile.getY());
            url.append(",");
        }
        // Drops the trailing comma. This needs a non-empty list, and loadTiles only calls with at
        // least one tile.
        url.deleteCharAt(url.length() - 1);

        packageUrlByModelType(url, modelType);
        return url.toString();
    }

    /**
     * 读出流中当前可读的全部数据
     */
    private byte[] fullRead(InputStream zin) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while (zin.available() > 0) {
            int b = zin.read();
            // read returns -1 at end of stream; stop instead of writing it out as a byte.
            if (b < 0) {
                break;
            }
            out.write(b);
        }
        return out.toByteArray();
    }

    /**
     * Builds the loader on the first call. After destroy clears sInstance, the next call creates a
     * new loader with its own NetworkMgr.
     */
    public final static StreetLoader getInstance() {
        if (sInstance == null) {
            sInstance = new StreetLoader();
        }
        return sInstance;
    }

    /**
     * For example, scene id "42" is cached as "42.dat".
     */
    private String getScenesFileName(String streetId) {
        return streetId + FILE_TAIL;
    }

    private boolean getStreetInfoFromStore(String svid,
            IStreetLoaderObserver observer) {
        return readFromStore(StreetStore.getInputFromStore(svid, FILE_NAME_INFO), observer);
    }

    /**
     * A missing file gives false. The stream is closed once the observer returns, so the observer
     * must consume it inside onInputStream.
     */
    private boolean readFromStore(InputStream fis, IStreetLoaderObserver observer) {
        if (fis == null) {
            return false;
        }
        boolean retVal = observer.onInputStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * One thumbnail file per model type, named by enum ordinal; ordinal 1 gives "thumb_1.dat".
     * Reordering ModelType would change these names and orphan files that are already cached.
     */
    private String getThumbFileName(ModelType modelType) {
        return "thumb_" + modelType.ordinal() + FILE_TAIL;
    }

    private boolean getThumbFromStore(String svid, ModelType modelType,
            IStreetLoaderObserver observer) {
        return readFromStore(
            StreetStore.getInputFromStore(svid, getThumbFileName(modelType)), observer);
    }

    /**
     * For example, ordinal 0, level 2, x 3 and y 1 give "0_2_3_1.dat". getTileFromNet saves under
     * this same name so the store lookup finds it later.
     */
    private String getTileFileName(Tile tile, ModelType modelType) {
        StringBuilder vBuilder = new StringBuilder();
        vBuilder.append(modelType.ordinal() + "_");
        vBuilder.append(tile.getLevel()).append("_").append(tile.getX())
                .append("_").append(tile.getY()).append(FILE_TAIL);
        return vBuilder.toString();
    }

    private ArrayList<Tile> getTileFromStore(String svid,
            ModelType modelType, ArrayList<Tile> tiles) {
        // Collects tiles with no stored file, or whose Tile rejected the stored stream; only these
        // are returned for a network fetch.
        ArrayList<Tile> vFailTiles = new ArrayList<Tile>();
        for (Tile tile : tiles) {
            InputStream vFis =
                StreetStore.getInputFromStore(svid,
                    getTileFileName(tile, modelType));
            // Short-circuit evaluation calls onInputStream only when a file exists.
            if (vFis == null || tile.onInputStream(vFis) == false) {
                vFailTiles.add(tile);
            }
            if (vFis != null) {
                try {
                    vFis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return vFailTiles;
    }

    private void loadScenePhotoFromNet(final String svid,
            final IStreetLoaderObserver observer) {
        String vUrl = "http://sv3.map.qq.com/image?svid=" + svid
                + "&source=soso&type=exhibit&from=" + FROM ;
        mNetworkMgr.request(vUrl, new NetworkMgr.INetworkObserver() {
            @Override
            public void onException(String url, Exception e) {
                observer.onException(e);
            }

            @Override
            public void onInputStream(int streamLenth, InputStream is)
                throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies exactly streamLenth bytes into memory with single-byte reads before
                // handing them to the observer.
                for (int i = 0; i < streamLenth; i++) {
                    out.write(is.read());
                }
                byte[] data = out.toByteArray();
                // Only accepted data is cached. Rejected data is reported through onException, so
                // the observer gets exactly one of the two outcomes.
                if (observer.onData(data)) {
                    StreetStore.saveToStore(svid, FILE_NAME_PHOTO, data);
                }
                else {
                    observer.onException(new IOException("下载缩略图失败"));
                }
            }
        });
    }

    private boolean loadScenePhotoFromStore(String svid,
            IStreetLoaderObserver observer) {
        return readFromStore(
            StreetStore.getInputFromStore(svid, FILE_NAME_PHOTO), observer);
    }

    /**
     * 异步
     * 
     * @param scenicId
     * @param observer
     */
    private void loadScenesInfoFromNet(final String scenicId,
            final IStreetLoaderObserver observer) {
        String vUrl = "http://sv.map.qq.com/photos?id="
                + scenicId + "&output=json&fm=1";
        LogUtil.logStreet("loadScene:" + vUrl);

        mNetworkMgr.request(vUrl, new NetworkMgr.INetworkObserver() {

            @Override
            public void onException(String url, Exception e) {
                observer.onException(e);
            }

            @Override
            public void onInputStream(int streamLenth, InputStream is)
                throws IOException {
                // The response is zlib-compressed and is inflated before use, so the cached copy
                // holds the inflated bytes that the store path later streams to onInputStream.
                InflaterInputStream inflaterInputStream =
                    new InflaterInputStream(is);
                byte[] data = fullRead(inflaterInputStream);
                // If the observer rejects the data, nothing is cached and no further callback
                // follows.
                if (observer.onData(data)) {
                    // Saved under the gallery group and the scene file name, matching what
                    // loadScenesInfoFromStore reads, so the next load hits the cache.
                    StreetStore.saveToStore(FILE_NAME_GALLERY_INFO,
                        StreetLoader.this.getScenesFileName(scenicId), data);
                }
            }
        });
    }

    /**
     * 同步
     * 
     * @param scenicId
     * @param observer
     */
    private boolean loadScenesInfoFromStore(String scenicId,
            IStreetLoaderObserver observer) {
        return readFromStore(
            StreetStore.getInputFromStore(FILE_NAME_GALLERY_INFO,
                getScenesFileName(scenicId)), observer);
    }

    /**
     * Appends "&mtype=mobile-cube" for CUBE and "&mtype=mobile" for any other model type.
     */
    private void packageUrlByModelType(StringBuffer url, ModelType modelType) {
        String surl = null;
        switch (modelType) {
        case CUBE:
            surl = MTYPE_CUBE;
            break;
        default:
            surl = MTYPE;
        }
        url.append("&").append("mtype=").append(surl);
    }

    // 读满整个缓冲区，并累计已读字节数
    private void readSuff(InputStream is, byte[] buffer) throws IOException {
        // A single read may return fewer bytes than asked, so the loop continues until the buffer
        // is full. A premature end of stream raises EOFException instead of leaving part of the
        // buffer unfilled.
        int offset = 0;
        while (offset < buffer.length) {
            int read = is.read(buffer, offset, buffer.length - offset);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
        }
        // Adds the filled length to the running byte count of tile responses.
        mDataCount += offset;
    }

    public void cancelAll() {

        LogUtil.i("cancel TileDownload");
        mNetworkMgr.cancelAll();
    }

    public void destroy() {
        cancelAll();
        // Clearing the static reference makes the next getInstance build a new loader instead of
        // reusing this cancelled one.
        sInstance = null;
    }

    public void getStreetInfoFromNet(final String svid,
            final IStreetLoaderObserver observer) {
        String vSceneCmd =
            "http://sv.map.qq.com/sv?svid=" + svid + "&pf=" + FROM
                + "&output=json&fm=1";
        LogUtil.i("street url:" + vSceneCmd);
        mNetworkMgr.request(vSceneCmd, new NetworkMgr.INetworkObserver() {

            @Override
            public void onException(String url, Exception e) {
                // Replaces the error with a StreetLoaderNetException that carries only the URL, so
                // observers can tell network failures apart from the plain Exception raised on a
                // rejected response.
                observer.onException(new StreetLoaderNetException(url));
            }

            @Override
            public void onInputStream(int streamLenth, InputStream is)
                throws IOException {
                InflaterInputStream in = new InflaterInputStream(is);
                byte[] data = FileStorageUtil.readFull(in);
                // 尝试解析
                if (observer.onData(data)) {
                    // Logs whether the store write succeeded; only data the observer parsed is
                    // saved.
                    LogUtil.logStreet("存储街景xml数据:"
                            + StreetStore.saveToStore(svid, FILE_NAME_INFO, data));
                }
                else {
                    LogUtil.logStreet("解析街景xml数据失败");
                    observer.onException(new Exception());
                }
            }
        });
    }

    /**
     * loadThumbs passes getThumbFileName(modelType) as fileName, so the saved file matches what
     * getThumbFromStore reads.
     */
    public void getThumbFromNet(final String svid, final ModelType modelType,
            int streetLevel, final String fileName,
            final IStreetLoaderObserver observer) {
        String url = buildThumbsUrl(svid, modelType, streetLevel);
        mNetworkMgr.request(url, new NetworkMgr.INetworkObserver() {

            @Override
            public void onException(String url, Exception e) {
                observer.onException(e);
            }

            @Override
            public void onInputStream(int streamLenth, InputStream is)
                throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < streamLenth; i++) {
                    out.write(is.read());
                }
                byte[] data = out.toByteArray();
                if (observer.onData(data)) {
                    boolean isSave = StreetStore.saveToStore(svid, fileName, data);
                    if (isSave) {
                    LogUtil.logStreet("存储缩略图:" + fileName + isSave);
                    }
                }
                else {
                    observer.onException(new IOException("下载缩略图失败"));
                }
            }
        });
    }

    /**
     * Running total of bytes read through readSuff across all tile responses; this class never
     * resets it.
     */
    public int mDataCount = 0;

    /**
     * 异步拉取瓦片
     * 
     * @param svid
     * @param modelType
     * @param tiles
     */
    public void getTileFromNet(final String svid,
            final ModelType modelType, final ArrayList<Tile> tiles) {
        String url = buildTileUrl(svid, modelType, tiles);
        final ArrayList<Tile> vTiles = tiles;
        mNetworkMgr.request(url, new NetworkMgr.INetworkObserver() {

            @Override
            public void onException(String url, Exception e) {
                // A failed request is reported to every tile in the batch.
                e.printStackTrace();
                for (Tile tile : vTiles) {
                    tile.onException(e);
                }
            }

            // 数据格式：图片数量，各图片长度，各图片数据
            @Override
            public void onInputStream(int streamLenth, InputStream is)
                throws IOException {
                byte[] vBuffer = new byte[4];
                // The first 4 bytes hold the image count.
                readSuff(is, vBuffer);

                int vImgCount = SystemUtil.byte2int(vBuffer, 0);
                LogUtil.i("返回:" + vImgCount + "个瓦块图片");
                
                // Images pair with the requested tiles by position, so the count must lie between
                // 0 and the number requested. A smaller count delivers only the first count tiles.
                if(vImgCount < 0 || vImgCount > vTiles.size()){
                    throw new IOException("data error");
                }
                
                int[] imgLenSet = new int[vImgCount];
                // Sums in a long so lengths near the int limit cannot overflow. For example, 2
                // images of 100 and 200 bytes give 4*3 + 300 = 312.
                long vTotalLen = 4L * (vImgCount + 1);
                for (int i = 0; i < vImgCount; i++) {
                    vBuffer = new byte[4];
                    readSuff(is, vBuffer);
                    imgLenSet[i] = SystemUtil.byte2int(vBuffer, 0);
                    if (imgLenSet[i] < 0) {
                        throw new IOException("data error");
                    }
                    vTotalLen += imgLenSet[i];
                }
                // The length check applies only when the stream reports a positive length;
                // otherwise the declared sizes are trusted.
                if (streamLenth > 0 && vTotalLen > streamLenth) {
                    throw new IOException("data error");
                }

                for (int i = 0; i < vImgCount; i++) {
                    // Buffers are allocated only after each length is checked to be non-negative
                    // and the total is checked to fit the stream.
                    vBuffer = new byte[imgLenSet[i]];
                    readSuff(is, vBuffer);

                    Tile vTile = vTiles.get(i);
                    // The i-th image goes to the i-th requested tile; accepted tiles are cached
                    // under the name getTileFromStore looks up.
                    if (vTile.onData(vBuffer)) {
                        String fileName =
                            getTileFileName(vTile, modelType);
                        boolean isSave = StreetStore.saveToStore(svid, fileName, vBuffer);
                        if (isSave) {
                            LogUtil.logStreet("存储tile:" + fileName + isSave);
                        }
                    }
                    else {
                        vTile.onException(new Exception(vTile.toString()
                                + "加载瓦片图片失败"));
                    }
                }
            }
        });
    }

    public void loadScenePhoto(final String svid,
            final IStreetLoaderObserver observer) {
        // The store read and, on a miss, the network request are both issued off the calling
        // thread.
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                String svid = params[0];
                // A store hit means the network is never contacted.
                if (loadScenePhotoFromStore(svid, observer) == false) {
                    loadScenePhotoFromNet(svid, observer);
                }
                return null;
            }
        }.execute(svid);
    }

    public void loadScenes(final String scenicId,
            final IStreetLoaderObserver observer) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                String sceneId = params[0];
                if (loadScenesInfoFromStore(sceneId, observer) == false) {
                    loadScenesInfoFromNet(sceneId, observer);
                }
                return null;
            }
        }.execute(scenicId);
    }

    /**
     * 加载街景xml数据
     * 
     * @param svid
     * @param observer
     */
    public void loadStreetInfo(final String svid,
            final IStreetLoaderObserver observer) {
        // Same store-then-network order as loadScenePhoto, run on a plain Thread.
        new Thread() {
            public void run() {
                if (getStreetInfoFromStore(svid, observer) == false) {
                    getStreetInfoFromNet(svid, observer);
                }
            }
        }.start();
    }

    public void loadThumbs(final String svid, final ModelType modelType,
            final int streetLevel, final IStreetLoaderObserver observer) {

        new Thread() {
            public void run() {
                if (getThumbFromStore(svid, modelType, observer) == false) {
                    getThumbFromNet(svid, modelType, streetLevel,
                        getThumbFileName(modelType), observer);
                }
            }
        }.start();
    }

    /**
     * Network only: nothing is read from or written to the store.
     */
    public void loadThumbsOutside(final String svid,
            final IStreetLoaderObserver observer) {
        String vUrl = "http://sv0.map.qq.com/mmthumb?svid="
                + svid;
        mNetworkMgr.request(vUrl, new NetworkMgr.INetworkObserver() {
            @Override
            public void onException(String url, Exception e) {
                observer.onException(e);
            }

            @Override
            public void onInputStream(int streamLenth, InputStream is)
                throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < streamLenth; i++) {
                    out.write(is.read());
                }
                byte[] data = out.toByteArray();
                if (observer.onData(data) == false) {
                    observer.onException(new IOException("下载缩略图失败"));
                }
            }
        });
    }

    /**
     * 先从本地读取瓦片，本地没有的再从网络拉取
     * 
     * @param svid
     * @param modelType
     * @param tiles
     */
    public void loadTiles(final String svid, final ModelType modelType,
            final ArrayList<Tile> tiles) {
        // Each tile is tried in the store first, and all misses go out together in one batched
        // network request.
        new Thread() {
            public void run() {
                ArrayList<Tile> fTiles =
                    getTileFromStore(svid, modelType, tiles);
                // Skips the request when every tile came from the store.
                if (!fTiles.isEmpty()) {
                    getTileFromNet(svid, modelType, fTiles);
                }
            }
        }.start();
    }
}
