/*
 * Generic callback that hands one typed value to the caller.
 */
package com.fendedex.model;

public interface ArgCallback<T> {
    void callback(T arg1);
}
