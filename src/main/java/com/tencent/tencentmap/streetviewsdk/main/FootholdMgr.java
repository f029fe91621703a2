/*
 * Keeps the single street-view scene manager: it turns a panorama id into a loaded foothold
 * (projection models plus street info), shows it, and draws it with GL. startStreetBySvid reuses a
 * cached foothold or fetches and parses the street info, then loadFoothold asks for textures
 * through event 13. When event 14 comes back, showFoothold runs on the UI handler, rebuilds the
 * overlays and sets the title and camera direction. Scene groups are loaded separately and cached
 * by scenic id. init must run first, because every collection, cache and handler is created there,
 * and destroy empties them again.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaInfo;
import com.tencent.tencentmap.streetviewsdk.common.AutoEliminateMap;
import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.model.ModelAdapter;
import com.tencent.tencentmap.streetviewsdk.core.model.ModelFactory;
import com.tencent.tencentmap.streetviewsdk.core.model.ModelType;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.data.Scene;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.loader.IStreetLoaderObserver;
import com.tencent.tencentmap.streetviewsdk.loader.StreetLoader;
import com.tencent.tencentmap.streetviewsdk.loader.StreetLoaderNetException;
import com.tencent.tencentmap.streetviewsdk.loader.parser.StreetInfoParser;
import com.tencent.tencentmap.streetviewsdk.map.util.TransformUtil;
import com.tencent.tencentmap.streetviewsdk.overlay.ArrowOverlay;
import com.tencent.tencentmap.streetviewsdk.overlay.LinkPoiOverlay;
import com.tencent.tencentmap.streetviewsdk.overlay.LinkPointOverlay;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayManager;
import com.tencent.tencentmap.streetviewsdk.overlay.ParkEntranceOverlay;
import com.tencent.tencentmap.streetviewsdk.overlay.RoadOverlay;
import com.tencent.tencentmap.streetviewsdk.statistics.UserOpDataManager;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;
import com.tencent.tencentmap.streetviewsdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;

/**
 * Singleton that also listens on the shared event dispatcher for resolution changes, loaded
 * thumbnails and requests to build entrance or link-POI overlays.
 */
public class FootholdMgr implements EventDispather.IEventListener {
    private static final String KEY_SP_SVID = "svid";
    public static final int LEVEL_M0 = 0;
    public static final int LEVEL_M1 = 1;
    private static final int OVERLAY_TEXTURE_CACHE_SIZE = 150;
    private static final int TILE_TEXTURE_CACHE_SIZE = 150;
    private static FootholdMgr sInstance = null;
    private AutoEliminateMap<String, Scenes> mScenesCache;
    /**
     * The first entry is passed to the model builder for level 0 and the second for level 1, which
     * is only built when multi-resolution is on.
     */
    public static final int[] R_ARR = {1000, 900};
    private static final int MAX_FOOTHOLD_NUMBER = 1;
    private Context mContext = null;
    private boolean mIsSupportMulResolution = false;
    private ArrayList<Foothold> mFootholdList = null;
    private Foothold mCurFoothold = null;
    private OverlayManager mOverlayMgr = null;
    /**
     * Models are keyed by projection type times ten plus level, so every foothold with the same
     * projection type and level shares one model instance.
     */
    private HashMap<Integer, ModelAdapter> mModelStore = null;
    private TextureCache mTileTextureCache = null;
    private TextureCache mOverlayTextureCache = null;
    private boolean mHasSuggestNet = false;
    private Handler mUiHandler = null;
    /**
     * The id and camera angles saved before entering an indoor scene; rotate2BestDir restores the
     * angles when this id is shown again and then clears the id.
     */
    private String mSvidBeforeIndoor = null;
    private float mYawAngleBeforeIndoor = 0.0f;
    private float mPitchAngleBeforeIndoor = 0.0f;
    /**
     * Told about each new id passed to startStreetBySvid unless that call is a silent retry.
     */
    StreetViewPanorama.OnStreetViewPanoramaChangeListener listener = null;

    private FootholdMgr() {
    }

    /**
     * Builds and appends under the list lock, so sizeCheck and getFoothold never see a half-added
     * entry.
     */
    private Foothold addFoothold(StreetInfo streetInfo) {
        Foothold buildFoothold;
        synchronized (this.mFootholdList) {
            buildFoothold = buildFoothold(streetInfo);
            this.mFootholdList.add(buildFoothold);
        }
        return buildFoothold;
    }

