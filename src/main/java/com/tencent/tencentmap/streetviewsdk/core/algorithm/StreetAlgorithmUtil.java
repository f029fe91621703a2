package com.tencent.tencentmap.streetviewsdk.core.algorithm;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.tencent.tencentmap.streetviewsdk.core.model.Vector3D;
import com.tencent.tencentmap.streetviewsdk.core.model.Vertex;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.data.Road;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 街景几何算法。平面坐标为墨卡托坐标(x 向东, y 向北, 与服务端坐标同单位); 场景中地面为 y=0 平面,
 * 北为 -Z, 东为 +X, 一个单位等于一个平面坐标单位。角度为从北顺时针的方位角。
 */
public class StreetAlgorithmUtil {

	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	/**
	 * 不小于 n 的最小的 2 的幂, 至少为 2
	 */
	public static int calNearLen(int n) {
		int len = 2;
		while (len < n) {
			len <<= 1;
		}
		return len;
	}

	public static double getDistance(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Bearing of (x2, y2) seen from (x1, y1), clockwise from north, in [0, 360).
	 */
	public static double getAngle(double x1, double y1, double x2, double y2) {
		double angle = Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
		return angle < 0 ? angle + 360 : angle;
	}

	/**
	 * Angle from the +Y axis to the vector (x2 - x1, y2 - y1), clockwise, in [0, 360).
	 */
	public static double getAngleBetweenYAndVector(double x1, double y1, double x2, double y2) {
		return getAngle(x1, y1, x2, y2);
	}

	/**
	 * Size of an angle difference, folded into [0, 180]: 350 and -10 both give 10.
	 */
	public static double angle2FirstQuadrant(double angle) {
		double a = Math.abs(angle) % 360;
		return a > 180 ? 360 - a : a;
	}

	/**
	 * Unprojects a touch point (y down from the top of the viewport) onto the near plane.
	 */
	public static Vector3D getVector3D(float x, float y, float[] model, float[] proj, int[] viewport) {
		float[] mvp = new float[16];
		float[] inv = new float[16];
		Matrix.multiplyMM(mvp, 0, proj, 0, model, 0);
		if (!Matrix.invertM(inv, 0, mvp, 0)) {
			return new Vector3D(0, 0, -1);
		}
		float winY = viewport[3] - y;
		float[] ndc = { (x - viewport[0]) * 2f / viewport[2] - 1f, (winY - viewport[1]) * 2f / viewport[3] - 1f, -1f, 1f };
		float[] obj = new float[4];
		Matrix.multiplyMV(obj, 0, inv, 0, ndc, 0);
		return new Vector3D(obj[0] / obj[3], obj[1] / obj[3], obj[2] / obj[3]);
	}

	public static Vertex mercator2Vertex(double x, double y, double originX, double originY) {
		return new Vertex((float) (x - originX), 0f, (float) -(y - originY));
	}

	public static PointF v2Mercator(Vertex v, double originX, double originY) {
		return new PointF((float) (originX + v.x), (float) (originY - v.z));
	}

	/**
	 * Finds the road segment of the current street nearest to v, and copies its two ends into
	 * outA and outB.
	 */
	public static void getMinDistanceBetweenRoadPatchAndV(Vertex v, Point outA, Point outB) {
		StreetInfo info = FootholdMgr.getInstance().getStreetInfo();
		if (info == null) {
			return;
		}
		PointF p = v2Mercator(v, info.orix, info.oriy);
		double min = Double.MAX_VALUE;
		for (Road road : info.roadList) {
			ArrayList<Point> points = road.points;
			for (int i = 0; i + 1 < points.size(); i++) {
				Point a = points.get(i);
				Point b = points.get(i + 1);
				double d = distanceToSegment(p.x, p.y, a, b);
				if (d < min) {
					min = d;
					copyPoint(a, outA);
					copyPoint(b, outB);
				}
			}
		}
	}

	private static double distanceToSegment(double px, double py, Point a, Point b) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : ((px - a.x) * dx + (py - a.y) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return getDistance(px, py, a.x + t * dx, a.y + t * dy);
	}

	private static void copyPoint(Point from, Point to) {
		to.svid = from.svid;
		to.x = from.x;
		to.y = from.y;
		to.order = from.order;
	}

	/**
	 * Casts the ray through the screen offset (x to the left, y down from the centre, focus the
	 * focal length in pixels) from the eye, turned by the rotation m, onto the plane y = Y.
	 */
	public static Vertex unProjectVertexByYpos(float x, float y, float Y, float[] m, float focus) {
		float[] eyeDir = { -x, -y, -focus, 0f };
		float[] inv = new float[16];
		Matrix.transposeM(inv, 0, m, 0);
		float[] dir = new float[4];
		Matrix.multiplyMV(dir, 0, inv, 0, eyeDir, 0);
		if (dir[1] == 0 || Y / dir[1] < 0) {
			return new Vertex(0, Y, 0);
		}
		float t = Y / dir[1];
		return new Vertex(dir[0] * t, Y, dir[2] * t);
	}

	/**
	 * Reads an RGBA block of the frame buffer.
	 */
	public static IntBuffer readPixels(GL10 gl, int x, int y, int width, int height) {
		IntBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		buffer.position(0);
		return buffer;
	}

	/**
	 * 方位角对应的方向文字, 每个方向占 45 度: 0 为北, 90 为东
	 */
	public static String getDirectionStr(float angle) {
		double a = ((angle % 360) + 360) % 360;
		return DIRECTIONS[(int) ((a + 22.5) / 45) % 8];
	}
}
