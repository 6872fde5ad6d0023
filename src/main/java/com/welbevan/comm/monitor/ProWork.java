/*
 * Declares an empty abstract class with no fields or methods, usable only as a common supertype.
 */
package com.welbevan.comm.monitor;

public abstract class ProWork {
}
