/*
 * Maps player state codes 1 to 5 to their names. For any other code, playerStateName throws
 * NullPointerException, while playerStateNameOrNull returns the string "null".
 */
package app.ui;

public final class PlayerStates {
  public static String playerStateName(int state) {
    if (state == 1) return "PLAYER_PLAYING";
    if (state == 2) return "PLAYER_BUFFERING";
    if (state == 3) return "PLAYER_PREPARED";
    if (state == 4) return "PLAYER_ENDED";
    if (state == 5) return "PLAYER_PAUSED";
    throw null;
  }

  public static String playerStateNameOrNull(int state) {
    if (state == 1) return "PLAYER_PLAYING";
    if (state == 2) return "PLAYER_BUFFERING";
    if (state == 3) return "PLAYER_PREPARED";
    if (state == 4) return "PLAYER_ENDED";
    if (state == 5) return "PLAYER_PAUSED";
    return "null";
  }
}
