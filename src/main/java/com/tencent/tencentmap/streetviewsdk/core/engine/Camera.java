/*
 * Keeps the street-view camera state (pitch, yaw, zoom level, vertical field of view, viewport) as
 * one shared instance, and copies every GL matrix call into float matrices so the code can compute
 * MVP matrices, frustum planes and screen projections without GL. Zoom works by changing fovy
 * between the full angle for level 0, taken from the focal length and the viewport height in dp,
 * and 0.3 of it at level 2; the zoom level is then worked back from the fovy. Fovy maths reads
 * mDensity and the viewport height, so setDensity and setViewPort come first. perspective(gl,
 * aspect, near, far) must run before any zoom, because zoom reuses the aspect and clip planes it
 * stores. Each change to pitch, yaw or zoom posts a snapshot to the listener on the main thread,
 * unless it matches the last one reported.
 */
package com.tencent.tencentmap.streetviewsdk.core.engine;

import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaCamera;
import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.algorithm.ViewFrustumCulling;
import com.tencent.tencentmap.streetviewsdk.core.model.Vector3D;
import com.tencent.tencentmap.streetviewsdk.core.model.Vertex;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;

import javax.microedition.khronos.opengles.GL10;

/**
 * 主要用于实现摄像机的功能
 */
public class Camera {

    /**
     * Created lazily by getInstance and cleared by destroy, so the next getInstance builds a fresh
     * camera.
     */
    private static Camera sInstance;

    /**
     * Fractions of the level-0 fovy for the whole levels 0, 1 and 2; its length minus one gives
     * the top zoom level.
     */
    private static final float[] FOVY_SCALE_BY_LEVEL = new float[]{
            1,
            0.65f,
            0.3f,
    } ;
    /**
     * Receives the snapshots that checkListener posts to the main thread.
     */
    private StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener listener = null ;
    /**
     * Created on the first notification and bound to the main looper.
     */
    private Handler mhandle = null ;

    /**
     * Focal length in dp, which calSuitableFovy uses to turn the viewport height into an angle.
     */
    private static final float FOCUS_LEN = 300;

    /**
     * Stored pitch is clamped to [-90, 30] in landscape and to [-90, 15] in portrait; getCamera
     * negates it to get the public tilt.
     */
    private static final float MAX_PITCH_ANGLE = -90;
    private static final float MIN_PITCH_ANGLE_HSCREEN = 30;
    private static final float MIN_PITCH_ANGLE_VSCREEN = 15;
    /** 视点到场景的距离 **/
    public static final float  DISTANCE_OF_VIEWPOINT = 0.4f;

    private float               mPitchAngle;
    private float               mYawAngle;
    private float               mDensity;
    /**
     * Mirrors the GL modelview that loadModelIdentity, rotatef and translatef build.
     */
    private float[]             mWorldModelMatrix;
    /**
     * Holds the same frustum that gluPerspective loads, written by the private perspective.
     */
    private float[]             mProjectionMatrix;
    private int []              mViewport;

    /**
     * After a zoom step this holds a level between 0 and 2, which need not be a whole number.
     */
    private float               mZoomLevel;
    private float               mAspect;
    private float               mZNear;
    private float               mZFar;
    private float               mCurFovy;

    /**
     * The values last sent to the listener, compared in checkListener so unchanged states are not
     * reported again.
     */
    private float lastPitchAngle;
    private float lastYawAngle;
    private float lastZoomLevel;


    public static Camera getInstance() {
        if (sInstance == null) {
            sInstance = new Camera();
        }
        return sInstance;
    }

    private Camera() {
        mWorldModelMatrix = new float[16];
        mProjectionMatrix = new float[16];
        mViewport = new int[4];
    }

    public void setDensity(float density) {
        this.mDensity = density;
    }

    /**
     * Resets the current GL matrix and its mirror together, so later rotations and translations
     * stay in step.
     */
    public void loadModelIdentity(GL10 gl10) {
        gl10.glLoadIdentity();
        Matrix.setIdentityM(mWorldModelMatrix, 0);
    }


