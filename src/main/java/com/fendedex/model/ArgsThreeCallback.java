/*
 * Generic callback that hands three typed values to the caller in one call.
 */
package com.fendedex.model;

/**
 * 基础回调接口 <br />
 */
public interface ArgsThreeCallback<T,E,R> {
    void callback(T arg1,E arg2,R arg3);
}
