/*
 * Product record filled from JSON. parseProduct copies the string fields, vendor list, category,
 * dormant and grace periods, and billing period. It then collects per-country offer ids from the
 * offer-map entry keyed by the product name. getIdFor prefers the product's own id and otherwise
 * looks up the offer id for a country code.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {
	/** Product id */
    public String id;
    /** Product name */
    public String name;
    public String priceText;
    public String currency;
    public String price;
    public String duration;
	/**
	 * parseProduct appends to this list without clearing it first.
	 */
	public List<String> vendors = new ArrayList<String>();
	
	/** Billing period in number of $(periodUnit)s */
	public int period = 0;
	/** Billing period unit */
    public String periodUnit = "";
    /** Category, 2 for transactional, 1 otherwise */
	public int category;
	public String autoRenewText;
	public String highlight;
	/** Dormant period, 365 unless given */
	public int dormantPeriod = 365;
	
	public int gracePeriod = 0;
	
	public String productId;

	/**
	 * Offer ids, keyed like this product's entry in the offer map.
	 */
	public HashMap<String, String> offerIds = new HashMap<String, String>();

	/**
	 * Returns false when parsing throws or offerMapObj is null. Fields set before that point keep
	 * their values. It returns true otherwise, even when the map has no entry for this product.
	 */
	public boolean parseProduct(JSONObject prodObj, JSONObject offerMapObj) {
    	try {
    	// optString returns an empty string for missing keys, so these fields are never null after
    	// parsing.
    	id = prodObj.optString("id");
        name = prodObj.optString("name");
        priceText = prodObj.optString("price_text");
        currency = prodObj.optString("currency");
        price = prodObj.optString("price");
        duration = prodObj.optString("duration");
        autoRenewText = prodObj.optString("autorenew_text");
        highlight = prodObj.optString("highlight");
        JSONArray vendorArr = prodObj.optJSONArray("vendor");
        if (vendorArr != null && vendorArr.length() > 0) {
	        for (int i = 0; i < vendorArr.length(); i++) {
	        	try {
	        		vendors.add(vendorArr.optString(i));
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
        }
        String catStr = prodObj.optString("cat");
        // Case-insensitive: "Transactional" gives 2, while a missing or other value gives 1.
        this.category = (catStr != null && catStr.equalsIgnoreCase(
                "transactional")) ? 
            2 : 1;
        
        SubscriptionManager subsManager = SubscriptionManager.instance;
        
        // A missing key gives 365; a missing grace_period gives 0.
        this.dormantPeriod = prodObj.optInt("dormant_period", 365);
        this.gracePeriod = prodObj.optInt("grace_period");
        
        double storage = prodObj.optDouble("storage_limit");
        int devices = prodObj.optInt("device_limit");
        
        this.period = prodObj.optInt("period");
        this.periodUnit = prodObj.optString("period_unit");
        
        String prodType = prodObj.optString("prod_type");
        
        if (StringUtils2.isNotBlank(prodType) && !prodType.equals("special")) {
        	prodType.equals("free_trial");
        }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	
        	return false;
        }
        
        if (offerMapObj != null) {
            // The lookup key is the product name, not its id.
            JSONObject countryOfferMapObj = offerMapObj.optJSONObject(name);
            if (countryOfferMapObj != null) {
                for (Iterator<String> iter = countryOfferMapObj.keys(); iter.hasNext(); ) {
                    String country = iter.next();

                    JSONObject offerObj = countryOfferMapObj.optJSONObject(country);
                    if (offerObj != null) {
                        // A missing id maps the country to an empty string rather than skipping
                        // it.
                        String offerId = offerObj.optString("id");

                        offerIds.put(country, offerId);
                    }
                }
            }

            return true;
        } else {
            return false;
        }
	}

	public ProductInfo() {
		SubscriptionManager subsManager = SubscriptionManager.instance;
	}

	/**
	 * Example: with id empty and offerIds {"IN": "x1"}, getIdFor("IN") returns "x1" and
	 * getIdFor("US") returns "". A non-blank id wins for every country.
	 */
	public String getIdFor(String countryCode) {
	    if (StringUtils2.isNotBlank(id)) {
	        // return the default id if given
	        return id;
	    }

        if (StringUtils2.isNotBlank(countryCode)) {
            if (offerIds.containsKey(countryCode)) {
                // return offer id based on country
                return offerIds.get(countryCode);
            }
        }

        return "";
    }

}