    public void offsetPitchAngle(float offsetValue) {
        // Takes % 360 before clamping. Example in landscape: pitch 20 plus 20 gives 40, which is
        // clamped to 30; in portrait it is clamped to 15.
        float pitchAngle = (mPitchAngle + offsetValue) % 360;

        float curMinPitchAngle;
        // Landscape means width > height. Before setViewPort both are 0, so the portrait limit
        // applies.
        if(mViewport[2] > mViewport[3]){
            curMinPitchAngle = MIN_PITCH_ANGLE_HSCREEN;
        }else {
            curMinPitchAngle = MIN_PITCH_ANGLE_VSCREEN;
        }
        mPitchAngle = Math.max(Math.min(curMinPitchAngle , pitchAngle), MAX_PITCH_ANGLE);
        checkListener() ;
    }

    public void offsetYawAngle(float offsetValue) {
        mYawAngle += offsetValue;
        // Java % keeps the sign, so yaw stays in (-360, 360). Example: -10 - 355 = -365, which
        // becomes -5.
        mYawAngle = mYawAngle % 360;
        checkListener() ;
    }

    /**
     * Sets the initial state with no clamping and no listener call.
     */
    public void setStartPitchAngle(float pitchAngle){
        mPitchAngle = pitchAngle;
    }

    public void setStartYawAngle(float yawAngle){
        mYawAngle = yawAngle;
    }

    public void setPitchAngle(float pitchAngle) {
        // Takes the public tilt, the negation of the stored pitch. Example: stored -10 with a
        // request of 40 gives an offset of 10 - 40 = -30, so stored becomes -40 before clamping.
        if (-mPitchAngle != pitchAngle) {
            offsetPitchAngle(-mPitchAngle - pitchAngle);
            EventDispather.getInstance().dispathEvent(20);
        }
    }

    /**
     * Raw pitch as stored: minus the public tilt, as setStartPitchAngle takes it.
     */
    public float getPitchAngle() {
        return mPitchAngle;
    }

    public float getYawAngle() {
        return mYawAngle;
    }

    /**
     * Stored as given, with no modulo.
     */
    public void setYawAngle(float yawAngle) {
        if (mYawAngle != yawAngle) {
            mYawAngle = yawAngle;
            EventDispather.getInstance().dispathEvent(20);
            checkListener();
        }
    }

    public void setViewPort(GL10 gl10, int x, int y, int width, int height) {
        gl10.glViewport(0, 0, width, height);
        mViewport[0] = x;
        mViewport[1] = y;
        mViewport[2] = width;
        mViewport[3] = height;

        // The height has to be stored first, because fovy depends on it. The new fovy only reaches
        // GL at the next perspective call.
        resetFovy(); // 如果高度改变了, FOVY会跟着改变.
        offsetPitchAngle(0); // 重新设置上下限位.
    }

    /**
     * Adds the step to fovy in degrees (negative zooms in), clamps it to [0.3·base, base], reloads
     * the projection and then derives the level. Example: base 90 with step -30 gives fovy 60 and
     * level (1 - 60/90)·2/0.7 ≈ 0.95.
     */
    public void zoomByStep(GL10 gl10, float stepStep) {
        float MAX_FOVY = calFovyByZoomLevel(0);
        float MIN_FOVY = calFovyByZoomLevel(FOVY_SCALE_BY_LEVEL.length - 1);
        float destVal = Math.min(MAX_FOVY, mCurFovy + stepStep);
        destVal = Math.max(destVal, MIN_FOVY);
        setFovy(destVal);
        zoom(gl10);
        adjustZoomLevelByFovy(destVal);
        checkListener() ;
    }

    /**
     * 向指定点放大
     * @param gl10
     * @param stepStep
     * @param px_x
     * @param px_y
     */
    public void zoomByStep(GL10 gl10, float stepStep, float px_x, float px_y) {
        // An identity model matrix means the unprojected ray is in camera space, so atan(x/z) and
        // atan(y/z) are view angles.
        float[] testMatrix = new float[16];
        Matrix.setIdentityM(testMatrix, 0);
        {

            float[] model = testMatrix;
            float[] projection = mProjectionMatrix;
            int[] viewport = mViewport;
            Vector3D v3d = StreetAlgorithmUtil.getVector3D(px_x, px_y, model, projection, viewport);
            double toaX = Math.atan(v3d.getX() / v3d.getZ());
            double toaY = Math.atan(v3d.getY() / v3d.getZ());
            // The inner zoom rewrites mProjectionMatrix in place. Since projection is that same
            // array, the second unprojection sees the new fovy, and turning by the change in angle
            // keeps the touched point under the finger.
            zoomByStep(gl10, stepStep);
            v3d = StreetAlgorithmUtil.getVector3D(px_x, px_y, model, projection, viewport);
            double afterX = Math.atan(v3d.getX() / v3d.getZ());
            double afterY = Math.atan(v3d.getY() / v3d.getZ());
            double deltaX = afterX - toaX;
            deltaX = Math.toDegrees(deltaX);
            double deltaY = afterY - toaY;
            deltaY = Math.toDegrees(deltaY);
            offsetPitchAngle(-(float)deltaY);
            offsetYawAngle((float)deltaX);
        }
    }

