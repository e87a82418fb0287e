package app.ui;

/**
 * The caller-tune search's "all songs" list for the typed query; like the caller-tune page's
 * list, under its own socket name.
 */
public class JioTuneSongSearchViewModel extends JioTuneMoreSongsViewModel {
    public static JioTuneSongSearchViewModel instance;

    public static JioTuneSongSearchViewModel getInstance() {
        return instance;
    }

    @Override
    public String getRequestName() {
        return "JioTuneSongSearchFragment";
    }
}