    /**
     * Does nothing before a foothold is shown; the views list comes with event 21 and is handed
     * straight to the overlay.
     */
    private void buildEntrancesOverlay(ArrayList<View> arrayList) {
        if (this.mCurFoothold != null) {
            StreetInfo streetInfo = this.mCurFoothold.getStreetInfo();
            ParkEntranceOverlay parkEntranceOverlay = new ParkEntranceOverlay(streetInfo.entranceList, arrayList);
            this.mOverlayMgr.addOverlay(parkEntranceOverlay);
            parkEntranceOverlay.populate();
        }
    }

    /**
     * A foothold always gets the level-0 model, and also the level-1 model when multi-resolution
     * is on; both come from the shared model store.
     */
    private Foothold buildFoothold(StreetInfo streetInfo) {
        int i = streetInfo.proj_type;
        ArrayList arrayList = new ArrayList();
        arrayList.add(getModel(i, 0, R_ARR[0], streetInfo));
        if (this.mIsSupportMulResolution) {
            arrayList.add(getModel(i, 1, R_ARR[1], streetInfo));
        }
        return new Foothold(streetInfo, arrayList);
    }

    /**
     * Picks tile counts for the model type and level; the first argument is the level and the
     * second is passed through unchanged to the factory.
     */
    private ModelAdapter buildFootholdModel(int i, int i2, StreetInfo streetInfo) {
        int i3;
        int i4;
        int i5;
        String[] strArr;
        int i6 = 0;
        String str = null;
        // checkModelType only returns CUBE or SPHERE, so the default branch with its null level
        // strings is not reached from here.
        ModelType checkModelType = checkModelType(streetInfo);
        switch (checkModelType) {
            case SPHERE:
                strArr = new String[]{streetInfo.mlevel0, streetInfo.mlevel1};
                i5 = 8;
                i4 = 4;
                i3 = 2;
                break;
            case CUBE:
                strArr = new String[]{streetInfo.mclevel0, streetInfo.mclevel1};
                i5 = 12;
                i4 = 2;
                i3 = 1;
                break;
            default:
                i5 = 0;
                i4 = 0;
                strArr = null;
                i3 = 0;
                break;
        }
        // The last two factory arguments scale with the level: sphere level 0 gives 3*2=6, level 1
        // gives 2*2=4, and cube gives 3 and 2.
        switch (i) {
            case 0:
                i6 = 3 * i3;
                str = strArr[0];
                break;
            case 1:
                i6 = 2 * i3;
                str = strArr[1];
                break;
            default:
                i6 = i3;
                break;
        }
        // A level string such as "16*8" overrides the defaults: the part before '*' replaces the
        // second size (16) and the part after replaces the first (8). The first size is assigned
        // before the second is parsed, so a bad left part still leaves the right part applied; any
        // other parse error leaves the type defaults.
        try {
            if (!StringUtil.isEmpty(str)) {
                String[] split = str.split("\\*");
                i5 = Integer.parseInt(split[1]);
                i4 = Integer.parseInt(split[0]);
            }
        } catch (Exception e) {
        }
        return ModelFactory.buildModel(checkModelType, i2, i5, i4, i6, i6);
    }

    /**
     * Link POIs win over park points; with neither, no overlay is added.
     */
    private void buildLinkPoisOverlay(ArrayList<View> arrayList) {
        if (this.mCurFoothold != null) {
            StreetInfo streetInfo = this.mCurFoothold.getStreetInfo();
            if (streetInfo.hasLinkPois()) {
                LinkPoiOverlay linkPoiOverlay = new LinkPoiOverlay(streetInfo.linkPoiList, arrayList);
                this.mOverlayMgr.addOverlay(linkPoiOverlay);
                linkPoiOverlay.populate();
            } else if (streetInfo.hasParkPoints()) {
                this.mOverlayMgr.addOverlay(new LinkPointOverlay(streetInfo.parkPointList));
            }
        }
    }

