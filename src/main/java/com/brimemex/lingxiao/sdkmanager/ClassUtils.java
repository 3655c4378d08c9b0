package com.brimemex.lingxiao.sdkmanager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reflection helpers that SdkManager uses to call module methods by name.
 */
class ClassUtils {

    /**
     * 调用func
     *
     * @param func 目标对象
     * @param map  参数
     * @return 结果
     * @throws NoSuchMethodException     无此方法异常
     * @throws IllegalAccessException    非法访问异常
     * @throws InvocationTargetException 反射异常
     */
    static Object Invoke(Object func, String funcName, Map<String, Object> map) throws
            NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // A null map selects the public no-argument method. Any non-null map, even an empty one,
        // selects the overload whose declared parameter type is exactly Map. getMethod only finds
        // public methods, inherited ones included.
        if (map == null) {
            Method method = func.getClass().getMethod(funcName);
            return method.invoke(func);
        }
        Method method = func.getClass().getMethod(funcName, Map.class);
        return method.invoke(func, map);
    }

    static Object CallStaticMethod(String className, String funcName, Map<String,Object> params)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Class<?> cls = Class.forName(className);
        // look the method up on the named class itself and invoke it without an instance
        if (params == null) {
            return cls.getMethod(funcName).invoke(null);
        }
        return cls.getMethod(funcName, Map.class).invoke(null, params);
    }

}
