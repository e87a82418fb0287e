/*
 * Keeps the user's recent search cards in one shared in-memory list, backed by a JSON array in
 * recent_searches.txt. Reads load the file only when the list is empty, and adds and clears run on
 * new threads. All three lock on the class, so file writes and list changes do not interleave.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecentSearches {
    /**
     * Copy-on-write, so a caller iterating a returned list sees a snapshot that later adds or
     * removals do not disturb.
     */
    public static volatile List<JSONObject> recentSearches;

    /**
     * Returns the cached list when it has entries; otherwise it reads the file, appends every
     * object of a stored JSON array and returns the list. Missing, blank or non-array content
     * gives an empty list, and a failure partway keeps the cards added so far.
     */
    public static synchronized List<JSONObject> getRecentSearches(Context context) {
        try {
            JSONArray recent;
            if (recentSearches != null && !recentSearches.isEmpty()) {
                return recentSearches;
            }
            String recentData = SaavnUtils.readFile(context, "recent_searches.txt");
            if ((recentData != null) && !recentData.equals("")) {
                try {
                    Object json = new JSONTokener(recentData).nextValue();
                    if (json instanceof JSONArray) recent = new JSONArray(recentData);
                    else recent = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    recent = null;
                }
            } else
                recent = null;
            if (recentSearches == null) recentSearches = new CopyOnWriteArrayList<>();
            if (recent == null) return recentSearches;
            for (int i = 0; i < recent.length(); i++) {
                JSONObject recentCard = recent.getJSONObject(i);
                recentSearches.add(recentCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recentSearches;
    }

    /**
     * Empties the file and the list under the same class lock used by reads and adds.
     */
    private void clearStorage(Context context) {
        synchronized (RecentSearches.class) {
            SaavnUtils.writeFile(context, "recent_searches.txt", "");
            recentSearches.clear();
        }
    }

    public RecentSearches(Activity activity) {
        super();
        if (recentSearches == null) {
            recentSearches = new CopyOnWriteArrayList<>();
        }
    }

    public void clear(Context context) {
        new Thread(() -> clearStorage(context)).start();
    }

    /**
     * Moves the card to the front, dropping an earlier card with the same entity_id, trims the
     * list and writes it back as a JSON array; the caller returns before the work finishes.
     */
    public void addRecent(final JSONObject card, Context context) {

        new Thread(new Runnable() {
            public void run() {
                synchronized (RecentSearches.class) {
                    String entityId = card.optString("entity_id");
                    // Only the first match is removed; cards without entity_id read as empty
                    // strings and match one another.
                    for (int i = 0; i < recentSearches.size(); i++) {
                        JSONObject preCard = recentSearches.get(i);
                        String preEntityId = preCard.optString("entity_id");
                        if (preEntityId.equals(entityId)) {
                            recentSearches.remove(i);
                            break;
                        }
                    }
                    //only last 10 entries are kept
                    recentSearches.add(0, card);
                    for (int i = 10; i < recentSearches.size(); i++) {
                        recentSearches.remove(i);
                    }
                    JSONArray jArray = new JSONArray(recentSearches);
                    SaavnUtils.writeFile(context, "recent_searches.txt", jArray.toString());
                }
            }
        }).start();
    }
}
