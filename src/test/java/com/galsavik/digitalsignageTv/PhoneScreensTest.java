/*
 * Drives a phone-sized run of the app by touch from launch through login and into the music SDK,
 * checking each screen's layout as it goes. The device and portal come from DeviceWithPortal.
 * touch sends a real down/up pair to the root view, but only after taker confirms the touch would
 * land on the view. usable walks the shown views under a root and asserts that each view with
 * something to show has a size, lies on the screen and gets its own touch. rect gives every
 * position in window coordinates, the same frame that taker and the screen bounds use.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.digitalsignageTv.ui.SplashScreenActivity;
import com.galsavik.digitalsignageTv.ui.TermsAndPrivacyActivity;
import com.galsavik.media.androidsdk.SDKActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ui.PlayFragment;
import app.ui.SaavnUtils;

/**
 * The screens on a phone (360 x 740 dp), followed by touch from the start: the login screen, its
 * hidden settings, its terms page and the subscription dialog, then the music SDK's home in a host,
 * an album, its player and a song's menu. On each, every control and text shown has a size, lies on
 * the screen (or in a list or scroll view that brings it there) and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest extends DeviceWithPortal {

    @Test
    public void eachScreenFromTheStartShowsItsControlsWithinTheScreenAndTakesTheirTouches() throws Exception {
        device.launch(new Intent(device.app, SplashScreenActivity.class));
        // The result is not asserted; if the splash never leaves, the next lines fail on the wrong
        // activity instead.
        device.runUntil(10_000, () -> !(device.top() instanceof SplashScreenActivity));
        Activity login = device.top();
        usable(login.getWindow().getDecorView());
        for (int i = 0; i < 7; i++) {
            touch(login.findViewById(R.id.tvWelcome));
            device.run(100);
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.llEnv).getVisibility());
        usable(login.getWindow().getDecorView());
        touch(login.findViewById(R.id.tvTermsCondition));
        device.run(500);
        assertTrue(device.top() instanceof TermsAndPrivacyActivity);
        usable(device.top().getWindow().getDecorView());
        touch(device.top().findViewById(R.id.btnBack));
        device.run(500);
        // Back must finish the terms page and bring back the very same login activity, not a new
        // instance of it.
        assertEquals(login, device.top());
        ((Spinner) login.findViewById(R.id.spinnerEnv)).setSelection(AppConstants.ServerEnvironment.STANDALONE.ordinal());
        device.run(300);
        usable(login.getWindow().getDecorView());
        ((TextView) login.findViewById(R.id.etBaseUrl)).setText(portal.baseUrl());
        ((TextView) login.findViewById(R.id.etWshost)).setText(portal.webSocketUrl());
        ((TextView) login.findViewById(R.id.etDeviceId)).setText("1002");
        ((TextView) login.findViewById(R.id.etPassword)).setText("signage1002");
        touch(login.findViewById(R.id.btnLogin));
        // Any dialog counts here, because the latest dialog is null until the app shows one after
        // login.
        assertTrue("the subscription dialog", device.runUntil(10_000, () -> ShadowDialog.getLatestDialog() != null));
        usable(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        // This registers the music user and binds the player service before the host opens, so the
        // SDK can start playing.
        device.withMusicOf("listener1");
        Activity host = MusicHostExample.openHost(device);
        device.run(1000);
        usable(host.getWindow().getDecorView());
        RecyclerView shelf = host.findViewById(R.id.shelf_list);
        // Child 0 is the first laid-out tile on the shelf, which opens its album.
        touch(shelf.getChildAt(0));
        // Both checks are needed because SDKActivity can be on top before the album screen has
        // inflated its play button.
        assertTrue("the album", device.runUntil(10_000, () -> device.top() instanceof SDKActivity
                && device.top().findViewById(R.id.play_button) != null));
        device.run(1000);
        usable(device.top().getWindow().getDecorView());
        touch(device.top().findViewById(R.id.play_button));
        assertTrue("the player", device.runUntil(10_000, () -> SaavnUtils.getCurrentFragment(device.top()) instanceof PlayFragment));
        device.run(1000);
        usable(device.top().getWindow().getDecorView());
        touch(device.top().findViewById(R.id.menuButtonId));
        device.run(1000);
        ViewGroup sheets = device.top().findViewById(R.id.fragmentContainer);
        // The song's menu is added on top of the player as a second child of the container, so
        // only that child is checked.
        assertTrue("the song's menu", sheets.getChildCount() > 1);
        usable(sheets.getChildAt(1));
    }

    /** Each shown control and text under root has a size, lies on the screen and takes a touch. */
    private static void usable(View root) {
        View window = root.getRootView();
        // Screen bounds start at 0,0 and use the root's size, matching the window coordinates from
        // rect.
        Rect screen = new Rect(0, 0, window.getWidth(), window.getHeight());
        for (View view : shown(root, new ArrayList<>())) {
            boolean control = view.hasOnClickListeners();
            // This reads as (not a control and shows nothing) or empty. So even a clickable view
            // is skipped when it has no content, background or children.
            if (!control && !showsContent(view) || empty(view)) {
                continue;
            }
            Rect at = rect(view);
            String name = describe(view) + " " + at.toShortString();
            assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
            // a list or scroll view brings it on the screen
            boolean scrolled = scrolled(view);
            // A view inside a scrolling container may sit partly off screen, since scrolling
            // brings it into view.
            assertTrue(name + " lies on the screen", scrolled || screen.contains(at));
            Rect visible = new Rect();
            // A scrolled control is touch-tested only when its centre is inside its currently
            // visible part.
            if (control && (!scrolled || view.getGlobalVisibleRect(visible) && visible.contains(at.centerX(), at.centerY()))) {
                // The touch may land on the control itself or on a clickable child inside it, but
                // not on anything drawn over it.
                View taker = taker(window, at.centerX(), at.centerY());
                assertTrue(name + " takes a touch at its centre, not " + (taker == null ? "nothing" : describe(taker)),
                        taker != null && (taker == view || isAncestor(view, taker)));
            }
        }
    }

    /** A touch on view's centre, as a finger gives it. */
    private static void touch(View view) {
        View window = view.getRootView();
        Rect at = rect(view);
        View taker = taker(window, at.centerX(), at.centerY());
        // Unlike usable, this also accepts a clickable ancestor, such as a list row that wraps the
        // view.
        assertTrue(describe(view) + " " + at.toShortString() + " takes a touch",
                view.getWidth() > 0 && view.getHeight() > 0 && taker != null && (taker == view || isAncestor(view, taker) || isAncestor(taker, view)));
        long now = SystemClock.uptimeMillis();
        // Both events use the same down time, and the up comes 50 ms later. They go to the root so
        // normal hit testing picks the receiver.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
    }

    /** The view that a touch at (x, y) reaches: the topmost clickable one there, as a window dispatches it. */
    private static View taker(View view, int x, int y) {
        // An invisible or missed view takes nothing, and none of its children are visited.
        if (view.getVisibility() != View.VISIBLE || !rect(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried last to first because later children draw on top. For example,
            // with an overlay at index 2 covering a button at index 1, the overlay wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View taker = taker(((ViewGroup) view).getChildAt(i), x, y);
                if (taker != null) {
                    return taker;
                }
            }
        }
        // When neither the view nor any child can take the touch, null lets the parent try its
        // next child and then itself.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static List<View> shown(View view, List<View> out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // never collected. Views are added parent first.
        if (view.isShown()) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** A text with words, or an image with a picture. */
    private static boolean showsContent(View view) {
        return view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
    }

    /** A view with nothing of its own to show yet (the code fills it later). */
    private static boolean empty(View view) {
        // A background or at least one child counts as something to show, so such a view is never
        // empty.
        return !showsContent(view) && view.getBackground() == null && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0);
    }

    /** In a list or scroll view. */
    private static boolean scrolled(View view) {
        // The walk stops at the first parent that is not a View, which is where the hierarchy ends
        // at the window.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof AbsListView || parent instanceof RecyclerView || parent instanceof ScrollView) {
                return true;
            }
        }
        return false;
    }

    private static Rect rect(View view) {
        int[] at = new int[2];
        // getLocationInWindow gives dialog views positions relative to the dialog's own window,
        // the same frame as its root.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static boolean isAncestor(View ancestor, View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View view) {
        // Only positive ids are looked up, so NO_ID (-1) gets an empty name instead of a resource
        // lookup error.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + " " + id + text;
    }
}
