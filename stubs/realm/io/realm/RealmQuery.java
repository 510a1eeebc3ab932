/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters the stored objects by field value.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private List<Object> objects;

    RealmQuery(Class<E> clazz, List<Object> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    public E findFirst() {
        return objects.isEmpty() ? null : clazz.cast(objects.get(0));
    }

    /**
     * The largest value of a numeric field, or null when there are no objects; other fields fail.
     */
    public Number max(String fieldName) {
        Field field = field(fieldName);
        Class<?> type = field.getType();
        if (!Number.class.isAssignableFrom(type) && !(type.isPrimitive() && type != boolean.class && type != char.class)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number");
        }
        Number max = null;
        for (Object object : objects) {
            Number value = (Number) value(field, object);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        // Gives the field's own boxed type, such as Integer, unlike Realm, which returns Long for
        // integer fields.
        return max;
    }

    /**
     * Filters at once, so objects added before findFirst are missed, unlike Realm, which runs the
     * query on find.
     */
    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = field(fieldName);
        List<Object> kept = new ArrayList<>();
        for (Object object : objects) {
            Object fieldValue = value(field, object);
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                kept.add(object);
            }
        }
        objects = kept;
        return this;
    }

    private Field field(String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'", e);
        }
    }

    private static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
