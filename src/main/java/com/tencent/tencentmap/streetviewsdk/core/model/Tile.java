/*
 * A piece of a street-view panorama mesh that gets its image from a loader and turns it into a GL
 * texture only when drawn. The loader callbacks decode the data and store the bitmap under mLock,
 * clear the loading flag, then dispatch event 20. drawTile, on the GL thread, uploads that pending
 * bitmap once, registers it in the TextureCache under a key built from svid, x, y and level, and
 * recycles the bitmap. While a tile is loading, or has no texture, drawTile returns false so the
 * caller can draw drawThumb instead. Callers mark a request with setIsloading, and onException
 * clears the flag.
 */
package com.tencent.tencentmap.streetviewsdk.core.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.loader.IStreetLoaderObserver;
import com.tencent.tencentmap.streetviewsdk.util.GLRenderUtil;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

import java.io.InputStream;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Tile extends Object3D implements IStreetLoaderObserver
{
    private String mSvid;
    private Point mKey;
    private int mLevel;
    private FloatBuffer mThumbsTextureCoords; // 小图无偏移纹理坐标
    private FloatBuffer mOriginalTextureCoords; // 小图有偏移纹理坐标
    private Bitmap mBitmap;
    private boolean mIsLoading;
    /**
     * Zero-length array used only as a monitor, so the loader thread writing mBitmap and
     * mIsLoading and the GL thread reading them see a consistent pair.
     */
    private byte[] mLock;// 线程同步
    
    public Tile(String svid, float[] vs, short[] is, float[] thumbTextureCoords, float[] originTextureCoords, Point tileKey, int tileLevel)
    {
        this.mSvid = svid;
        mKey = tileKey;
        mLevel = tileLevel;
        mThumbsTextureCoords = GLRenderUtil.makeFloatBuffer(thumbTextureCoords);
        mOriginalTextureCoords = GLRenderUtil.makeFloatBuffer(originTextureCoords);
        mLock = new byte[0];
        setVertices(vs);
        setIndices(is);
    }
    
    /**
     * Cache key, e.g. svid "abc", key (3,5), level 2 gives "tile:abc,3,5,2"; it must differ per
     * tile image, or the cache hands back another tile's texture.
     */
    private String getTileTextureId()
    {
        return "tile:" + mSvid + ',' + mKey.x + ',' + mKey.y + ',' + mLevel;
    }
    
    /**
     * 采用预加载的纹理缓存逻辑
     * 
     * @param gl
     * @param textureCache
     * @param texId
     * @return: int
     */
    private int handleTexture(GL10 gl, TextureCache textureCache, String texId)
    {
        LogUtil.i("handleTexture" + getX() + ',' + getY());
        // A cache hit returns the stored name. On a miss with a pending bitmap, it uploads,
        // registers and recycles the bitmap. On a miss with no bitmap, for example after the cache
        // evicted this tile, it returns TEXTURE_NOT_EXIST until the tile is loaded again. It runs
        // inside drawTile's lock.
        int texName = textureCache.getTexName(texId);
        if (texName == TextureCache.TEXTURE_NOT_EXIST)
        {
            if (mBitmap == null)
            {
                texName = TextureCache.TEXTURE_NOT_EXIST;
            }
            else
            {
                texName = TextureUtil.loadTexture(gl, mBitmap); // 先画一个
                textureCache.addTexName(texId, texName);
                // The bitmap is dropped after upload, so the same pixels are never uploaded twice;
                // a later eviction needs a fresh load.
                mBitmap.recycle();
                mBitmap = null;
            }
        }
        return texName;
    }
    
    private boolean loadTileWithLock(Bitmap bitmap)
    {
        LogUtil.i("loadTileWithLock" + getX() + ',' + getY());
        synchronized (mLock)
        {
            mBitmap = bitmap;
            // The flag is cleared in the same lock as the bitmap assignment, so drawTile never
            // sees "not loading" without the new bitmap in place.
            resetLoading();
        }
        // 图片加载完毕，设置需要重新渲染标志位
        EventDispather.getInstance().dispathEvent(20);
        // A null decode stores null and yields false.
        return mBitmap != null;
    }

    private void resetLoading()
    {
        mIsLoading = false;
    }

    public void drawThumb(GL10 gl, TextureCache textureCache, int thumbTexName)
    {
        // The thumbnail texture name comes from the caller; the value 0 means there is nothing to
        // draw, so the call is skipped.
        if (thumbTexName != TextureCache.TEXTURE_NOT_EXIST)
        {
            setTextureBuffer(mThumbsTextureCoords);
            super.drawWithTexture(gl, thumbTexName);
        }
    }
    
    /**
     * 缩略图： 纹理坐标不做偏移
     * <p>原图： 纹理坐标做偏移
     * 
     * @param gl
     * @param textureCache
     * @return: boolean
     */
    public boolean drawTile(GL10 gl, TextureCache textureCache)
    {
        int texName;
        synchronized (mLock)
        {
            if (isLoading())
            {
                return false; // 需要显示缩略图，返回然后执行DrawThumb
            }
            texName = handleTexture(gl, textureCache, getTileTextureId());
        }
        // Also reached when loading has finished but nothing was ever uploaded or the texture was
        // evicted, so the caller falls back to the thumbnail.
        if (texName == TextureCache.TEXTURE_NOT_EXIST)
        {
            return false;
        }
        else
        {
            setTextureBuffer(mOriginalTextureCoords);
            super.drawWithTexture(gl, texName);
            return true;
        }
    }
    
    public int getLevel()
    {
        return mLevel;
    }
    
    /**
     * 返回此Tile的x坐标
     * 
     * @return int
     */
    public int getX()
    {
        return mKey.x;
    }
    
    /**
     * 返回此Tile的y坐标
     * 
     * @return int
     */
    public int getY()
    {
        return mKey.y;
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the "level_x_y" string, e.g. "2_3_5", so svid plays no part and tiles of
        // different panoramas with the same level and key collide.
        return this.toString().hashCode();
    }

    public boolean isLoading()
    {
        return mIsLoading;
    }

    public boolean onDraw(float[][] matrix)
    {
        // Visibility is decided by Object3D against the given matrices.
        return isVisibility(matrix);
    }

    @Override
    public void onException(Exception e)
    {
        // Without this reset, a failed load would leave isLoading true and drawTile would return
        // false forever.
        resetLoading();
    }

    public void setIsloading()
    {
        mIsLoading = true;
    }

    @Override
    public String toString()
    {
        return getLevel() + "_" + getX() + "_" + getY();
    }

    @Override
    public boolean onData(byte[] jpgData)
    {
        return loadTileWithLock(TextureUtil.decodeStream(jpgData));
    }

    @Override
    public boolean onInputStream(InputStream stream)
    {
        return loadTileWithLock(TextureUtil.decodeStream(stream));
    }
}
