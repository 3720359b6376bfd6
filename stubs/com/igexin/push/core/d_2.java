// Stand-in for the Getui push SDK (see PushManager): the state of the shared connection.
package com.igexin.push.core;

public enum d_2 {
    prepare,
    active,
    stop
}
