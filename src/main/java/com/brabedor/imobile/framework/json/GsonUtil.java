package com.brabedor.imobile.framework.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * @ClassName: GsonUtil
 * @Description: GSON工具类<br>
 * <p>
 * <br>
 */
public class GsonUtil {

    /**
     * json字符串转对象
     *
     * @param json        json字符串
     * @param targetClass 对象类型
     * @return 返回对象
     */
    public static Object fromJson(String json, Class<?> targetClass) {
        // A new default Gson is made per call. A null or empty json string yields null rather than
        // an exception.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, targetClass);
    }

    /**
     * json字符串转对象
     *
     * @param json json字符串
     * @param type 对象类型
     * @return 返回对象
     */
    public static Object fromJson(String json, Type type) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, type);
    }

    /**
     * 对象转json字符串
     *
     * @param object 对象
     * @param type   对象类型
     * @return json格式字符串
     */
    public static String toJson(Object object, Type type) {
        // With a null type, the runtime class is used and generic arguments are lost, e.g. a
        // List<Foo> is written as a plain ArrayList. A null object with a null type throws.
        Type objectType = type == null ? object.getClass() : type;
        Gson gson = new GsonBuilder().create();
        return gson.toJson(object, objectType);
    }
}
