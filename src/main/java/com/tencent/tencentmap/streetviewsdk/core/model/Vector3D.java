/*
 * A 3D direction whose constructor always scales it to unit length, so plus, reverse and vertical
 * all return unit vectors; a zero vector is left as zero. getAngle measures in degrees, and
 * vertical picks a perpendicular that lies in the xy plane.
 */
package com.tencent.tencentmap.streetviewsdk.core.model;

/**
 * 三维向量，构造时自动单位化
 */
public class Vector3D
{
    private float mX;
    private float mY;
    private float mZ;

    public Vector3D(float x, float y, float z)
    {
        this.mX = x;
        this.mY = y;
        this.mZ = z;
        // Because every instance is normalized here, plus returns the direction of the sum:
        // plus((1,0,0),(0,1,0)) gives about (0.707,0.707,0).
        vectorUnitization();
    }

    public static Vector3D plus(Vector3D v1, Vector3D v2)
    {
        float x = v1.mX + v2.mX;
        float y = v1.mY + v2.mY;
        float z = v1.mZ + v2.mZ;
        return new Vector3D(x, y, z);
    }

    public static Vector3D reverse(Vector3D v)
    {
        float x = -v.mX;
        float y = -v.mY;
        float z = -v.mZ;
        return new Vector3D(x, y, z);
    }

    /**
     * 向量的单位化
     */
    private void vectorUnitization()
    {
        double mold = this.getMold(); // 取得向量的模
        // Zero length is skipped to avoid dividing by zero; the vector stays (0,0,0).
        if (mold != 0)
        {
            this.mX = (float) (mX / mold);
            this.mY = (float) (mY / mold);
            this.mZ = (float) (mZ / mold);
        }
    }

    /**
     * 给定一个向量，求其垂直的一个向量（z分量为0）</p> 因为必定会在xy平面上，因此其z分量为0，然后根据两个垂直向量的点积为0的公式来解
     * 
     * @param v
     * @return: Vector3D
     */
    public static Vector3D vertical(Vector3D v)
    {
        // Rotates (x,y) by 90 degrees to (-y,x,0), whose dot product with v is -xy+yx = 0 whatever
        // v's z is. Example: (1,0,0) gives (0,1,0). The exact 90.00 comparison can fail from
        // rounding, and the result is then negated; that vector is still perpendicular.
        float x = v.mX;
        float y = v.mY;
        float temp = x;
        float tx = -y;
        float ty = temp;
        tx = (float) (tx / v.getMold());
        ty = (float) (ty / v.getMold());
        Vector3D vertical90 = new Vector3D(tx, ty, 0);
        double angle = vertical90.getAngle(v);
        if (angle != 90.00)
        {
            vertical90 = new Vector3D(-tx, -ty, 0);
        }
        return vertical90;
    }

    public float[] conver2FloatArray()
    {
        return new float[]
        {
                this.mX, this.mY, this.mZ
        };
    }

    /**
     * 返回该向量和另一向量的夹角
     * 
     * @param other
     * @return 角度
     */
    public double getAngle(Vector3D other)
    {
        // The dot product is divided by both lengths, so the result does not depend on scale. acos
        // maps it to [0,π], which is converted to degrees in [0,180].
        double cos = (getX() * other.getX() + getY() * other.getY() + getZ() * other.getZ()) / (getMold() * other.getMold());
        double angle = Math.acos(cos) * 180 / Math.PI; // acos取值范围[0,pi]
        return angle;
    }

    public double getMold()
    {
        return Math.sqrt(this.mX * this.mX + this.mY * this.mY + this.mZ * this.mZ);
    }

    public float getX()
    {
        return mX;
    }

    public float getY()
    {
        return mY;
    }

    public float getZ()
    {
        return mZ;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(mX).append(',').append(mY).append(',').append(mZ);
        return sb.toString();
    }
}
