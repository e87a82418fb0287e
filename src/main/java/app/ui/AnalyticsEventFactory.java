/*
 * Creates an AnalyticsEvent with only its screen name set.
 */
package app.ui;

public final class AnalyticsEventFactory {

	public static AnalyticsEvent createEvent(String screenName) {
		AnalyticsEvent event = new AnalyticsEvent();
		event.setScreen(screenName);
		return event;
	}


}
