/*
 * Orders elements case-insensitively by casting both to String, so any non-String element makes
 * compare throw ClassCastException.
 */
package app.ui;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator { // case insensitive order

    public CaseInsensitiveComparator(SearchFragment searchFragment) {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return ((String) obj).compareToIgnoreCase((String) obj2);
    }
}
