package com.obvinia.main.util.photo;

/**
 *    Startactivityforresult请求的
 *          通用常量类
 *          规范代码
 */
public class ActivityForResultUtil {
    public static final int REQUESTCODE_UPDATEAVATARSUCCEED=1;      //用户头像修改成功，返回上一个activity后需要刷新操作
    public static final int REQUESTCODE_REFRESHLIST=2;              //刷新listview列表需要返回上一个activity刷新数据用

    public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 7;    //修改头像 照相
    public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 8;  //修改头像 本地选取
    public static final int REQUESTCODE_UPLOADAVATAR_CROP = 9;      //修改头像 系统裁小图

    //用相册或相机上传头像的临时照片
    public static final int INTENT = 100;
}
