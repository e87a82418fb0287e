/*
 * Builds a placeholder view whose layout and text are chosen from public fields that callers set
 * before the view is created. onCreateView first checks hasCustomLayout. If that is false, it
 * checks whether type is zero. Otherwise it uses the cell kind derived from type. Inside each
 * branch it switches on mode. Caller-supplied primaryText and secondaryText replace default string
 * resources only in mode 0 of the cell-kind branch. The chosen view is stored in rootView, themed
 * if applyTint is set, and returned by both onCreateView and getView.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsavik.digitalsignageTv.R;

public final class EmptyStateFragment  extends Fragment {

    /**
     * Selects the layout variant within each branch. Values 0, 1 and 2 each have their own layout,
     * and what other values do depends on the branch.
     */
    public int mode;
    /**
     * Zero selects the plain layout set. Any other value is mapped by BitUtils.toCellKind to a
     * kind, which decides the text shown.
     */
    public int type;
    /**
     * Holds the last inflated view. It is overwritten only when a branch inflates something, so a
     * case that inflates nothing keeps the earlier value.
     */
    public View rootView = null;
    public boolean applyTint = true;
    /**
     * Takes priority over type: when true, one of the custom layouts is used and no text is filled
     * in.
     */
    public boolean hasCustomLayout = false;
    /**
     * Empty means the chosen case keeps its default or layout text. These texts are read only in
     * mode 0 of the cell-kind branch.
     */
    public String primaryText = "";
    public String secondaryText = "";

    public EmptyStateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Example: hasCustomLayout true with mode 1 inflates s0, while mode 5 falls back to l0.
        if(hasCustomLayout){
            int id=R.layout.l0;
            if(mode==0){
                id=R.layout.o0;
            }else if(mode==1){
                id=R.layout.s0;
            }else if(mode==2){
                id=R.layout.q0;
            }
            rootView = inflater.inflate(id, container, false);
        }else if(type==0){
            int id=R.layout.m0;
            if(mode==0){
                id=R.layout.n0;
            }else if(mode==1){
                id=R.layout.r0;
            }else if(mode==2){
                id=R.layout.p0;
            }
            rootView = inflater.inflate(id, container, false);
        }else {

            // Only kinds 0 to 3 have cases. Any other kind inflates nothing, so rootView keeps its
            // previous value.
            int cellKind = BitUtils.toCellKind(type);
            switch (cellKind) {
                case 0: {
                    // Other modes leave the view as it is
                    if(mode!=0){
                        if (mode == 1) {
                            rootView = inflater.inflate(R.layout.r0, container, false);
                        } else if (mode == 2) {
                            rootView = inflater.inflate(R.layout.p0, container, false);
                        }
                    }else {
                        // Kind 0 in mode 0 shows caller text only. Empty strings leave whatever
                        // text the n0 layout itself contains.
                        rootView = inflater.inflate(R.layout.n0, container, false);
                        TextView textView = rootView.findViewById(R.id.m9);

                        if (textView != null && !primaryText.isEmpty())
                            textView.setText(primaryText);

                        TextView textView2 = rootView.findViewById(R.id.v9);
                        if (textView2 != null && !secondaryText.isEmpty())
                            textView2.setText(secondaryText);
                    }
                    break;
                }
                case 1: {
                    // Other modes leave the view as it is
                    if(mode!=0){
                        if (mode == 1) {
                            rootView = inflater.inflate(R.layout.r0, container, false);
                        } else if (mode == 2) {
                            rootView = inflater.inflate(R.layout.p0, container, false);
                        }
                    }else {
                        // Kind 1 in mode 0 falls back to string resources Q2 and R2 when the
                        // caller text is empty.
                        rootView = inflater.inflate(R.layout.n0, container, false);
                        TextView textView = rootView.findViewById(R.id.m9);
                        if (textView != null) {
                            if (primaryText.isEmpty())
                                textView.setText(R.string.Q2);
                            else
                                textView.setText(primaryText);
                        }
                        TextView textView2 = rootView.findViewById(R.id.v9);
                        if (textView2 != null) {
                            // The default is set first and then replaced when secondaryText is
                            // non-empty, so the second field always ends up with text whenever the
                            // view exists.
                            textView2.setText(R.string.R2);
                        }
                        if (textView2 != null && !secondaryText.isEmpty())
                            textView2.setText(secondaryText);

                    }
                    break;
                }
                case 2:
                case 3: {

                    // Kinds 2 and 3 share layouts and differ only in the default heading used in
                    // mode 0. In every mode the secondary field v9 is hidden.
                    switch (mode){
                        case 0:{
                           rootView = inflater.inflate(R.layout.n0, container, false);
                           TextView textView=rootView.findViewById(R.id.m9);
                           if(textView!=null) {
                               // Example: with empty primaryText, kind 3 shows S2 and kind 2 shows
                               // P2. A non-empty primaryText wins in both cases.
                               if (primaryText.isEmpty())
                                   textView.setText(cellKind == 3 ? R.string.S2 : R.string.P2);
                               else
                                   textView.setText(primaryText);
                           }
                           textView = rootView.findViewById(R.id.v9);
                           if (textView != null)
                               textView.setVisibility(View.GONE);
                       }
                       break;
                        case 1:{
                            // Modes 1 and 2 ignore primaryText and always show the fixed strings
                            // T2 and U2.
                            rootView = inflater.inflate(R.layout.r0, container, false);
                            TextView textView=rootView.findViewById(R.id.m9);
                            if ( textView != null)
                                textView.setText(R.string.T2);
                            textView = rootView.findViewById(R.id.v9);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                        break;
                        case 2:{
                            rootView = inflater.inflate(R.layout.p0, container, false);
                            TextView textView=rootView.findViewById(R.id.m9);
                            if (  textView != null)
                                textView.setText(R.string.U2);
                            textView = rootView.findViewById(R.id.v9);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                        break;
                        // Any mode other than 0, 1 or 2 uses the fallback layout m0 with string
                        // V2.
                        default:
                            rootView = inflater.inflate(R.layout.m0, container, false);
                            TextView textView=rootView.findViewById(R.id.m9);
                            if ( textView != null)
                                textView.setText(R.string.V2);

                            textView = rootView.findViewById(R.id.v9);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                    }



                    break;
                }
            }
        }
        // Theming runs after the texts and visibility are set, so it covers the final state of the
        // view tree.
        if(applyTint)
            ThemeManager.INSTANCE.applyThemeRecursive(rootView);
        return rootView;
    }

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

    }

    /**
     * Returns the stored field directly, so it reflects the most recent onCreateView result.
     */
    @Override
    public View getView() {
        return rootView;
    }

}
