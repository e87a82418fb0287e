/*
 * Static text helpers: capitalization, slugs, HTML stripping and count labels such as "3 Songs".
 * For a fixed set of English unit names, the two count formatters look up localized words through
 * string resources. For other text, they build the label from the given text. Both print negative
 * counts as 0.
 */
package app.ui;

import android.text.Html;

import java.text.NumberFormat;
import java.util.Locale;

import com.galsavik.digitalsignageTv.R;

public class StringUtils2 {


  /**
   * Capitalizes the first character of a string and lowercases the rest.
   */
  public static String capitalize(String s) {
    if (s == null || s.equals("")) {
      return "";
    }
    // The rest of the string is lowercased; e.g. "hELLO" becomes "Hello".
    return s.substring(0, 1).toUpperCase() + s.substring(1, s.length()).toLowerCase();
}

  /**
   * Known unit names match without regard to case and use resource words. Unknown text gets an
   * English "s" only when val is above 1, so ("Track", 1) gives "1 Track" and ("Track", 0) gives
   * "0 Track".
   */
  public static String formatPluralLabel(String text, int val) {
        if(isNotBlank(text)) {
            String singularText = null, pluralText = null;

            if(text.equalsIgnoreCase("song")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdSong);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdSongs);
            } else if(text.equalsIgnoreCase("Follower")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdFollower);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdFollowers);
            } else if(text.equalsIgnoreCase("Hour")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdHour);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdHours);
            } else if(text.equalsIgnoreCase("Minute")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdMinute);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdMinutes);
            } else if(text.equalsIgnoreCase("Second")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdSecond);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdSeconds);
            } else if(text.equalsIgnoreCase("Day")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdDay);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdDays);
            } else if(text.equalsIgnoreCase("Month")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdMonth);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdMonths);
            } else if(text.equalsIgnoreCase("Year")) {
                singularText = SaavnUtils.getStringResource(R.string.stringIdYear);
                pluralText = SaavnUtils.getStringResource(R.string.stringIdYears);
            }

            if(singularText != null) {
                // Singular or plural is chosen from val before it is clamped, so only counts above
                // 1 take the plural; 0 and negative counts take the singular.
                String str = (val > 1 ? "s" : "");

                if(val < 0) val = 0;

                if(str.trim().length() > 0) {
                    return val + " " + pluralText;
                } else {
                    return val + " " + singularText;
                }
            }
        }

        if(val < 0) val = 0;
        return val  + " " + text + (val > 1 ? "s" : "");
    }

    /**
     * Trims, replaces each single space with an underscore and lowercases; null gives an empty
     * string. E.g. " Top Hits " becomes "top_hits".
     */
    public static String toSlug(String keyword) {
        return ((keyword == null) ? "" : keyword.trim().replace(" ", "_")).toLowerCase();
    }

    /**
     * text must not be null, because equalsIgnoreCase is called on it first and would throw
     * NullPointerException.
     */
    public static String formatNumberLabel(String text, int val) {

        if (text.equalsIgnoreCase("Follower")
                || text.equalsIgnoreCase("Play")
                || text.equalsIgnoreCase("Listener")
                || text.equalsIgnoreCase("Fan")) {

            // These names are replaced by their resource words before the suffix check below.
            if (text.equalsIgnoreCase("Follower")) {
                text = SaavnUtils.getStringResource(R.string.stringIdFollower);
            } else if (text.equalsIgnoreCase("Play")) {
                text = SaavnUtils.getStringResource(R.string.stringIdPlay);
            } else if (text.equalsIgnoreCase("Listener")) {
                text = SaavnUtils.getStringResource(R.string.stringIdListener);
            } else if (text.equalsIgnoreCase("Fan")) {
                text = SaavnUtils.getStringResource(R.string.stringIdFan);
            }

        }
        String formattedText = text;
        // Only these labels get a plural suffix
        String str = "";
        // The suffix check runs on the text after replacement, so it compares against the resource
        // word, not the caller's input.
        if(formattedText == null || formattedText.equalsIgnoreCase("Follower") || formattedText.equalsIgnoreCase("Plays") || formattedText.equalsIgnoreCase("Listener") || formattedText.equalsIgnoreCase("Fan")) {
            str = (val > 1 ? "s" : "");
        }
        if(val < 0) val = 0;

        // Locale.US grouping always inserts commas, whatever the device locale; e.g. 12345 becomes
        // "12,345".
        return NumberFormat.getNumberInstance(Locale.US).format(val) + " " + formattedText + str;

    }


    /**
     * Applies the same transformation as toSlug.
     */
    public static String toIdentifier(String keyword) {
        return ((keyword == null) ? "" : keyword.trim().replace(" ", "_")).toLowerCase();
    }

    public static String stripHtml(String html) {
        if(html == null) {
            return null;
        }
        // Spaces are turned into &nbsp; before parsing so runs of spaces survive, then the
        // resulting U+00A0 characters are turned back into plain spaces.
        return Html.fromHtml(html.replaceAll(" ", "&nbsp;")).toString().replaceAll("\\u00a0", " ");
    }

    /**
     * Strings made only of whitespace count as blank; e.g. "  " returns false.
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.equals("") && !str.trim().isEmpty();
    }

    /**
     * Title-cases the first character after each space character and leaves every other character
     * as given; e.g. "hello wORLD" becomes "Hello WORLD". isSpaceChar does not match tabs or
     * newlines, so they do not start a new word. A null input throws inside the try, and an empty
     * string is returned.
     */
    public static String toTitleCase(String str) {
        try {
            StringBuilder titleCase = new StringBuilder();

            boolean nextTitleCase = true;

            for (char c : str.toCharArray()) {
                if (Character.isSpaceChar(c)) {
                    nextTitleCase = true;
                } else if (nextTitleCase) {
                    c = Character.toTitleCase(c);
                    nextTitleCase = false;
                }
                titleCase.append(c);
            }
            return titleCase.toString();
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * Works like capitalize but leaves the rest of the string unchanged; e.g. "hELLO" becomes
     * "HELLO".
     */
    public static String capitalizeFirstChar(String s) {
        if (s == null || s.equals("")) {
            return "";
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1, s.length());
    }
}
