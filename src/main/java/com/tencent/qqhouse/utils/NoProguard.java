package com.tencent.qqhouse.utils;

/**
 * 用于过滤proguard的标记接口
 */
public interface NoProguard {

}
