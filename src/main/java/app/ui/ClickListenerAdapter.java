/*
 * A View.OnClickListener whose onClick body is empty; the fragment argument is not kept.
 */
package app.ui;

import android.view.View;

public class ClickListenerAdapter implements View.OnClickListener {

	public ClickListenerAdapter(PlayFragment fragment1) {
	}

	@Override
	public void onClick(View view) {
	}
}
