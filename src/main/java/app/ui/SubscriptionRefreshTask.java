/*
 * Refreshes the subscription product catalogue. It calls products.list with the current status,
 * vendor and product from SubscriptionManager, then rebuilds the manager's products, offer list,
 * mapping and trigger data from the reply. Only a reply whose status is success changes the
 * manager; any other reply, or one that cannot be parsed, is only logged. Each tier and each plan
 * is parsed in its own try, so one bad entry does not stop the rest.
 */
package app.ui;

import java.util.HashMap;
import java.util.Iterator;

import app.deeplink.JioSaavnSdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionRefreshTask implements Runnable {
	@Override
	public void run() {
		JioSaavnSdk.getNonUiAppContext();
		HashMap<String,String> params = new HashMap<>();
		params.put("__call", "products.list");

		JSONObject jsonObject = null;
		try {
			String type = SubscriptionManager.getInstance().type;
			// Status, vendor and product name are sent only when non-blank; auto_renewal is always
			// sent.
			if (StringUtils2.isNotBlank(type)) {
				params.put("status", type);
			}

			if (StringUtils2.isNotBlank(SubscriptionManager.getInstance().vendor)) {
				params.put("vendor", SubscriptionManager.getInstance().vendor);
			}

			String product = SubscriptionManager.getInstance().productId;
			if (StringUtils2.isNotBlank(product)) {
				params.put("product_name", product);
			}
			params.put("auto_renewal", SubscriptionManager.getInstance().autoRenewal);
			String jsonString = ApiClient.executeApiCall(JioSaavnSdk.getNonUiAppContext(), params, 2, false);
			jsonObject = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(jsonObject==null) {
			DebugLog2.debug("SubscriptionManager","response is null ");
		}
		else {
			DebugLog2.debug("SubscriptionManager"," products.list response: "+" "+jsonObject.toString());
			SubscriptionManager manager = SubscriptionManager.getInstance();
			if(jsonObject.optString("status").equals("success")) {
				try {
					// All catalogue state is cleared first. A missing data or tiered_products
					// block then returns early and leaves the manager empty, not stale.
					manager.shownProducts.clear();
					manager.offerList.clear();
					manager.rawData = null;
					manager.offersJson = null;
					SubscriptionManager.products.clear();
					JSONObject data = jsonObject.optJSONObject("data");

					if(data == null) {
						return;
					}
					manager.rawData = data.optJSONObject("mapping");
					JSONObject tiered = data.optJSONObject("tiered_products");
					if(tiered == null) {
						return;
					}
					Iterator<String> keys = tiered.keys();
					while (keys.hasNext()) {
						String id = keys.next();
						try {
							JSONObject object = tiered.optJSONObject(id);
							if(object == null)
								continue;
							ProTier tier = new ProTier();
							// A tier is kept only if parseTier accepts it against the mapping read
							// just above.
							boolean parsed = tier.parseTier(object , manager.rawData);
							if(parsed)
								manager.shownProducts.put(id, tier);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					JSONObject pageInfo = data.optJSONObject("page_info");
					if(pageInfo != null) {
						manager.defaultTitle = pageInfo.optString("page_title");
						JSONArray sections = pageInfo.optJSONArray("sections");
						if(sections !=  null && sections.length()>0) {
							for (int i = 0; i <sections.length() ; i++) {
								try {
									JSONObject section = sections.optJSONObject(i);
									String title = section.optString("section_title");
									JSONArray array = section.optJSONArray("plans");
									if(array !=  null && array.length() >0) {
										// The first plan of each section gets the section title as
										// its card badge, and every known plan is appended to the
										// offer list in order. For a section titled X with plans a
										// and b, a's card shows X and the list gains a, then b.
										for (int j = 0; j <array.length() ; j++) {
											try {
												if(j == 0) {
													String key = array.getString(j);
													ProTier tier = manager.shownProducts.get(key);
													if(tier != null) {
														ProTier.TierCard card = tier.card;
														if(card != null) {
															card.badgeText = title;
														}
														manager.shownProducts.put(key,tier);
														manager.offerList.add(tier);
													}

												}else {
													String key = array.getString(j);
													ProTier tier = manager.shownProducts.get(key);
													if(tier != null)
														manager.offerList.add(tier);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
					manager.offersJson =  data.optJSONObject("triggerMatrix");

					// The empty-list reason is set only when present; otherwise the earlier value
					// stays.
					if(data.has("empty_list_reason")) {
						manager.extraInfo = data.optString("empty_list_reason");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
