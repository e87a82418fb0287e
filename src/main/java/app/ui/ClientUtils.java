/*
 * Holds a lazily created shared instance, builds keys prefixed with "client_", and decides whether
 * a section item can be played from its type, its pin and visibility flags, and its item list.
 */
package app.ui;

public class ClientUtils {
    public static ClientUtils instance;

    public static ClientUtils getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (instance == null) {
            instance = new ClientUtils();
        }
        return instance;
    }

    public static String clientKey(String key) {
        return StringConcat.concat("client_", key);
    }

    public boolean isPlayable(SectionItem sectionItem) {
        boolean requiresItems;
        // These section types are accepted without looking at their items
        switch (sectionItem.type.ordinal()) {
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                requiresItems = false;
                break;

            default:
                requiresItems = true;
                break;
        }
        // Other types pass when pinned but hidden; otherwise they need a non-null, non-empty items
        // list.
        if (requiresItems) {
            if (sectionItem.isPinned && !sectionItem.isVisible) {
                return true;
            }
            return sectionItem.items != null && sectionItem.items.size() != 0;
        }
        return true;
    }
}
