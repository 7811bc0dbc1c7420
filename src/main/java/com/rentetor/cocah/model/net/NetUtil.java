/*
 * Helpers for server replies shaped as a JSON object with "success", "error_msg" and "data"
 * fields. getJsonObject parses the text, and getStatus reads the success flag and shows error_msg
 * as a toast when it is false. getData and getDataList turn the "data" field into objects;
 * getDataList goes through getStatus first, so a failed reply both toasts and yields null.
 */
package com.rentetor.cocah.model.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.rentetor.cocah.util.Json2ObjUtil;
import com.rentetor.cocah.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * net工具类，gson json解析等工具类
 */
public class NetUtil {

    /**
     * Returns null on malformed text, so callers must handle null before reading fields.
     */
    public static JSONObject getJsonObject(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Example: {"success":false,"error_msg":"busy"} returns false and toasts "busy"; a null object
     * returns false with no toast, because getErrorMsg gives "".
     */
    public static boolean getStatus(JSONObject jsonObject) {
        boolean status = false;
        if ((jsonObject != null)
                && jsonObject.optBoolean("success", false)) {
            status = true;
        }else{
            String msg = getErrorMsg(jsonObject);
            // Skips empty messages and the literal text "null", which optString can give for a
            // JSON null value.
            if(!TextUtils.isEmpty(msg)&&!TextUtils.equals("null", msg)){
                ToastUtil.showToast(msg);
            }
        }
        return status;
    }

    public static String getErrorMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        } else {
            return jsonObject.optString("error_msg");
        }
    }

    public static String getJSONvalue(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.optString(key);
    }

    /**
     * Does not check "success"; jsonObject must not be null, since optString is called on it
     * directly.
     */
    public static <T> T getData(JSONObject jsonObject, Class<T> c) {
        Gson gson = new Gson();
        T data = gson.fromJson(jsonObject.optString("data"), c);
        return data;
    }
    /**
     * Returns null, not an empty list, when the reply is null or not successful.
     */
    public static ArrayList getDataList(JSONObject jsonObject,Type typeOfT){
        ArrayList result=null;
        if(getStatus(jsonObject)) {
            String data = jsonObject.optString("data");
            result = Json2ObjUtil.json2Obj(data,typeOfT);
        }
        return result;
    }

}