    /**
     * Clears and refills the overlay manager while holding its lock, so drawOverlay and destroy,
     * which lock it too, see either the old set or the new one, never a partial one.
     */
    private void buildOverlays(StreetInfo streetInfo) {
        synchronized (this.mOverlayMgr) {
            this.mOverlayMgr.clear();
            this.mOverlayMgr.addOverlay(new RoadOverlay(streetInfo));
            this.mOverlayMgr.addOverlay(new ArrowOverlay(streetInfo.svid, streetInfo.forward_step, streetInfo.roadList, streetInfo.vpointList));
            EventDispather.getInstance().dispathEvent(3, this.mOverlayMgr);
            notifyBuildEntrancesUI(streetInfo);
        }
    }

    /**
     * A non-empty cube level-0 string marks a cube panorama; everything else is treated as a
     * sphere.
     */
    public static ModelType checkModelType(StreetInfo streetInfo) {
        return !StringUtil.isEmpty(streetInfo.mclevel0) ? ModelType.CUBE : ModelType.SPHERE;
    }

    /**
     * Scans the whole list, so if an id appears twice the last match wins. The hit is then moved
     * to the end, which keeps the list in least-to-most recently used order for sizeCheck.
     */
    private Foothold getFoothold(String str) {
        Foothold foothold;
        synchronized (this.mFootholdList) {
            Iterator<Foothold> it = this.mFootholdList.iterator();
            foothold = null;
            while (it.hasNext()) {
                Foothold next = it.next();
                foothold = str.equals(next.getStreetInfo().svid) ? next : foothold;
            }
            if (foothold != null) {
                this.mFootholdList.remove(foothold);
                this.mFootholdList.add(foothold);
            }
        }
        return foothold;
    }

    /**
     * Lazily creates the single instance on first call; the instance stays unusable until init is
     * called.
     */
    public static FootholdMgr getInstance() {
        if (sInstance == null) {
            sInstance = new FootholdMgr();
        }
        return sInstance;
    }

    /**
     * Example: projection type 2 at level 1 uses key 21; a miss builds the model once and stores
     * it for later footholds.
     */
    private ModelAdapter getModel(int i, int i2, int i3, StreetInfo streetInfo) {
        ModelAdapter modelAdapter;
        int i4 = (i * 10) + i2;
        if (this.mModelStore.containsKey(Integer.valueOf(i4))) {
            modelAdapter = this.mModelStore.get(Integer.valueOf(i4));
        } else {
            modelAdapter = buildFootholdModel(i2, i3, streetInfo);
            this.mModelStore.put(Integer.valueOf(i4), modelAdapter);
        }
        return modelAdapter;
    }

    private SharedPreferences getSharedPreferences() {
        return this.mContext.getSharedPreferences("soso_street_sp", Context.MODE_PRIVATE);
    }

    /**
     * The same four event ids are removed in removeEventListener, so the two lists must be kept in
     * step.
     */
    private void initEventListener() {
        EventDispather.getInstance().addListener(11, this);
        EventDispather.getInstance().addListener(14, this);
        EventDispather.getInstance().addListener(21, this);
        EventDispather.getInstance().addListener(22, this);
    }

    /**
     * Scenes load in parallel with the texture request; the foothold is only shown once event 14
     * returns it.
     */
    private void loadFoothold(Foothold foothold) {
        loadScenes(foothold.getStreetInfo());
        EventDispather.getInstance().dispathEvent(13, new Object[]{foothold, this.mTileTextureCache});
    }

    /**
     * Message 21 tells the view there are no scenes; message 20 is sent before the load begins.
     */
    private void loadScenes(StreetInfo streetInfo) {
        if (!streetInfo.hasScenes()) {
            SosoStreetView.postMessage(21);
            return;
        }
        SosoStreetView.postMessage(20);
        loadScenesImpl(streetInfo.scenic_id, streetInfo.svid);
    }

