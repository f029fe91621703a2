/*
 * A triangle of three vertices used for a point-in-triangle test by comparing areas. A point
 * splits the triangle into three sub-triangles, and their Heron areas add up to the whole only
 * when the point lies inside or on an edge. Vertices are kept both as fields, for building the
 * sub-triangles, and in a VertexList, for flattening.
 */
package com.tencent.tencentmap.streetviewsdk.core.model;

/**
 * 针对Tile，三角形的参考内容只有三个顶点， 因为贴图是无光无材质，因此也不存在法向量
 */
public class Triangle
{
    private VertexList mVertexList;
    private Vertex mV1;
    private Vertex mV2;
    private Vertex mV3;

    public Triangle()
    {
        mVertexList = new VertexList();
    }

    public Triangle(Vertex v1, Vertex v2, Vertex v3)
    {
        this();
        this.init(v1, v2, v3);
    }

    /**
     * Needs at least nine floats, read as x,y,z for each of the three vertices in turn.
     */
    public Triangle(float[] vs)
    {
        this();
        this.init(new Vertex(vs[0], vs[1], vs[2]), new Vertex(vs[3], vs[4], vs[5]), new Vertex(vs[6], vs[7], vs[8]));
    }

    private float calArea()
    {
        float[] vs = mVertexList.conver2FloatArray();
        float a = calP2P(vs[0], vs[1], vs[2], vs[3], vs[4], vs[5]);
        float b = calP2P(vs[3], vs[4], vs[5], vs[6], vs[7], vs[8]);
        float c = calP2P(vs[0], vs[1], vs[2], vs[6], vs[7], vs[8]);

        float p = (a + b + c) / 2;

        // Heron's formula. The product is clamped at 0 because rounding on a flat, collinear
        // triangle can make it slightly negative, and the square root would give NaN.
        float s = (float) Math.sqrt(Math.max(0f, p * (p - a) * (p - b) * (p - c)));

        return s;
    }

    private float calP2P(float x1, float y1, float z1, float x2, float y2, float z2)
    {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
    }

    private void init(Vertex v1, Vertex v2, Vertex v3)
    {
        this.mV1 = v1;
        this.mV2 = v2;
        this.mV3 = v3;
        mVertexList.add(v1);
        mVertexList.add(v2);
        mVertexList.add(v3);
    }
    
    public float[] conver2FloatArray()
    {
        return mVertexList.conver2FloatArray();
    }

    /**
     * Only the first three values are read. Example: triangle (0,0,0),(1,0,0),(0,1,0) has area
     * 0.5. Point (0.2,0.2,0) gives 0.1+0.1+0.3 = 0.5, so true; point (1,1,0) gives 0.5+0.5+0.5 =
     * 1.5, so false. The 0.001 tolerance is absolute, and a point off the plane enlarges the sum.
     */
    public boolean isInTriangle(float[] vs)
    {
        Vertex v = new Vertex(vs[0], vs[1], vs[2]);
        
        Triangle innerTriangle1 = new Triangle(v, mV1, mV2);
        Triangle innerTriangle2 = new Triangle(v, mV1, mV3);
        Triangle innerTriangle3 = new Triangle(v, mV2, mV3);

        float totalArea = this.calArea();
        float innerTotalArea = innerTriangle1.calArea() + innerTriangle2.calArea() + innerTriangle3.calArea();
        if(Math.abs(totalArea - innerTotalArea)<0.001) {
            return true;
        }
        return false;
    }
}
