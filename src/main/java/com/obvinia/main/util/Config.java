package com.obvinia.main.util;

import android.os.Environment;

/**
 * 项目的請求地址
 */

public class Config {
    //服务器地址,可由系统属性 obvinia.server 指定
    public static final String HOST = System.getProperty("obvinia.server", "http://203.0.113.10:8080/");

    //图片存储在sd卡中地址
    public static final String IMG_ADDRESS = Environment.getExternalStorageDirectory() + "/Android/weisiji/";

    //下载图片的地址
    public static final String DOWN_IMG_ADDRESS = HOST + "server/";
    //  服务器请求地址
    public static final String SERVER_ADDRESS = HOST + "server/App?jsonParameters=";

    /**
     * 上传图片的路径
     */
    public static final String UPLOAD_IMG_ADDRESS = HOST + "server/upServer";

}
