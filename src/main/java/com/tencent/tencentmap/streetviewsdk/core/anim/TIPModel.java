/*
 * Builds a box mesh sized from the camera's viewport and focal length, textures it with a pixel
 * capture of the current frame, and animates it sliding along its Z axis while fading out. init
 * must run first, since it builds mVertexList and sets mZLength. prepare then stores yaw and
 * pitch, scales the move distance by mZLength, maps texture coordinates and resets the animation
 * state. Each later draw captures the frame once, renders the mesh, eases distance and alpha over
 * 1500 ms, and dispatches event 20 while animating and event 2 once afterwards.
 */
package com.tencent.tencentmap.streetviewsdk.core.anim;

import android.graphics.RectF;
import android.opengl.Matrix;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.model.Object3D;
import com.tencent.tencentmap.streetviewsdk.core.model.Vertex;
import com.tencent.tencentmap.streetviewsdk.core.model.VertexList;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TIPModel extends Object3D {

    //移动的Z坐标
    private float mZLength;

    //移动像素
    private float mMoveDistance;

    //当前移动距离
    private float mDistance;

    //启始时间
    private long mBeginAnimTime;

    //是否在等待动画
    private boolean mIsWaiting;

    //透明度
    private float mAlpha;

    //是否已经加载过Bitmap
    private boolean mHasLoadBitmap;

    //贴图ID
    private int mTextureId;

    private VertexList mVertexList;

    /**
     * Angles in degrees from prepare; draw rotates about Y by yaw, then about X by pitch, the same
     * order calTexture uses.
     */
    private float mYaw, mPitch;

    //动画完成时间ms
    private static final long ANIMATION_DURATION = 1500;

    //移动的Y坐标
    private static final float VY = 5;

    //模型最小移动距离
    private static final float MIN_MOVE_DISTANCE = 50;

    //将真实世界的坐标 缩放到场景里
    private static final float SCALE = 250.0f;

    //模型横向和纵向的分段数
    private static final int SEGMENT_HEI = 12;

    //模型深度方向的分段数
    private static final int SEGMENT_WID = 108;

    /**
     * With init's arguments (left 0, top 5, rect from calInnerRect), leftSize and rightSize are 15
     * and bottomSize is 5. For a viewport height of 800, zLength is (800-5-5)*fLen/5 = 158*fLen,
     * so every extent is scaled by (fLen+zLength)/fLen = 159. prepare depends on the mZLength
     * stored here.
     */
    private VertexList build(float left, float top, float hei, RectF rect) {
        //图片中心点离上下左右四个边界距离
        float leftSize = Math.abs(left - rect.left), rightSize = Math.abs(rect.right - left), topSize = Math.abs(top - rect.top), bottomSize = Math.abs(rect.bottom - top);

        float fLen = getFocusLen();

        //图片所求Z坐标值
        float zLength = (hei - top - bottomSize) * fLen / bottomSize;

        //根据比例计算出在Z平面的四边与初位Z座标的距离
        //(fLen + zLength) / fLen 为缩放比例
        topSize = topSize * ((fLen + zLength) / fLen);
        leftSize = leftSize * ((fLen + zLength) / fLen);
        rightSize = rightSize * ((fLen + zLength) / fLen);
        bottomSize = bottomSize * ((fLen + zLength) / fLen);
        mZLength = zLength;
        //根据相界及所求的Z长度算出个点的坐标,高度值比例固定
        return calVertices(-leftSize, Math.abs(topSize - top), leftSize + rightSize - leftSize, Math.abs(topSize - top) - (topSize + bottomSize), mZLength);

    }


    //计算三角形对应的traingle indices
    private void calIndices(ArrayList<Integer> indices, int offset, int rows, int cols) {
        // Grid vertices are stored column by column, rows+1 per column, starting at offset. The
        // caller must pass the vertex count from before that grid is added. Each cell adds six
        // indices as triangles (c,a,b) and (b,d,c).
        for (int i = 0; i < cols; i++) {
            int row = i * (rows + 1);
            for (int j = 0; j < rows; j++) {
                int a = row + j + offset;
                int b = a + 1;
                int c = row + j + offset + (rows + 1);
                int d = c + 1;

                indices.add(c);
                indices.add(a);
                indices.add(b);
                indices.add(b);
                indices.add(d);
                indices.add(c);
            }
        }
    }

    //计算切图时的边界尺寸,计算相界的坐标
    private RectF calInnerRect(float right, float hei) {
        // For aspect 1.5, top is 15, so the rect spans X from -15 to 15 and Y from 0 to 30. RectF
        // takes top before bottom, so rect.top holds the larger value.
        float top = 1.5f * right / Camera.getInstance().getAspect();
        return new RectF(-right, top * 2, right, 0);
    }

    /**
     * Each vertex is rotated by the same yaw and pitch that draw applies, then projected through
     * the camera, so it samples the screen pixel it covered in the captured frame.
     */
    private void calTexture(VertexList vertexList, float yaw, float pitch) {
        float[] coors = new float[vertexList.size() * 2];
        //rotation to traingles
        float[] mat4Rotation = new float[16];
        Matrix.setIdentityM(mat4Rotation, 0);
        Matrix.rotateM(mat4Rotation, 0, yaw, 0, 1, 0);
        Matrix.rotateM(mat4Rotation, 0, pitch, 1, 0, 0);
        //计算2的幂次方
        int textureW = StreetAlgorithmUtil.calNearLen(getWidth());
        int textureH = StreetAlgorithmUtil.calNearLen(getHeight());
        // The captured image fills only the width by height corner of the texture, and these
        // ratios are the largest usable coordinates. If calNearLen gave 1024 for a 720-pixel
        // width, tRatioX is about 0.703, and a vertex projected to x = 900 (0.879) is clamped to
        // it.
        float tRatioX = (float) getWidth() / textureW;
        float tRatioY = (float) getHeight() / textureH;
        //计算各顶点对应于实际图片的相对位置
        for (int i = 0; i < vertexList.size(); i++) {
            Vertex v = vertexList.get(i);
            float[] ndc = Camera.getInstance().projectVertex3D(mat4Rotation, v);
            int idx = i * 2;
            float tx = ndc[0] / textureW;
            float ty = ndc[1] / textureH;
            if (tx > tRatioX) tx = tRatioX;
            if (tx < 0) {
                tx = 0;
            }
            if (ty > tRatioY) ty = tRatioY;
            if (ty < 0) {
                ty = 0;
            }
            coors[idx] = tx;
            coors[idx + 1] = ty;
        }

        setTextureCoordinates(coors);
    }

    private VertexList calVertices(float left, float top, float wid, float hei, float dep) {
        VertexList vertices = new VertexList();
        ArrayList<Integer> indices = new ArrayList<Integer>();

        //各坐标轴的最小值，最大值
        float minZ = -dep / 2, maxZ = dep / 2, minX = left, maxX = wid, minY = hei, maxY = top;

        float widLevel = Math.abs(minX - maxX) / SEGMENT_HEI;
        float heiLevel = Math.abs(minY - maxY) / SEGMENT_HEI;
        float depLevel = Math.abs(minZ - maxZ) / SEGMENT_WID;

        // Builds five 13-point-wide grids: the minZ face (12 by 12), then the minX, maxY, maxX and
        // minY faces (12 by 108 each). Each calIndices call comes before its loop, so
        // vertices.size() is that grid's first index.
        calIndices(indices, vertices.size(), SEGMENT_HEI, SEGMENT_HEI);
        for (int dy = 0; dy <= SEGMENT_HEI; dy++) {
            for (int dx = 0; dx <= SEGMENT_HEI; dx++) {
                vertices.add(new Vertex(minX + dx * widLevel, minY + dy * heiLevel, minZ));
            }
        }

        calIndices(indices, vertices.size(), SEGMENT_HEI, SEGMENT_WID);
        for (int dz = 0; dz <= SEGMENT_WID; dz++) {
            for (int dy = 0; dy <= SEGMENT_HEI; dy++) {
                vertices.add(new Vertex(minX, maxY - dy * heiLevel, maxZ - dz * depLevel));
            }
        }

        calIndices(indices, vertices.size(), SEGMENT_HEI, SEGMENT_WID);
        for (int dz = 0; dz <= SEGMENT_WID; dz++) {
            for (int dx = 0; dx <= SEGMENT_HEI; dx++) {
                vertices.add(new Vertex(minX + dx * widLevel, maxY, minZ + dz * depLevel));
            }
        }
        calIndices(indices, vertices.size(), SEGMENT_HEI, SEGMENT_WID);

        for (int dz = 0; dz <= SEGMENT_WID; dz++) {
            for (int dy = 0; dy <= SEGMENT_HEI; dy++) {
                vertices.add(new Vertex(maxX, maxY - dy * heiLevel, minZ + dz * depLevel));
            }

        }
        calIndices(indices, vertices.size(), SEGMENT_HEI, SEGMENT_WID);

        for (int dz = 0; dz <= SEGMENT_WID; dz++) {
            for (int dx = 0; dx <= SEGMENT_HEI; dx++) {
                vertices.add(new Vertex(minX + dx * widLevel, minY, maxZ - dz * depLevel));
            }
        }

        setVertices(vertices.conver2FloatArray());

        // The mesh has 169 + 4*1417 = 5837 vertices and 31968 indices. The short cast holds
        // because every index stays below 32768.
        short[] array = new short[indices.size()];
        for (int i = 0; i < array.length; i++) array[i] = (short) indices.get(i).intValue();
        setIndices(array);

        return vertices;
    }

    private float getFocusLen() {
        return Camera.getInstance().getFocusLength();
    }


    private int getHeight() {
        return Camera.getInstance().getViewPort()[3];
    }

    private int getWidth() {
        return Camera.getInstance().getViewPort()[2];
    }

    /**
     * Reads back whatever is in the frame buffer at this moment, so the texture shows the last
     * drawn scene.
     */
    public void createTexture(GL10 gl) {
        mHasLoadBitmap = true;
        IntBuffer textureBuffer = StreetAlgorithmUtil.readPixels(gl, 0, 0, getWidth(), getHeight());
        int imageWidth = getWidth();
        int imageHeight = getHeight();
        mTextureId = TextureUtil.loadTexture(
                gl,
                StreetAlgorithmUtil.calNearLen(imageWidth),
                StreetAlgorithmUtil.calNearLen(imageHeight),
                imageWidth,
                imageHeight,
                textureBuffer);
    }

    /**
     * The first call after prepare or reload captures the texture and stamps the start time, so
     * elapsed time counts from the first drawn frame, not from prepare.
     */
    public void draw(GL10 gl) {
        if (!mHasLoadBitmap) {
            createTexture(gl);
        }

        if (mBeginAnimTime == 0) {
            mBeginAnimTime = System.currentTimeMillis();
        }

        gl.glPushMatrix();

        //绘制TIP模型
        gl.glLoadIdentity();
        gl.glRotatef(mYaw, 0, 1.0f, 0);
        gl.glRotatef(mPitch, 1.0f, 0, 0);
        // Translation is applied before scaling, so mDistance/SCALE is in unscaled units. A move
        // distance of 7900 ends near 31.6.
        gl.glTranslatef(0, 0, mDistance / SCALE);
        gl.glScalef(0.004f, 0.004f, 0.004f);
        setColor(1.0f, 1.0f, 1.0f, mAlpha);
        super.drawWithTexture(gl, mTextureId);

        long currentTime = System.currentTimeMillis();
        long timeDiff = (currentTime - mBeginAnimTime);
        // Past 1500 ms, distance and alpha keep their last animated values. mIsWaiting limits
        // event 2 to one dispatch per prepare.
        if (timeDiff > ANIMATION_DURATION) {
            if (!mIsWaiting) {
                LogUtil.i("发送EVENT_MOVE_ANIMATION_END");
                EventDispather.getInstance().dispathEvent(2);
                mIsWaiting = true;
            }
        } else {
            // At 750 ms the ratio is 0.5. easeOutQuad gives 0.75 of mMoveDistance, and
            // easeInQuartic gives 0.0625, so alpha is 0.9375.
            mDistance = (float) TweenFx.easeOutQuad(timeDiff, 0.0f, mMoveDistance, ANIMATION_DURATION);
            mAlpha = 1.0F - (float) TweenFx.easeInQuartic(timeDiff, 0.0f, 1.0f, ANIMATION_DURATION);
            //不停渲染
            EventDispather.getInstance().dispathEvent(20);
        }

        gl.glPopMatrix();
    }

    public void free(GL10 gl) {
        TextureUtil.freeTexture(gl, mTextureId);
    }

    public boolean hasLoadTexture() {
        return mHasLoadBitmap;
    }

    public void init() {

        RectF rect = calInnerRect(15.0f, getWidth());
        LogUtil.i("tip model Height:" + getHeight());
        mVertexList = build(0, VY, getHeight(), rect);
    }

    /*
    * yaw:世界坐标水平偏移角度
    * pitch:世界坐标俯仰角度
    * distance:移动碰撞距离
    *
    * */
    public void prepare(float distance, float yaw, float pitch, float touchDegree) {
        this.mYaw = yaw;
        this.mPitch = pitch;

        // Distances below 50 are raised to 50 and then scaled by mZLength/fLen. With mZLength =
        // 158*fLen, an input of 30 becomes 7900.
        distance = Math.max(MIN_MOVE_DISTANCE, distance);
        mMoveDistance = distance * mZLength / Camera.getInstance().getFocusLength();
        calTexture(mVertexList, yaw, pitch);
        mDistance = 0;
        mBeginAnimTime = 0;
        // The next draw captures a fresh frame and restarts the clock.
        mHasLoadBitmap = false;
        mIsWaiting = false;
    }

    /**
     * 提供重新加载图片
     */
    public void reload() {
        // Forces only a fresh capture; the clock and distance are left as they are.
        mHasLoadBitmap = false;
    }

}
