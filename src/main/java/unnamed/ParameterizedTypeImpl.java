/*
 * A hand-built ParameterizedType that describes a generic type at runtime. For example, raw
 * List.class with arguments {String.class} stands for List<String>, and the owner type is always
 * null.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class rawType;
    private final Type[] typeArguments;

    public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
        this.rawType = rawType;
        // Null arguments become an empty array, so getActualTypeArguments never returns null. A
        // non-null array is kept exactly as passed.
        this.typeArguments = typeArguments==null? new Type[0]:typeArguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return typeArguments;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
