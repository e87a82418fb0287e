/*
 * Reopens the search box: when run, it follows the search task back to its fragment and
 * un-iconifies that fragment's SearchView.
 */
package app.deeplink;

public class SearchIconifyRunnable implements Runnable {

    public final SongSearchFragment.SearchTask songsFragmentRef;

    public SearchIconifyRunnable(SongSearchFragment.SearchTask paramSearchTask) {
        this.songsFragmentRef = paramSearchTask;
    }

    @Override
    public void run() {
        songsFragmentRef.fragment.searchView.setIconified(false);
    }
}
