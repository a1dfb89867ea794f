/*
 * Reads one field of any object by name through reflection, even when the field is private.
 */
package com.talvavan.solr.reflect;

import java.lang.reflect.Field;

public class BeanReflectionUtil {

    /**
     * 通过反射读取对象的私有属性值
     *
     * @param object       对象
     * @param propertyName 属性名
     */
    public static Object getPrivatePropertyValue(Object object, String propertyName) throws Exception {
        // getDeclaredField only sees fields declared on the object's own runtime class, so an
        // inherited or unknown name throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(propertyName);
        field.setAccessible(true);
        return field.get(object);
    }
}
