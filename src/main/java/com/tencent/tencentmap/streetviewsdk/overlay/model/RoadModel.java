/*
 * Builds a textured ribbon mesh for a road from a polyline of map points. The constructor converts
 * the points to vertices relative to an origin, keeps their x/z as a ground-plane path, and reads
 * the road bitmap's size to set how much of the texture is used. setup rounds each interior corner
 * with a short subdivided curve, extrudes the path sideways into a strip of vertex pairs with
 * texture coordinates, and indexes the strip as triangles. Drawing switches the front-face winding
 * to clockwise and back around the base draw; every instance shares one texture key.
 */
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.model.Vertex;
import com.tencent.tencentmap.streetviewsdk.core.model.VertexList;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.main.BitmapLoader;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RoadModel extends OverlayItem {

	private static final String ROAD_TEXTURE_ID = "road_texture_id";

	public RoadModel(String panoramId ,ArrayList<Point> list, double originX, double originY) {
		ArrayList<Vertex> list_vertex = mercatorList2VertexList(originX,
				originY, list);
		ArrayList<PointF> list_proj = new ArrayList<PointF>();
		for (Vertex v : list_vertex) {
			// Vertex z becomes the path's second coordinate, because p2v later puts it back into z
			// with y set to 0.
			list_proj.add(new PointF(v.x, v.z));
		}
		android.graphics.Point point = BitmapLoader.getInstance().getResWidAndHei("street_road.png");
		int width = point.x;
		int height = point.y;
		// The bitmap's share of its calNearLen-sized texture, used as the largest texture
		// coordinates.
		float widthParam = (float) width / StreetAlgorithmUtil.calNearLen(width);
		float heightParam = (float) height / StreetAlgorithmUtil.calNearLen(height);
		// 0.6 is the full road width; each side is offset by half of it.
		setup(list_proj, 0.6f, widthParam, heightParam);
	}

	
    private ArrayList<Vertex> mercatorList2VertexList(double origin_mercatorX, double origin_mercatorY,  ArrayList<Point> list) {
		ArrayList<Vertex> vertices_list = new ArrayList<Vertex>(list.size());
		for (Point p : list) {
			vertices_list.add(StreetAlgorithmUtil.mercator2Vertex(p.x, p.y, origin_mercatorX, origin_mercatorY));
		}
		return vertices_list;
	}

	protected boolean hasTexture() {
		return true;
	}

	protected boolean canbeTestHint() {
		return false;
	}

	private float[] converTextureCoordinates(ArrayList<PointF> tex_coors) {
		float[] result = new float[tex_coors.size() * 2];
		int n = 0;
		for (int i = 0; i < tex_coors.size(); i++) {
			PointF p = tex_coors.get(i);
			result[n++] = p.x;
			result[n++] = p.y;
		}
		return result;
	}

	private short[] calIndicates(int vertices_size) {
		// Room for 3n indices, while the loop fills 6 per step for (n-2)/2 steps, i.e. 3n-6; the
		// last six stay 0 and form triangles made only of vertex 0.
		short[] result = new short[vertices_size * 3];
		int n = 0;
		for (int i = 0; i < vertices_size - 2; i += 2) {
			short top_right = (short) (i + 2);
			short lower_left = (short) i;
			short top_left = (short) (i + 1);
			// Each step joins pair i/i+1 with the next pair: triangles (i+2, i, i+1) and (i+1,
			// i+3, i+2); with n = 4 that is 2-0-1 and 1-3-2.
			result[n++] = top_right;
			result[n++] = lower_left;
			result[n++] = top_left;
			result[n++] = top_left;
			result[n++] = (short) (i + 3);
			result[n++] = top_right;
		}
		return result;
	}

	private void buildVerticesList(LinkedList<PointF> out_points,
			float thickness, VertexList vertex_out,
			ArrayList<PointF> tex_coor_out, float max_x, float max_y) {
		int vertices_count = out_points.size();
		if (vertices_count > 1) {
			PointF P0 = out_points.getFirst();
			PointF P1 = out_points.get(1);
			// (dx, dy) is the segment direction rotated a quarter turn, giving the sideways normal
			// after normalising.
			float dx = (P1.y - P0.y);
			float dy = (P0.x - P1.x);
			float length = sqrt(dx * dx + dy * dy);
			float nx = dx / length;
			float ny = dy / length;
			float thickness_over_2 = thickness / 2;

			float v_start_y = 0f;
			float v_end_y = max_y;
			// v advances by max_y / count per point and interior points use i times that step, so
			// the last interior point sits below max_y and the end point jumps to max_y.
			float v_step_y = (v_end_y - v_start_y) / vertices_count;

			vertex_out.add(p2v((P0.x - (thickness_over_2 * nx)),
					(P0.y - (thickness_over_2 * ny))));
			// Texture u is 0 on one side of the strip and max_x on the other.
			tex_coor_out.add(new PointF(0.0f, v_start_y));
			vertex_out.add(p2v((P0.x + (thickness_over_2 * nx)),
					(P0.y + (thickness_over_2 * ny))));
			tex_coor_out.add(new PointF(max_x, v_start_y));

			// Interior normals use the chord from the previous to the next point, which averages
			// the two segments meeting at P_i.
			for (int i = 1; i < vertices_count - 1; i++) {
				PointF P_i_1 = out_points.get(i - 1);
				PointF P_i = out_points.get(i);
				PointF P_i1 = out_points.get(i + 1);
				float dx1 = P_i1.y - P_i_1.y;
				float dy1 = P_i_1.x - P_i1.x;
				float length1 = sqrt(dx1 * dx1 + dy1 * dy1);
				float nx1 = dx1 / length1;
				float ny1 = dy1 / length1;
				vertex_out.add(p2v((P_i.x - (thickness_over_2 * nx1)),
						(P_i.y - (thickness_over_2 * ny1))));
				tex_coor_out
						.add(new PointF(0.0f, v_start_y + i * v_step_y));
				vertex_out.add(p2v((P_i.x + (thickness_over_2 * nx1)),
						(P_i.y + (thickness_over_2 * ny1))));
				tex_coor_out.add(new PointF(max_x, v_start_y + i * v_step_y));
			}

			PointF P_N_2 = out_points.get(vertices_count - 2);
			PointF P_N_1 = out_points.get(vertices_count - 1);
			float dx2 = P_N_1.y - P_N_2.y;
			float dy2 = P_N_2.x - P_N_1.x;
			float length2 = sqrt(dx2 * dx2 + dy2 * dy2);
			float nx2 = dx2 / length2;
			float ny2 = dy2 / length2;
			vertex_out.add(p2v((P_N_1.x - (thickness_over_2 * nx2)),
					(P_N_1.y - (thickness_over_2 * ny2))));
			tex_coor_out.add(new PointF(0.0f, max_y));
			vertex_out.add(p2v((P_N_1.x + (thickness_over_2 * nx2)),
					(P_N_1.y + (thickness_over_2 * ny2))));
			tex_coor_out.add(new PointF(max_x, max_y));
		}
	}

	private float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	private Vertex p2v(float x, float y) {
		// Maps a 2D path point onto the y = 0 ground plane.
		return new Vertex(x, 0f, y);
	}

	/**
	 * Keeps the end points and replaces each interior control point with five points; with fewer
	 * than three control points only the first and last are returned.
	 */
	private LinkedList<PointF> computeLimitCurve(List<PointF> control_points) {
		LinkedList<PointF> points = new LinkedList<PointF>();
		points.add(control_points.get(0));
		for (int i = 1; i < control_points.size() - 1; i++) {
			PointF P_i_1 = control_points.get(i - 1);
			PointF P_i = control_points.get(i);
			PointF P_i1 = control_points.get(i + 1);
			// Cuts the corner 10% from P_i on both sides: e.g. (0,0),(10,0),(10,10) gives J (9,0)
			// and K (10,1).
			PointF J_i = interpolate(P_i_1, P_i, 0.9f);
			PointF K_i = interpolate(P_i, P_i1, 0.1f);
			ArrayList<PointF> sub_div_ctl_pts = new ArrayList<PointF>();
			ArrayList<PointF> sub_div_pts = new ArrayList<PointF>();
			sub_div_ctl_pts.add(J_i);
			sub_div_ctl_pts.add(P_i);
			sub_div_ctl_pts.add(K_i);
			subDivide(sub_div_ctl_pts, sub_div_pts);
			points.addAll(sub_div_pts);
		}
		points.add(control_points.get(control_points.size() - 1));
		return points;
	}

	private PointF interpolate(PointF A, PointF B, float ratio) {
		float dx = B.x - A.x;
		float dy = B.y - A.y;
		return new PointF((A.x + (ratio * dx)), (A.y + (ratio * dy)));
	}

	/**
	 * One midpoint-subdivision pass: for J, P, K it outputs J, mid(J,P), (J+6P+K)/8, mid(P,K), K;
	 * in the example above that is (9,0), (9.5,0), (9.875,0.125), (10,0.5), (10,1).
	 */
	private void subDivide(ArrayList<PointF> sub_div_ctl_pts,
			ArrayList<PointF> sub_div_pts) {
		sub_div_pts.clear();
		if (sub_div_ctl_pts.isEmpty()) {
			return;
		}
		PointF P0 = sub_div_ctl_pts.get(0);
		sub_div_pts.add(P0);
		int control_points_cout = sub_div_ctl_pts.size();
		// One control point yields itself and two yield both, with no smoothing.
		if (control_points_cout == 1) {
			return;
		}
		PointF P1 = sub_div_ctl_pts.get(1);
		if (control_points_cout == 2) {
			sub_div_pts.add(P1);
			return;
		}
		PointF Q = new PointF(((P0.x + P1.x) / 2.0f), ((P0.y + P1.y) / 2.0f));
		sub_div_pts.add(Q);
		PointF P2 = null;
		for (int i = 1; i < control_points_cout - 1; i++) {
			PointF PPrev = sub_div_ctl_pts.get(i - 1);
			PointF PNext = sub_div_ctl_pts.get(i);
			P2 = sub_div_ctl_pts.get(i + 1);

			PointF r_i = new PointF(((PPrev.x + (6.0f * PNext.x) + P2.x) / 8.0f), ((PPrev.y + (6.0f * PNext.y) + P2.y) / 8.0f));
			PointF s_i = new PointF(((PNext.x + P2.x) / 2.0f), ((PNext.y + P2.y) / 2.0f));
			sub_div_pts.add(r_i);
			sub_div_pts.add(s_i);
		}
		sub_div_pts.add(P2);
	}

	private void setup(List<PointF> control_points, float thickness,
			float max_tex_coor_x, float max_tex_coor_y) {
		LinkedList<PointF> points = computeLimitCurve(control_points);
		VertexList vertex_out = new VertexList();
		ArrayList<PointF> tex_coor_out = new ArrayList<PointF>();
		buildVerticesList(points, thickness, vertex_out, tex_coor_out,
				max_tex_coor_x, max_tex_coor_y);
		setVertices(vertex_out.conver2FloatArray());
		setIndices(calIndicates(vertex_out.size()));
		setTextureCoordinates(converTextureCoordinates(tex_coor_out));
	}

	public void draw(GL10 gl, TextureCache cache) {
		// The strip's triangles are declared clockwise-front; restoring CCW keeps later overlays
		// on the default winding.
		gl.glFrontFace(GL10.GL_CW);
		super.draw(gl, cache);
		gl.glFrontFace(GL10.GL_CCW);
	}

	protected boolean onDraw(GL10 gl) {
		return isVisibility();
	}
	
	protected Bitmap getTextureBm(int state) {
		Bitmap res = BitmapLoader.getInstance().getResBitmap("street_road.png");
		Bitmap bmbm = TextureUtil.textureAdapt(res);
		// The source bitmap is recycled once the adapted copy exists, so only the returned bitmap
		// stays usable.
		res.recycle();
		return bmbm;
	}

	protected String getTextureUID() {
		// One fixed key, so all road models share a single cached texture.
		return ROAD_TEXTURE_ID;
	}


}
