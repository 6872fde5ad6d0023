/*
 * Single-method listener that receives a result of type T.
 */
package com.welbevan.comm.task;

public interface Callback<T> {
    void onCallback(T result);
}
