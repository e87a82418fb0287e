/*
 * Feeds a pager with one EmptyStateFragment per page, and the page count is fixed at construction.
 * Each page fragment receives its position as its type, plus the tint and header flags. When mode
 * is not zero, the fragment also gets the mode, with the content type and id as its primary and
 * secondary text. Page titles cycle through a fixed four-entry array.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {
    public static final String[] TITLES = new String[] { "Victor", "This", "is", "Good" };

    public int count;
    public String contentType = null;
    public String contentId = null;
    public int mode;
    public boolean enabled;
    public boolean showHeader;

    public ContentPagerAdapter(FragmentManager fm, boolean enabled, int mode, int screen, String type, String id, boolean showHeader) {
        super(fm);

        this.enabled = enabled;
        // The screen argument becomes the page count that getCount returns, so a value of 3 shows
        // positions 0 to 2.
        this.count = screen;
        this.contentType = type;
        this.contentId = id;
        this.mode = mode;
        this.showHeader = showHeader;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Mode 0 leaves the fragment's mode and both texts at the fragment's own defaults.
        if(mode == 0) {
            EmptyStateFragment fragment = new EmptyStateFragment();
            fragment.type = position;
            fragment.applyTint = enabled;
            fragment.hasCustomLayout = showHeader;
            return fragment;
        }else {
            EmptyStateFragment fragment = new EmptyStateFragment();
            fragment.type = position;
            fragment.applyTint = enabled;
            fragment.mode = mode;
            fragment.primaryText = contentType;
            fragment.secondaryText = contentId;
            fragment.hasCustomLayout = showHeader;
            return fragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the four titles; position 5 gets title index 1 and
        // position 4 wraps to index 0.
        return TITLES[position % TITLES.length];
    }
}
