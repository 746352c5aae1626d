/*
 * Stand-in for a generic-type helper (not served): hands on to the served net.jodah:typetools.
 */
package com.javax.genericclasses;

import net.jodah.typetools.TypeResolver;

public class GenericClasses {
    /**
     * @return the classes bound to the type parameters of type, as the class of instance (which
     * extends type, maybe through other generic classes) binds them
     */
    @SuppressWarnings("rawtypes")
    public static Class[] resolveRawArguments(Class<?> type, Object instance) {
        return TypeResolver.resolveRawArguments(type, instance.getClass());
    }
}
