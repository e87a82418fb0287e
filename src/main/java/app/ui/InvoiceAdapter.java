/*
 * Shows invoices as RecyclerView rows and, when one is tapped, shows its receipt page in a WebView
 * inside a dialog. onCreateViewHolder inflates a row whose holder caches its text views and
 * listens for clicks on the whole row. onBindViewHolder fills those views from the invoice at that
 * position. A tap shows a progress dialog and loads the receipt URL, and the dialog appears only
 * after the page has finished loading. Closing the dialog logs an event and destroys the WebView.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    /**
     * A copy of the constructor's list, so adding to or removing from the caller's list does not
     * change the rows shown.
     */
    public ArrayList<Invoice> items;
    /**
     * Used for resources, stats events and the WebView and dialog, and it is cast to SaavnActivity
     * for the progress dialog, so it must be a SaavnActivity.
     */
    public Activity activity;

    public InvoiceAdapter(List<Invoice> items, Activity _activity) {
        this.items = new ArrayList<Invoice>(items);
        this.activity = _activity;

    }

    @Override
    public InvoiceAdapter.InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoiceListItem, parent, false);
        InvoiceAdapter.InvoiceViewHolder viewHolder = new InvoiceAdapter.InvoiceViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InvoiceAdapter.InvoiceViewHolder holder, int position) {
        InvoiceAdapter.InvoiceViewHolder invoiceViewHolder = holder;
        Invoice currentItem = items.get(position);

        String packname = currentItem.packName;
        try {

            // Splitting on runs of whitespace turns "Gold Pack Monthly" into the title "Gold" and
            // the subtitle "Pack". A one-word name such as "Gold" makes titles[1] throw, and the
            // catch shows "Gold" in both views.
            String[] titles = packname.split("\\s+");
            //first word of name
            invoiceViewHolder.titleView.setText(titles[0]);

            //second word of name
            invoiceViewHolder.subtitleView.setText(titles[1]);

        } catch (Exception e) {
            e.printStackTrace();
            invoiceViewHolder.titleView.setText(packname);
            invoiceViewHolder.subtitleView.setText(packname);
        }
        invoiceViewHolder.dateView.setText(currentItem.date);

        // The id is shown with a leading hash, so id 1042 appears as "#1042".
        invoiceViewHolder.invoiceNumberView.setText(new StringBuilder("#").append(currentItem.id).toString());
        // The status text and its colour both follow the statusOn flag, and the colours are read
        // from the activity's resources.
        if (currentItem.statusOn) {
            invoiceViewHolder.statusView.setText("On");
            invoiceViewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.statusOnColor));
        } else {
            invoiceViewHolder.statusView.setText("Off");
            invoiceViewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.statusOffColor));
        }

        invoiceViewHolder.headerView.setText(packname + " at");
        // Trimming drops the joining space when one part is empty, so a prefix "Monthly" with an
        // empty suffix shows "Monthly".
        String str = currentItem.detailPrefix + " " + currentItem.detailSuffix;

        invoiceViewHolder.detailView.setText(str.trim());

        // A blank price is shown as "NA" rather than an empty field.
        boolean isTransactionPaid = StringUtils2.isNotBlank(currentItem.price);
        invoiceViewHolder.priceView.setText(isTransactionPaid ? currentItem.price : "NA");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView, subtitleView, dateView, invoiceNumberView, statusView, headerView, detailView, priceView;
        public View rootView;

        /**
         * Finds the container first and looks up every text view inside it, so the layout must
         * nest them under invoiceItemContainer.
         */
        public InvoiceViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.invoiceItemContainer);
            titleView = (TextView) rootView.findViewById(R.id.invoiceTitle);
            subtitleView = (TextView) rootView.findViewById(R.id.invoiceSubtitle);
            dateView = (TextView) rootView.findViewById(R.id.invoiceDate);
            invoiceNumberView = (TextView) rootView.findViewById(R.id.invoiceNumber);
            statusView = (TextView) rootView.findViewById(R.id.invoiceStatus);
            headerView = (TextView) rootView.findViewById(R.id.invoiceHeader);
            detailView = (TextView) rootView.findViewById(R.id.invoiceDetail);
            priceView = (TextView) rootView.findViewById(R.id.invoicePrice);
            view.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it matches the adapter's current data
            // and not the position at bind time.
            int position = this.getAdapterPosition();
            Invoice invoice = items.get(position);
            // An exception from building or loading the receipt, or from the stats call, is caught
            // and shown as the receipt error toast.
            try {
                showReceipt(invoice);

                StatsTracker.sendEvent(activity, "android:invoices:list:item:click;", null, "invoice_id:" + items.get(position).id);
            } catch (Exception e) {
                e.printStackTrace();
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.receiptErrorMessage), 0, 0);

            }

        }

        public final void showReceipt(final Invoice invoice) {

            String encId = invoice.encId;
            final String title = invoice.id;
            // The receipt is chosen by the encrypted id, which is sent as the enc_id query
            // parameter on the server URL.
            String url = SaavnUtils.getServerUrl(activity) + "/showReceipt.php?enc_id=" + encId;
            HashMap<String, String> additionalHeaders = new HashMap<>();

            String cookieValue = UrlBuilder.buildCookieHeader("http://www.music.example");
            WebView webView = new WebView(activity);

            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are enabled for this WebView so the receipt page can use cookies
            // while it loads.
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            // The Cookie header is added only when encId is blank, so a request with a non-blank
            // encId carries only the query parameter.
            if (!StringUtils2.isNotBlank(encId))
                additionalHeaders.put("Cookie", cookieValue);
            // The builder is only configured here, and show() is called from onPageFinished so
            // that the dialog opens with a loaded page.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(webView)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            DebugLog2.info(getClass().getName(), "Dialog dismissed");
                            // The close event is tagged with the invoice id captured as title.
                            ActivityEventHelper.appendAndLog(new StringBuilder("invoice_id:"), title, activity, "android:invoices:list:item:close;", null);

                            // Each tap creates a new WebView, and destroying it when the dialog
                            // closes releases that instance.
                            webView.destroy();

                        }
                    })
                    .setNegativeButton(SaavnUtils.getStringResource(R.string.negativeButtonLabel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });


            ((SaavnActivity) activity).showProgressDialog(SaavnUtils.getStringResource(R.string.progressMessage));
            // The progress dialog opens before the load starts, and onPageFinished dismisses it.
            webView.setWebViewClient(new WebViewClient() {
                // onPageFinished can fire more than once for one load. This flag makes the dialog
                // show only the first time, while the progress dialog is dismissed on every call.
                private boolean receiptShown;

                @Override
                public void onPageFinished(WebView view, String url) {

                    ((SaavnActivity) activity).progressHelper.dismiss();
                    DebugLog2.debug("showReceipt:onPageFinished:", url);
                    if (receiptShown) {
                        return;
                    }
                    receiptShown = true;
                    dialogBuilder.show();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    DebugLog2.debug("showReceipt:onReceivedSslError########### E R R O R ##############:", errorResponse.toString());
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Keeps the default WebViewClient handling for the SSL error and only adds a
                    // log line.
                    super.onReceivedSslError(view, handler, error);
                    DebugLog2.debug("showReceipt:onReceivedSslError:", error.toString());
                }
            });

            DebugLog2.debug("showReceipt:url: ", url);

            // The extra headers map is empty unless the Cookie header was added above.
            webView.loadUrl(url,
                    additionalHeaders);
            DebugLog2.debug("showReceipt:url: isEnabled:", webView.isEnabled() + "");

        }
    }
}
