/*
 * Represents one street view point that keeps one tile list per model level, built from
 * ModelAdapters, and draws and loads them each frame. draw first resolves the thumbnail texture:
 * it reuses a cached name, uploads a bitmap waiting under mLock, or asks StreetLoader for the
 * thumbnail with this object as observer. Until a texture exists, only a gray mesh is drawn. After
 * that, visible levels draw their tiles inside the frustum, and the tiles that failed are
 * requested, but only for the highest visible level.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.Matrix;

import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.model.ModelAdapter;
import com.tencent.tencentmap.streetviewsdk.core.model.ModelType;
import com.tencent.tencentmap.streetviewsdk.core.model.Tile;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.loader.IStreetLoaderObserver;
import com.tencent.tencentmap.streetviewsdk.loader.StreetLoader;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 脚点维护 主要功能： 1. 对脚点的街景模版分层绘制 2. 脚点加载缩略图，并在适当时候抛出事件通知 3.
 * 脚点加载与自己模板相关的tile，由于tile加载使用多线程下载，本层不做加载线程可见与否判断
 */
public class Foothold implements IStreetLoaderObserver {

	private Bitmap mThumbs;
	private StreetInfo mStreetInfo;
	/**
	 * Empty array used only as a monitor, guarding mThumbs between the loader callbacks and the
	 * drawing thread.
	 */
	private byte[] mLock;
	public static int requestTileCount = 0;
	/**
	 * Reset at the start of each textured draw and raised by TileListByLevel.draw for every tile
	 * inside the frustum.
	 */
	public static int drawTileCount = 0;
	/**
	 * Set when a thumbnail request is sent and cleared on success or failure, so frames without a
	 * texture send only one request at a time.
	 */
	private boolean mIsLoadingThumb;
	private ArrayList<TileListByLevel> mStreetList;

	public Foothold(StreetInfo aStreetInfo, ArrayList<ModelAdapter> aListArray) {
		mStreetInfo = aStreetInfo;
		mLock = new byte[0];
		mStreetList = new ArrayList<TileListByLevel>();
		buildStreetList(aStreetInfo.svid, aListArray);
	}

	/**
	 * Each tile list's level is its index in listArray. listArray needs at least one adapter,
	 * since level 0 is made visible.
	 */
	private void buildStreetList(String svid, ArrayList<ModelAdapter> listArray) {
		for (int i = 0; i < listArray.size(); i++) {
			ModelAdapter modelAdapter = listArray.get(i);
			TileListByLevel tList = new TileListByLevel(svid, modelAdapter, i);
			mStreetList.add(tList);
		}
		// 默认只有第0层可见
		mStreetList.get(0).isVisible = true;
	}

	private float[][] calFrustum() {
		// 计算视椎体
		float[] modelView = new float[16];
		Matrix.setIdentityM(modelView, 0);
		// Applies the same Y-axis turn as glRotatef in the draw methods, but uses the street info
		// held by FootholdMgr.
		Matrix.rotateM(modelView, 0, 360 - FootholdMgr.getInstance().getStreetInfo().dir, 0, 1, 0);
		return Camera.getInstance().getFrustum(modelView);
	}

	/**
	 * 绘制脚点的框架
	 */
	private void drawTileMesh(GL10 gl) {
		float[] boxLineColor = {.5f, .5f, .5f, .8f};
		float[] boxFillColor = {.5f, .5f, .5f, .8f};
		gl.glPushMatrix();
		// 街道朝向
		gl.glRotatef(360 - this.getStreetInfo().dir, 0, 1, 0);

		synchronized (mStreetList) {
			float[][] fru = calFrustum();
			for (TileListByLevel tList : mStreetList) {
				if (tList.isVisible) {
					tList.drawMesh(gl, fru, boxFillColor, boxLineColor);
				}
			}
		}
		// Restores opaque white so that drawing after the gray mesh is not tinted.
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glPopMatrix();
	}

	private String getThumbTextureId() {
		return "thumb:" + mStreetInfo.svid;
	}

	private int handleThumbTexture(GL10 gl, TextureCache textureCache) {
		String texId = getThumbTextureId();
		int thumb = textureCache.getTexName(texId);
		// Texture name 0 means nothing is cached yet. An uploaded bitmap is recycled and its name
		// is cached under thumb:svid for later frames.
		if (thumb == 0) {
			synchronized (mLock) {
				if (mThumbs != null) {
					thumb = TextureUtil.loadTexture(gl, mThumbs);
					mThumbs.recycle();
					mThumbs = null;
					textureCache.addTexName(texId, thumb);
				} else {
					loadThumbBitmap();
				}
			}
		}
		return thumb;
	}

