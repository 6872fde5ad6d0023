/*
 * Listener notified with an integer progress value as work advances.
 */
package com.welbevan.comm.task;

public interface IProgressListener {
    void onProgressChanged(int progress);
}