    /**
     * 计算fovy关联的焦距
     * @return
     */
    public float getFocusLength() {
        return FOCUS_LEN;
    }

    /**
     * 根据焦距、显示窗口大小计算fovy
     * @param f
     * @param sh
     * @return
     */
    private float calSuitableFovy(float f, int sh) {
        // Half the height in dp divided by the focal length is tan(fovy/2); the result is doubled
        // and rounded up to whole degrees. Example: 600 px at density 1 gives atan(300/300) = 45°,
        // so fovy is 90.
        float fovy = (float) Math.ceil(Math.toDegrees(Math.atan(converPx2Dp(sh) / 2.0f / f)) * 2.0) ;
        return fovy ;
    }

    /**
     * 将显示窗口的大小值，转换为以单位dp为单位的值
     * @param pxValue
     * @return
     */
    private float converPx2Dp(int pxValue) {
        return pxValue / mDensity;
    }

    public void setZoomLevel(GL10 gl10, float zoomLevel) {
        if (mZoomLevel != zoomLevel) {
            // Both calls use the float overload. zoomByStep clamps out-of-range targets and sets
            // mZoomLevel, then resetFovy sets mCurFovy to the fovy of that level without reloading
            // GL.
            zoomByStep(gl10, calFovyByZoomLevel(zoomLevel) - calFovyByZoomLevel(mZoomLevel));
            resetFovy();
        }
    }

    /**
     * Returns to the level-0 fovy and reloads the projection, without notifying the listener.
     */
    public void resetZoomLevel(GL10 gl10) {
        mZoomLevel = 0;
        resetFovy();
        zoom(gl10);
    }

    /**
     * 设置当前fovy
     * @param fovy
     */
    private void setFovy(float fovy) {
        mCurFovy = fovy;
    }

    /**
     * 根据当前级别，重置fovy。
     */
    private void resetFovy() {
        setFovy(calFovyByZoomLevel(mZoomLevel));
    }

    public float[] getMvp() {
        float[] mvpMatrix = new float[16];
        // Returns a new array: projection × world.
        Matrix.multiplyMM(mvpMatrix, 0, mProjectionMatrix, 0, mWorldModelMatrix, 0);
        return mvpMatrix;
    }

    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    public float[][] getFrustum(float[] modelMatrix) {
        float[] mvp = getMvp(modelMatrix);
        return ViewFrustumCulling.calFrustum(mvp);
    }

    /**
     * Multiplies world × model first and then applies the projection, so the per-object model
     * matrix acts on vertices before the camera transform.
     */
    public float[] getMvp(float[] modelMatrix) {
        float[] worldModelMatrix = this.mWorldModelMatrix;
        float[] mvmMatrix = new float[16];
        float[] mvpMatrix = new float[16];
        Matrix.multiplyMM(mvmMatrix, 0, worldModelMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mProjectionMatrix, 0, mvmMatrix, 0);
        return mvpMatrix;
    }

    public float[] multiplyWithModelMatrix(float[] projectionMatrix) {
        float[] modelMatrix = new float[16];
        // Returns mWorldModelMatrix × the argument in a new array.
        Matrix.multiplyMM(modelMatrix, 0, mWorldModelMatrix, 0, projectionMatrix, 0);
        return modelMatrix;
    }

    /**
     * The matrices and viewport become null, so this instance must not be used again; getInstance
     * then returns a new one.
     */
    public void destroy() {
        mYawAngle = 0;
        mPitchAngle = 0;
        mWorldModelMatrix = null;
        mProjectionMatrix = null;
        mViewport = null;
        mZoomLevel = 0;
        mAspect = 0;
        mZNear = 0;
        mZFar = 0;
        mCurFovy = 0;
        listener = null ;
        sInstance = null;
    }

    public int[] getViewPort() {
        // Returns the live array, so writing to it changes the camera state.
        return mViewport;
    }

    /**
     * get view angle
     * @return current fovy
     */
    public float getFovy() {
        return mCurFovy;
    }

    /**
     * 当前视图级别取值范围为[0, 2]
     * @return
     */
    public float getZoomLevel() {
        return mZoomLevel;
    }

