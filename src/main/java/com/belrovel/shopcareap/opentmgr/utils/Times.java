package com.belrovel.shopcareap.opentmgr.utils;

/**
 * A length of time in milliseconds, set by subclasses.
 */
public class Times {
    protected long times;
}
