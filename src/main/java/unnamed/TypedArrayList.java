/*
 * Wraps a JavaScript typed array so it can be read by index, sized and iterated, each element read
 * as a byte and boxed in a ByteValue.
 */
package unnamed;

import expo.modules.kotlin.jni.JavaScriptTypedArray;

import java.util.Iterator;

public final class TypedArrayList implements ArrayAccess, SizedCollection, ArrayHolder {
    public final JavaScriptTypedArray array;

    public TypedArrayList(JavaScriptTypedArray array) {
        this.array = array;
    }

    @Override
    public final int size() {
        return this.array.a();
    }

    @Override
    public final JavaScriptTypedArray getArray() {
        return this.array;
    }

    @Override
    public final Object get(int index) {
        // Only indexes from 0 up to, but not including, array.a() are read; any other index goes
        // to Preconditions2.fail, and null is returned only if that call returns.
        if (index >= 0 && index < this.array.a()) {
            byte value = this.array.readByte(index);
            return new ByteValue(value);
        } else {
            Preconditions2.fail();
            return null;
        }
    }

    @Override
    public final Iterator iterator() {
        return new TypedArrayIterator(this);
    }
}
