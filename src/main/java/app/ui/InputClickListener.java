/*
 * Handles the confirm click of an AnimatedDialogBuilder dialog: it first fires the dialog data's
 * onDone, then reports a positive result to the builder's listener unless the dialog's view is an
 * EditText left blank.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

public class InputClickListener implements View.OnClickListener {
  public final AnimatedDialogBuilder builder;

  public InputClickListener(AnimatedDialogBuilder builder) {
    this.builder = builder;
  }

  @Override
  public void onClick(View view) {
    View clicked;
    // onDone runs before validation, so it fires even when a blank field stops the confirm.
    if (builder.dialogData.listener != null) {
      builder.dialogData.listener.onDone();
    }
    boolean editTextEmpty = false;
    // A view that is not an EditText, or none at all, skips the check and always confirms; text of
    // only spaces, like "  ", trims to length zero and counts as empty.
    clicked = builder.dialogData != null ? builder.dialogData.view : null;
    if (clicked instanceof EditText) {
      EditText enteredText = (((EditText) (clicked)));
      if (enteredText.getText() != null && enteredText.getText().toString().trim().length() > 0) {
        editTextEmpty = false;
      } else {
        editTextEmpty = true;
      }
    }
    // an empty input field does not confirm the dialog
    if (editTextEmpty) return;
    if (builder.listener != null) {
      ((DialogHelper.DialogListener) builder.listener).onResult(true, builder.dialogData);
    }
  }
}
