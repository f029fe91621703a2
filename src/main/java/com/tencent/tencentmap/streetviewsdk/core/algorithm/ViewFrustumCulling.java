/*
 * Builds the six bounding planes of a view frustum from a combined model-view-projection matrix
 * and tests whether a polygon can be seen. calFrustum must be called first; its float[6][4] result
 * is passed to testVisibilty together with the polygon's flat x, y, z coordinates.
 */
package com.tencent.tencentmap.streetviewsdk.core.algorithm;

public class ViewFrustumCulling {

    /**
     * Each plane is the matrix's fourth row plus or minus one of its first three rows. Row i is
     * read as elements i, 4+i, 8+i and 12+i, which is column-major order. The four values a, b, c,
     * d describe the inside half-space a*x + b*y + c*z + d > 0.
     */
    public static float[][] calFrustum(float[] mvpMatrix) {
        float[][] frustum = new float[6][4];

        // 右面
        frustum[0][0] = mvpMatrix[3] - mvpMatrix[0];
        frustum[0][1] = mvpMatrix[7] - mvpMatrix[4];
        frustum[0][2] = mvpMatrix[11] - mvpMatrix[8];
        frustum[0][3] = mvpMatrix[15] - mvpMatrix[12];
        // Dividing all four coefficients by the length of the normal turns the plane expression
        // into a true signed distance; the same step repeats for every plane.
        double mag = Math.sqrt(frustum[0][0] * frustum[0][0] + frustum[0][1] * frustum[0][1] + frustum[0][2] * frustum[0][2]);
        frustum[0][0] = (float) (frustum[0][0] / mag);
        frustum[0][1] = (float) (frustum[0][1] / mag);
        frustum[0][2] = (float) (frustum[0][2] / mag);
        frustum[0][3] = (float) (frustum[0][3] / mag);

        // 左面
        frustum[1][0] = mvpMatrix[3] + mvpMatrix[0];
        frustum[1][1] = mvpMatrix[7] + mvpMatrix[4];
        frustum[1][2] = mvpMatrix[11] + mvpMatrix[8];
        frustum[1][3] = mvpMatrix[15] + mvpMatrix[12];
        mag = Math.sqrt(frustum[1][0] * frustum[1][0] + frustum[1][1] * frustum[1][1] + frustum[1][2] * frustum[1][2]);
        frustum[1][0] = (float) (frustum[1][0] / mag);
        frustum[1][1] = (float) (frustum[1][1] / mag);
        frustum[1][2] = (float) (frustum[1][2] / mag);
        frustum[1][3] = (float) (frustum[1][3] / mag);

        // 下面
        frustum[2][0] = mvpMatrix[3] + mvpMatrix[1];
        frustum[2][1] = mvpMatrix[7] + mvpMatrix[5];
        frustum[2][2] = mvpMatrix[11] + mvpMatrix[9];
        frustum[2][3] = mvpMatrix[15] + mvpMatrix[13];
        mag = Math.sqrt(frustum[2][0] * frustum[2][0] + frustum[2][1] * frustum[2][1] + frustum[2][2] * frustum[2][2]);
        frustum[2][0] = (float) (frustum[2][0] / mag);
        frustum[2][1] = (float) (frustum[2][1] / mag);
        frustum[2][2] = (float) (frustum[2][2] / mag);
        frustum[2][3] = (float) (frustum[2][3] / mag);

        // 上面
        frustum[3][0] = mvpMatrix[3] - mvpMatrix[1];
        frustum[3][1] = mvpMatrix[7] - mvpMatrix[5];
        frustum[3][2] = mvpMatrix[11] - mvpMatrix[9];
        frustum[3][3] = mvpMatrix[15] - mvpMatrix[13];
        mag = Math.sqrt(frustum[3][0] * frustum[3][0] + frustum[3][1] * frustum[3][1] + frustum[3][2] * frustum[3][2]);
        frustum[3][0] = (float) (frustum[3][0] / mag);
        frustum[3][1] = (float) (frustum[3][1] / mag);
        frustum[3][2] = (float) (frustum[3][2] / mag);
        frustum[3][3] = (float) (frustum[3][3] / mag);

        // 远面
        frustum[4][0] = mvpMatrix[3] - mvpMatrix[2];
        frustum[4][1] = mvpMatrix[7] - mvpMatrix[6];
        frustum[4][2] = mvpMatrix[11] - mvpMatrix[10];
        frustum[4][3] = mvpMatrix[15] - mvpMatrix[14];
        mag = Math.sqrt(frustum[4][0] * frustum[4][0] + frustum[4][1] * frustum[4][1] + frustum[4][2] * frustum[4][2]);
        frustum[4][0] = (float) (frustum[4][0] / mag);
        frustum[4][1] = (float) (frustum[4][1] / mag);
        frustum[4][2] = (float) (frustum[4][2] / mag);
        frustum[4][3] = (float) (frustum[4][3] / mag);

        // 近面
        frustum[5][0] = mvpMatrix[3] + mvpMatrix[2];
        frustum[5][1] = mvpMatrix[7] + mvpMatrix[6];
        frustum[5][2] = mvpMatrix[11] + mvpMatrix[10];
        frustum[5][3] = mvpMatrix[15] + mvpMatrix[14];
        mag = Math.sqrt(frustum[5][0] * frustum[5][0] + frustum[5][1] * frustum[5][1] + frustum[5][2] * frustum[5][2]);
        frustum[5][0] = (float) (frustum[5][0] / mag);
        frustum[5][1] = (float) (frustum[5][1] / mag);
        frustum[5][2] = (float) (frustum[5][2] / mag);
        frustum[5][3] = (float) (frustum[5][3] / mag);

        return frustum;

    }

    /**
     * Rejects the polygon only when every vertex lies on or outside one single plane, so a polygon
     * crossing a plane still counts as visible. For plane (1, 0, 0, 1), vertices with x = -3 and x
     * = -2 give -2 and -1, neither above 0, so the result is false.
     */
    private static boolean polygonInFrustum(float[][] frustum, float[] polygon) {
        for (int p = 0; p < 6; p++) { // 对6个平面
            int c;
            // Values left over beyond a multiple of three are ignored. An empty array makes c
            // equal 0 at the first plane, so the method returns false.
            int pointCount = polygon.length / 3;
            for (c = 0; c < pointCount; c++) { // 对面内点
                if (frustum[p][0] * polygon[c * 3] +
                        frustum[p][1] * polygon[c * 3 + 1] +
                        frustum[p][2] * polygon[c * 3 + 2] +
                        frustum[p][3] > 0) {
                    break;
                }
            }
            // c reaches pointCount only when no vertex broke out of the loop, meaning none was
            // strictly inside this plane; a vertex exactly on the plane counts as outside.
            if (c == pointCount) {
                return false;
            }
        }
        return true;
    }

    public static boolean testVisibilty(float[][] frustum, float[] polygon) {
        return polygonInFrustum(frustum, polygon);
    }
}
