package callback;

/**
 * Waits for the device-id fetch: told once the advertising and user ids are fetched, or the two
 * seconds given to fetch them are up.
 */
public interface UidFetchListener {
    void onFetchComplete();
}
