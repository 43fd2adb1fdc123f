/*
 * A single callback through which a byte array is handed over for sending.
 */
package com.mitabex.rcfpv.interfaces;

public interface FlyControllerDelegate {

    void sendFlyControllerData(byte[] data);
}
