/*
 * Gives per-tile mesh data by tile index: vertices, triangle indices, texture and thumbnail
 * coordinates, plus tile count and key.
 */
package com.tencent.tencentmap.streetviewsdk.core.model;

import android.graphics.Point;

public interface ModelAdapter {

    ModelType getModelType();

    float[] getVertices(int i);

    short[] getIndices(int i);

    float[] getTextureCoords(int i);

    int getTileSize();

    Point getTileKey(int index);

    float[] getThumbsTextureCoords(int i);
}
