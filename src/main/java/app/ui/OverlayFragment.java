package app.ui;

import androidx.fragment.app.Fragment;

/**
 * A screen that keeps the overlay of OverlayHelper over the activity while it is on top.
 */
public class OverlayFragment extends Fragment {
}
