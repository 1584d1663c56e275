/*
 * Stand-in for the Xiaomi push SDK's Constants: the choice between the official and the sandbox
 * push server. The stand-in push service (MiPushClient) talks to no server, so there is nothing to choose.
 */
package com.xiaomi.mipush.sdk;

public class Constants {
    /**
     * Empty here; the SDK's call points its client at the official push server rather than the
     * sandbox.
     */
    public static void useOfficial() {
    }
}
