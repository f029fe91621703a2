package com.tencent.qqhouse.listener;

/**
 * 用于空的接口，标识此类中的方法是不被混淆的。 或者name不能被混淆。
 */
public interface NoProguard {
}
