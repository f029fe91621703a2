package com.tencent.tencentmap.streetviewsdk.loader;

import java.io.InputStream;

/**
 * 用于解析数据
 */
public interface IStreetLoaderObserver {

    /**
     * 网络获取数据完成
     * 
     * @return 是否返回数据有效
     */
    public boolean onData(byte[] data);

    /**
     * 网络或本地读取失败
     */
    public void onException(Exception e);

    /**
     * 本地文件的输入流
     * 
     * @return 是否返回数据有效
     */
    public boolean onInputStream(InputStream is);
}
