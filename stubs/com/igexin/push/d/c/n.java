// Stand-in for the Getui push SDK (see PushManager): a message report.
package com.igexin.push.d.c;

public class n {

    /** The message id. */
    public long a;
}