	private boolean isMaxVisibleLevel(TileListByLevel tList) {
		TileListByLevel curMax = null;
		// Scans from the highest level down; for example, with levels 1 and 2 visible, only level
		// 2 counts as the maximum.
		for (int i = mStreetList.size() - 1; i >= 0; i--) {
			if (mStreetList.get(i).isVisible) {
				curMax = mStreetList.get(i);
				break;
			}
		}
		if (tList == curMax) {
			return true;
		}
		return false;
	}

	private void loadThumbBitmap() {
		if (!mIsLoadingThumb) {
			mIsLoadingThumb = true;
			ModelType type = FootholdMgr.checkModelType(mStreetInfo);
			StreetLoader.getInstance().loadThumbs(mStreetInfo.svid, type, 0, this);
		}
	}

	private boolean loadThumbWithLock(Bitmap bm) {
		boolean isAttached = false;
		// A null bitmap, from a failed decode, dispatches event 9 and clears the loading flag so
		// that a later frame sends a new request.
		if (bm == null) {
			LogUtil.i("缩略图下载失败");
			EventDispather.getInstance().dispathEvent(9);
			resetLoadMark();
		} else {
			synchronized (mLock) {
				mThumbs = bm;
				resetLoadMark();
				LogUtil.i("缩略图设置成功");
			}
			notifyThumbReady();
			isAttached = true;
		}
		return isAttached;
	}

	private void loadTiles(TileListByLevel tList, ArrayList<Tile> list) {
		// 每次都需要判断是不是当前获得最大可见级别的脚点
		boolean isMaxVisible = isMaxVisibleLevel(tList);
		if (isMaxVisible) {
			ArrayList<Tile> tileList = new ArrayList<Tile>();
			for (Tile tile : list) {
				// Tiles already marked loading are skipped, and the rest are marked before the
				// request, so later frames do not request them again.
				if (!tile.isLoading()) {
					tileList.add(tile);
					tile.setIsloading();
				}
			}
			if (!tileList.isEmpty()) {
				StreetLoader.getInstance().loadTiles(tList.svid, tList.modelType, tileList);
			}
		}
	}

	private void notifyThumbReady() {
		EventDispather.getInstance().dispathEventWithLock(14, this);
		EventDispather.getInstance().dispathEvent(20);
	}

	private void resetLoadMark() {
		mIsLoadingThumb = false;
	}

	/**
	 * 取消所有加载以及释放streetList
	 */
	public void destroy() {
		StreetLoader.getInstance().cancelAll();
		// Clears each level's tiles and then the level list under the same lock that draw uses, so
		// a frame in progress finishes before the lists empty.
		synchronized (mStreetList) {
			for (TileListByLevel tList : mStreetList) {
				tList.tileList.clear();
			}
			mStreetList.clear();
		}
	}

	public void draw(GL10 gl, TextureCache textureCache) {
		int thumbId = handleThumbTexture(gl, textureCache);
		if (thumbId == 0) {
			drawTileMesh(gl);
			// 在缩略图未加载完成时绘制边框
		} else {// 加载出缩略图之后准备加载tile并绘制tile
			// 街道朝向
			gl.glPushMatrix();
			gl.glRotatef(360 - this.getStreetInfo().dir, 0, 1, 0);
			drawTileCount = 0;
			synchronized (mStreetList) {
				float[][] fru = calFrustum();
				for (TileListByLevel tList : mStreetList) {
					if (tList.isVisible) {
						ArrayList<Tile> drawFails = tList.draw(gl, fru, textureCache, thumbId);
						// drawFails holds the tiles inside the frustum whose own texture did not
						// draw; loadTiles requests them only for the highest visible level.
						loadTiles(tList, drawFails);
					}
				}
			}
			LogUtil.i("绘制了" + drawTileCount + "个tile");
			gl.glPopMatrix();
		}
	}

	@Override
	public boolean equals(Object compareItem) {
		if ((compareItem == null) || !(compareItem instanceof Foothold)) {
			return false;
		} else {
			Foothold other = (Foothold) compareItem;
			return this.mStreetInfo.svid.equals(other.mStreetInfo.svid);
		}
	}

