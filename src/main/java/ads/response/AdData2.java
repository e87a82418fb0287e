/*
 * Holds the fields of one parsed ad as a mutable bean, filled through setters and read through
 * getters, with no validation or copying. The parser in this document creates an instance, sets
 * the ad id from the response key, and overwrites the image URL once a size is picked, so an
 * instance changes meaning between those steps.
 */
package ads.response;

import java.util.List;

public class AdData2 {
    private String format;
    /**
     * Holds two different things over an instance's life in parseAds: first the text of a JSON
     * object whose keys are size labels such as 320x50, each mapped to a URL, then, after a size
     * is chosen, the single URL for that size.
     */
    private String imageUrl;
    private String landingUrl;
    /**
     * parseAds sets this to the ad's key in the response, replacing any value set while the ad
     * body was parsed.
     */
    private String adId;
    private String campaignId;
    private String title;
    private String tagline;
    private String callToAction;
    private String sponsor;
    private String brand;
    private String price;
    private String currency;
    private String category;
    private String merchant;
    /**
     * Rating, price and review count are kept as raw text; nothing here parses them to numbers, so
     * an unset value is null rather than zero.
     */
    private String rating;
    private String reviewCount;
    private String creativeType;
    private String videoUrl;
    private String preview;
    private String description;
    private String label;
    private String badge;
    /**
     * The three int fields default to 0 when no setter is called, so 0 cannot be told apart from
     * an absent value.
     */
    private int sortOrder;
    private int totalCount;
    private String region;
    private String language;
    private String expiryDate;
    private String deeplink;
    private String trackingUrl;
    /**
     * Both tracker lists are stored and returned by reference: a caller that changes the list it
     * passed in, or the one it got back, changes this ad too; null is accepted and returned as is.
     */
    private List<String> impressionUrls;
    private List<String> clickTrackers;
    private int viewCount;
    private String iconimage;
    private String ccbString;

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAdId() {
        return adId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getTitle() {
        return title;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setReviewCount(String reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }


    public void setClickTrackers(List<String> clickTrackers) {
        this.clickTrackers = clickTrackers;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImpressionUrls(List<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public String getRating() {
        return rating;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public String getCategory() {
        return category;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String  getImageUrl() {
        return imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Called twice per kept ad in parseAds, the second time with the URL picked from the size map;
     * if the chosen key is absent there, optString stores an empty string here.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconimage() {
        return iconimage;
    }

    public void setIconimage(String iconimage) {
        this.iconimage = iconimage;
    }

    /** The cache-buster the product's trackers share, made at its first. */
    public String getCcbString() {
        return ccbString;
    }

    public void setCcbString(String ccbString) {
        this.ccbString = ccbString;
    }
}