    /**
     * Each scenic id has one cache entry in three states. If it is ready, the focus moves to the
     * requested id, or to -1 when that id isn't in the group, and the result is posted. If it is
     * loading, the call returns and the pending load finishes the job. Otherwise a fetch starts.
     */
    private void loadScenesImpl(final String str, final String str2) {
        Scenes scenes = this.mScenesCache.get(str);
        if (scenes == null) {
            scenes = new Scenes();
            this.mScenesCache.put(str, scenes);
        }
        final Scenes scenes2 = scenes;
        if (scenes2.isReady()) {
            LogUtil.logStreet("loadScenes from mem");
            int i = -1;
            int i2 = 0;
            while (true) {
                if (i2 >= scenes2.size()) {
                    break;
                } else if (scenes2.getScene(i2).svid.equals(str2)) {
                    i = i2;
                    break;
                } else {
                    i2++;
                }
            }
            if (i != scenes2.getFocusIndex()) {
                scenes2.setFocus(i);
            }
            loadScenesSuc(scenes2);
        } else if (scenes2.isLoading()) {
            LogUtil.logStreet("loadScenes is loading");
        } else {
            scenes2.setLoading();
            LogUtil.logStreet("loadScenes from loading");
            // After a successful parse the method calls itself again, and this time takes the
            // ready branch to set the focus and post the result.
            StreetLoader.getInstance().loadScenes(str, new IStreetLoaderObserver() {

                public boolean onData(byte[] bArr) {
                    return onInputStream(new ByteArrayInputStream(bArr));
                }

                public boolean onInputStream(InputStream inputStream) {
                    try {
                        // A null parse result and a JSON error both count as failures; only the
                        // JSON error makes onInputStream return false.
                        ArrayList<Scene> parseScenes = StreetInfoParser.parseScenes(inputStream);
                        if (parseScenes != null) {
                            scenes2.setScenes(parseScenes);
                            FootholdMgr.this.loadScenesImpl(str, str2);
                        } else {
                            FootholdMgr.this.notifyLoadScenesFail(str);
                        }
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FootholdMgr.this.notifyLoadScenesFail(str);
                        return false;
                    }
                }

                public void onException(Exception exc) {
                    FootholdMgr.this.notifyLoadScenesFail(str);
                }
            });
        }
    }

    /**
     * Posts message 20 with the ready scenes object so the view can show the group.
     */
    private void loadScenesSuc(Scenes scenes) {
        Message message = new Message();
        message.what = 20;
        message.obj = scenes;
        SosoStreetView.postMessage(message);
    }

    /**
     * Posts message 18 for entrances and 19 for link POIs, each only when that list is present.
     */
    private void notifyBuildEntrancesUI(StreetInfo streetInfo) {
        if (streetInfo.hasEntrances()) {
            Message message = new Message();
            message.what = 18;
            message.obj = streetInfo.entranceList;
            SosoStreetView.postMessage(message);
        }
        if (streetInfo.hasLinkPois()) {
            Message message2 = new Message();
            message2.what = 19;
            message2.obj = streetInfo.linkPoiList;
            SosoStreetView.postMessage(message2);
        }
    }

    /**
     * Replaces the cache entry with a fresh, not-yet-loading Scenes so the next request for this
     * scenic id tries again instead of waiting forever.
     */
    private void notifyLoadScenesFail(String str) {
        this.mScenesCache.put(str, new Scenes());
        Message message = new Message();
        message.what = 21;
        message.obj = str;
        SosoStreetView.postMessage(message);
    }

    /**
     * Runs on event 11: at the maximum zoom the current foothold uses level 1, otherwise level 0,
     * and then event 20 is sent. With multi-resolution off nothing happens.
     */
    private void performChangeResolution() {
        if (this.mIsSupportMulResolution) {
            if (Camera.getInstance().isMaxZoomLevel()) {
                setLevel(1);
            } else {
                setLevel(0);
            }
            EventDispather.getInstance().dispathEvent(20);
        }
    }

    private void removeEventListener() {
        EventDispather.getInstance().removeListener(11, this);
        EventDispather.getInstance().removeListener(14, this);
        EventDispather.getInstance().removeListener(21, this);
        EventDispather.getInstance().removeListener(22, this);
    }

    /**
     * A non-normal panorama with a best direction (anything but -1) starts facing that way.
     * Otherwise, returning to the id saved before going indoors restores the saved pitch and yaw
     * once.
     */
    private void rotate2BestDir(Foothold foothold) {
        StreetInfo streetInfo = foothold.getStreetInfo();
        if (!streetInfo.isNormal() && streetInfo.best_dir != -1.0f) {
            Camera.getInstance().setStartYawAngle(streetInfo.best_dir);
            Camera.getInstance().setStartPitchAngle(streetInfo.best_pitch);
        } else if (!StringUtil.isEmpty(this.mSvidBeforeIndoor) && streetInfo.svid.equals(this.mSvidBeforeIndoor)) {
            Camera.getInstance().setStartPitchAngle(this.mPitchAngleBeforeIndoor);
            Camera.getInstance().setStartYawAngle(this.mYawAngleBeforeIndoor);
            this.mSvidBeforeIndoor = null;
        }
    }

