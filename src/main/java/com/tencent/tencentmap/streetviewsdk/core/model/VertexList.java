/*
 * An ordered, growable list of Vertex objects that can be flattened into x,y,z triples for float
 * buffers; w is dropped when flattening.
 */
package com.tencent.tencentmap.streetviewsdk.core.model;

import java.util.ArrayList;

/**
 * 保存顶点的链表
 */
public class VertexList
{
    
    private ArrayList<Vertex> mVertexList;
    
    public VertexList()
    {
        mVertexList = new ArrayList<Vertex>();
    }
    
    public void add(Vertex v)
    {
        mVertexList.add(v);
    }
    
    public void addAll(VertexList vertexList)
    {
        // Appends the other list's Vertex references in order, so both lists share the same
        // mutable objects.
        mVertexList.addAll(vertexList.mVertexList);
    }
    
    public float[] conver2FloatArray()
    {
        // Three floats per vertex: two vertices give [x0,y0,z0,x1,y1,z1], and an empty list gives
        // an empty array.
        float[] result = new float[this.size() * 3];
        for (int i = 0; i < this.size(); i++)
        {
            result[i * 3 + 0] = this.get(i).x;
            result[i * 3 + 1] = this.get(i).y;
            result[i * 3 + 2] = this.get(i).z;
        }
        return result;
    }
    
    public Vertex get(int i)
    {
        return mVertexList.get(i);
    }
    
    public int size()
    {
        return mVertexList.size();
    }
    
}
