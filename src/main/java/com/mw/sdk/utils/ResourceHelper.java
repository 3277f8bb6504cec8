/*
 * Resolves Android resource ids from dotted names of the form prefix.type.name, either through
 * Resources.getIdentifier or by reflection on the app's generated R class. A result of 0 or an
 * empty array means nothing was found.
 */
package com.mw.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {

    /** get resource identifier by package name */
    public static int getIdentifier(Context context, String name) {
        if (name != null) {
            // The limit of 3 keeps any later dots in the last part, so "R.string.a.b" gives type
            // "string" and name "a.b"; fewer than three parts returns 0.
            String[] array = name.split("\\.", 3);
            if (array.length == 3) {
                return context.getResources().getIdentifier(
                        array[2], array[1],
                        context.getPackageName());
            }
        }
        return 0;
    }

    /** get identifier by R class */
    public static int getResource(Context context, String name) {
        String[] array = name.split("\\.", 3);
        if (array.length == 3) {
            Object r = findResourceField(context, array[2], array[1]);
            return r == null ? 0 : (Integer) r;
        }
        return 0;
    }

    /** get styleable identifier by R class */
    public static int[] getResouceArray(Context context, String name) {
        String[] array = name.split("\\.", 3);
        if (array.length == 3) {
            Object r =findResourceField(context, array[2], array[1]);
            // Styleable entries are int arrays, so the field value is cast to int[] rather than
            // Integer.
            return r == null ? new int[0] : (int[]) r;
        }
        return new int[0];
    }

    /**
     * Looks up the class named by the context's package name plus ".R", then its nested class
     * whose simple name equals resClassName, then that class's public field resClassField. Any
     * reflection failure is printed and yields null.
     */
    private static Object findResourceField(Context context, String resClassField, String resClassName) {
        String rClassName = context.getPackageName() + ".R";
        try {
            Class<?> rClass = Class.forName(rClassName);
            Class<?>[] classes = rClass.getClasses();
            for (Class<?> rInnerClass : classes) {
                if (rInnerClass.getSimpleName().equals(resClassName)) {
                    Field[] fields = rInnerClass.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(resClassField)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
