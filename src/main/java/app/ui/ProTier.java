/*
 * Holds one subscription tier built from server JSON. parseTier reads tier_info for titles,
 * contact requirements, card styling and price, context text, the success page and pro feature
 * names. It then turns products into ProductInfo entries and products_row into rows of strings. A
 * new tier only has empty collections until parseTier returns true. Parsed products are also
 * appended to SubscriptionManager.products when that list exists, so parsing affects shared state.
 * hasProFeature later checks a quality bitmask against the collected feature names.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProTier {
    public String tierTitle;
    public String tierDescription;
    /**
     * Each inner list is one row from products_row, kept as strings in JSON order.
     */
    public List<List<String>> productRows;
    public List<ProductInfo> products;
    /**
     * Both contact flags stay false unless email_phone_otp_modal is present and non-empty.
     */
    public boolean phoneNeeded;
    public boolean emailNeeded;
    public String marketing= "";
    public TierCard card;
    public TierContext context;
    public SuccessPage successPage;
    public MediaEntity entity;
    /**
     * Non-blank names from tier_info.pro_features; being a set, repeated names collapse to one
     * entry.
     */
    public Set<String> proFeatures;
    public String tierId;

    // tier_info.card
    public class TierCard {
        public String mainText;
        public String highlightText;
        public String titleText;
        public String gradientStart;
        public String gradientEnd;
        public String backgroundImage;
        public String headerImage;
        public String cardId;

        public CardPrice cardPrice;
        public String badgeText;

        /**
         * Every section is optional. Missing colors or images leave those fields null, and
         * cardPrice stays null without extra_fields. Keys absent from a present object become
         * empty strings through optString.
         */
        public TierCard(JSONObject card) {

            if (card.has("colors")) {
                JSONObject colorObj = card.optJSONObject("colors");
                if (colorObj != null) {
                    mainText = colorObj.optString("main_text");
                    highlightText = colorObj.optString("highlight_text");
                    titleText = colorObj.optString("title_text");
                    gradientStart = colorObj.optString("gradient_start");
                    gradientEnd = colorObj.optString("gradient_end");
                }
            }

            if (card.has("images")) {
                JSONObject imageObj = card.optJSONObject("images");
                if (imageObj != null) {
                    backgroundImage = imageObj.optString("background");
                    headerImage = imageObj.optString("header");
                }
            }

            JSONObject priceObj = card.optJSONObject("extra_fields");
            if (priceObj != null) {
                cardPrice = new CardPrice(priceObj.optString("currency"), priceObj.optString("price"),
                        priceObj.optString("price_suffix") , priceObj.optString("price_highlight"),
                        priceObj.optString("card_fineprint"));
            }
        }

        /**
         * Text fields copied from card.extra_fields as sent, with the price kept as a string
         * rather than a number.
         */
        public class CardPrice {
            public String currency;
            public String price;
            public String priceSuffix;
            public String priceHighlight;
            public String cardFineprint;

            public CardPrice(String currency, String price, String suffix, String highlight, String finePrint) {

                this.currency = currency;
                this.price = price;
                this.priceSuffix = suffix;
                this.priceHighlight = highlight;
                this.cardFineprint = finePrint;
            }
        }
    }

    public static class SuccessPage {
        public String pageTitle;
        public String pageHeader;
        public String pageDescription;
        public String actionButton;
        public String entityTitle;
        public String entityId;
        public String entityType;
        /**
         * Reads the page texts and target entity from success_page; absent keys become empty
         * strings.
         */
        public SuccessPage(JSONObject successPageObj) {
            this.pageHeader = successPageObj.optString("page_header");
            this.pageDescription = successPageObj.optString("page_desc");
            this.actionButton = successPageObj.optString("action_button");
            this.entityTitle = successPageObj.optString("entity_title");
            String entity_subtitle = successPageObj.optString("entity_subtitle");
            this.entityId = successPageObj.optString("entity_id");
            this.entityType = successPageObj.optString("entity_type");
        }
    }

    public class TierContext {
        public String title;
        public String description;

        public TierContext(String contextTitle, String contextDescription) {
            this.title = contextTitle;
            this.description = contextDescription;
        }
    }

    public ProTier() {

        marketing= "";
        proFeatures = new HashSet<String>();
        products = new ArrayList<ProductInfo>();
        // parseTier only appends to these collections, so parsing twice into the same tier
        // duplicates products and rows.
        productRows  = new ArrayList<List<String>>();
    }

    /**
     * Returns false for a zero mask or an empty feature set. Otherwise ProFeatures.getProductName
     * turns the mask into a name that must match a collected feature exactly.
     */
    public boolean hasProFeature(int premiumQualityBitmask) {
        if (premiumQualityBitmask == 0) return false;
        else {
            Set<String> pfs = this.proFeatures;
            if (pfs == null || pfs.size() <= 0) return  false;
            else return this.proFeatures.contains(ProFeatures.getProductName(premiumQualityBitmask));
        }
    }

    public class NudgeInfo {
        public  String title;
        public  String top_modal_title;
        public  String top_modal_subtitle;
        public  String upsell_cta_text;
        public  String top_modal_cta_free_title;
        public  String  top_modal_cta_pro_title;
        public  String description;

        /**
         * Reads the nudge texts from nudge_info, splitting the top modal title around a {price}
         * placeholder and cutting the upsell text at {duration}.
         */
        public NudgeInfo(JSONObject nudgeObj) {

            title = nudgeObj.optString("title");
            description = nudgeObj.optString("description");
            top_modal_title = nudgeObj.optString("top_modal_title") ;
            if(top_modal_title != null  && !top_modal_title.isEmpty()){
                // Example: "Try {price} today" gives the free title "Try " and the pro title "
                // today". "Go Pro" has no placeholder, so both titles are "Go Pro". split drops
                // trailing empty parts, so "Go Pro{price}" also yields one part.
                String[] split = top_modal_title.split("\\{price\\}");
                if(split.length > 1){
                    top_modal_cta_free_title = split[0];
                    top_modal_cta_pro_title = split[1];
                } else if(split.length == 1){
                    top_modal_cta_free_title = top_modal_cta_pro_title = split[0];
                }
            }

            top_modal_subtitle = nudgeObj.optString("top_modal_subtitle");
            upsell_cta_text = nudgeObj.optString("upsell_cta_text");
            // Only the text before the first {duration} is kept; for example, "Start {duration}
            // free" becomes "Start ".
            String[] upsell_duration_split = upsell_cta_text.split("\\{duration\\}");
            upsell_cta_text = upsell_duration_split[0];
        }
    }

    /**
     * Fills this tier from tierData, passing tiersData to each ProductInfo.parseProduct. Returns
     * false when tier_info, products or products_row is missing or of the wrong JSON type, or when
     * anything throws. Fields set before such a failure stay set.
     */
    public boolean parseTier(JSONObject tierData, JSONObject tiersData) {
        try {
            JSONObject tierInfo = tierData.optJSONObject("tier_info");
            JSONArray product_ids = tierData.optJSONArray("products");
            JSONArray product_rows = tierData.optJSONArray("products_row");

            // This check runs before any field is written, so a false result here leaves the
            // object unchanged.
            if (tierInfo == null || product_ids == null || product_rows == null) return false;

            tierId = tierInfo.optString("tier_id");
            tierTitle = tierInfo.optString("title");
            tierDescription = tierInfo.optString("description");
            marketing = tierInfo.optString("marketing");
            String send_benefits_email = tierInfo.optString("contextmodal_fineprint");
            JSONObject contactInfo = tierInfo.optJSONObject("email_phone_otp_modal");

            String contactString = (contactInfo != null) ? contactInfo.toString() : "null";
            DebugLog2.info("MKMKMK", "tier_id : " + tierId + ", email_phone_otp_modal: " + contactString);

            // An empty modal object counts as missing and keeps the previous flag values.
            if (contactInfo != null && contactInfo.length() != 0) {

                emailNeeded = contactInfo.optBoolean("email_needed");
                phoneNeeded = contactInfo.optBoolean("phone_needed");
                if (emailNeeded) {
                    boolean emailVerification = contactInfo.optBoolean("email_verification");
                }
                if (phoneNeeded) {
                    boolean phoneVerification = contactInfo.optBoolean("phone_verification");
                }
                String contactChannel = contactInfo.optString("bottom_text");
            }


            // card, context and success_page are each built only when present; otherwise the field
            // keeps its earlier value, which is null on a fresh tier.
            JSONObject cardInfo = tierInfo.optJSONObject("card");
            if (cardInfo != null)
                this.card = new TierCard(cardInfo);
            JSONObject contextInfo = tierInfo.optJSONObject("context");
            if (contextInfo != null)
                this.context = new TierContext(contextInfo.optString("title"), contextInfo.optString("description"));
            JSONObject successPageInfo = tierInfo.optJSONObject("success_page");
            if (successPageInfo != null)
                this.successPage = new SuccessPage(successPageInfo);

            JSONObject nudge_info = tierInfo.optJSONObject("nudge_info");
            if(nudge_info != null) {
                NudgeInfo nudgeInfo =  new NudgeInfo(nudge_info);
            }

            JSONArray pro_features = tierInfo.optJSONArray("pro_features");
            if (pro_features != null && pro_features.length() > 0) {
                // optString turns non-string entries into text, and blank names are dropped.
                for (int j = 0; j < pro_features.length(); j++) {
                    String productName = pro_features.optString(j);

                    if(StringUtils2.isNotBlank(productName)){
                        this.proFeatures.add(productName);
                    }
                }
            }


            if (product_ids.length() > 0) {

                // Each product is parsed in its own try block, so one malformed entry is printed
                // and skipped while the rest still load. Entries that are not objects, or that
                // parseProduct rejects, are not added.
                for (int i = 0; i < product_ids.length(); i++) {
                    try {
                        JSONObject product_json = product_ids.optJSONObject(i);
                        if (product_json != null) {
                            ProductInfo info = new ProductInfo();
                            boolean status = info.parseProduct(product_json, tiersData);
                            if (status) {
                                // The accepted product's productId is overwritten with the tier
                                // id, so every product of this tier reports the same id.
                                info.productId = tierId;
                                products.add(info);
                                if(SubscriptionManager.products != null)
                                    SubscriptionManager.products.add(info);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Rows that are missing, not arrays or empty are skipped; each value is converted to
            // text with optString.
            if (product_rows.length() > 0) {
                for (int i = 0; i < product_rows.length(); i++) {
                    JSONArray row = product_rows.optJSONArray(i);
                    if (row != null && row.length() > 0) {
                        ArrayList<String> arrayList = new ArrayList<String>();

                        for (int j = 0; j < row.length(); j++) {
                            arrayList.add(row.optString(j));
                        }

                        this.productRows.add(arrayList);
                    }
                }
            }

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
