package com.baidu.game.publish.base;

import android.content.Context;

/**
 * Told when a session ends; the SessionCallback is the participant that ended it.
 */
public interface PassportListener {

    /**
     * Receives the context of the event along with the ending participant.
     */
    void onSessionEvent(Context context, SessionCallback sessionCallback);
}
