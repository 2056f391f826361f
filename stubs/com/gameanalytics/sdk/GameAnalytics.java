/* Stand-in for the analytics SDK (com.gameanalytics.sdk): only the members this project calls. Analytics stand-in: events are kept in memory, nothing is sent. */
package com.gameanalytics.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameAnalytics {
    /** Design events in the order they were added. */
    static final List<String> designEvents = Collections.synchronizedList(new ArrayList<String>());

    private GameAnalytics() {
    }

    public static void addDesignEvent(String eventId) {
        designEvents.add(eventId);
    }
}
