/*
 * Shows the subscription offers in a vertical RecyclerView under a title, with a back button that
 * logs a click event before leaving. newInstance takes the offers and title from the subscription
 * manager. onCreateView builds the list, or goes back right away when there are no offers.
 * onPrepareOptionsMenu hides the activity toolbar and clears its menu while this screen is shown.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;

public class ProductsFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public String title;
    public List<ProTier> products = null;
    public String source;
    public String screenName = "pro_products_screen";
    public AnalyticsEvent topSource = null;

    /**
     * Offers and title are taken when the instance is created; a blank default title falls back to
     * the default products string.
     */
    public static ProductsFragment newInstance(String source) {
        ProductsFragment fragment = new ProductsFragment();
        fragment.products = SubscriptionManager.getInstance().offerList;
        SubscriptionManager subManager = SubscriptionManager.getInstance();
        fragment.title = StringUtils2.isNotBlank(subManager.defaultTitle) ?
                subManager.defaultTitle : JioSaavnSdk.getNonUiAppContext().getResources().getString(R.string.default_products_title);
        fragment.source = source;
        return fragment;
    }
 
    @Override
    public String getScreenName() {
        return this.screenName;
    }
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.products_fragment, container, false);
        activity = getActivity();
        // Back button logs the click and leaves the screen
        rootView.findViewById(R.id.back_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event carries this fragment's screen name. With a top source, its
                        // JSON is logged after a ";top_src:" marker; otherwise the current source
                        // is updated.
                        AnalyticsEvent backEvent = new AnalyticsEvent();
                        backEvent.setEntity("Back",StringUtils2.toSlug("Back"),"","",null);
                        backEvent.setScreen(screenName);
                        if(topSource != null)
                            SaavnActionHelper.logSource(backEvent, StringBuilderUtil.create(";top_src:").append(topSource.toJson()).toString());
                            else
                            SaavnActionHelper.updateCurrentSource(backEvent);
                        BackStackHelper.getInstance().handleBack(true);
                    }
                }
        );
        ((TextView)rootView.findViewById(R.id.title_text)).setText(StringUtils2.isNotBlank(title)? title : this.getString(R.string.products_title));
        // Called after rootView and activity have been assigned.
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.products_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

       // No products: leave the screen
        if(products == null){
            // The view is still returned and the options menu still enabled after going back.
            BackStackHelper.getInstance().handleBack(true);
        }else{
            // The adapter also receives the source and this fragment.
            TuneListAdapter adapter = new TuneListAdapter(activity, source, products, ProductsFragment.this);
            recyclerView.setAdapter(adapter);
        }

        // Needed so that onPrepareOptionsMenu below is called.
        setHasOptionsMenu(true);
        return rootView;
    }

     
    @Override
    public void onResume() {
        super.onResume();

    }
     
    @Override
     public void onPrepareOptionsMenu(Menu menu) {
        // Requires the host to be a SaavnActivity whose layout has a toolbar view.
        ActionBar actionbar = ((SaavnActivity) activity).getSupportActionBar();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        super.onPrepareOptionsMenu(menu);
        if (actionbar != null) {
            // Alpha 0 makes the dark color fully transparent, so the action bar background
            // disappears.
            ColorDrawable colorDrawable = new ColorDrawable(0xff202020);
            colorDrawable.setAlpha(0);
            actionbar.setBackgroundDrawable(colorDrawable);
        }
        toolbar.setVisibility(View.GONE);
        // Clearing removes every item, so this screen shows no menu actions.
        menu.clear();
     }
}
