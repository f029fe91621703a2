package com.tencent.wseal.push;

/**构建Server  Info 对象，NetEndInfo在PushEngine和PushProtocol层进行访问*/
public class PushConfig {

    /**
     * 服务信息
     * */
    public static NetEndInfo m_server = new NetEndInfo();

    /**
     * 用户号码
     * */
    public static String m_uin = "0";

    /**
     * debug
     * */
    public static Boolean m_debug = false;
    
    /**
     * 设备id
     * */
    public static String m_deviceId = "0";
    
    /**
     * 用户标识
     * */
    public static String m_bid = "0";
    
    /**
     * 复位标识
     * */
    public static Boolean m_reboot = false;
    
    /**
     * pushon标识
     * */
    public static Boolean m_pushon = false;
    
}
