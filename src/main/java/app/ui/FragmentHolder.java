/*
 * Pairs a fragment with a string tag; both fields are public, and getFragment returns the stored
 * fragment or null.
 */
package app.ui;

import androidx.fragment.app.Fragment;

public class FragmentHolder {
    public Fragment fragment;
    public String tag;

    public FragmentHolder(Fragment fragment, String str) {
        this.fragment = fragment;
        this.tag = str;
    }

    public Fragment getFragment() {
        if (this.fragment != null) {
            return this.fragment;
        }
        return null;
    }
}
