// Stand-in for the Getui push SDK (see PushManager): the result of a command. The project only
// names the type.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
