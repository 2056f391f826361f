package com.baidu.game.publish.base.operation;

/**
 * The views the container activity can open; the code travels as the "sdk_view_id" extra.
 */
public enum ViewType {
    VT_FloatView(101),
    VT_AnnounceView(301);

    private final int code;

    ViewType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode.
     */
    public int getValue() {
        return code;
    }
}
