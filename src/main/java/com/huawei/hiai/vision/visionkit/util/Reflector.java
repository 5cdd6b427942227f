/*
 * Calls methods by name through Java reflection, either on a class for static methods or on an
 * object. invoke derives argument types from the arguments' runtime classes. It tries an exact
 * lookup through findMethod, then a looser one through findSimilarMethod. The result is wrapped in
 * a new Reflector, or the same target when the method returns void, so that calls chain and the
 * value is read with getTarget. Lookup and call failures surface as RuntimeException.
 */
package com.huawei.hiai.vision.visionkit.util;

import android.annotation.SuppressLint;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

@SuppressLint("DefaultLocale")
public class Reflector {

    /**
     * Either the Class being wrapped, when isClassRef is true, or the object whose methods are
     * called.
     */
    private final Object target;
    private final boolean isClassRef;

    private Reflector(Class<?> clazz) {
        this.target = clazz;
        this.isClassRef = true;
    }

    private Reflector(Object obj) {
        this.target = obj;
        this.isClassRef = false;
    }

    private static Reflector forClass(Class<?> clazz) {
        return new Reflector(clazz);
    }

    private static Reflector forObject(Object obj) {
        return new Reflector(obj);
    }

    static Reflector forClassName(String className) {
        return forClass(loadClass(className));
    }

    /**
     * For a static method the Class object is passed as the receiver, which Method.invoke ignores.
     */
    private static Reflector invokeMethod(Method method, Object target, Object... args) {
        try {
            makeAccessible(method);
            if (method.getReturnType() == Void.TYPE) {
                method.invoke(target, args);
                return Reflector.forObject(target);
            }
            return Reflector.forObject(method.invoke(target, args));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends AccessibleObject> T makeAccessible(T accessibleObject) {
        if (accessibleObject != null) {
            // Access checks are lifted only for members that are non-public or are declared in a
            // non-public class.
            if (!(accessibleObject instanceof Member) || !Modifier.isPublic(((Member) accessibleObject).getModifiers()) || !Modifier.isPublic(((Member) accessibleObject).getDeclaringClass().getModifiers())) {
                if (!accessibleObject.isAccessible()) {
                    accessibleObject.setAccessible(true);
                }
            }
            return accessibleObject;
        }
        return null;
    }

    private Method findMethod(String name, Class<?>[] params) throws NoSuchMethodException {
        Class<?> searchType = getType();
        try {
            return searchType.getMethod(name, params);
        } catch (NoSuchMethodException e1) {
            // After the public lookup, which includes inherited methods, fails, walks from the
            // type up the superclass chain and checks each class's own declared methods, which
            // reach private and protected ones.
            while (true) {
                try {
                    return searchType.getDeclaredMethod(name, params);
                } catch (NoSuchMethodException e2) {
                    searchType = searchType.getSuperclass();
                    if (searchType == null) {
                        throw new NoSuchMethodException();
                    }
                }
            }
        }
    }

    private boolean matchesMethod(Method method, String name, Class<?>[] params) {
        return method.getName().equals(name) && paramsMatch(method.getParameterTypes(), params);
    }

    private boolean paramsMatch(Class<?>[] methodParams, Class<?>[] inputParams) {
        if (methodParams.length != inputParams.length) {
            return false;
        }
        for (int i = 0; i < inputParams.length; i++) {
            // A null argument, recorded as NullMarker, matches any parameter. Other arguments are
            // compared after boxing, so an Integer argument fits an int parameter and a String
            // fits an Object one.
            if (inputParams[i] != NullMarker.class && !boxType(methodParams[i]).isAssignableFrom(boxType(inputParams[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?>[] typesOf(Object... values) {
        if (values == null) {
            return new Class<?>[0];
        }
        Class<?>[] parameterTypes = new Class<?>[values.length];
        for (int i = 0; i < values.length; i++) {
            // Types come from runtime classes, so an Integer argument never matches an int
            // parameter exactly and needs the loose search.
            parameterTypes[i] = values[i] == null ? NullMarker.class : values[i].getClass();
        }
        return parameterTypes;
    }

    private static Class<?> boxType(Class<?> type) {
        if (type == null) {
            return null;
        }
        if (type.isPrimitive()) {
            if (Boolean.TYPE == type) {
                type = Boolean.class;
            } else if (Integer.TYPE == type) {
                type = Integer.class;
            } else if (Long.TYPE == type) {
                type = Long.class;
            } else if (Short.TYPE == type) {
                type = Short.class;
            } else if (Byte.TYPE == type) {
                type = Byte.class;
            } else if (Double.TYPE == type) {
                type = Double.class;
            } else if (Float.TYPE == type) {
                type = Float.class;
            } else if (Character.TYPE == type) {
                type = Character.class;
            } else if (Void.TYPE == type) {
                type = Void.class;
            }
        }
        return type;
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Method findSimilarMethod(String name, Class<?>[] params) throws NoSuchMethodException {
        Class<?> searchType = getType();
        // Only the type's public methods and its own declared ones are scanned, not methods
        // declared private in superclasses; the first match wins.
        for (Method method : searchType.getMethods()) {
            if (matchesMethod(method, name, params)) {
                return method;
            }
        }
        for (Method method : searchType.getDeclaredMethods()) {
            if (matchesMethod(method, name, params)) {
                return method;
            }
        }
        throw new NoSuchMethodException("No similar method " + name + " with params " + Arrays.toString(params) + " could be found on type " + getType() + ".");
    }

    Reflector invoke(String methodName, Object... parameters) {
        Class<?>[] types = typesOf(parameters);
        try {
            // Exact match comes first. SystemProperties get with two String arguments is found by
            // getMethod, while a null or boxed argument falls through to findSimilarMethod.
            return invokeMethod(findMethod(methodName, types), this.target, parameters);
        } catch (NoSuchMethodException e) {
            try {
                return invokeMethod(findSimilarMethod(methodName, types), this.target, parameters);
            } catch (NoSuchMethodException e2) {
                throw new RuntimeException(e2);
            }
        }
    }

    <T> T getTarget() {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T) this.target;
    }

    public Class<?> getType() {
        // For a class reference the wrapped Class itself is the type, not java.lang.Class.
        return this.isClassRef ? (Class) this.target : this.target.getClass();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash code follow the wrapped target, so two wrappers of the same object are
        // equal.
        return (obj instanceof Reflector) && this.target.equals(((Reflector) obj).getTarget());
    }

    @Override
    public int hashCode() {
        return this.target.hashCode();
    }

    @Override
    public String toString() {
        return this.target.toString();
    }

    /**
     * Marker type only, used as a Class value for a null argument in the type arrays.
     */
    public class NullMarker {
    }
}
