package com.minovex.data.userachieve;

/**
 * Payload of one achievement event. The base class carries nothing; CountEvent and CategoryEvent
 * add what the task kinds read. A task receives the payload together with the event type it is
 * registered for (see Achieve.getEvent).
 */
public class AchieveEventData {

    /**
     * The event types a task can listen to. NONE stands for "any" in AchieveManager's queries.
     * The names are the values of "event" in the achievement config.
     */
    public enum AchieveEvent {
        NONE,
        COLORED,
        SHARE,
        DAILY_ACTIVE
    }
}
