package com.tencent.tencentmap.streetviewsdk.core.model;

/**
 * 模型类型
 */
public enum ModelType {
    /**
     * 立方体
     */
    CUBE,
    /**
     * 球体
     */
    SPHERE
}