    private void setLevel(int i) {
        if (this.mCurFoothold != null) {
            this.mCurFoothold.setLevel(i);
        }
    }

    /**
     * Called through the UI handler from event 14. Switching the current foothold, rebuilding the
     * overlays and updating the title happen under the list lock; the camera is then turned and
     * event 4 is sent.
     */
    private void showFoothold(Foothold foothold) {
        if (this.mFootholdList != null) {
            synchronized (this.mFootholdList) {
                this.mCurFoothold = foothold;
                buildOverlays(this.mCurFoothold.getStreetInfo());
                updateTitleBar();
            }
            rotate2BestDir(foothold);
            EventDispather.getInstance().dispathEvent(4);
        }
    }

    /**
     * Normal panoramas, or no panorama at all, use the road name, and other panoramas use the
     * scenic name. An empty result falls back to the fixed default title.
     */
    private void updateTitleBar() {
        StreetInfo streetInfo = getStreetInfo();
        String curRoadName = (streetInfo == null || streetInfo.isNormal()) ? getCurRoadName() : streetInfo.scenic_name;
        String str = "腾讯地图";
        if (!StringUtil.isEmpty(curRoadName)) {
            str = curRoadName;
        }
        EventDispather.getInstance().dispathEvent(18, str);
    }

    /**
     * Accepts the move only if the difference between the target bearing and the camera yaw,
     * folded by the helper, is at most 60 degrees.
     */
    private boolean validateMove(double d, double d2) {
        return !(StreetAlgorithmUtil.angle2FirstQuadrant(d - d2) > 60.0d);
    }

    /**
     * Cancels pending loads first, so no loader callback can add footholds or scenes after the
     * lists are cleared.
     */
    public void destroy() {
        StreetLoader.getInstance().cancelAll();
        removeEventListener();
        this.mCurFoothold = null;
        this.mSvidBeforeIndoor = null;
        if (this.mFootholdList != null) {
            synchronized (this.mFootholdList) {
                Iterator<Foothold> it = this.mFootholdList.iterator();
                while (it.hasNext()) {
                    it.next().destroy();
                }
                this.mFootholdList.clear();
            }
        }
        if (this.mOverlayMgr != null) {
            synchronized (this.mOverlayMgr) {
                this.mOverlayMgr.clear();
                this.mCurFoothold = null;
            }
        }
        if (this.mModelStore != null) {
            this.mModelStore.clear();
        }
        if (this.mScenesCache != null) {
            this.mScenesCache.clear();
        }
    }

    /**
     * Pending tile textures are deleted right after drawing, on the same GL call, because GL
     * deletes need the thread that owns the context.
     */
    void draw(GL10 gl10) {
        if (this.mCurFoothold != null) {
            this.mCurFoothold.draw(gl10, this.mTileTextureCache);
        }
        if (this.mTileTextureCache != null) {
            this.mTileTextureCache.deleteToBeDeletes(gl10);
        }
    }

    void drawOverlay(GL10 gl10) {
        if (this.mOverlayMgr != null && this.mOverlayTextureCache != null) {
            this.mOverlayMgr.draw(gl10, this.mOverlayTextureCache);
            this.mOverlayTextureCache.deleteToBeDeletes(gl10);
        }
    }

    /**
     * A road name of "na", in any case, is reported as empty.
     */
    public String getCurRoadName() {
        if (this.mCurFoothold == null) {
            return "";
        }
        StreetInfo streetInfo = this.mCurFoothold.getStreetInfo();
        if (streetInfo == null) {
            return "";
        }
        String curRoadName = streetInfo.getCurRoadName();
        return curRoadName.equalsIgnoreCase("na") ? "" : curRoadName;
    }

    /**
     * Falls back to a width of 5 when no foothold is shown.
     */
    public float getCurRoadWid() {
        return this.mCurFoothold != null ? this.mCurFoothold.getStreetInfo().getCurRoadWid() : 5.0f;
    }

