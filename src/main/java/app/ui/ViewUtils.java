package app.ui;

public final class ViewUtils {

    /**
     * A section subtitle without its HTML, or "" when it is blank.
     */
    public static String formatSubtitle(String subtitle) {
        return StringUtils2.isNotBlank(subtitle) ? StringUtils2.stripHtml(subtitle) : "";
    }
}
