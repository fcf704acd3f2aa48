/*
 * Copies an object's own declared fields into a HashMap keyed by field name, using reflection.
 * Inherited fields are not visited. A null input returns an empty map. An exception ends the loop
 * and returns whatever was collected so far.
 */
package com.zenrabex.qkk.http.http2;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Object2MapUtils {

    /**
     * 把Object转换成Map
     *
     * @param obj
     * @return
     */
    public static Map<String, Object> object2Map(Object obj) {

        Map<String, Object> params = new HashMap<>();

        if (null == obj) {
            return params;
        }

        try {
            Class<?> aClass = obj.getClass();
            Field[] declaredFields = aClass.getDeclaredFields();
            for (Field field : declaredFields) {
                String name = field.getName();
                Object fieldValue = field.get(obj);

                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // Skips nulls and values whose toString() is empty, while a number 0 is kept
                // because its text is "0".
                if (fieldValue == null || TextUtils.isEmpty(fieldValue.toString())) {
                    continue;
                }
                params.put(name, fieldValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
