/*
 * Builds tiled meshes shaped as a sphere or a six-faced cube and returns them through an anonymous
 * ModelAdapter that closes over arrays computed up front. buildModel picks the builder by
 * ModelType. For each tile, a builder computes a vertex grid of (wCount+1)*(hCount+1) points,
 * triangle indices, coordinates into the tile's own texture and coordinates into one large
 * thumbnail texture. Tiles sit in list order, and getTileKey maps a list position back to a column
 * and row pair. All the work happens at build time, so the adapter's getters only index into lists
 * or return shared arrays.
 */
package com.tencent.tencentmap.streetviewsdk.core.model;

import android.graphics.Point;

import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算模型的顶点数据，顶点坐标，纹理坐标和纹理对应的顶点索引
 */

public class ModelFactory {


    /**
     * 球形模型
     */
    public static final int SPHERE = 1;
    /**
     * 正方体模型
     */
    public static final int CUBE = 2;


    /**
     * For SPHERE, size is the radius, tileCount the number of tile columns around and tileLevel
     * the number of tile rows. For CUBE, size is the edge length and tileCount is split evenly
     * over six faces, so tileCount 12 gives 2 tile columns per face. Any other type throws
     * RuntimeException.
     */
    public static ModelAdapter buildModel(ModelType modelType, int size, int tileCount, int tileLevel, int wCount, int hCount) {
        ModelAdapter tmpAdapter = null;
        switch (modelType) {
            case SPHERE:
                tmpAdapter = buildSphereModel(size, tileCount, tileLevel, wCount, hCount);
                break;
            case CUBE:
                tmpAdapter = buildCubeModel(size, tileCount / 6, tileLevel, wCount, hCount);
                break;
            default:
                throw new RuntimeException("the model type:" + modelType + " is not support");
        }
        return tmpAdapter;
    }


