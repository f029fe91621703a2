/*
 * Renders a street panorama with OpenGL ES and turns touches and events into camera moves. Any
 * thread may queue GL work with addGLHandler, and onDrawFrame runs it on the render thread before
 * drawing. Zoom and fling animations keep themselves going: each frame ends by dispatching event
 * 6, and onEvent then calls performDrawFrameEnd, which requeues the tween step and asks for
 * another frame until the tween is done. A walk between footholds starts on event 1 and ends only
 * after both event 2 (animation over) and event 4 (foothold shown) have arrived, in either order.
 * Screenshot requests, zoom and fling tweens are shared across threads under mGlLock.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tencentmap.streetviewsdk.auth.LogHelper;
import com.tencent.tencentmap.streetviewsdk.core.anim.TIPModel;
import com.tencent.tencentmap.streetviewsdk.core.anim.TweenFx;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;
import com.tencent.tencentmap.streetviewsdk.util.MulTouchDetector;

import java.nio.IntBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * description:全景世界
 *
 */
public class World implements GLSurfaceView.Renderer , View.OnKeyListener, View.OnTouchListener ,EventDispather.IEventListener, MulTouchDetector.MulTouchListener
{
    /**
     * GL-context work. Callers on any thread queue it, and onDrawFrame runs it on the render
     * thread before the frame is drawn.
     */
    private static interface GLHandler{
        public void handle(GL10 gl);
    }
    
    /**
     * Gets the frame captured after requestScreenShot, on the render thread. The bitmap is null
     * when creating it failed.
     */
    public static interface ScreenShotHandler{
        public void onScreenShot(Bitmap bmp);
    }
    
    /**
     * An angle at or below this, on one axis of one drag step, is dropped as jitter by
     * rotateByPixel.
     */
    private static final float TOUCH_SCALE = 0.1f;
    /**
     * Fling length in ms. performDrawFrameEnd stops requeuing the fling once more time than this
     * has passed since its start.
     */
    private static final long  MOVE_TWEEN_DURATION = 500;
    /**
     * Duration passed to the zoom easing. The zoom itself ends when the distance covered reaches
     * its target, not when this time runs out.
     */
    private static final long  ZOOM_TWEEN_DURATION = 300;
    
    private GestureDetector mGestureDetector;
    private ScreenShotHandler mScreenShotHandler;
    
    private float mOldPitch ; 
    private float mOldYaw ;
    /**
     * Any thread adds to it. Once per frame it is drained and cleared under its own lock.
     */
    private LinkedList<GLHandler> mGlHandlerQueen = new LinkedList<GLHandler>(); //处理OPENGL 绘制线程的动作队列
    
    private TIPModel mTipModel = new TIPModel();      // 人走动的model
    /**
     * Both flags change under mMoveAnimLock. The walk finishes only once both are true, on
     * whichever of events 2 and 4 comes second.
     */
    private boolean mIsAnimationFinished;             //动画是否放完
    private boolean mIsFootholdReady;                 //数据是否下载好
    private byte[]  mMoveAnimLock = new byte[1];      //移动动画锁
    /**
     * Guards mZoomTweenParam, mFlingTweenParam and mScreenShotHandler. Code holding it may go on
     * to take the queue lock in addGLHandler.
     */
    private  byte[] mGlLock = new byte[1];            //处理自动缩放锁
    
    private MulTouchDetector mMulTouchDetector;       //处理双指监听事件
    /**
     * Zoom center in window pixels. When it is null, zooming uses the zoomByStep overload that
     * takes no focus point.
     */
    private PointF mFocusWinPoint;                    //双指事件focus点
    
    private FlingTweenParam mFlingTweenParam;
    private ZoomTweenParam mZoomTweenParam;
    /**
     * Set from event 1 until handleMoveAnimationEnd. While it is set, touches are ignored and the
     * walking model is drawn in place of the overlay.
     */
    private boolean mIsDrawAnimation;
    
    public World(){
        initGesture();
        
        mSettings = new Settings();
        // A street started before the first layout (which runs init) may come from the disk
        // cache at once; listening from here keeps its load event (13) from being lost.
        registerEventListener();
    }
    
