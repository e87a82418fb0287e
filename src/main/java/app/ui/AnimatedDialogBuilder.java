/*
 * Builds an alert dialog from a custom inflated layout in place of the platform's own title,
 * message and icon areas. Each constructor inflates the layout, sets it as the dialog view, finds
 * the title, message, icon and two button views, and applies the current theme; the setter
 * overrides then write straight into those views. create picks a theme from the platform level and
 * the theme setting, then shows or hides each button by the text in the dialog config and attaches
 * click listeners that receive the builder. show hides an empty title row and plays a
 * grow-and-fade animation on the view before showing the dialog.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.galsavik.digitalsignageTv.R;

public class AnimatedDialogBuilder extends AlertDialog.Builder {
    public View view;
    /**
     * Found only when multiLine is false; with multiLine the message container is hidden and this
     * stays null, so both setMessage overloads are for single-line mode only.
     */
    public TextView messageView;
    public TextView titleView;
    public ImageView iconView;
    public TextView negativeButton;
    public TextView positiveButton;
    /**
     * listener and dialogData are set by create and are reachable from the button click listeners,
     * which are given the builder itself.
     */
    public DialogHelper.DialogListener listener;
    public DialogHelper.DialogConfig dialogData = null;

    /**
     * This constructor passes no theme style to the builder. It looks up the same views, buttons
     * included, as the themed constructor.
     */
    public AnimatedDialogBuilder(Context context, int layoutId, boolean multiLine) {
        super(context);
        view = View.inflate(context, layoutId, null);
        setView(view);
        titleView = view.findViewById(R.id.titleView);
        if (multiLine) {
            view.findViewById(R.id.messageContainer).setVisibility(View.GONE);
        } else {
            messageView = view.findViewById(R.id.messageView);
        }
        positiveButton = view.findViewById(R.id.positiveButton);
        negativeButton = view.findViewById(R.id.negativeButton);
        iconView = view.findViewById(R.id.iconView);
        ThemeManager.INSTANCE.applyTheme(view);
    }

    /**
     * Same lookups as the unthemed constructor, but themeStyle is passed to the base builder so
     * the dialog window uses that style.
     */
    public AnimatedDialogBuilder(Context context, int layoutId, boolean multiLine, int themeStyle) {
        super(context, themeStyle);
        view = View.inflate(context, layoutId, null);
        setView(view);
        titleView = view.findViewById(R.id.titleView);
        if (multiLine) {
            view.findViewById(R.id.messageContainer).setVisibility(View.GONE);
        } else {
            messageView = view.findViewById(R.id.messageView);
        }
        positiveButton = view.findViewById(R.id.positiveButton);
        negativeButton = view.findViewById(R.id.negativeButton);
        iconView = view.findViewById(R.id.iconView);
        ThemeManager.INSTANCE.applyTheme(view);
    }

    /**
     * Overridden so the title lands in the layout's own title view instead of the platform title
     * area; returns this so calls can be chained.
     */
    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence text) {
        messageView.setText(text);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int textResourceId) {
        messageView.setText(textResourceId);
        return this;
    }

    /**
     * Both icon overloads fill the layout's icon view rather than the platform icon slot.
     */
    @Override
    public AlertDialog.Builder setIcon(int iconResourceId) {
        iconView.setImageResource(iconResourceId);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        return this;
    }

    @Override
    public AlertDialog show() {
        // A title that was never set reads as empty here, so the whole title row is removed
        // instead of leaving a blank band.
        if (titleView.getText().equals("")) {
            view.findViewById(R.id.titleContainer).setVisibility(View.GONE);
        }
        // The empty listener makes delegate non-null, so the check below always passes and the
        // NoOpAnimatorListener is always attached.
        AnimatedView defaultRecord = new DefaultRecord();
        defaultRecord.delegate = new AnimatedView.AnimationListener() {};
        // Every transform is reset to identity first, so the animation starts from a known state
        // even if the view was moved or faded earlier.
        View target = view;
        target.setAlpha(1.0F);
        target.setScaleX(1.0F);
        target.setScaleY(1.0F);
        target.setTranslationX(0.0F);
        target.setTranslationY(0.0F);
        target.setRotation(0.0F);
        target.setRotationY(0.0F);
        target.setRotationX(0.0F);
        // Scale up from half size while fading in
        defaultRecord.animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", new float[]{0.5F, 1.0F}),
                ObjectAnimator.ofFloat(target, "scaleY", new float[]{0.5F, 1.0F}),
                ObjectAnimator.ofFloat(target, "alpha", new float[]{0.0F, 1.0F}));
        // Over these 400 ms the scale goes from 0.5 to 1.0 and alpha from 0 to 1 together.
        defaultRecord.animatorSet.setDuration(400L);
        if (defaultRecord.delegate != null) {
            defaultRecord.animatorSet.addListener(new NoOpAnimatorListener(defaultRecord));
        }
        // Started just before super.show(), so the animation runs as the window appears.
        defaultRecord.animatorSet.start();
        return super.show();
    }

    public static AnimatedDialogBuilder create(Context context, int layoutId, boolean multiLine, DialogHelper.DialogConfig dialogData, DialogHelper.DialogListener listener) {
        AnimatedDialogBuilder dialogBuilder = null;
        // Below API 21 no theme is passed. From 21 up, the Material light alert style is used
        // unless app theming is enabled, in which case the app's own dialog style applies.
        if (SaavnUtils.sdkVersion < 21) {
            dialogBuilder = new AnimatedDialogBuilder(context, layoutId, multiLine);
        } else if (!ThemeManager.INSTANCE.themeEnabled) {
            dialogBuilder = new AnimatedDialogBuilder(context, layoutId, multiLine, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogBuilder = new AnimatedDialogBuilder(context, layoutId, multiLine, R.style.dialogTheme);
        }
        dialogBuilder.listener = listener;
        dialogBuilder.dialogData = dialogData;
        // A null, empty or whitespace-only prefix hides the positive button; hint controls the
        // negative button the same way. Any exception here, a null dialogData included, is printed
        // and the builder is still returned with whatever was set up so far.
        try {
            if (dialogData.prefix == null || dialogData.prefix.trim().length() <= 0) {
                dialogBuilder.positiveButton.setVisibility(View.GONE);
            } else {
                dialogBuilder.positiveButton.setText(dialogBuilder.dialogData.prefix);
                dialogBuilder.positiveButton.setOnClickListener(new InputClickListener(dialogBuilder));
            }
            if (dialogBuilder.dialogData.hint == null || dialogBuilder.dialogData.hint.trim().length() <= 0) {
                dialogBuilder.negativeButton.setVisibility(View.GONE);
            } else {
                dialogBuilder.negativeButton.setText(dialogBuilder.dialogData.hint);
                dialogBuilder.negativeButton.setOnClickListener(new NegativeButtonClickListener(dialogBuilder));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogBuilder;
    }
}