    public float getDensity() {
        return mDensity;
    }

    /**
     * Stores aspect and clip planes so that zoom can rebuild the projection later with only a new
     * fovy.
     */
    public void perspective(GL10 gl10, float aspect, float zNear, float zFar) {
        mAspect = aspect;
        mZNear = zNear;
        mZFar = zFar;
        perspective(gl10, mCurFovy, aspect, zNear, zFar);
    }


    /**
     * Leaves GL_PROJECTION as the current GL matrix mode. The mirror array is filled column-major
     * with the same values as gluPerspective.
     */
    private void perspective(GL10 gl10, float fovy, float aspect, float zNear, float zFar) {
        gl10.glMatrixMode(GL10.GL_PROJECTION);

        gl10.glLoadIdentity();

        GLU.gluPerspective(gl10, fovy, aspect, zNear, zFar);

        {
            // fovy / 2 转换为弧度
            float ymax = (float) Math.tan(fovy * 0.008726646259971648) * zNear;
            // The frustum is symmetric, so entries 8 and 9 come out as 0. Example: fovy 90 and
            // near 1 give ymax 1, m[5] = 1 and m[0] = 1/aspect.
            float m_bottom = -ymax;
            float m_top = ymax;
            float m_left = m_bottom * aspect;
            float m_right = ymax * aspect;
            float m_near = zNear;
            float m_far = zFar;
            float[] m = mProjectionMatrix;
            int offset = 0;
            // C and D map depth to [-1, 1]; the -1 in m[11] makes w equal to -z for the
            // perspective divide.
            float C = (m_far + m_near) / (m_near - m_far);
            float D = 2f * m_near * m_far / (m_near - m_far);

            m[offset + 0] = 2f * m_near / (m_right - m_left);
            m[offset + 1] = m[offset + 2] = m[offset + 3] = m[offset + 4] = 0f;
            m[offset + 5] = 2f * m_near / (m_top - m_bottom);
            m[offset + 6] = m[offset + 7] = 0f;
            m[offset + 8] = (m_right + m_left) / (m_right - m_left);
            m[offset + 9] = (m_top + m_bottom) / (m_top - m_bottom);
            m[offset + 10] = C;
            m[offset + 11] = -1f;
            m[offset + 12] = m[offset + 13] = m[offset + 15] = 0f;
            m[offset + 14] = D;
        }

    }

    /**************************** fovy scale  推拉逻辑区 start **************************/
    /**
     * 根据焦点长度计算合适的fovy值，标准fovy值.
     */
    private float calMaxFovy() {
        return calFovyByZoomLevel(0);
    }

    private float calFovyByZoomLevel(float level) {
        // A linear form, base·(1 - 0.35·level), that matches the table at 0, 1 and 2 (1, 0.65,
        // 0.3). Level 0.5 gives 0.825·base.
        double x = level * 0.7 / 2.0 ;
        float MAX_FOVY = calSuitableFovy(getFocusLength(), mViewport[3]);
        return (float) (MAX_FOVY * ((1 - x))) ;
    }

    private float calFovyByZoomLevel(int level) {
        // Java chooses this overload for int arguments; the level must be 0 to 2 or indexing
        // throws.
        return calSuitableFovy(getFocusLength(), mViewport[3]) * FOVY_SCALE_BY_LEVEL[level];
    }

    public float calTotalZoomDistance() {
        // Equals 0.7·base. Example: base 90 gives 63.
        float fovy1 = calFovyByZoomLevel(0);
        float fovy2 = calFovyByZoomLevel(FOVY_SCALE_BY_LEVEL.length - 1);
        return Math.abs(fovy2 - fovy1);
    }

    public float calZoomInDistance() {
        return calZoomDistanceByLevel(true);
    }

    public float calZoomOutDistance() {
        return calZoomDistanceByLevel(false);
    }

    public boolean isMaxZoomLevel(){
        // True only at level 2, the clamped maximum.
        return mZoomLevel >= FOVY_SCALE_BY_LEVEL.length - 1;
    }



