package com.belrovel.shopcareap.opentmgr.enums;

/**
 * Which permission set the app asks for: the default one, or the default one with the camera.
 */
public enum PermissionType {
    DEFAULT,
    CAMERA
}
