/*
 * A point with public x, y, z and a homogeneous w of 1 that can be pushed through a 4x4 matrix.
 * equals compares only x, y and z with exact float equality, so w is ignored and NaN coordinates
 * never match.
 */
package com.tencent.tencentmap.streetviewsdk.core.model;

import android.opengl.Matrix;

/**
 * 顶点
 */
public class Vertex
{
    
    /**
     * x坐标
     * 
     * @Type: float
     */
    public float x;
    
    /**
     * y坐标
     * 
     * @Type: float
     */
    public float y;
    
    /**
     * z坐标
     * 
     * @Type: float
     */
    public float z;
    
    /**
     * w系数，默认为1
     * 
     * @Type: float
     */
    public float w = 1.0f;
    
    public Vertex(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof Vertex))
        {
            return false;
        }
        Vertex otherVertex = (Vertex) o;
        return this.x == otherVertex.x && this.y == otherVertex.y && this.z == otherVertex.z;
    }
    
    /**
     * 输出顶点的坐标
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(x).append(',').append(y).append(',').append(z);
        return sb.toString();
    }
    
    /**
     * 变换矩阵
     * 
     * @param matrix
     *            矩阵
     * @return 经过变换后的顶点矩阵
     */
    public Vertex transformByMatrix(float[] matrix)
    {
        float[] matResult = new float[4];
        float[] vertexPosition =
        {
                x, y, z, w
        };
        // android.opengl.Matrix treats the array as column-major. The result is divided by its w
        // for the perspective divide. With the identity matrix, (1,2,3,1) returns (1,2,3); a
        // result w of 0 yields infinite or NaN coordinates.
        Matrix.multiplyMV(matResult, 0, matrix, 0, vertexPosition, 0);
        return new Vertex(matResult[0] / matResult[3], matResult[1] / matResult[3], matResult[2] / matResult[3]);
    }
    
}
