// Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics service (an analytics service is not
// rebuilt). It sends nothing anywhere: it keeps the events logged, in order, with their timed state.
package com.flurry.android;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FlurryAgent {

    private static final List<String> events = new ArrayList<String>();
    private static final Set<String> timedEvents = new LinkedHashSet<String>();

    private FlurryAgent() {
    }

    public static synchronized void logEvent(String eventId) {
        events.add(eventId);
    }

    /** A timed event runs until endTimedEvent is called with its name. */
    public static synchronized void logEvent(String eventId, boolean timed) {
        events.add(eventId);
        if (timed) {
            timedEvents.add(eventId);
        }
    }

    public static synchronized void endTimedEvent(String eventId) {
        timedEvents.remove(eventId);
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }

    /** The timed events that have not ended. */
    public static synchronized Set<String> getRunningTimedEvents() {
        return new LinkedHashSet<String>(timedEvents);
    }
}
