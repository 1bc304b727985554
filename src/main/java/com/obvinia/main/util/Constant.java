/*
 * Shared string keys for friend and own avatars, a signature, map latitude and longitude, city and
 * province, a friend id and an uploaded photo URL, plus a page size and the update apk file name.
 */
package com.obvinia.main.util;

public class Constant {
    public static final String FRIENDLOGO = "friend_img";

    /**
     * Five items per page.
     */
    public static final int PAGESIZE = 5;

    // 当前登录用户的头像
    public static final String MYLOGO = "my_logo";

    public static final String SIGN = "sign";
    // 地图位置的经纬度
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    // 市  省
    public static final String CITY = "city";
    public static final String PROVINCE = "province";

    public static final String FRIENDID = "friendId";

    /**
     * 修改用户头像
     */
    public static final String PHOTOADDRESS = "photo_url";
    // 版本更新的 apk名字
    public static final String APKNAME = "weisiji.apk";

    public static final String RU_USERNAME = "13800000000";
    public static final String RU_PASSSWORD = "YOUR_PASSWORD";

}
