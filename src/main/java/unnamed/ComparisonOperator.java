/*
 * Declares five comparison operators, a shared companion instance, and a serializer kept in a lazy
 * delegate that SerializerInitializers.comparisonOperator builds on first access, returned by
 * cachedSerializerDelegate.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public enum ComparisonOperator {
    GREATER_THAN_OR_EQUAL,
    GREATER_THAN,
    LESS_THAN_OR_EQUAL,
    LESS_THAN,
    EQUALS;

    public static final ComparisonOperatorCompanion Companion = new ComparisonOperatorCompanion();
    private static final Lazy $cachedSerializer$delegate =
            LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SerializerInitializers.comparisonOperator);

    public static final Lazy cachedSerializerDelegate() {
        return $cachedSerializer$delegate;
    }
}