    private void addGLHandler(GLHandler handler){
        synchronized (mGlHandlerQueen) {
            mGlHandlerQueen.add(handler);
        }
    }
    
    private void clsWithColor(GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }
    
    /**
     * Rebuilds the model-view matrix each frame from the camera's current angles, then lets
     * FootholdMgr draw the panorama through it.
     */
    private void drawWorld(GL10 gl){
        float yaw = Camera.getInstance().getYawAngle();
        float pitch= Camera.getInstance().getPitchAngle();
        
        if(mOldYaw == 0.0f){
            mOldYaw = yaw;
        }
        
        if(mOldPitch == 0.0f){
            mOldPitch = pitch;
        }

        //移动模型视图作为单位阵..并除去上次绘制的结果
        Camera.getInstance().loadModelIdentity(gl);
        // Pitch is multiplied in before yaw, so vertices are first turned about the vertical axis
        // and then tilted. The tilt therefore stays relative to the view whatever the heading.
        Camera.getInstance().rotatef(gl, pitch, 1.0f, 0.0f, 0.0f);
        Camera.getInstance().rotatef(gl, yaw, 0.0f , 1.0f , 0.0f );
        
        // Lowers the scene by 2 units, putting the eye that far above the ground the footholds are
        // drawn on.
        Camera.getInstance().translatef(gl, 0.0f, -2.0f, 0.0f);
        //通知进行绘图。
        FootholdMgr.getInstance().draw(gl);
    }
    
    private boolean isDrawMoveAnim(){
        return mIsDrawAnimation ;
    }
    
    private void initGesture(){
        mGestureDetector = new GestureDetector(new StreetSingleGesture());
        mMulTouchDetector = new MulTouchDetector(this);
    }
    
    /**
     * Runs after every frame, through event 6. A tween that is not finished queues one more step
     * and another frame, so it advances one step per frame.
     */
    private void performDrawFrameEnd(){
        synchronized (mGlLock) {
            if(mZoomTweenParam != null){
                // Zoom ends on distance, not time. For a target of 40 the tween runs until the
                // summed absolute steps reach 40, and then the focus point is cleared too.
                if(mZoomTweenParam.mHasMoved >= mZoomTweenParam.mTarget){
                    mZoomTweenParam = null;
                    mFocusWinPoint = null;
                }else{
                    addGLHandler(buildZoomTweenGLHandler(mZoomTweenParam));
                    requestRender();
                }
            }
            
            if(mFlingTweenParam != null){
                if(System.currentTimeMillis() - mFlingTweenParam.mStartTime > MOVE_TWEEN_DURATION){
                    mFlingTweenParam =  null;
                }else{
                    addGLHandler(buildFlingTweenGLHandler(mFlingTweenParam));
                    requestRender();
                }
            }
        }
        
    }
    
    /**
     * Each code registered here is handled in onEvent. Event 13 is included so that a foothold
     * loaded before init is not missed.
     */
    private void registerEventListener(){
        EventDispather eventDispather = EventDispather.getInstance();
        eventDispather.addListener(1, this);   //开始移动动画
        eventDispather.addListener(2, this);   //移动动画结束
        eventDispather.addListener(4, this);   //显示地标
        eventDispather.addListener(8, this);   //放大
        eventDispather.addListener(13, this);  //加载地标
        
        //通知下一帧绘制结束
        EventDispather.getInstance().addListener(6, this);        
    }
    
    private void removeEventListener(){
        EventDispather eventDispather = EventDispather.getInstance();
        eventDispather.removeListener(1, this);
        eventDispather.removeListener(2, this);
        eventDispather.removeListener(4, this);
        eventDispather.removeListener(8, this);
        
        //帧绘制结束
        EventDispather.getInstance().removeListener(6, this);
        
        //通知FootholdMgr处理下载
        EventDispather.getInstance().removeListener(13, this);
    }
    
    /**
     * Event 20 is what this class dispatches each time its state changes in a way that needs a new
     * frame.
     */
    private void requestRender(){
        EventDispather.getInstance().dispathEvent(20);
    }

