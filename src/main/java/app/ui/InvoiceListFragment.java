/*
 * Fetches the user's purchase receipts and lists them. onCreateView shows only the progress view
 * and starts LoadInvoicesTask, first handing any earlier task to SaavnUtils.cancelTask. The task
 * calls receipt.list off the UI thread and, in onPostExecute, builds Invoice objects from the
 * "receipts" array. A non-empty result goes to showInvoices, which attaches the adapter and swaps
 * the progress view for the list; every other outcome shows the empty view. onDestroy also hands
 * the task to cancelTask.
 */
package app.ui;

import android.os.AsyncTask;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class InvoiceListFragment extends BaseFragment {

    public List<Invoice> invoices;
    public RecyclerView invoiceList;
    /**
     * Kept so onCreateView and onDestroy can cancel a load that is still running.
     */
    public LoadInvoicesTask loadTask;
    public InvoiceAdapter invoiceAdapter;
    public View loadingView;
    public View emptyView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        activity  = getActivity();
        rootView = layoutInflater.inflate(R.layout.app_item_invoices, viewGroup, false);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        invoiceList = (RecyclerView) rootView.findViewById(R.id.invoicesListView);
        // Layout animation is turned off below SDK version 16 and on small screens.
        if (SaavnUtils.sdkVersion < 16 || DisplayUtils.isSmallScreen())
            invoiceList.setLayoutAnimation(null);

        loadingView = rootView.findViewById(R.id.progress);
        emptyView = rootView.findViewById(R.id.emptyView);
        setHasOptionsMenu(true);
        // Until the load finishes, only the progress view is visible.
        invoiceList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // An earlier load is passed to cancelTask before a new task replaces the reference.
        SaavnUtils.cancelTask(loadTask);
        loadTask = new LoadInvoicesTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    public class LoadInvoicesTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            boolean encryptParam = ApiClient.firstLaunch;
            JSONObject data = null;
            String dataUrl;
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("__call", "receipt.list");
                // Uses the SDK's non-UI app context, so the call does not need this fragment's
                // activity; any exception leaves data null.
                dataUrl = ApiClient.executeApiCall(JioSaavnSdk.getNonUiAppContext(), params, 1, false);
                data = new JSONObject(dataUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            super.onPostExecute(data);
            try {
                // Here the status must equal "success" exactly, case included.
                if (null != data && data.optString("status").equals("success")) {
                    JSONArray jsI = data.optJSONArray("receipts");
                    if (jsI != null) {
                        invoices = new ArrayList<Invoice>();
                        for (int i = 0; i < jsI.length(); i++) {
                            // Null entries are skipped; absent fields become empty strings, and
                            // auto_renewal becomes false.
                            JSONObject jo = jsI.optJSONObject(i);
                            if (jo != null) {
                                Invoice invoice = new Invoice(
                                        jo.optString("invoice_id"),
                                        jo.optString("vendor"),
                                        jo.optString("product_duration"),
                                        jo.optString("purchase_date"),
                                        jo.optString("product_period_unit"),
                                        jo.optString("product_price_per_unit"),
                                        jo.optBoolean("auto_renewal"),
                                        jo.optString("invoice_creation_time"),
                                        jo.optString("total_amount"),
                                        jo.optString("invoice_enc_id")
                                );
                                invoices.add(invoice);
                            }
                        }
                        // Only a non-empty list returns early. Null data, another status, a
                        // missing receipts array, no usable entries or an exception all fall
                        // through to the empty view below.
                        if (invoices.size() > 0) {
                            invoiceAdapter = new InvoiceAdapter(invoices, getActivity());
                            showInvoices(InvoiceListFragment.this);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            InvoiceListFragment.this.loadingView.setVisibility(View.GONE);
            InvoiceListFragment.this.invoiceList.setVisibility(View.GONE);
            InvoiceListFragment.this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static and given the fragment explicitly; each call attaches a vertical layout manager and
     * the adapter, then sends a list-load stats event.
     */
    public static void showInvoices(final InvoiceListFragment invoiceListFragment) {
        invoiceListFragment.loadingView.setVisibility(View.GONE);
        invoiceListFragment.emptyView.setVisibility(View.GONE);
        invoiceListFragment.invoiceList.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(invoiceListFragment.activity, LinearLayoutManager.VERTICAL, false);
        invoiceListFragment.invoiceList.setLayoutManager(layoutManager);
        invoiceListFragment.invoiceList.setAdapter(invoiceListFragment.invoiceAdapter);
        StatsTracker.sendEvent(invoiceListFragment.activity, "android:invoices:list::load;", null, null);
    }

    @Override
    public String getScreenName() {
        String screen = "invoice_list_screen";
        return screen;
    }

    @Override
    public void onDestroy() {
        SaavnUtils.cancelTask(loadTask);
        super.onDestroy();
    }

    /**
     * Sets the shared toolbar title to "Invoices", hides the logo, upgrade, subscription, image
     * and user name views, and clears the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        View titleViewLayout = toolbar.findViewById(R.id.titleContainer);
        titleViewLayout.setVisibility(View.VISIBLE);

        toolbar.findViewById(R.id.activity_saavn_logo).setVisibility(View.GONE);
        toolbar.findViewById(R.id.upgrade_button).setVisibility(View.GONE);
        toolbar.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
        toolbar.findViewById(R.id.imageView).setVisibility(View.GONE);
        toolbar.findViewById(R.id.userNameText).setVisibility(View.GONE);

        TextView title = ((TextView) toolbar.findViewById(R.id.title));
        title.setText("Invoices");
        title.setVisibility(View.VISIBLE);
        menu.clear();
    }
}
