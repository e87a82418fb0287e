/*
 * Shows one dialog at a time and tracks it in the dialog field. show first dismisses any dialog
 * still showing and picks a context. Below Honeycomb it builds a themed plain AlertDialog;
 * otherwise it uses an AnimatedDialogBuilder. Either carries the config's title, message and
 * optional custom view. Dismissing the dialog clears the fields and finishes the current activity,
 * so a dialog shown this way closes the screen beneath it when it goes away.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class DialogHelper {
    /**
     * Holds the dialog this helper last showed; the result listener and the dismiss listener both
     * set it back to null.
     */
    public AlertDialog dialog;
    public String tag;
    public String logTag = DialogHelper.class.getName();

    public interface DialogListener {
        void onResult(boolean confirmed, DialogConfig config);
    }


    /**
     * A button action written against the dialog: the confirm button (listener) and the cancel
     * button (icon) both call onClick with the button's code, -1 and -2.
     */
    public abstract static class UnmodifiedListener implements ActionCallback, NegativeButtonAction {
        public abstract void onClick(View view, DialogHelper dialog, int button);

        public abstract String getActionName();

        @Override
        public void onDone() {
            onClick(null, null, DialogInterface.BUTTON_POSITIVE);
        }

        @Override
        public void onAction() {
            onClick(null, null, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Settings for one show call; listener and icon take the two button actions, and an
     * UnmodifiedListener fits both.
     */
    public static class DialogConfig {
        public int style;
        public String message;
        public String title;
        public View view;
        public String prefix = "";
        public String hint = "";
        public ActionCallback listener = null;
        public NegativeButtonAction icon = null;
        /**
         * When true, show focuses an EditText view and forces the soft keyboard open 200 ms after
         * the dialog appears.
         */
        public boolean focusOnShow=false;
        public DialogConfig(int style, String title, String message, String prefix) {
            this.style = style;
            this.message = message;
            this.title = title;
        }
    }


    /**
     * Creates and shows the dialog, with or without a custom view.
     */

    public AlertDialog show(final DialogConfig config, SaavnActivity mActivity) {
        try {
            // The old dialog's dismiss listener is removed first. Otherwise its dismissal would
            // finish the current activity and null the fields that are about to hold the new
            // dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                tag = null;
            }

            Context context;
            // With no current activity the app context is used, and with no activity passed the
            // current activity is used; otherwise the passed activity is used.
            if (SaavnActivity.currentActivity == null) {
                context = JioSaavnSdk.getAppContext();
            } else if (mActivity == null) {
                context = SaavnActivity.currentActivity;
            }
            else context = mActivity;

            AlertDialog.Builder builder;
            if (SaavnUtils.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.alertStyle))
                        .setTitle(config.title)
                        .setMessage(config.message);
                ((AlertDialog.Builder) builder).setInverseBackgroundForced(true);
            } else {
                // Either result cancels and forgets the dialog and clears the tag; which button
                // was pressed changes nothing here.
                final DialogListener listener = new DialogListener() {
                    @Override
                    public void onResult(boolean confirmed, DialogConfig config) {
                        if (confirmed) {
                            if (dialog != null) {
                                dialog.cancel();
                                dialog = null;
                            }
                        } else {
                            if (dialog != null) {
                                dialog.cancel();
                                dialog = null;
                            }
                        }
                        tag = null;
                    }
                };

                builder = AnimatedDialogBuilder.create(context, config.style, false, config, listener);
                ((AnimatedDialogBuilder) builder).titleView.setText(config.title);
                ((AnimatedDialogBuilder) builder).messageView.setText(config.message);
            }

            builder.setCancelable(true);
            // A custom view goes through setView on the plain builder, or into the dialogContainer
            // frame of the animated builder's layout.
            if (config.view != null) {
                if (SaavnUtils.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                    ((AlertDialog.Builder) builder).setView(config.view);
                } else {
                    ((FrameLayout) ((AnimatedDialogBuilder) builder).view.findViewById(R.id.dialogContainer)).addView(config.view);
                }
            }

            dialog = builder.show();
            if (config.focusOnShow) {
                // Posted to the main looper after 200 ms. Clearing the not-focusable and
                // alt-focusable-input flags lets the window take input focus, so the keyboard can
                // be forced visible.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (config.view != null && config.view instanceof EditText)
                            config.view.requestFocus();
                        if (dialog != null && dialog.getWindow() != null) {
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }, 200);
            }
            tag = null;
            // Set after show, so it covers every later dismissal, whether by a button, the back
            // key or the result listener's cancel.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogBuilder.appendAndLog(StringBuilderUtil.create("onDismiss>isImShowing : myId = "), DialogHelper.this.tag, logTag);
                    DialogHelper.this.tag = null;
                    DialogHelper.this.dialog = null;
                    if (SaavnActivity.currentActivity != null)
                        SaavnActivity.currentActivity.finish();
                }
            });
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
