/*
 * Mutable box holding a single public value of type T.
 */
package com.priredex.android.common;

public class ValueHolder<T> {
    public T value;
}
