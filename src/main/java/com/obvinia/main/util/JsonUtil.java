/*
 * Unwraps a server reply: a resCode of "0000" yields the resBody object, and any other code shows
 * resMessage as a toast and yields null.
 */
package com.obvinia.main.util;

import android.content.Context;

import com.obvinia.main.common.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求响应的json的通用判断
 */

public class JsonUtil {
    /**
     * 返回resBody中的内容，失败时提示resMessage并返回null
     */
    public static JSONObject toJSON(Context context, String json) {
        JSONObject jsonBody = null;
        try {
            //解析json
            JSONObject jsonObject = new JSONObject(json);
            String resCode = jsonObject.getString("resCode");
            if (resCode.equals("0000")) {
                jsonBody = jsonObject.getJSONObject("resBody");
            } else {
                String resMessage = jsonObject.getString("resMessage");
                ToastUtil.showMessage(resMessage);
            }
        } catch (JSONException e) {
            // Malformed text, a missing key or a non-object resBody lands here, so the caller gets
            // null without any toast.
            e.printStackTrace();
        }
        return jsonBody;
    }
}
