package app.ui;

/**
 * Maps the action codes of an AnalyticsEvent's priority to their names, as SaavnActionExecutor
 * runs them: 1 opens the entity, 2 plays the list, 3 does both, 4 starts a station, 6 shows the
 * request's fragment, 10 plays a link for the signage host; 5 and 8 are only tracked.
 */
public final class ActionNames {

    /**
     * Codes without a name give the string "null".
     */
    public static String toActionName(int action) {
        switch (action) {
            case 1:
                return "OPEN";
            case 2:
                return "PLAY";
            case 3:
                return "OPEN_AND_PLAY";
            case 4:
                return "RADIO";
            case 5:
                return "TRACK";
            case 6:
                return "SHOW_FRAGMENT";
            case 8:
                return "NONE";
            case 10:
                return "SIGNAGE_PLAY";
        }
        return "null";
    }
}
