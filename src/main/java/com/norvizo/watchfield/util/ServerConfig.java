package com.norvizo.watchfield.util;

/**
 * 服务器地址配置
 */
public class ServerConfig {

    /**
     * 登录页隐藏输入框里填写的服务器 IP
     */
    public static String serverIp = "";

    /**
     * 设置页服务器切换的另一个服务器（测试服务器）
     */
    public static String defaultServerUrl = "http://127.0.0.1:8080";
}
