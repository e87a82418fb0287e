/*
 * Keeps its own stack of fragment holders and mirrors each change in a fragment transaction begun
 * from the bound activity. showFragment pushes a new fragment and hides the current one.
 * handleBack pops the top, removes its fragment and trims ScreenHistory and the SaavnActionHelper
 * source histories. showHomeFragment brings a PlayFragment to the top. Holders are tagged with the
 * fragment's simple class name, which is what findEntryByName matches, and none of the navigation
 * methods acts until the activity field is set.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.Stack;
import com.galsavik.digitalsignageTv.R;

public class BackStackHelper {

    public SaavnActivity activity;
    public Stack<FragmentHolder> entries;
    public static BackStackHelper instance;

    /**
     * Lazily creates one shared instance with the no-argument constructor, which leaves its
     * activity null until it is assigned.
     */
    public static BackStackHelper getInstance() {
        if (instance == null) {
            instance = new BackStackHelper();
        }
        return instance;
    }

    /**
     * The argument is only checked for null, and an empty stack gives null.
     */
    public Fragment getTopFragment(SaavnActivity activity) {
        if (activity == null) {
            return null;
        }
        if (entries == null || entries.size() < 1) {
            return null;
        }
        FragmentHolder fragmentHolder = entries.peek();
        if (fragmentHolder != null) {
            return fragmentHolder.fragment;
        }
        return null;
    }

    public FragmentHolder findEntryByName(String name) {
        FragmentHolder fragmentHolder = null;
        // The scan runs from the top down, so when tags repeat the most recently pushed match
        // wins; no match gives null.
        for (int i = entries.size() - 1; i >= 0; i--) {
            FragmentHolder fragmentHolder2 = entries.get(i);
            if (fragmentHolder2.tag != null && fragmentHolder2.tag.equals(name)) {
                fragmentHolder = fragmentHolder2;
                break;
            }
        }
        return fragmentHolder;
    }

    public void showFragment(Fragment fragment) {
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.N().beginTransaction();
        Fragment currentFragment = SaavnUtils.getCurrentFragment(activity);
        transaction.add(R.id.P2, fragment);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Keep the stack bounded by dropping the oldest entry above the root.
        if (entries.size() > 20) {
            // With 21 entries the holder at index 1 is dropped, leaving 20, and the push below
            // makes 21 again, so repeated calls level off at 21 entries.
            FragmentHolder fragmentHolder = entries.remove(1);
            if (fragmentHolder.fragment != null && fragmentHolder.getFragment() != null) {
                transaction.remove(fragmentHolder.getFragment());
            }
        }
        // commitAllowingStateLoss lets this go through even after the activity state was saved.
        // The holder is pushed only afterwards and only for a non-null fragment.
        transaction.commitAllowingStateLoss();
        if (fragment != null) {
            entries.add(new FragmentHolder(fragment, fragment.getClass().getSimpleName()));
        }
    }

    public boolean handleBack(boolean force) {
        DebugLog2.info("CustomBackStackHelper", "handleOnBack");
        if (activity == null) {
            return false;
        }
        if (force || !activity.stateSaved) {
            // With only the root left, or nothing at all, the current activity is finished and the
            // press counts as handled.
            if (entries.size() < 2) {
                if (SaavnActivity.currentActivity != null) {
                    SaavnActivity.currentActivity.finish();
                }
                return true;
            }
            FragmentTransaction transaction = activity.N().beginTransaction();
            Fragment currentFragment = SaavnUtils.getCurrentFragment(activity);
            // Popping before peek makes peek return the screen beneath. The old top is removed,
            // not just hidden.
            entries.pop();
            transaction.show(entries.peek().fragment);
            if (currentFragment != null) {
                transaction.remove(currentFragment);
            }
            transaction.commitAllowingStateLoss();
            // Each history trim has its own try block, so a failure is only printed and the press
            // still returns true.
            try {
                if (!ScreenHistory.history.isEmpty()) {
                    ScreenHistory.history.pop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DebugLog2.debug("SaavnActionHelper", "popTopSrcObject  top_Src: " + SaavnActionHelper.artistSourceHistory.size() + " ** mid_Src: " + SaavnActionHelper.artistSourceHistory.size());
                if (SaavnActionHelper.sourceHistory.size() > 0)
                    SaavnActionHelper.sourceHistory.remove(SaavnActionHelper.sourceHistory.size() - 1);
                if (SaavnActionHelper.artistSourceHistory.size() > 0)
                    SaavnActionHelper.artistSourceHistory.remove(SaavnActionHelper.artistSourceHistory.size() - 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }


    public void showHomeFragment() {
        FragmentHolder homeFragmentExtra = findEntryByName(PlayFragment.class.getSimpleName());
        if (activity != null && !activity.stateSaved) {
            // Home navigation is skipped entirely while shuffle is enabled.
            if (AppPlayerController.getInstance().shuffleEnabled) {
                return;
            }
            if (homeFragmentExtra != null && (homeFragmentExtra.getFragment() instanceof PlayFragment)) {
                FragmentTransaction transaction = activity.N().beginTransaction();
                transaction.show(homeFragmentExtra.getFragment());
                // Removing and re-pushing the same fragment moves its holder to the top without
                // recreating it, so the stack size is unchanged.
                entries.remove(homeFragmentExtra);
                Fragment currentFragment = SaavnUtils.getCurrentFragment(activity);
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.commit();
                Fragment fragment = homeFragmentExtra.getFragment();
                if (fragment != null) {
                    entries.add(new FragmentHolder(fragment, fragment.getClass().getSimpleName()));
                }
            } else {
                // Otherwise a new PlayFragment goes through showFragment, including its size cap.
                showFragment(new PlayFragment());
            }
        }
    }

    public BackStackHelper(SaavnActivity activity) {
        this.activity = activity;
        entries = new Stack<>();
    }

    public BackStackHelper() {
        entries = new Stack<>();
    }
}