    /**
     * Server coordinates are cut to int, then mapped to client coordinates and on to longitude and
     * latitude.
     */
    public StreetViewPanoramaInfo getCurSVinfo() {
        StreetViewPanoramaInfo streetViewPanoramaInfo;
        if (this.mCurFoothold == null) {
            streetViewPanoramaInfo = null;
        } else {
            StreetInfo streetInfo = this.mCurFoothold.getStreetInfo();
            if (streetInfo == null) {
                streetViewPanoramaInfo = null;
            } else {
                double clientX2Longitude = TransformUtil.clientX2Longitude(TransformUtil.server2ClientX((int) streetInfo.x));
                double clientY2Latitude = TransformUtil.clientY2Latitude(TransformUtil.server2ClientY((int) streetInfo.y));
                streetViewPanoramaInfo = new StreetViewPanoramaInfo(streetInfo.svid, clientX2Longitude, clientY2Latitude);
            }
        }
        return streetViewPanoramaInfo;
    }

    public String getCurSvid() {
        if (this.mCurFoothold == null) {
            return "";
        }
        StreetInfo streetInfo = this.mCurFoothold.getStreetInfo();
        return streetInfo == null ? "" : streetInfo.svid;
    }

    /**
     * Returns an empty string if no id has been saved yet.
     */
    public String getLastSvid() {
        return getSharedPreferences().getString(KEY_SP_SVID, "");
    }

    public OverlayManager getOverlayMgr() {
        return this.mOverlayMgr;
    }

    public StreetInfo getStreetInfo() {
        return this.mCurFoothold != null ? this.mCurFoothold.getStreetInfo() : null;
    }

    public boolean hasSuggestNet() {
        return this.mHasSuggestNet;
    }

    /**
     * The handler binds to the looper of the thread that calls init, and event 14 work runs there.
     * The scenes cache holds 5 scenic groups.
     */
    public void init(Context context) {
        this.mContext = context;
        this.mOverlayMgr = new OverlayManager();
        this.mTileTextureCache = new TextureCache(150);
        this.mOverlayTextureCache = new TextureCache(150);
        this.mModelStore = new HashMap<>();
        this.mFootholdList = new ArrayList<>();
        this.mScenesCache = new AutoEliminateMap<>(5);
        this.mUiHandler = new Handler();
        initEventListener();
    }

    /**
     * Must only run while a foothold is shown, because it reads the current street info without a
     * null check. Example: a bearing of 90 and a yaw of 30 send event 1 with the distance and
     * 360-(90-30)=300, then start loading the target point.
     */
    public void move(Point point) {
        double d = getStreetInfo().orix;
        double d2 = getStreetInfo().oriy;
        double angle = StreetAlgorithmUtil.getAngle(d, d2, point.x, point.y);
        float yawAngle = Camera.getInstance().getYawAngle();
        if (!validateMove(angle, yawAngle)) {
            EventDispather.getInstance().dispathEvent(8);
            return;
        }
        EventDispather.getInstance().dispathEvent(1, new float[]{(float) StreetAlgorithmUtil.getDistance(point.x, point.y, d, d2), (float) (360.0d - (angle - yawAngle))});
        startStreetBySvid(point.svid);
    }