    /**
     * @param radius  sphere's r
     * @param tileCol thumb col
     * @param tileRow thumb row
     * @param wCount  col
     * @param hCount  row
     */
    private static ModelAdapter buildSphereModel(final int radius, final int tileCol, final int tileRow, final int wCount, final int hCount) {

        // rowCount is the total number of grid steps around the sphere and colCount the total from
        // pole to pole; tileCol 4 with wCount 8 gives 32 steps of 2π/32 each.
        final int rowCount = tileCol * wCount;
        final int colCount = tileRow * hCount;
        final int tileSize = tileCol * tileRow;
        final List<float[]> thumbsTextureCoords = new ArrayList<float[]>();
        // Allocated once and shared by every tile because each tile's own texture mapping is
        // identical; getTextureCoords ignores its argument.
        final float[] textureCoords = new float[(wCount + 1) * (hCount + 1) * 2];
        final List<float[]> vertexList = new ArrayList<float[]>();
        final List<short[]> IndexList = new ArrayList<short[]>();
        // tCount equals textureCoords.length, two floats per grid point.
        final int tCount = (wCount + 1) * (hCount + 1) * 2;

        //compute the big thumb coords
        for (int j = 0; j < tileCol; j++) {
            for (int i = 0; i < tileRow; i++) {
                final float[] tmpCoords = new float[tCount];
                thumbsTextureCoords.add(tmpCoords);

                int index = 0;//记录this thumb index
                // Grid points run row outer over wCount+1 and col inner over hCount+1, so a
                // point's index is row*(hCount+1)+col, matching the vertex layout built below.
                for (int row = 0; row <= wCount; row++) {
                    for (int col = 0; col <= hCount; col++, index++) {
                        // u runs backwards along the whole strip: with rowCount 32 and wCount 8,
                        // tile j=0 covers u from 1 down to 0.75 and tile j=3 ends at 0; v grows
                        // from 0 at tile i=0 over colCount steps.
                        tmpCoords[index * 2] = (float) ((rowCount - j * wCount - row) / (double) rowCount);
                        tmpCoords[index * 2 + 1] = (float) ((i * hCount + col) / (double) colCount);
                    }
                }
            }
        }
        // create the texture coords
        for (double row = 0; row <= wCount; row++) {
            for (double col = 0; col <= hCount; col++) {
                // Same point index as the thumb loop; u again falls from 1 to 0 across the tile,
                // so both mappings share one horizontal direction.
                int index = (int) (((hCount + 1) * row + col) * 2);
                textureCoords[index] = (float) ((wCount - row) / (double) wCount);
                textureCoords[index + 1] = (float) (col / (double) hCount);
            }
        }

        // segRow is the angle step around the vertical axis and segCol the latitude step; a π span
        // with the half-range offset below runs the grid from pole to pole.
        double segRow = 2 * Math.PI / rowCount;
        double segCol = Math.PI / colCount;

        for (int j = 0; j < tileCol; j++) {
            int rl = wCount * j;
            int rh = wCount * (j + 1);
            for (int i = 0; i < tileRow; i++) {
                // Subtracting colCount/2 centres the latitude range on the equator: with colCount
                // 16 and hCount 4, tile i=0 covers steps -8..-4, that is -π/2 to -π/4, which
                // calSphereVertex places at the top (y = +radius).
                int cl = hCount * i - colCount / 2;
                int ch = hCount * (i + 1) - colCount / 2;

                // Neighbouring tiles repeat their shared edge vertices, because each grid includes
                // both ends, rl..rh and cl..ch.
                float[] tmpCoords = new float[(rh - rl + 1) * (ch - cl + 1) * 3];
                vertexList.add(tmpCoords);
                int index = 0;
                for (int row = rl; row <= rh; row++) {
                    for (int col = cl; col <= ch; col++, index++) {
                        // Point index (row-rl)*(ch-cl+1)+(col-cl) matches the texture coordinate
                        // index, so vertex k pairs with texture floats 2k and 2k+1.
                        Vertex point = calSphereVertex(row * segRow, col * segCol, radius);
                        tmpCoords[index * 3] = point.x;
                        tmpCoords[index * 3 + 1] = point.y;
                        tmpCoords[index * 3 + 2] = point.z;
                    }
                }

                index = 0;
                // Indices are shorts, so a tile's (wCount+1)*(hCount+1) points must stay within
                // 32767 or the casts wrap.
                short[] indices = new short[(rh - rl + 1) * (ch - cl + 1) * 3 * 2];
                IndexList.add(indices);
                for (int row = rl; row < rh; row++) {
                    for (int col = cl; col < ch; col++) {
                        // Each grid cell becomes two triangles, (r,c),(r+1,c),(r+1,c+1) and
                        // (r+1,c+1),(r,c+1),(r,c); with hCount 2 the first cell gives 0,3,4 and
                        // 4,1,0.
                        indices[index++] = (short) ((row - rl) * (ch - cl + 1) + (col - cl));
                        indices[index++] = (short) ((row - rl + 1) * (ch - cl + 1) + (col - cl));
                        indices[index++] = (short) ((row - rl + 1) * (ch - cl + 1) + (col - cl) + 1);
                        indices[index++] = (short) ((row - rl + 1) * (ch - cl + 1) + (col - cl) + 1);
                        indices[index++] = (short) ((row - rl) * (ch - cl + 1) + (col - cl) + 1);
                        indices[index++] = (short) ((row - rl) * (ch - cl + 1) + (col - cl));
                    }
                }
            }
        }

        return new ModelAdapter() {

            @Override
            public ModelType getModelType() {
                return ModelType.SPHERE;
            }

            @Override
            public Point getTileKey(int index) {
                // Reverses the column order: position j*tileRow+i becomes (tileCol-1-j, i). With
                // tileCol 4 and tileRow 2, index 3 is j=1, i=1, giving key (2,1).
                int x = tileCol - 1 - index / tileRow;
                int y = index % tileRow;
                return new Point(x, y);
            }

            @Override
            public float[] getVertices(int i) {
                return vertexList.get(i);
            }

            @Override
            public int getTileSize() {
                return tileSize;
            }

            @Override
            public float[] getThumbsTextureCoords(int i) {
                return thumbsTextureCoords.get(i);
            }

            @Override
            public float[] getTextureCoords(int i) {
                // Returns the one shared array for every i, so writing into it changes all tiles.
                return textureCoords;
            }

            @Override
            public short[] getIndices(int i) {
                return IndexList.get(i);
            }
        };

    }


    /**
     * rad is the angle around the vertical axis and cap the latitude. rad 0 with cap 0 gives
     * (0,0,radius), rad π/2 gives (radius,0,0), and cap -π/2 gives (0,radius,0), so negative
     * latitude lies above the equator.
     */
    private static Vertex calSphereVertex(double rad, double cap, int radius) {
        float x = (float) (Math.cos(cap) * Math.sin(rad)) * radius;
        float y = -(float) Math.sin(cap) * radius;
        float z = (float) (Math.cos(cap) * Math.cos(rad)) * radius;
        return new Vertex(x, y, z);
    }

