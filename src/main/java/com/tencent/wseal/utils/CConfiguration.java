/*
 * Holds process-wide static state: a Context that callers must assign before any getter runs, a
 * preferences store opened on first use, and a TPNetworkMonitor built on first use, to which both
 * network queries delegate.
 */
package com.tencent.wseal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class CConfiguration
{
    //应用Context
    public static Context applicationContext = null;

    //通用配置
    private static SharedPreferences sharedPreferences = null;

    //网络监测，单例
    private static TPNetworkMonitor sharedNetworkMonitor = null;
    
    /*
    *  methods area
    */
    //获取当前通用Configuration文件
    @SuppressLint("InlinedApi")
    public static SharedPreferences getSharedPreferences()
    {
        // Opened once and cached; if applicationContext is still null at the first call, this
        // throws a NullPointerException.
        if(sharedPreferences == null)
        {
            //Context.MODE_MULTI_PROCESS, 多进程设置
            sharedPreferences = applicationContext.getSharedPreferences("wseal", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        
        return sharedPreferences;
    }
    
    //获取当前网络类型
    public static int getNetworkType()
    {
        return sharedNetworkMonitor().getNetworkType();
    }
    public static String getNetworkTypeDesc()
    {
        return sharedNetworkMonitor().getNetworkTypeDesc();
    }
    //获取当前网络状态监测中心
    private static TPNetworkMonitor sharedNetworkMonitor()
    {
        // The monitor keeps the context current at its first creation; later changes to
        // applicationContext don't reach it.
        if(sharedNetworkMonitor == null) {
            sharedNetworkMonitor = new TPNetworkMonitor(applicationContext);
        }

        return sharedNetworkMonitor;
    }
}