    /**
     * The id saved before going indoors is tried before the street's own quit id; false means
     * there was nowhere to go.
     */
    public boolean moveToExitSvid() {
        if (!StringUtil.isEmpty(this.mSvidBeforeIndoor)) {
            startStreetBySvid(this.mSvidBeforeIndoor);
            return true;
        } else if (getStreetInfo() != null && !StringUtil.isEmpty(getStreetInfo().quit_svid)) {
            startStreetBySvid(getStreetInfo().quit_svid);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Event 14 is the only case handed to the UI handler, so the foothold is shown on that thread.
     */
    public void onEvent(int i, final Object obj) {
        switch (i) {
            case 11:
                performChangeResolution();
                return;
            case 14:
                LogUtil.logStreet("EVENT_THUMB_READY");
                this.mUiHandler.post(new Runnable() {
                    public void run() {
                        FootholdMgr.this.showFoothold((Foothold) obj);
                    }
                });
                return;
            case 21:
                buildEntrancesOverlay((ArrayList) obj);
                return;
            case 22:
                buildLinkPoisOverlay((ArrayList) obj);
                return;
            default:
                return;
        }
    }

    /**
     * Retries loading a foothold after the network comes back. A cached foothold only needs its
     * textures again; otherwise the street info is fetched with the listener call skipped.
     */
    void onNetAvailible(String str) {
        Foothold foothold = getFoothold(str);
        if (foothold != null) {
            loadFoothold(foothold);
        } else {
            startStreetBySvid(str, true);
        }
    }

    boolean onTap(float f, float f2) {
        return this.mOverlayMgr != null ? this.mOverlayMgr.onTap(f, f2) : false;
    }

    boolean onTouch(MotionEvent motionEvent) {
        return this.mOverlayMgr != null ? this.mOverlayMgr.onTouch(motionEvent) : false;
    }

    /**
     * Drops every texture held in both caches for the given GL context, so they are uploaded
     * again.
     */
    public void reload(GL10 gl10) {
        this.mTileTextureCache.destroy(gl10);
        this.mOverlayTextureCache.destroy(gl10);
    }

    /**
     * commit writes synchronously, so the id is stored before this call returns.
     */
    public void saveLastSvid(String str) {
        getSharedPreferences().edit().putString(KEY_SP_SVID, str).commit();
    }

    public void saveStatusBeforeIndoor() {
        this.mSvidBeforeIndoor = getCurSvid();
        this.mPitchAngleBeforeIndoor = Camera.getInstance().getPitchAngle();
        this.mYawAngleBeforeIndoor = Camera.getInstance().getYawAngle();
    }

    public void setIsSupportMulResolution(boolean z) {
        this.mIsSupportMulResolution = z;
    }

    public void setOnStreetViewPanoramaChangeListener(StreetViewPanorama.OnStreetViewPanoramaChangeListener onStreetViewPanoramaChangeListener) {
        this.listener = onStreetViewPanoramaChangeListener;
    }

    public void setSuggestNet() {
        this.mHasSuggestNet = true;
    }

    /**
     * Keeps only the most recently used foothold: when more than one exists, the oldest at index 0
     * is removed and destroyed.
     */
    void sizeCheck(GL10 gl10) {
        synchronized (this.mFootholdList) {
            if (this.mFootholdList.size() > 1) {
                this.mFootholdList.remove(0).destroy();
            }
        }
    }

    public void startStreetBySvid(String str) {
        startStreetBySvid(str, false);
    }

    /**
     * Null or blank ids are ignored. The id is saved and event 11 is sent before the cache lookup.
     * A miss fetches and parses the street info, adds a new foothold and loads it.
     */
    public void startStreetBySvid(final String str, boolean z) {
        if (str != null && str.trim().length() != 0) {
            if (!z) {
                if (this.listener != null) {
                    this.listener.onStreetViewPanoramaChange(str);
                }
            }
            LogUtil.i("startStreetBySvid:" + str);
            UserOpDataManager.getInstance().accumulate("A_SV_E_S_F");
            saveLastSvid(str);
            EventDispather.getInstance().dispathEvent(11);
            Foothold foothold = getFoothold(str);
            if (foothold != null) {
                LogUtil.i("getFoothold from cache");
                loadFoothold(foothold);
                return;
            }
            StreetLoader.getInstance().loadStreetInfo(str, new IStreetLoaderObserver() {

                public boolean onData(byte[] bArr) {
                    return onInputStream(new ByteArrayInputStream(bArr));
                }

                // Only network failures send event 9 with the request URL; other exceptions are
                // only printed.
                public void onException(Exception exc) {
                    exc.printStackTrace();
                    if (exc instanceof StreetLoaderNetException) {
                        LogUtil.logStreet("网络加载街景xml失败");
                        EventDispather.getInstance().dispathEvent(9, ((StreetLoaderNetException) exc).getNetRequestUrl());
                    }
                }

                // A null parse result sends event 10 and returns false without adding a foothold.
                public boolean onInputStream(InputStream inputStream) {
                    StreetInfo streetInfo = (StreetInfo) new StreetInfoParser().parse(inputStream);
                    if (streetInfo == null) {
                        LogUtil.logStreet("街景xml解析错误");
                        EventDispather.getInstance().dispathEvent(10);
                        return false;
                    }
                    Foothold addFoothold = FootholdMgr.this.addFoothold(streetInfo);
                    FootholdMgr.this.loadFoothold(addFoothold);
                    return true;
                }
            });
        }
    }
}
