package com.baidu.game.publish.base.protocol.heartbeat;

/**
 * A mutable pair: parsers fill it in, callers read both values back.
 */
public class ResponseHolder<A, B> {

    /**
     * Public fields with no locking; a parser fills them in place of a return value.
     */
    public A first;
    public B second;

    public ResponseHolder(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
