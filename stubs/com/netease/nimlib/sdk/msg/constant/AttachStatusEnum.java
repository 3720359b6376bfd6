// Stand-in for the NetEase NIM SDK (see NIMClient).
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def(0), transferred(1);

    private final int value;

    AttachStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
