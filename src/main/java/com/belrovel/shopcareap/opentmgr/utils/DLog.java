package com.belrovel.shopcareap.opentmgr.utils;

public class DLog {

    public static void d(String className, String message) {
    }

    public static void e(String className, String message) {
    }

    public static void i(String className, String message) {
    }
}
