package com.welbevan.comm.service;

/**
 * Shared marker of the Bluetooth classes; it holds no members.
 */
public interface BuleContanst {

}
