/*
 * Contract for a screen that supplies a permission request code and the permissions to ask for,
 * then receives a success or failure callback.
 */
package com.syrorio.power;

public interface PermissionInterface
{
    /**
     * 设置权限请求码
     */
    int getPermissionsRequestCode();

    /**
     * 设置需要请求的权限
     */
    String[] getPermissions();

    /**
     * 请求权限成功
     */
    public void requestPermissionsSuccess();

    /**
     * 请求权限失败
     */
    public void requestPermissionsFail();
}