    /**
     * Builds six faces in list order: front (z=front), right (x=right), rear (z=rear), left
     * (x=left), top (y=upper) and bottom (y=lower). Each face is tileW by tileH tiles, and each
     * tile is a (wCount+1) by (hCount+1) vertex grid.
     */
    private static ModelAdapter buildCubeModel(final int edgeLength, final int tileW, final int tileH, final int wCount, final int hCount) {


        // Total tiles over the six faces; this equals the sizes of vertexList and
        // thumbsTextureCoords.
        final int tileSize = tileW * 6 * tileH;
        final int numVertIndices = (wCount + 1) * (hCount + 1);
        final List<float[]> vertexList = new ArrayList<float[]>();
        final float[] textureCoords = new float[numVertIndices * 2];
        final short[] indices = new short[(wCount * hCount) * 6];

        // The halves use int division before the float conversion; edgeLength 200 gives a cube
        // spanning -100..100 on every axis.
        final float left = -edgeLength / 2;
        final float lower = -edgeLength / 2;
        final float front = -edgeLength / 2;
        final float right = edgeLength / 2;
        final float upper = edgeLength / 2;
        final float rear = edgeLength / 2;

        // One grid step is the edge divided by all steps across a face; edgeLength 200, tileW 2
        // and wCount 4 give 25, so a tile's 4 steps span one xSize of 100.
        final float segWidth = Math.abs(left - right) / (tileW * wCount);
        final float segHeight = Math.abs(upper - lower) / (tileH * hCount);
        final float segDepth = Math.abs(rear - front) / (tileW * wCount);


        //compute vertex coords
        final float xSize = (float) edgeLength / tileW;
        final float ySize = (float) edgeLength / tileH;

        // Front face: tiles are row-major, top row first. Within a tile, x grows to the right and
        // y falls from the tile's top edge, with point index y*(wCount+1)+x.
        for (int i = 0; i < tileH; i++) {
            for (int j = 0; j < tileW; j++) {
                final float[] tmpFloat = new float[numVertIndices * 3];
                vertexList.add(tmpFloat);
                float top = upper - i * ySize;
                float starX = left + j * xSize;
                int index = 0;
                for (int y = 0; y <= hCount; y++) {
                    for (int x = 0; x <= wCount; x++, index++) {
                        tmpFloat[index * 3] = starX + x * segWidth;
                        tmpFloat[index * 3 + 1] = top - y * segHeight;
                        tmpFloat[index * 3 + 2] = front;
                    }
                }
            }
        }

        // Right face continues where the front ends: x stays at right and z grows from front
        // toward rear, so walking j wraps around the corner.
        for (int i = 0; i < tileH; i++) {
            for (int j = 0; j < tileW; j++) {
                final float[] tmpFloat = new float[numVertIndices * 3];
                vertexList.add(tmpFloat);
                float top = upper - i * ySize;
                float starZ = front + j * xSize;
                int index = 0;
                for (int y = 0; y <= hCount; y++) {
                    for (int x = 0; x <= wCount; x++, index++) {
                        tmpFloat[index * 3] = right;
                        tmpFloat[index * 3 + 1] = top - y * segHeight;
                        tmpFloat[index * 3 + 2] = starZ + x * segDepth;
                    }
                }

            }
        }

        // Rear face: x falls from right toward left, keeping the horizontal direction continuous
        // around the cube.
        for (int i = 0; i < tileH; i++) {
            for (int j = 0; j < tileW; j++) {
                float[] tmpFloat = new float[numVertIndices * 3];
                vertexList.add(tmpFloat);
                float top = upper - i * ySize;
                float starX = right - j * xSize;
                int index = 0;
                for (int y = 0; y <= hCount; y++) {
                    for (int x = 0; x <= wCount; x++, index++) {
                        tmpFloat[index * 3] = starX - x * segWidth;
                        tmpFloat[index * 3 + 1] = top - y * segHeight;
                        tmpFloat[index * 3 + 2] = rear;
                    }
                }

            }
        }

        // Left face: z falls from rear back to front, closing the loop around the four sides.
        for (int i = 0; i < tileH; i++) {
            for (int j = 0; j < tileW; j++) {
                float[] tmpFloat = new float[numVertIndices * 3];
                vertexList.add(tmpFloat);
                float top = upper - i * ySize;
                float starZ = rear - j * xSize;
                int index = 0;
                for (int y = 0; y <= hCount; y++) {
                    for (int x = 0; x <= wCount; x++, index++) {
                        tmpFloat[index * 3] = left;
                        tmpFloat[index * 3 + 1] = top - y * segHeight;
                        tmpFloat[index * 3 + 2] = starZ - x * segDepth;
                    }
                }

            }
        }


        // Top face at y=upper. starZ holds the x start and starX the z start; z falls from rear
        // toward front as tile row i and point row y grow.
        for (int i = 0; i < tileH; i++) {
            for (int j = 0; j < tileW; j++) {
                float[] tmpFloat = new float[numVertIndices * 3];
                vertexList.add(tmpFloat);
                float starZ = left + j * xSize;
                float starX = rear - i * ySize;
                int index = 0;
                for (int y = 0; y <= hCount; y++) {
                    for (int x = 0; x <= wCount; x++, index++) {
                        tmpFloat[index * 3] = starZ + x * segWidth;
                        tmpFloat[index * 3 + 1] = upper;
                        tmpFloat[index * 3 + 2] = starX - y * segHeight;
                    }
                }

            }
        }

        // Bottom face at y=lower; z grows from front toward rear with i and y.
        for (int i = 0; i < tileH; i++) {
            for (int j = 0; j < tileW; j++) {
                float[] tmpFloat = new float[numVertIndices * 3];
                vertexList.add(tmpFloat);
                float starZ = left + j * xSize;
                float starX = front + i * ySize;
                int index = 0;
                for (int y = 0; y <= hCount; y++) {
                    for (int x = 0; x <= wCount; x++, index++) {
                        tmpFloat[index * 3] = starZ + x * segWidth;
                        tmpFloat[index * 3 + 1] = lower;
                        tmpFloat[index * 3 + 2] = starX + y * segHeight;
                    }
                }

            }
        }


        //compute texture coordinates
        int index = 0;
        // Shared by every tile: u=x/wCount and v=y/hCount in the same point order as the vertex
        // grids, so v=0 is the first row of points.
        for (int y = 0; y <= hCount; y++) {
            for (int x = 0; x <= wCount; x++, index++) {
                textureCoords[index * 2] = (float) (x / (double) wCount);
                textureCoords[index * 2 + 1] = (float) (y / (double) hCount);
            }
        }

        index = 0;
        for (int j = 0; j < hCount; j++) {
            for (int i = 0; i < wCount; i++) {
                // One index list serves every tile because all grids share one layout. Cell (j,i)
                // gives triangles (j,i+1),(j,i),(j+1,i) and (j+1,i),(j+1,i+1),(j,i+1); with wCount
                // 2 the first cell yields 1,0,3 and 3,4,1.
                indices[index++] = (short) ((wCount + 1) * j + 1 + i);
                indices[index++] = (short) ((wCount + 1) * j + i);
                indices[index++] = (short) ((wCount + 1) * (j + 1) + i);
                indices[index++] = (short) ((wCount + 1) * (j + 1) + i);
                indices[index++] = (short) ((wCount + 1) * (j + 1) + 1 + i);
                indices[index++] = (short) ((wCount + 1) * j + 1 + i);
            }
        }


        //compute the thumb coords
        final List<float[]> thumbsTextureCoords = new ArrayList<float[]>();

        // Faces, tile rows and tile columns are visited in the same order as vertexList, so a
        // thumb list position matches its vertex list position; the thumbnail is one strip six
        // faces wide.
        for (int n = 0; n < 6; n++) {
            int tmpW = n * tileW * wCount;//thumb row Sum
            for (int j = 0; j < tileH; j++) {
                float tmpH = j * hCount;
                for (int i = 0; i < tileW; i++) {
                    float tmpW1 = i * wCount + tmpW;
                    float[] tmpCoords = new float[numVertIndices * 2];
                    thumbsTextureCoords.add(tmpCoords);

                    index = 0;
                    for (int y = 0; y <= hCount; y++) {
                        for (int x = 0; x <= wCount; x++, index++) {
                            // u spans 6*tileW*wCount steps across the strip. With tileW 2 and
                            // wCount 4, face 1, tile column 1 and x 0 give (8+4)/48 = 0.25. tmpW1
                            // is a float, so the division is floating point.
                            tmpCoords[index * 2] = (tmpW1 + x) / (6 * tileW * wCount);
                            tmpCoords[index * 2 + 1] = (tmpH + y) / (tileH * hCount);
                        }
                    }


                }
            }
        }

        return new ModelAdapter() {
            @Override
            public float[] getVertices(int i) {
                return vertexList.get(i);
            }

            @Override
            public short[] getIndices(int i) {
                // The same index array is returned for every tile.
                return indices;
            }

            @Override
            public ModelType getModelType() {
                return ModelType.CUBE;
            }

            @Override
            public float[] getTextureCoords(int i) {

                return textureCoords;
            }

            @Override
            public Point getTileKey(int index) {
                // Decodes the list position as face*(tileW*tileH) + row*tileW + column, so x is
                // the column across all six faces and y the tile row. With tileW 2 and tileH 3,
                // index 8 is face 1, row 1, column 0, giving (2,1). Each call is logged.
                int x = index / (tileW * tileH) * tileW + index % tileW;
                int y = index % (tileW * tileH) / tileW;
                LogUtil.i("point key:" + x + "," + y);
                return new Point(x, y);
            }

            @Override
            public int getTileSize() {
                return tileSize;
            }

            @Override
            public float[] getThumbsTextureCoords(int i) {
                return thumbsTextureCoords.get(i);
            }

        };

    }
}
