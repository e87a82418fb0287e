/*
 * Turns the seven view-update codes 1 to 7 into their names, in two forms that differ only for
 * other codes.
 */
package app.ui;

public final class ViewUpdateType {

    /**
     * The codes are private, so callers pass the raw ints; for example, 3 gives SECTION_ADDED.
     */
    private static final int REPAINT_VIEW = 1;
    private static final int REFRESH_VIEW = 2;
    private static final int SECTION_ADDED = 3;
    private static final int SECTION_REMOVED = 4;
    private static final int SECTION_REFRESH = 5;
    private static final int PAINT_EMPTY_VIEW = 6;
    private static final int NETWORK_ERROR = 7;

    /**
     * An unknown code such as 0 or 8 throws NullPointerException instead of returning.
     */
    public static String typeName(int type) {
        switch (type) {
            case REPAINT_VIEW:
                return "REPAINT_VIEW";
            case REFRESH_VIEW:
                return "REFRESH_VIEW";
            case SECTION_ADDED:
                return "SECTION_ADDED";
            case SECTION_REMOVED:
                return "SECTION_REMOVED";
            case SECTION_REFRESH:
                return "SECTION_REFRESH";
            case PAINT_EMPTY_VIEW:
                return "PAINT_EMPTY_VIEW";
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
        }
        throw new NullPointerException();
    }

    /**
     * Same mapping, but an unknown code returns the four-letter string "null", not a null
     * reference.
     */
    public static String typeNameOrNull(int type) {
        switch (type) {
            case REPAINT_VIEW:
                return "REPAINT_VIEW";
            case REFRESH_VIEW:
                return "REFRESH_VIEW";
            case SECTION_ADDED:
                return "SECTION_ADDED";
            case SECTION_REMOVED:
                return "SECTION_REMOVED";
            case SECTION_REFRESH:
                return "SECTION_REFRESH";
            case PAINT_EMPTY_VIEW:
                return "PAINT_EMPTY_VIEW";
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
        }
        return "null";
    }
}
