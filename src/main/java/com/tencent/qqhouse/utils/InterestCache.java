/*
 * Loads a JSON asset into an Interest with Gson on the first call and keeps it in a static field
 * for later calls. The method is synchronized on the class, so concurrent first calls parse the
 * file only once.
 */
package com.tencent.qqhouse.utils;

import com.google.gson.Gson;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.model.pojo.Interest;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 计算器用的利率、税率，读取安装包内的 config/interest.json，读到后缓存在内存中
 */
public class InterestCache {

    private static Interest interest;

    /**
     * @return 利率数据，读取失败返回null
     */
    public static synchronized Interest getInterest() {
        // A failed read leaves the field null, so the next call tries again.
        if (interest == null) {
            InputStream inputStream = null;
            try {
                // AppManager must already hold a context when this runs.
                inputStream = AppManager.getInstance().getContext().getAssets().open("config/interest.json");
                interest = new Gson().fromJson(new InputStreamReader(inputStream, "UTF-8"), Interest.class);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return interest;
    }
}
