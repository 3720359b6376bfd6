// Stand-in for the Getui push SDK (see PushManager): the SDK's state flags.
package com.igexin.push.core;

public class g {

    /** Whether the network is up. */
    public static boolean l;
}
