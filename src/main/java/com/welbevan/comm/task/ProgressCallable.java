/*
 * Task that returns a T and reports progress to a listener.
 */
package com.welbevan.comm.task;

public interface ProgressCallable<T> {
    T call(IProgressListener progressListener) throws Exception;
}
