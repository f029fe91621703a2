package com.tencent.tencentmap.streetviewsdk.core.model;

import android.opengl.Matrix;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.ViewFrustumCulling;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.util.GLRenderUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 三维模型基类: 顶点、索引、纹理坐标和颜色, 以及与 GL 同步变换的模型矩阵。
 * 可见性按视椎体判断, 点击按模型三角形在窗口上的投影判断。
 */
public class Object3D {

	/** Changed together with the GL matrix by rotatef and translatef. */
	protected float[] mModelMatrix = new float[16];
	protected VertexList mVertexList = new VertexList();

	private float[] mVertices;
	private FloatBuffer mVertexBuffer;
	private short[] mIndices;
	private ShortBuffer mIndexBuffer;
	private FloatBuffer mTextureBuffer;
	private float[] mColor = { 1f, 1f, 1f, 1f };
	private float[] mBorderColor;

	public Object3D() {
		Matrix.setIdentityM(mModelMatrix, 0);
	}

	public void setVertices(float[] vertices) {
		mVertices = vertices;
		mVertexBuffer = GLRenderUtil.makeFloatBuffer(vertices);
		VertexList list = new VertexList();
		for (int i = 0; i + 2 < vertices.length; i += 3) {
			list.add(new Vertex(vertices[i], vertices[i + 1], vertices[i + 2]));
		}
		mVertexList = list;
	}

	public void setIndices(short[] indices) {
		mIndices = indices;
		mIndexBuffer = GLRenderUtil.makeShortBuffer(indices);
	}

	public void setTextureCoordinates(float[] coordinates) {
		mTextureBuffer = GLRenderUtil.makeFloatBuffer(coordinates);
	}

	public void setTextureBuffer(FloatBuffer buffer) {
		mTextureBuffer = buffer;
	}

	public void setColor(float r, float g, float b, float a) {
		mColor = new float[] { r, g, b, a };
	}

	public void setBorderColor(float r, float g, float b, float a) {
		mBorderColor = new float[] { r, g, b, a };
	}

	public void rotatef(GL10 gl, float angle, float x, float y, float z) {
		gl.glRotatef(angle, x, y, z);
		Matrix.rotateM(mModelMatrix, 0, angle, x, y, z);
	}

	public void translatef(GL10 gl, float x, float y, float z) {
		gl.glTranslatef(x, y, z);
		Matrix.translateM(mModelMatrix, 0, x, y, z);
	}

	/**
	 * Visible in the camera's frustum with the current model matrix.
	 */
	public boolean isVisibility() {
		return isVisibility(Camera.getInstance().getFrustum(mModelMatrix));
	}

	/**
	 * Visible in a frustum given in this model's own coordinates.
	 */
	public boolean isVisibility(float[][] frustum) {
		return mVertices != null && ViewFrustumCulling.testVisibilty(frustum, mVertices);
	}

	protected boolean canbeTestHint() {
		return true;
	}

	/**
	 * Whether the touch point (y down from the top of the viewport) falls on one of the model's
	 * triangles as last placed by the model matrix. Triangles with a corner behind the eye are
	 * skipped.
	 */
	public boolean testHint(float x, float y) {
		if (!canbeTestHint() || mIndices == null || mVertices == null) {
			return false;
		}
		float[] mvp = Camera.getInstance().getMvp(mModelMatrix);
		int[] viewport = Camera.getInstance().getViewPort();
		float[] touch = { (x - viewport[0]) * 2f / viewport[2] - 1f,
				(viewport[3] - y - viewport[1]) * 2f / viewport[3] - 1f, 0f };
		for (int i = 0; i + 2 < mIndices.length; i += 3) {
			float[] tri = new float[9];
			boolean inFront = true;
			for (int k = 0; k < 3 && inFront; k++) {
				inFront = projectToNdc(mvp, mIndices[i + k], tri, k * 3);
			}
			if (inFront && new Triangle(tri).isInTriangle(touch)) {
				return true;
			}
		}
		return false;
	}

	private boolean projectToNdc(float[] mvp, int index, float[] out, int offset) {
		float[] v = { mVertices[index * 3], mVertices[index * 3 + 1], mVertices[index * 3 + 2], 1f };
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, mvp, 0, v, 0);
		if (clip[3] <= 0) {
			return false;
		}
		out[offset] = clip[0] / clip[3];
		out[offset + 1] = clip[1] / clip[3];
		out[offset + 2] = 0f;
		return true;
	}

	/**
	 * Draws the triangles in the model colour, textured by texName unless it is 0; a model with a
	 * border colour also gets its outline.
	 */
	public void drawWithTexture(GL10 gl, int texName) {
		if (mVertexBuffer == null || mIndexBuffer == null) {
			return;
		}
		gl.glColor4f(mColor[0], mColor[1], mColor[2], mColor[3]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		boolean textured = texName != 0 && mTextureBuffer != null;
		if (textured) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texName);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		if (textured) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (mBorderColor != null) {
			gl.glColor4f(mBorderColor[0], mBorderColor[1], mBorderColor[2], mBorderColor[3]);
			gl.glDrawElements(GL10.GL_LINE_LOOP, mIndices.length, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		}
		gl.glColor4f(1f, 1f, 1f, 1f);
	}

	/**
	 * Draws the triangles filled in fill and their edges in line, untextured.
	 */
	public void drawMesh(GL10 gl, float[] fill, float[] line) {
		if (mVertexBuffer == null || mIndexBuffer == null) {
			return;
		}
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glColor4f(fill[0], fill[1], fill[2], fill[3]);
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		gl.glColor4f(line[0], line[1], line[2], line[3]);
		for (int i = 0; i + 2 < mIndices.length; i += 3) {
			mIndexBuffer.position(i);
			gl.glDrawElements(GL10.GL_LINE_LOOP, 3, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		}
		mIndexBuffer.position(0);
	}
}
