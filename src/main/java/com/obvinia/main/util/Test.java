/*
 * Builds a JSON object with data set to "aaaa" and prints data:{"data":"aaaa"} to standard output.
 */
package com.obvinia.main.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Test {

    public static void main(String[] args) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("data","aaaa");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("data:"+jsonObject.toString());

    }
}
