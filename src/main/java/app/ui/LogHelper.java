/*
 * Appends an int to the caller's builder, which stays changed, and logs the text at info level
 * under the tag.
 */
package app.ui;

public final class LogHelper {

  public static void logWithValue(StringBuilder b, int value, String tag) {
    b.append(value);
    DebugLog2.info(tag, b.toString());
  }
}