    //将像素偏移量转换成角度，再更新camera的俯仰角和偏航角，微小的偏移忽略
    private void rotateByPixel(float x, float y){
        // Turns pixels into camera angle. With a fovy of 60 and a viewport 1200 pixels tall the
        // scale is 0.05, so a 2-pixel step gives 0.1 and is dropped, while a 3-pixel step gives
        // 0.15 and is applied.
        float pixelScale = getAnglePixelScale();
        float fy = pixelScale * y;
        float fx = pixelScale * x;
        if(Math.abs(fx) <= TOUCH_SCALE){
            fx = 0;
        }
        
        if(Math.abs(fy) <= TOUCH_SCALE){
            fy = 0;
        }
        
        Camera.getInstance().offsetPitchAngle(fy);
        Camera.getInstance().offsetYawAngle(fx);
    }
    
    //滑动方向明显偏向一个轴时，忽略另一个轴的偏移
    private PointF fliterMotionEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        // The ratio uses the whole drag from its start at e1, but only the current step's
        // distances are zeroed, so a mostly straight drag stays on one axis.
        float dx = Math.abs(e2.getX() - e1.getX());
        float dy = Math.abs(e2.getY() - e1.getY());
        PointF pointf = new PointF(distanceX, distanceY);
        // Example: a drag 100 px across and 10 px down has a ratio of 10, which is over 5, so the
        // vertical part of the step is dropped.
        if(dy > 0 && (dx / dy) > 5.0f){
            pointf.y = 0;
        }else if(dx > 0 && (dy / dx) > 5.0f){
            pointf.x = 0;
        }
        return pointf;
    }
    
    /**
     * Camera angle per pixel: the vertical field of view divided by the viewport height, which
     * setViewPort stores at index 3.
     */
    private float getAnglePixelScale(){
        float fovy = Camera.getInstance().getFovy();
        int[] viePort = Camera.getInstance().getViewPort();
        return fovy / viePort[3];
    }
    
    /**
     * Clears the walk flags at once, so touches work again. The GL cleanup (freeing the model,
     * resetting zoom, size check) runs on the next frame.
     */
    private void handleMoveAnimationEnd(){
        stopMoveAnim();
        addGLHandler(new GLHandler() {
            public void handle(GL10 gl) {
                mTipModel.free(gl);
                
                //重新使camera风格回到初始形态
                Camera.getInstance().resetZoomLevel(gl);
                FootholdMgr.getInstance().sizeCheck(gl);
                //隐藏进度条
                SosoStreetView.postMessage(2);
            }
        });
        requestRender();
    }
    
    private void startMoveAnim(){
        mIsDrawAnimation = true;
    }
    
    private void stopMoveAnim(){
        LogUtil.i("stopMoveAnim");
        mIsFootholdReady = false;
        mIsAnimationFinished = false;
        mIsDrawAnimation = false;
    }
    
    /**
     * Example: a total of 40 gives a speed of 4 and a target of 40. A negative total, meaning zoom
     * the other way, keeps its sign in the speed, while the target is its absolute value.
     */
    private ZoomTweenParam buildZoomTweenParam(float totalDistance){
        long startTime = System.currentTimeMillis();
        ZoomTweenParam tweenParam = new ZoomTweenParam();
        tweenParam.mStartTime = startTime;
        tweenParam.mSpeed = totalDistance / 10f;
        tweenParam.mHasMoved = 0f;
        tweenParam.mTarget = Math.abs(totalDistance);
        return tweenParam;
    }
    
    /**
     * Each call works out one step from the time since the tween began and adds its absolute size
     * to mHasMoved. performDrawFrameEnd uses that sum to decide when to stop.
     */
    private GLHandler buildZoomTweenGLHandler(ZoomTweenParam param){
        return new GLHandler() { 
            public void handle(GL10 gl) {
                long runTime = System.currentTimeMillis() - param.mStartTime;
                double currentDistance = TweenFx.easeInQuad(runTime, 0, param.mSpeed, ZOOM_TWEEN_DURATION);
                param.mHasMoved += Math.abs(currentDistance);      
                PointF focus = mFocusWinPoint;
                if(focus != null){
                    Camera.getInstance().zoomByStep(gl, (float)currentDistance, focus.x, focus.y);
                }else{
                    Camera.getInstance().zoomByStep(gl, (float)currentDistance);
                }
            }
        };
    }
    
    /**
     * The offsets are negated eased values from each total toward zero, so the camera keeps
     * turning by smaller amounts as the 500 ms run on.
     */
    private GLHandler buildFlingTweenGLHandler(FlingTweenParam param){
        final FlingTweenParam tweenParam = param;
        return new GLHandler() { 
            public void handle(GL10 gl) {
                long runTime = System.currentTimeMillis() - tweenParam.mStartTime;
                // A value of -1 marks the axis as inactive: startFling sets it for the minor axis,
                // and cancel sets it for both.
                if(tweenParam.mTotalX != -1){
                    double currentDistance = TweenFx.easeInQuad(runTime, tweenParam.mTotalX, -tweenParam.mTotalX, MOVE_TWEEN_DURATION);
                    Camera.getInstance().offsetYawAngle((float)-currentDistance);
                }
                if(tweenParam.mTotalY != -1){
                    double currentDistance = TweenFx.easeInQuad(runTime , tweenParam.mTotalY, -tweenParam.mTotalY, MOVE_TWEEN_DURATION);
                    Camera.getInstance().offsetPitchAngle((float)-currentDistance);
                }
            }
        };
    }
    
    /**
     * Reads the current viewport back from GL and turns it into a Bitmap.
     */
    private Bitmap screenshot(GL10 gb){
        int[] viewfromport = Camera.getInstance().getViewPort();
        int w = viewfromport[2];
        int h = viewfromport[3];
        
        int scc[]=new int[w * h];
        int pixArry[]= new int[w * h];
        IntBuffer buffer = IntBuffer.wrap(scc);
        buffer.position(0);
        gb.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        int pix,pixel;
        int dstPos ;
        int srcPos;
        for(int i = 0; i < h; i++)
        {
            for(int j = 0; j < w; j++)
            {
                pix=scc[i * w + j];
                // Swaps the red and blue bytes of each read-back int, leaving alpha and green in
                // place, to give the ARGB order Bitmap.createBitmap takes.
                pixel = pix & 0xff00ff00;                               //提取a位和g位
                pixel |= ((pix << 16) & 0x00ff0000);               //提取r位
                pixel |= ((pix >> 16) & 0x000000ff);               //提取b位
                // GL rows start at the bottom of the screen, so source row i is written to row
                // h-1-i, which turns the image upright.
                srcPos = h - i - 1;
                dstPos = j;
                pixArry[srcPos * w + dstPos] = pixel;                        
            }
        }
        
        Bitmap bitmap = null;
        // On an out-of-memory error or any exception the method returns null, and the handler
        // receives that.
        try{
            bitmap = Bitmap.createBitmap(pixArry, w, h, Bitmap.Config.RGB_565);
        }
        catch (OutOfMemoryError e) {
        }
        catch (Exception e) {
        }
        
        return bitmap;
    }
    
    
    /**
     * Feature switches read when a touch or overlay change happens. All of them start out true.
     */
    class Settings {
        private boolean enablePanning = true;
        private boolean enableZoom = true;
        private boolean enableUserNavigation =true;
        private boolean enableStreetNames = true;
        private boolean enableIndoorGuidance = true;
    }
    
    Settings mSettings;
    
    public void destroy() {
        removeEventListener();
    }
    
    /**
     * Registers for events, queues a zoom reset for the next frame, and ends a walk left running,
     * so the view starts from a still, unzoomed state.
     */
    public void init() {
        registerEventListener();
        addGLHandler(new GLHandler() {  
            public void handle(GL10 gl) {  
                //重新使camera风格回到初始形态
                Camera.getInstance().resetZoomLevel(gl);
            }
        });
        if(isDrawMoveAnim()){
            handleMoveAnimationEnd();
        }
    }
    
    public boolean isIndoorGuidanceEnabled() {
        
        return mSettings.enableIndoorGuidance;
    }
 
    public boolean isPanningGesturesEnabled() {

        return mSettings.enablePanning;
    }
   
    public boolean isStreetNamesEnabled() {

        return mSettings.enableStreetNames;
    }
    
    public boolean isUserNavigationEnabled() {
        return mSettings.enableUserNavigation;
    }
    
    public boolean isZoomGesturesEnabled() {
        return mSettings.enableZoom;
    }

    /**
     * Pinch zoom step. For a total zoom distance of 360, the fingers spreading by 20 give
     * (360/720)·(-20) = -10. No render is asked for here, because onTouch asks for one after every
     * event.
     */
    public boolean on2PointerMove(double distanceChange) {
        final float step = (float)((Camera.getInstance().calTotalZoomDistance() / 720.0f) * (-distanceChange));
        addGLHandler( new GLHandler() {
            public void handle(GL10 gl) {
                PointF focus = mFocusWinPoint;
                if(focus != null){
                    Camera.getInstance().zoomByStep(gl, step, focus.x, focus.y);
                }else{
                    Camera.getInstance().zoomByStep(gl, step);
                }
            }
        });
        return true;
    }
    
    /**
     * Two-finger tap zooms out about the tapped point. Double tap, in StreetSingleGesture, zooms
     * in.
     */
    public void onDoubleFingerTap(PointF point) {
        if(mSettings.enableZoom){
            mFocusWinPoint = point;
            zoomOut();
        }
    }
    
    /**
     * Runs queued GL work first, so camera and texture changes apply to this frame. It then draws
     * the scene and any requested screenshot, then either the walking model or the overlay.
     */
    public void onDrawFrame(GL10 gl) {
        LogHelper.log("onDrawFrame .... ");
        synchronized (mGlHandlerQueen) {
            // The size is read on every pass, so a handler that queues another one (the lock is
            // reentrant on this thread) also runs before the clear.
            for(int i = 0; i < mGlHandlerQueen.size(); i++){
                mGlHandlerQueen.get(i).handle(gl);
            }
            mGlHandlerQueen.clear();
        }

        // 在渲染之前清除屏幕和深度缓存 
        gl.glMatrixMode(GL10.GL_MODELVIEW);     // 选择模型观察矩阵
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);  // 清除屏幕和深度缓存

        clsWithColor(gl);

        // Counter-clockwise polygons are front faces, and back faces are culled.
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);   //启动顶点  
        
        drawWorld(gl);
        // One-shot: the handler is taken and dropped before it is served.
        ScreenShotHandler shotHandler;
        synchronized (mGlLock) {
            shotHandler = mScreenShotHandler;
            mScreenShotHandler = null;
        }
        if(shotHandler != null){
            // The capture is taken before the walking model or overlay is drawn, so neither
            // appears in the bitmap.
            Bitmap bitmap = screenshot(gl);
            shotHandler.onScreenShot(bitmap);
        }
        
        // During a walk only the walking model is drawn. Landmarks, arrows and street names return
        // when the walk ends.
        if(isDrawMoveAnim()){
            mTipModel.draw(gl);
        }else{
            //绘制地标,箭头,街道名,不参与camera变换
            FootholdMgr.getInstance().drawOverlay(gl);
        }
        
        // Right after this, event 6 brings control back to onEvent, which keeps the zoom and fling
        // tweens moving one step per frame.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);
        //通知帧绘制结束
        EventDispather.getInstance().dispathEvent(6);
    }

    /**
     * Runs on whatever thread dispatches the event. GL work is never done here directly; it is
     * queued with addGLHandler.
     */
    public void onEvent(int eventCode, Object param) {
        switch(eventCode)
        {
        case 1: {
            //开始移动动画
            float[] position = (float[]) param;
            // The payload for event 1 is a float array whose first two entries are the x and y
            // passed to the walking model.
            float x = position[0];
            float y = position[1];
            float roadWidth = FootholdMgr.getInstance().getCurRoadWid();
            mTipModel.prepare(x, y, Camera.getInstance().getPitchAngle(), roadWidth);
            startMoveAnim();
            requestRender();
            break;
        }
        case 8:
            zoomIn();
            break;
        case 4:
            //隐藏进度条并刷新
            SosoStreetView.postMessage(2);
            SosoStreetView.postMessage(17);
            // Foothold is ready. If the walk animation has already ended, this finishes the walk
            // now; otherwise event 2 will.
            synchronized (mMoveAnimLock) {
                if(isDrawMoveAnim()){
                    mIsFootholdReady = true;
                    LogUtil.i("isFootholdReady:" + mIsFootholdReady);
                    if(mIsAnimationFinished){
                        LogUtil.i("EVENT_SHOW_FOOTHOLD， 处理动画结束");
                        handleMoveAnimationEnd();
                    }
                }
            }
            requestRender();
            break;
        case 2:
            LogUtil.i("handle EVENT_MOVE_ANIMATION_END");
            // Walk animation ended. It finishes now if the foothold is already shown; if not,
            // message 1 is posted and the walk waits for event 4.
            synchronized (mMoveAnimLock) {
                //设置动画结束标志
                mIsAnimationFinished = true;
                if(mIsFootholdReady){
                    LogUtil.i("EVENT_MOVE_ANIMATION_END， 处理动画结束");
                    handleMoveAnimationEnd();
                }else{
                    if(mIsAnimationFinished && !mIsFootholdReady){
                        LogUtil.i("isAnimationFinished && !isFootholdReady 发送show progressBar event");
                        //显示进度条
                        SosoStreetView.postMessage(1);
                    }
                }
            }
            break;
        case 13:
            LogUtil.logStreet( "EVENT_LOAD_FOOTHOLD!!!!");
            //加载Foothold
            Object [] object = (Object[]) param;
            // The payload for event 13 is an Object array holding the Foothold and then its
            // TextureCache. Loading needs the GL context, so it is queued for the next frame.
            final Foothold pendingFoothold = (Foothold)object[0];
            final TextureCache textureCache = (TextureCache)object[1];
            addGLHandler(new GLHandler() { 
                public void handle(GL10 gl) {
                    pendingFoothold.handleLoad(gl, textureCache);
                }
            });
            requestRender();
            break;
        case 6:
            // Event 6 is the end of each frame.
            performDrawFrameEnd();
            break;
        }
    }
    
    /**
     * Never consumes key events.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The zoom focus is the midpoint of the two fingers, in window pixels.
     */
    public void onMulPointerDown(float x1, float y1, float x2, float y2) {
        float x = (x1 + x2) / 2;
        float y = (y1 + y2) / 2;
        mFocusWinPoint = new PointF(x, y);
    }
    
    /**
     * Clearing the focus sends later zoom steps to the no-focus overload.
     */
    public void onMulPointerUp(MotionEvent event) {
        mFocusWinPoint = null;
    }

    /**
     * Sets the viewport to the full surface and a perspective projection that fits its aspect
     * ratio, then asks for a redraw.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        LogUtil.logStreet("onSurface changed");
        gl.glMatrixMode(GL10.GL_PROJECTION);              //选择投影矩阵
        gl.glLoadIdentity();                                                //重置投影矩阵
        
        Camera.getInstance().setViewPort(gl, 0, 0, w, h);
        // An aspect of w/h keeps pixels square. Nothing nearer than 1 or farther than 1500 units
        // is drawn.
        Camera.getInstance().perspective(gl, (float)w / h, 1.0f, 1500.0f);
        // Set up again on each size change, after the viewport and projection it may depend on.
        mTipModel.init();
        
        EventDispather.getInstance().dispathEvent(20);
    }

    /**
     * Sets the GL state that lasts for the life of the context. It runs again for each new
     * context, and the landmarks are then reloaded into it.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        clsWithColor(gl); //设置清屏颜色
        
        // 启用阴影平滑
        gl.glShadeModel(GL10.GL_SMOOTH);
        
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        
        //将源颜色乘以(sfactorr,sfactorg,sfactorb,sfactor)，目标颜色乘以(dfactorr,dfactorg,dfactorb,dfactor)。
        gl.glEnable(GL10.GL_BLEND);
        // Standard alpha blending: the source is weighted by its alpha and the destination by one
        // minus that alpha.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
        
        // Really Nice Perspective Calculations 
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);     
        
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
                
        //重新载入地标
        FootholdMgr.getInstance().reload(gl);
    }

    /**
     * Touch pipeline. FootholdMgr gets the first pick, then multi-touch zoom if zoom is on, then
     * the gesture detector. During a walk every event is left unhandled.
     */
    public boolean onTouch(View v, MotionEvent event) {
        boolean processed = false;
        if(isDrawMoveAnim()){
            return processed;
        }
        
        synchronized (mGlLock) {
            //取消正在进行的Fling动画
            if(mFlingTweenParam != null){
                // Cancelling also silences a fling step that is already queued, since that step
                // reads the same parameter object.
                mFlingTweenParam.cancel();
                mFlingTweenParam = null;
            }
        }
        
        processed = FootholdMgr.getInstance().onTouch(event);
        if(!processed && mSettings.enableZoom){
            processed = mMulTouchDetector.onMulTouch(event);
        }
        if(!processed){
            processed = mGestureDetector.onTouchEvent(event);
        }else{
            // When an earlier stage consumed the event, the detector gets a cancel so that its tap
            // and scroll state does not carry over. This changes the caller's event object.
            event.setAction(MotionEvent.ACTION_CANCEL);
            mGestureDetector.onTouchEvent(event);
        }
        
        // Every touch asks for a frame, even an unhandled one, so that queued pinch steps get
        // drawn.
        requestRender();
        return processed;
    }
    
    /**
     * Only one request is held at a time. A later call before the next frame replaces the earlier
     * handler, which is then never called.
     */
    public void requestScreenShot(ScreenShotHandler shotHandler){
        synchronized (mGlLock) {
            mScreenShotHandler = shotHandler;
        }
        requestRender();
    }
    
    /**
     * A distance of zero means the camera is already at the reset zoom, so no tween starts.
     */
    public void resetZoom() {
        float distance = Camera.getInstance().calZoomResetDistance();
        if(distance != 0){
            zoomByTween(distance);
        }
    }
    
    /**
     * Overlay changes are passed on and redrawn only when the value actually changes. The same
     * holds for street names and user navigation.
     */
    public void setIndoorGuidanceEnabled(boolean enable) {
        if(mSettings.enableIndoorGuidance != enable){
            mSettings.enableIndoorGuidance = enable;
            FootholdMgr.getInstance().getOverlayMgr().setIndoorGuidanceEnabled(enable);
            requestRender();
        }
    }
    
    /**
     * Only the flag changes. onScroll and onFling read it on the next gesture.
     */
    public void setPanningGesturesEnabled(boolean enable) {
        mSettings.enablePanning = enable;
    }
   
    public void setStreetNamesEnabled(boolean enable) {
        if(mSettings.enableStreetNames != enable){
            mSettings.enableStreetNames = enable;
            FootholdMgr.getInstance().getOverlayMgr().setStreetNamesEnabled(enable);
            requestRender();
        }
    }

    public void setUserNavigationEnabled(boolean enable) {
        if(enable != mSettings.enableUserNavigation){
            mSettings.enableUserNavigation = enable;
            FootholdMgr.getInstance().getOverlayMgr().setUserNavigationEnabled(enable);
            requestRender();
        }
    }
    
    public void setZoomGesturesEnabled(boolean enable) {
        mSettings.enableZoom = enable;
    }
    
    /**
     * Camera zoom changes need the GL context, so this is queued for the next frame.
     */
    public void setZoomLevel(final float zoomLevel) {
        addGLHandler(new GLHandler() {
            public void handle(GL10 gl) {
                Camera.getInstance().setZoomLevel(gl, zoomLevel);
            }    
        });
        requestRender();
    }

    /**
     * Starts a fling only when none is running. Since onTouch clears the old fling on every event,
     * a new gesture normally finds it null.
     */
    public void startFling(float velocityX ,float velocityY){
        synchronized (mGlLock) {
            if(mFlingTweenParam == null){
                float fovy = Camera.getInstance().getFovy();
                float dx = velocityX * fovy;
                float dy = velocityY * fovy;
                
                //只在主方向上做Fling，两方向相同时都做
                float totalX = -1;
                float totalY = -1;
                // Example: with dx of 3 and dy of 1, only yaw is flung. With equal sizes both axes
                // are flung.
                if(Math.abs(dx) > Math.abs(dy)){
                    totalX = dx;
                }else if(Math.abs(dy) > Math.abs(dx)){
                    totalY = dy;
                }else{
                    totalX = dx;
                    totalY = dy;
                }
                long startTime = System.currentTimeMillis();
                mFlingTweenParam = new FlingTweenParam();
                mFlingTweenParam.mStartTime = startTime;
                mFlingTweenParam.mTotalX = totalX;
                mFlingTweenParam.mTotalY = totalY;
                addGLHandler(buildFlingTweenGLHandler(mFlingTweenParam));
            }
        }
    }
    
    /**
     * Each of the zoom entry points works out a distance from Camera and starts nothing when that
     * distance is zero.
     */
    public void zoomIn() {
        float distance = Camera.getInstance().calZoomInDistance();
        if(distance != 0){
            zoomByTween(distance);
        }
    }
    
    public void zoomOut() {
        float distance = Camera.getInstance().calZoomOutDistance();
        if(distance != 0){
            zoomByTween(distance);
        }
    }
    
    /**
     * A request made while a zoom tween is running is dropped, not added on or queued.
     */
    private void zoomByTween(float distance){
        synchronized (mGlLock) {
            if(mZoomTweenParam == null){
                mZoomTweenParam = buildZoomTweenParam(distance);
                addGLHandler(buildZoomTweenGLHandler(mZoomTweenParam));
            }
        }
    }
    
    //Fling操作参数集
    private class FlingTweenParam {
        private final static int INVALIDATE = -1;
        private long mStartTime;
        private float mTotalX;
        private float mTotalY;
        /**
         * Disables both axes, so a step that is already queued becomes a no-op.
         * performDrawFrameEnd still requeues it until the 500 ms have passed.
         */
        void cancel(){
            mTotalX = INVALIDATE;
            mTotalY = INVALIDATE;
        }
    }
    
    //缩放动画参数集
    private class ZoomTweenParam {
        /**
         * mHasMoved counts up from zero by each step's absolute size. The tween is done once it
         * reaches mTarget.
         */
        private long mStartTime;
        private float mSpeed;
        private float mHasMoved;
        private float mTarget;
    }
    
    //手势监听类
    private class StreetSingleGesture extends GestureDetector.SimpleOnGestureListener{
        /**
         * Zooms in about the tapped point unless the camera is at its maximum zoom. The focus is
         * set either way.
         */
        public boolean onDoubleTap(MotionEvent e) {
            if(mSettings.enableZoom){
                float x = e.getX();
                float y = e.getY();
                mFocusWinPoint = new PointF(x, y);
                if(!Camera.getInstance().isMaxZoomLevel()){
                    zoomIn();
                }
            }
            return false;
        }

        /**
         * Returning true reports the down as handled, so onTouch returns true and the view keeps
         * getting the rest of the gesture.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }
        
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(!mSettings.enablePanning){
               return false;
            }

            float pixelScale = getAnglePixelScale();
            // Example: a fling of 5000 px/s with a scale of 0.05 gives 0.05. startFling then
            // multiplies it by fovy (60 → a total of 3).
            float ddx = (velocityX / 5000.0f) * pixelScale;
            float ddy = (velocityY / 5000.0f) * pixelScale;
            startFling(ddx, ddy);
            return true;
        }
        
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(!mSettings.enablePanning){
                return false;
            }
            
            // Either event may be null, so the axis filter cannot measure the drag.
            if(e1 == null || e2 == null){
                return false;
            }
            
            // distanceX and distanceY are the change since the previous scroll call, so the camera
            // turns step by step with the finger.
            PointF pointf = fliterMotionEvent(e1, e2, distanceX, distanceY);
            rotateByPixel(pointf.x, pointf.y);
            return true;
        }

        //默认为click事件
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            
            // A tap that no landmark or arrow handles is sent out as event 19.
            if(!FootholdMgr.getInstance().onTap(x, y)){
                EventDispather.getInstance().dispathEvent(19);
            }
            return true;
        }
    }
}
