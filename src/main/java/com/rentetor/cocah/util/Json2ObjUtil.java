/*
 * Parses JSON into an object of the given reflected Type, using a new Gson instance for each call.
 */
package com.rentetor.cocah.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json转对象
 */
public class Json2ObjUtil {

    public static <T> T json2Obj(String json, Type type) {
        return new Gson().fromJson(json, type);
    }
}
