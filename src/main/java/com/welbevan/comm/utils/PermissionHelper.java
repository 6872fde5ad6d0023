/*
 * An empty class that declares no fields or methods.
 */
package com.welbevan.comm.utils;

public class PermissionHelper {

}
