/*
 * Plain data holder for one invoice row, filled only by its constructor, which copies its ten
 * arguments into public fields one for one with no checks, defaults or conversions.
 */
package app.ui;

/**
 * One receipt of the invoice list: the pack bought, when, its period, price and whether it renews.
 */
public class Invoice {
    public String id;
    public String packName;
    public String detailPrefix;
    public String date;
    public String detailSuffix;
    public String pricePerUnit;
    public boolean statusOn;
    public String createdAt;
    public String price;
    public String encId;

    public Invoice(String id, String packName, String duration, String date, String periodUnit, String pricePerUnit,
                   boolean autoRenewal, String createdAt, String price, String encId) {
        this.id = id;
        this.packName = packName;
        // The duration argument is stored as detailPrefix, periodUnit as detailSuffix and
        // autoRenewal as statusOn, so readers must use these field names.
        this.detailPrefix = duration;
        this.date = date;
        this.detailSuffix = periodUnit;
        this.pricePerUnit = pricePerUnit;
        this.statusOn = autoRenewal;
        this.createdAt = createdAt;
        this.price = price;
        this.encId = encId;
    }
}
