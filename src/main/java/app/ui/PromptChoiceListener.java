/*
 * Dismisses a choice dialog and puts the chosen adapter entry into the search field behind a ">> "
 * prefix.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class PromptChoiceListener implements DialogInterface.OnClickListener {
    public final SearchFragment owner;
    public final ArrayAdapter adapter;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final String searText = (String) adapter.getItem(which);
        final String[] split = searText.split("\\s+");
        // An entry containing "<" keeps only its first whitespace-separated word plus a trailing
        // space and is not submitted. Other entries are set whole and submitted. For example, "foo
        // <bar>" becomes ">> foo " without submitting.
        if (searText.contains("<")) {
            owner.searchView.setQuery(StringBuilderUtil.create(">> ").append(searText.split("\\s+")[0]).append(" ").toString(), false);
        } else {
            owner.searchView.setQuery(StringConcat.concat(">> ", searText), true);
        }
    }

    public PromptChoiceListener(final SearchFragment owner, final ArrayAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }
}
