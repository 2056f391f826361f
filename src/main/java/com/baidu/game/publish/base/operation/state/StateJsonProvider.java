/*
 * Creates one provider lazily on the first getBuilder call, inside the synchronized getInstance,
 * and returns the single StateJsonBuilder made in its constructor, so every caller shares that
 * builder.
 */
package com.baidu.game.publish.base.operation.state;

/**
 * Holds the shared {@link StateJsonBuilder}.
 *
 */
public class StateJsonProvider {
    private static StateJsonProvider instance;
    private StateJsonBuilder builder = null;

    private StateJsonProvider() {
        builder = new StateJsonBuilder();
    }

    private static synchronized StateJsonProvider getInstance() {
        if (instance == null) {
            instance = new StateJsonProvider();
        }
        return instance;
    }

    public static StateJsonBuilder getBuilder() {
        return getInstance().getCachedBuilder();
    }

    private StateJsonBuilder getCachedBuilder() {
        return builder;
    }

}
