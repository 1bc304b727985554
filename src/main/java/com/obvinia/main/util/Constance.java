/*
 * Holds string constants in two groups: keys for stored user and account values such as the user
 * id, token, login phone number, password and VoIP sub-account data, and the names of server
 * request operations such as register, login, goods queries and logout. Nothing here is computed,
 * and every member is a compile-time constant string.
 */
package com.obvinia.main.util;

/**
 * Keys in the first group are lowercase or camel-case literals that differ from their field names
 * in places, for example USER_ID holds "user_id", while in the request group each literal is
 * exactly its field name, so only the literal matters to code reading the values.
 */
public class Constance {
    //SharedPreferences 中的key
    public static final String USER_ID = "user_id";
    //初始聊天记录
    public static final String SAVEJSON = "savejson";
    //  token key
    public static final String TOKEN = "token";
    //  用户登陆的账号  (手机号)
    public static final String USERNAME = "username";
    //  密码的Key
    public static final String PASSWORD = "password";

    //联系人的唯一标识
    public static final String contactid = "contactid";
    //    个人的VoIP号码
    public static final String voipAccount = "voipAccount";
    //    个人的VoIP密码
    public static final String voipPwd = "voipPwd";
    //    创建子账户返回的subid
    public static final String subAccountSid = "subAccountSid";
    //    子账户的令牌
    public static final String subToken = "subToken";


    /**************************************************************************
     *
     *   请求接口
     *
     *
     */
//    注册
    public static final String T_UserRegister = "T_UserRegister";

    //     登录
    public static final String T_UserLogin = "T_UserLogin";

    //    修改密码
    public static final String T_UserUpdatePassword = "T_UserUpdatePassword";
    //找回密码
    public static final String T_UserFindPassword = "T_UserFindPassword";
    // 设置关注用户
    public static final String T_SetMyGuanzuUser = "T_SetMyGuanzuUser";
    //    查看关注用户商品
    public static final String T_GuanzuUserGoods = "T_GuanzuUserGoods";
    //    添加商品
    public static final String T_AddGoods = "T_AddGoods";
    //    查询商品
    public static final String Q_MyGoods = "Q_MyGoods";
    //    获取商品的类型
    public static final String Q_GoodsTypes = "Q_GoodsTypes";
    //      用户登出
    public static final String T_UserLoginOut = "T_UserLoginOut";

    //    查询版本
    public static final String Q_Version = "Q_Version";
    //搜索商品
    public static final String Q_serchGoods = "Q_serchGoods";

    //搜索关注用户
    public static final String Q_GuanzuUsers = "Q_GuanzuUsers";
    //用户个人信息
    public static final String Q_UserInfo = "Q_UserInfo";
    //查询用户数量
    public static final String Q_MobileUserCount = "Q_MobileUserCount";
}
