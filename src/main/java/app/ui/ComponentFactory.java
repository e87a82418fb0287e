/*
 * Builds an AnalyticsEvent and fills it through setEntity with the five arguments in the order
 * given.
 */
package app.ui;

public final class ComponentFactory {
    public static AnalyticsEvent create(String callingPage, String action, String eventLabel, String eventValue, MediaEntity mediaEntity)
    {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity(callingPage, action, eventLabel, eventValue, mediaEntity );
        return event;
    }
}
