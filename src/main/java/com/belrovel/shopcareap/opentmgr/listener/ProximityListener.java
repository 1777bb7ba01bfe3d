/*
 * Single-method callback that hands its implementer an integer reason code.
 */
package com.belrovel.shopcareap.opentmgr.listener;

public interface ProximityListener {
    void onResult(int reason);
}
