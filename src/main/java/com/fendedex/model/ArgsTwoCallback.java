/*
 * Generic callback that hands two typed values to the caller in one call.
 */
package com.fendedex.model;

public interface ArgsTwoCallback<T,E> {
    void callback(T arg1,E arg2);
}