	public StreetInfo getStreetInfo() {
		return mStreetInfo;
	}

	/**
	 * Resolves the thumbnail texture the way draw does, but without drawing, and dispatches the
	 * ready events whenever a texture name is available.
	 */
	public void handleLoad(GL10 gl, TextureCache textureCache) {
		int thumbId = handleThumbTexture(gl, textureCache);
		if (thumbId != 0) {
			notifyThumbReady();
		}
	}

	@Override
	public int hashCode() {
		return mStreetInfo.svid.toString().hashCode();
	}

	@Override
	public boolean onData(byte[] data) {
		Bitmap thumbs = TextureUtil.decodeStream(data);
		return loadThumbWithLock(thumbs);
	}

	@Override
	public void onException(Exception e) {
		e.printStackTrace();
		LogUtil.i("缩略图下载失败");
		StreetLoader.getInstance().cancelAll();
		EventDispather.getInstance().dispathEvent(9);
		resetLoadMark();
	}

	@Override
	public boolean onInputStream(InputStream data) {
		Bitmap thumbs = TextureUtil.decodeStream(data);
		return loadThumbWithLock(thumbs);
	}

	/**
	 * Makes visible only the level right after the one equal to showLevel. For example, with
	 * levels 0, 1 and 2, setLevel(0) shows level 1 alone, while setLevel(2) or an unknown level
	 * hides all of them.
	 */
	public void setLevel(int showLevel) {
		boolean preLevelValid = false;
		synchronized (mStreetList) {
			for (TileListByLevel tList : mStreetList) {
				if (preLevelValid) {// 设置需要显示的层级
					tList.isVisible = true;
				} else {// 其他层级不显示
					tList.isVisible = false;
				}
				preLevelValid = tList.level == showLevel ? true : false;
			}
		}
	}

	@Override
	public String toString() {
		return "foothold svid:" + mStreetInfo.svid;
	}

	/**
	 * 作为脚点的同一层级Tile存储列表，特指分层模型的街景
	 */
	private class TileListByLevel {
		boolean isVisible;
		String svid;
		ModelType modelType;
		int level;// 当前层级
		ArrayList<Tile> tileList;

		private TileListByLevel(String svid, ModelAdapter modelAdapter, int level) {
			this.svid = svid;
			this.modelType = modelAdapter.getModelType();
			this.level = level;
			this.tileList = build(modelAdapter);
		}

		/**
		 * Creates one Tile per adapter index, with its vertices, indices, thumbnail and tile
		 * texture coordinates, tile key and this level.
		 */
		private ArrayList<Tile> build(ModelAdapter modelAdapter) {
			final int size = modelAdapter.getTileSize();
			ArrayList<Tile> tList = new ArrayList<Tile>(size);
			for (int i = 0; i < size; i++) {
				float[] vertices = modelAdapter.getVertices(i);
				short[] indices = modelAdapter.getIndices(i);
				float[] thumbsTextureCoords = modelAdapter.getThumbsTextureCoords(i);
				float[] textureCoords = modelAdapter.getTextureCoords(i);
				Point tileXY = modelAdapter.getTileKey(i);
				tList.add(new Tile(svid, vertices, indices, thumbsTextureCoords, textureCoords, tileXY, level));
			}
			return tList;
		}

		/**
		 * Skips tiles outside the frustum. A tile whose own texture fails to draw is covered by
		 * the thumbnail only on level 0, but is returned for loading at any level.
		 */
		private ArrayList<Tile> draw(GL10 gl, float[][] fru, TextureCache textureCache, int thumbId) {
			ArrayList<Tile> drawFails = new ArrayList<Tile>();
			synchronized (tileList) {
				for (Tile tile : tileList) {
					if (tile.onDraw(fru)) {
						drawTileCount++;
						if (!tile.drawTile(gl, textureCache)) {
							if (level == 0) {
								tile.drawThumb(gl, textureCache, thumbId);
							}
							drawFails.add(tile);
						}
					}
				}
			}
			return drawFails;
		}

		public void drawMesh(GL10 gl, float[][] fru, float[] boxFillColor, float[] boxLineColor) {
			synchronized (tileList) {
				for (Tile tile : tileList) {
					if (tile.onDraw(fru)) {
						tile.drawMesh(gl, boxFillColor, boxLineColor);
					}
				}
			}
		}
	}
}
