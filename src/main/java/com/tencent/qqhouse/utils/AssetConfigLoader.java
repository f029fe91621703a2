/*
 * Reads configuration objects that were packed into the installed app's assets under the config
 * folder, so callers get a city list or app list without a network call. getInstance() hands out
 * one lazily created loader. Each load method opens its own asset stream, deserializes one object
 * through FileIoUtil.readObjectFromStream, casts it, and closes the stream on every path. A method
 * returns null when the asset can't be opened or read.
 */
package com.tencent.qqhouse.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.tencent.qqhouse.model.pojo.AppList;
import com.tencent.qqhouse.model.pojo.CityList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地预配置的资源类.
 */
public class AssetConfigLoader {

    private String tempDir = null;
    private static AssetConfigLoader INSTANCE = null;

    private AssetConfigLoader() {
    }

    /**
     * Synchronized so that two threads calling at once can't each create an instance; the debug
     * log runs on every call, not only on the first.
     */
    public static synchronized AssetConfigLoader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AssetConfigLoader();
        }
        LogUtils.logDebug("TempManager",
                "tempManager:" + INSTANCE.toString());
        return INSTANCE;
    }

    /**
     * @return 返回CityList_v2.1.dat的内容（如果没有打包到安装包配置文件，那么返回null）
     */
    public CityList loadCityList(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            // An IOException here, for example when the asset is not in the package, is caught
            // below and becomes a null result.
            inputStream = assetManager.open("config"
                    + File.separator + "CityList_v2.1.dat");
            return (CityList) FileIoUtil
                    .readObjectFromStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is still null if open failed, so the close is guarded. A failure while
            // closing is only printed and does not change the value already returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return 返回AppList_v10.dat的内容（如果没有打包到安装包配置文件，那么返回null）
     */
    public AppList loadAppList(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("config"
                    + File.separator + "AppList_v10.dat");
            // Follows the same open, read and close pattern as loadCityList, with the cast to
            // AppList instead.
            return (AppList) FileIoUtil
                    .readObjectFromStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
