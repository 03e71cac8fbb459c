// Stand-in for Firebase Realtime Database (not served here): maps Java objects to plain values and back.
package com.google.firebase.database.core.utilities.encoding;

import android.util.Log;

import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object is written as its properties: public getX()/isX() methods and public fields (not
 * static, not transient, not @Exclude), named by @PropertyName or by the method name without its
 * prefix and with its leading capitals lowered (getURL is "url"). It is read back through a
 * no-argument constructor, public setX() methods and public fields; unknown properties are
 * skipped with a warning (silently with @IgnoreExtraProperties).
 */
public class CustomClassMapper {

    private static final String TAG = "ClassMapper";

    /** Maps, Lists, Strings, Booleans, Longs and Doubles only. */
    public static Object convertToPlainJavaTypes(Object object) {
        return serialize(object);
    }

    public static <T> T convertToCustomClass(Object object, Class<T> clazz) {
        return deserializeToClass(object, clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T convertToCustomClass(Object object, GenericTypeIndicator<T> typeIndicator) {
        Type superclass = typeIndicator.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)
                || !((ParameterizedType) superclass).getRawType().equals(GenericTypeIndicator.class)) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superclass);
        }
        return (T) deserialize(object, ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    private static Object serialize(Object object) {
        if (object == null || object instanceof String || object instanceof Boolean) {
            return object;
        }
        if (object instanceof Number) {
            if (object instanceof Double || object instanceof Float) {
                return ((Number) object).doubleValue();
            }
            if (object instanceof Long || object instanceof Integer || object instanceof Short
                    || object instanceof Byte) {
                return ((Number) object).longValue();
            }
            throw new DatabaseException("Numbers of type " + object.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        }
        if (object instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        }
        if (object instanceof Collection) {
            if (!(object instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) object) {
                result.add(serialize(element));
            }
            return result;
        }
        if (object.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (object instanceof Enum) {
            return ((Enum<?>) object).name();
        }
        return serializeBean(object);
    }

    private static Map<String, Object> serializeBean(Object bean) {
        Class<?> clazz = bean.getClass();
        Map<String, Object> result = new HashMap<>();
        try {
            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    result.put(propertyName(method), serialize(method.invoke(bean)));
                }
            }
            for (Field field : clazz.getFields()) {
                if (isProperty(field)) {
                    result.put(propertyName(field), serialize(field.get(bean)));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        if (result.isEmpty()) {
            throw new DatabaseException("No properties to serialize found on class " + clazz.getName());
        }
        return result;
    }

    private static Object deserialize(Object object, Type type) {
        if (type instanceof Class) {
            return deserializeToClass(object, (Class<?>) type);
        }
        if (type instanceof ParameterizedType) {
            return deserializeToParameterizedType(object, (ParameterizedType) type);
        }
        if (type instanceof WildcardType) {
            return deserialize(object, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return deserialize(object, ((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        }
        throw new DatabaseException("Unknown type encountered: " + type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T deserializeToClass(Object object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
                || clazz == String.class || clazz == Character.class) {
            return (T) deserializeToPrimitive(object, clazz);
        }
        if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        }
        if (clazz == Object.class) {
            return (T) object;
        }
        if (clazz.isEnum()) {
            if (!(object instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum " + clazz
                        + " but got a " + object.getClass());
            }
            for (T constant : clazz.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(object)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + clazz.getName() + " for value \"" + object + "\"");
        }
        return deserializeBean(object, clazz);
    }

    private static Object deserializeToParameterizedType(Object object, ParameterizedType type) {
        if (object == null) {
            return null;
        }
        Class<?> rawType = (Class<?>) type.getRawType();
        if (List.class.isAssignableFrom(rawType)) {
            if (!(object instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + object.getClass());
            }
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) object) {
                result.add(deserialize(element, type.getActualTypeArguments()[0]));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(rawType)) {
            if (type.getActualTypeArguments()[0] != String.class) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type "
                        + type.getActualTypeArguments()[0]);
            }
            if (!(object instanceof Map)) {
                throw new DatabaseException("Expected a Map while deserializing, but got a " + object.getClass());
            }
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                result.put((String) entry.getKey(), deserialize(entry.getValue(), type.getActualTypeArguments()[1]));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(rawType)) {
            throw new DatabaseException("Collections are not supported, please use Lists instead");
        }
        return deserializeBean(object, rawType);
    }

    private static Object deserializeToPrimitive(Object object, Class<?> clazz) {
        if (clazz == Integer.class || clazz == int.class) {
            // An Integer input falls through to the "Failed to convert" exception below, and the
            // long and double branches do the same. The Firebase SDK also accepts Integer for int,
            // long and double targets. Values made by serialize are never Integer, so only direct
            // callers of convertToCustomClass see this difference.
            if (object instanceof Long || object instanceof Double) {
                double value = ((Number) object).doubleValue();
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return ((Number) object).intValue();
                }
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value
                        + ". Did you mean to use a long or double instead of an int?");
            }
        } else if (clazz == Long.class || clazz == long.class) {
            if (object instanceof Long) {
                return object;
            }
            if (object instanceof Double) {
                double value = (Double) object;
                if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
                    return ((Double) object).longValue();
                }
                throw new DatabaseException("Numeric value out of 64-bit long range: " + value
                        + ". Did you mean to use a double instead of a long?");
            }
        } else if (clazz == Double.class || clazz == double.class) {
            if (object instanceof Long || object instanceof Double) {
                return ((Number) object).doubleValue();
            }
        } else if (clazz == Float.class || clazz == float.class) {
            if (object instanceof Long || object instanceof Double) {
                return ((Number) object).floatValue();
            }
        } else if (clazz == Boolean.class || clazz == boolean.class) {
            if (object instanceof Boolean) {
                return object;
            }
        } else if (clazz == String.class) {
            if (object instanceof String) {
                return object;
            }
        } else {
            throw new DatabaseException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
        }
        throw new DatabaseException("Failed to convert value of type " + object.getClass().getName() + " to "
                + clazz.getSimpleName());
    }

    private static <T> T deserializeBean(Object object, Class<T> clazz) {
        if (!(object instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + object.getClass().getName()
                    + " to type " + clazz.getName());
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method method : clazz.getMethods()) {
            // When two public setters map to the same property name, the stub keeps whichever one
            // getMethods lists first, and Java leaves that order unspecified. The Firebase SDK
            // instead rejects conflicting setters with a DatabaseException.
            if (isSetter(method) && !setters.containsKey(propertyName(method))) {
                setters.put(propertyName(method), method);
            }
        }
        Map<String, Field> fields = new HashMap<>();
        for (Field field : clazz.getFields()) {
            if (isProperty(field)) {
                fields.put(propertyName(field), field);
            }
        }
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                String name = (String) entry.getKey();
                if (setters.containsKey(name)) {
                    Method setter = setters.get(name);
                    setter.invoke(bean, deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (fields.containsKey(name)) {
                    Field field = fields.get(name);
                    field.set(bean, deserialize(entry.getValue(), field.getGenericType()));
                } else if (!clazz.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    // Unknown keys are only logged here. This stub never checks
                    // @ThrowOnExtraProperties, whereas the Firebase SDK throws a DatabaseException
                    // for unknown properties on classes that carry that annotation.
                    Log.w(TAG, "No setter/field for " + name + " found on class " + clazz.getName());
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor.");
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        boolean prefixed = (name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2);
        return prefixed && isProperty(method) && method.getParameterTypes().length == 0
                && method.getReturnType() != void.class;
    }

    private static boolean isSetter(Method method) {
        return method.getName().startsWith("set") && method.getName().length() > 3 && isProperty(method)
                && method.getParameterTypes().length == 1;
    }

    private static boolean isProperty(Method method) {
        return method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers())
                && !method.isBridge() && !method.isAnnotationPresent(Exclude.class);
    }

    private static boolean isProperty(Field field) {
        return field.getDeclaringClass() != Object.class && !Modifier.isStatic(field.getModifiers())
                && !Modifier.isTransient(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class);
    }

    private static String propertyName(Method method) {
        String annotated = annotatedName(method);
        if (annotated != null) {
            return annotated;
        }
        String name = method.getName();
        char[] chars = name.substring(name.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static String propertyName(Field field) {
        String annotated = annotatedName(field);
        return annotated != null ? annotated : field.getName();
    }

    private static String annotatedName(AccessibleObject member) {
        PropertyName annotation = member.getAnnotation(PropertyName.class);
        return annotation != null ? annotation.value() : null;
    }
}
