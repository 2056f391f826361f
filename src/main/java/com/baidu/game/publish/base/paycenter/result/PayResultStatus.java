package com.baidu.game.publish.base.paycenter.result;

/**
 * Outcome of one payment attempt; also sent as the Serializable extra "RESULT_STATUS".
 */
public enum PayResultStatus {
    /**
     * Serialized by name, so renaming a constant changes what receivers get.
     */
    success, fail, cancel, notSupport, submit
}
