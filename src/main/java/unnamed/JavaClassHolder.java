/*
 * Wraps a Java Class as a Kotlin class-based declaration container. Equality and hashing follow
 * the wrapped class.
 */
package unnamed;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;

/**
 * A reflection implementation which returns Java {@link Class} instances corresponding to Kotlin
 * classes.
 */
public final class JavaClassHolder implements ClassBasedDeclarationContainer {
    public final Class javaClass;

    public JavaClassHolder(Class javaClass){
        this.javaClass = javaClass;
    }

    @Override
    public final Class getJClass() {
        return javaClass;
    }

    @Override
    public final java.util.Collection getMembers() {
        // Listing members needs Kotlin reflection, so every call fails with
        // KotlinReflectionNotSupportedError.
        throw new kotlin.jvm.KotlinReflectionNotSupportedError();
    }

    @Override
    public final String toString() {
        // For example, wrapping String.class gives "class java.lang.String (Kotlin reflection is
        // not available)".
        return javaClass.toString() + " (Kotlin reflection is not available)";
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof JavaClassHolder
                && AndroidHelpers.equalsNullSafe(javaClass, ((JavaClassHolder) o).javaClass);
    }

    @Override
    public final int hashCode() {
        return javaClass.hashCode();
    }
}
