/*
 * Async task that reports either a result or an exception through callbacks.
 */
package com.welbevan.comm.task;

public interface AsyncCallable<T> {
    void call(Callback<T> onSuccess, Callback<Exception> onError);
}
