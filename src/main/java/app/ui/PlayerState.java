/*
 * Maps player state codes 1 to 5 to names; any other code yields the literal string "null", not a
 * null reference.
 */
package app.ui;

public final class PlayerState {
	
	public static String stateName(int s) {
    	if(s == 1) return "PLAYER_PLAYING";
    	else if(s == 2) return "PLAYER_BUFFERING";
    	else if(s == 3) return "PLAYER_PREPARED";
    	else if(s == 4) return "PLAYER_ENDED";
    	else if(s == 5) return "PLAYER_PAUSED";
    	else return "null";
    }
}
