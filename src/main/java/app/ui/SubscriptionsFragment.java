/*
 * Manage-subscriptions screen: a banner describes the user's current plan from
 * SubscriptionManager, and a list below offers the other tiers from its offerList. onCreateView
 * copies the offers and drops the tier whose id matches the current tierId. The list section is
 * shown only when something remains. Because the fragment enables the options menu,
 * onPrepareOptionsMenu later restyles the activity's toolbar and clears the menu items.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.galsavik.digitalsignageTv.R;
import android.app.Activity;

/** This fragment handles all view methods of the Subscriptions section */
public class SubscriptionsFragment extends BaseFragment
{
    /**
     * Current plan's tier id, captured on each view creation; tiers with this id are left out.
     */
    public String excludedId;
    /**
     * Hosting activity, set in onCreateView and used later to reach the toolbar.
     */
    public Activity context;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public View emptyView;
    public SubscriptionAdapter adapter;
    public ArrayList<ProTier> subscriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();

        // rootView is a BaseFragment field and is assigned before the super call runs.
        rootView = inflater.inflate(R.layout.manage_subcription, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        excludedId = SubscriptionManager.getInstance().tierId;

        // Get subscription banner and set texts
        View bannerView = rootView.findViewById(R.id.my_subscription_banner_container);
        TextView packageName = bannerView.findViewById(R.id.header_text);
        packageName.setText(SubscriptionManager.getInstance().title);
        TextView packageDescription = bannerView.findViewById(R.id.header_description);
        packageDescription.setText(SubscriptionManager.getInstance().subtitle);

        // The auto-renewal text appears only for a monthly plan; other plans hide it.
        if (SubscriptionManager.getInstance().isMonthlyPlan()) {
            TextView autoRenewal = bannerView.findViewById(R.id.subscription_auto_renew_text);
            autoRenewal.setText(R.string.jiosaavn_subscription_auto_renewal);
            bannerView.findViewById(R.id.subscription_auto_renew_text).setVisibility(View.VISIBLE);
        } else {
            bannerView.findViewById(R.id.subscription_auto_renew_text).setVisibility(View.GONE);
        }

        bannerView.findViewById(R.id.symbol_jiosaavn_pro).setVisibility(View.GONE);

        emptyView = (View) rootView.findViewById(R.id.show_more_subcription_section);
        recyclerView = (RecyclerView) rootView.
                findViewById(R.id.show_more_subscription_section_recycle_view);

        // Create an adapter for the data list returned in the SDK and not equal to the excluded id
        List<ProTier> queryList = SubscriptionManager.getInstance().offerList;
        // A null or empty offer list yields an empty list. Otherwise the offers are copied into a
        // new ArrayList, so filtering leaves the manager's list as it was.
        if (queryList == null || queryList.isEmpty())
            subscriptions = new ArrayList<>();
        else
            subscriptions = new ArrayList<>(queryList);

        Iterator<ProTier> iterator = subscriptions.iterator();
        ArrayList<ProTier> filteredTierList = new ArrayList<>();
        while (iterator.hasNext())
        {
            ProTier tier = iterator.next();
            // Each tier needs a non-null tierId, while a null excludedId keeps all tiers. For
            // example, offers A, B and C with current tier B leave A and C.
            if (!tier.tierId.equals(excludedId))
                filteredTierList.add(tier);
        }

        adapter = new SubscriptionAdapter(context, filteredTierList, this);

        // With nothing to offer, both the section container and the list are hidden; the adapter
        // is built but never attached.
        if (filteredTierList.isEmpty())
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // A null item animator turns off RecyclerView's default change animations.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public String getScreenName()
    {
        return "manage_subscriptions_screen";
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The toolbar is looked up in the activity rather than this fragment's view, and context
        // must already be set by onCreateView.
        Toolbar mToolbar = context.findViewById(R.id.sub_toolbar);

        mToolbar.findViewById(R.id.default_toolbar).setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.back_icontxt_layout).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.search_function_gp).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.right_action_gp).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.action_download).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.settings).setVisibility(View.GONE);

        TextView titlenav = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        titlenav.setText(R.string.msg_manage_subs);
        titlenav.setVisibility(View.VISIBLE);

        // Clearing leaves no menu items on this screen, so only the restyled toolbar shows.
        menu.clear();
    }
}
