/*
 * Hibernate Character Java type that turns an empty String into null before conversion, so an
 * empty text value read into a Character yields null rather than going through the parent
 * conversion.
 */
package com.af.v4.system.common.jpa.types;

import org.hibernate.type.descriptor.WrapperOptions;
import org.hibernate.type.descriptor.java.CharacterJavaType;

/**
 * 将空字符串视为 null 的 Character 类型
 */
public class LenientCharacterJavaType extends CharacterJavaType {

    /**
     * Single shared instance; the private constructor leaves this as the only way to get one.
     */
    public static final LenientCharacterJavaType INSTANCE = new LenientCharacterJavaType();

    private LenientCharacterJavaType() {
    }

    @Override
    public Character wrap(Object value, WrapperOptions options) {
        // Only an empty String is intercepted; null, non-empty strings and other types go to the
        // parent wrap.
        if (value instanceof String && ((String) value).isEmpty()) {
            return null;
        }
        return super.wrap(value, options);
    }

}