    /**
     * The fovy change for one level step from the current level: negative when zooming in,
     * positive when zooming out, 0 at either end. With base 90 the size is 0.35·90 = 31.5.
     */
    private float calZoomDistanceByLevel(boolean isIn) {
        float startLevel = 0;
        float endLevel = 0;
        if (isIn) {
            if (mZoomLevel < FOVY_SCALE_BY_LEVEL.length - 1) {
                startLevel = mZoomLevel;
                endLevel = mZoomLevel +1;
                return calFovyByZoomLevel(endLevel) - calFovyByZoomLevel(startLevel);
            }
        } else {
            if (mZoomLevel > 0) {
                startLevel = mZoomLevel;
                endLevel = mZoomLevel - 1;
                return calFovyByZoomLevel(endLevel) - calFovyByZoomLevel(startLevel);
            }
        }
        return 0;
    }

    public float calZoomResetDistance() {
        if (mZoomLevel != 0) {
            float MAX_FOVY = calMaxFovy();
            // The positive fovy change that widens the view back to level 0. Example: level 2 at
            // base 90 gives 90 - 27 = 63.
            return MAX_FOVY - calFovyByZoomLevel(mZoomLevel);
        }
        return 0;
    }

    public void rotatef(GL10 gl10, float m, float x, float y, float z) {
        // GL applies this to its current matrix mode, so it only matches the mirror while
        // modelview is selected.
        gl10.glRotatef(m, x, y, z);
        Matrix.rotateM(mWorldModelMatrix, 0, m, x, y, z);
    }

    public void translatef(GL10 gl10, float x, float y, float z) {
        gl10.glTranslatef(x, y, z);
        Matrix.translateM(mWorldModelMatrix, 0, x, y, z);
    }

    private void zoom(GL10 gl10) {
        // Dispatches event 11 and then rebuilds the projection from mCurFovy and the stored aspect
        // and clip planes.
        EventDispather.getInstance().dispathEvent(11);
        perspective(gl10, mAspect, mZNear, mZFar);
    }

    private void adjustZoomLevelByFovy(float fovy) {
        float MAX_FOVY = calSuitableFovy(getFocusLength(), mViewport[3]);
        // Inverts the linear fovy formula and clamps the result to [0, 2]. Example: fovy 60 at
        // base 90 gives 0.95.
        mZoomLevel = (1 - fovy / MAX_FOVY) * 2 / 0.7f;
        if (mZoomLevel > 2) {
            mZoomLevel = 2;
        }
        if (mZoomLevel < 0) {
            mZoomLevel = 0;
        }
    }
    /**************************** fovy scale end **************************/


    public float[] projectVertex3D(float[] vec4, Vertex vertexLocal) {
        float[] win_pos = new float[3];
        // vec4 is passed as the modelview matrix. The result is window x, y (measured from the
        // bottom-left, as GL does) and depth.
        GLU.gluProject(vertexLocal.x
                , vertexLocal.y
                , vertexLocal.z
                , vec4 , 0
                , getProjectionMatrix(), 0
                , getViewPort(), 0, win_pos, 0);
        return win_pos;
    }

    public float getAspect() {
        return mAspect;
    }

    public float getZNear(){
        return mZNear;
    }
    public float getZFar(){
        return mZFar;
    }
    public float getFovyScale(){
        // Greater than 1 when zoomed in. Example: base 90 over 27 gives about 3.33.
        return calMaxFovy()/mCurFovy;
    }

    public void setCameraChangeListner(StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener listener){
        this.listener = listener ;
    }

    private void checkListener(){
        if(listener == null){
            return  ;
        }

        // Values within 0.001 of the last report count as unchanged, which stops near-identical
        // notifications.
        if(Math.abs(lastPitchAngle-mPitchAngle) <= 0.001 &&
                Math.abs(lastYawAngle-mYawAngle) <= 0.001 &&
                Math.abs(lastZoomLevel-mZoomLevel) <= 0.001){
            return ;
        }
        if(mhandle == null){
            mhandle = new Handler(Looper.getMainLooper()) ;
        }
        // The snapshot is taken on this thread, before posting.
        final StreetViewPanoramaCamera camera = getCamera();
        mhandle.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    // The camera is captured on the calling thread before the post, so it reports
                    // the values of this change.
                    listener.onStreetViewPanoramaCameraChange(camera);
                }
            }
        });
        // The last values are updated only after a post.
        lastPitchAngle = mPitchAngle ;
        lastYawAngle = mYawAngle ;
        lastZoomLevel = mZoomLevel ;
    }

    private StreetViewPanoramaCamera getCamera(){
        // Arguments are zoom level, the negated stored pitch (the public tilt) and yaw.
        return new StreetViewPanoramaCamera(mZoomLevel,-mPitchAngle , mYawAngle) ;
    }
}
