package app.ui;

/**
 * Maps station type codes to names.
 */
public final class StationTypes {

    public static String stationTypeName(int stationType) {
        switch (stationType) {
            case 5:
                return "ARTISTS_STATION";
            case 6:
                return "CHANNEL_STATION";
            case 4:
                return "FEATURED_STATION";
            case 1:
                return "SONG_STATION";
            case 2:
                return "SEARCH_STATION";
            case 3:
                return "USER_STATION";
            case 8:
                return "MY_LIB";
            case 9:
                return "MY_DWNLDS";
            case 7:
                return "NONE";
            case 10:
                return "ENTITY_STATION";
            case 11:
                return "MY_LIB_ONLINE";
            case 12:
                return "USER_PROFILE_PLAY_MIX";
            case 13:
                return "AUTOPLAY_ARDIO";
            case 14:
                return "GOOGLE_ASSISTANT";
        }
        // Codes outside 1 to 14 throw a NullPointerException.
        throw null;
    }

    /**
     * Returns the name of the station. This implementation doesn't throw an exception for invalid value, instead
     * returns the String 'null' which represent an invalid value.
     * @param id the station type ID.
     * @return a {@link String} which represent the name of the station.
     */
    public static String stationTypeNameOrDefault(int id) {
        switch (id){
            case 5:
                return "ARTISTS_STATION";
            case 6:
                return "CHANNEL_STATION";
            case 4:
                return "FEATURED_STATION";
            case 1:
                return "SONG_STATION";
            case 2:
                return "SEARCH_STATION";
            case 3:
                return "USER_STATION";
            case 8:
                return "MY_LIB";
            case 9:
                return "MY_DWNLDS";
            case 7:
                return "NONE";
            case 10:
                return "ENTITY_STATION";
            case 11:
                return "MY_LIB_ONLINE";
            case 12:
                return "USER_PROFILE_PLAY_MIX";
            case 13:
                return "AUTOPLAY_ARDIO";
            case 14:
                return "GOOGLE_ASSISTANT";
        }
        return "null";
    }
}
