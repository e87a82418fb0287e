/*
 * Bottom sheet shown after a subscription upgrade succeeds. onCreateView finds the tier to
 * describe, using SubscriptionManager when the caller set none, and builds a "Valid for" text from
 * the selected or matched product's period. It fills the title, subtitle and validity views from
 * the tier's success page or from defaults. It then decides whether the pro strip and its action
 * show, going first by the manager's feature set and then by the tier's feature flags, wires the
 * click listeners, and logs a view event. dismissIfAllowed closes the sheet only under conditions
 * checked against the host activity.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.ui.customViews.CirclePageIndicator;

import java.util.Set;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class MembershipModalFragment extends SaavnBottomSheet {
	/**
	 * Must be set by the caller for dismissIfAllowed to work; a null or non-SaavnActivity host is
	 * never dismissed.
	 */
	public Activity activity;
	/**
	 * A caller may preset modal; when it is null, onCreateView looks it up. A preset modal without
	 * modalContent keeps modalContent null.
	 */
	public ProTier modal;
	public ProTier.SuccessPage modalContent;
	public View rootView, proStrip, dotsView, proContainer;
	public TextView titleView, subtitleView, validityView, actionView;
	/**
	 * Copied into the view event's extraInfo.
	 */
	public String source;

	/**
	 * Dismisses only while the sheet is visible and the host SaavnActivity reports stateSaved as
	 * false; in every other case it does nothing.
	 */
	public void dismissIfAllowed() {
		if (isVisible() && activity instanceof SaavnActivity) {
			if (!((SaavnActivity) activity).stateSaved) {
				dismiss();
			}
		}
	}



	/**
	 * When set, its JSON is logged as the top source of the view event instead of the current
	 * source.
	 */
	public AnalyticsEvent topSource = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.pro_success_modal, container, false);
		String validity = "";
		if (modal == null) {
			// Looks up the tier by SubscriptionManager's tierId in shownProducts; a null map or a
			// missing entry leaves modal null.
			modal = SubscriptionManager.getInstance().shownProducts != null ? SubscriptionManager.getInstance().shownProducts.get(SubscriptionManager.getInstance().tierId) : null;
			if (modal != null) {
				modalContent = modal.successPage;
			}
		}
		rootView.findViewById(R.id.modal_header);
		titleView = (TextView) rootView.findViewById(R.id.modal_title);
		subtitleView = (TextView) rootView.findViewById(R.id.modal_subtitle);
		validityView = (TextView) rootView.findViewById(R.id.modal_validity);
		// The product chosen in TierUpgradeDialog takes priority; only when none is selected is a
		// matching product requested from SubscriptionManager.
		ProductInfo product = TierUpgradeDialog.selectedTier;
		if (product != null) {
			final int period = product.period;
			String periodUnit = product.periodUnit;
			if (period != 0 && StringUtils2.isNotBlank(periodUnit)) {
				// Needs a non-zero period and a non-blank unit. For example, period 3 with unit
				// "MONTH" lowercases the unit to "month" before capitalizeFirstChar, giving "Valid
				// for 3 " + that result + ".".
				validity = "Valid for " + period + " " + StringUtils2.capitalizeFirstChar(periodUnit.toLowerCase()) + ".";
				if (modalContent != null) {
					// Writes into the SuccessPage object itself, so the validity text replaces its
					// description for anything else that holds the same object.
					modalContent.pageDescription = validity;
				}
			}
		} else {
			product = SubscriptionManager.getInstance().findMatchingProduct();
			if (product != null) {
				final int period = product.period;
				String periodUnit = product.periodUnit;
				if (period != 0 && StringUtils2.isNotBlank(periodUnit)) {
					validity = "Valid for " + period + " " + StringUtils2.capitalizeFirstChar(periodUnit.toLowerCase()) + ".";
					if (modalContent != null) {
						modalContent.pageDescription = validity;
					}
				}
			}
		}
		// With content, the subtitle and validity views both show pageDescription when it is
		// non-blank, and both hide together otherwise.
		if (modalContent != null) {
			titleView.setText(modalContent.pageHeader);
			if (StringUtils2.isNotBlank(modalContent.pageDescription)) {
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(modalContent.pageDescription);
			} else {
				subtitleView.setVisibility(View.GONE);
			}
			if (StringUtils2.isNotBlank(modalContent.pageDescription)) {
				validityView.setVisibility(View.VISIBLE);
				validityView.setText(modalContent.pageDescription);
			} else {
				validityView.setVisibility(View.GONE);
			}
		} else {
			// Without content, the title comes from the default string resource and the subtitle
			// shows the validity text. If validity is empty the subtitle is hidden, and the
			// validity view is always hidden.
			titleView.setText(JioSaavnSdk.getNonUiAppContext().getResources().getString(R.string.pro_success_default_title));
			if (StringUtils2.isNotBlank(validity)) {
				subtitleView.setText(validity);
			} else {
				subtitleView.setVisibility(View.GONE);
			}
			validityView.setVisibility(View.GONE);
		}
		proContainer = rootView.findViewById(R.id.pro_container);
		View sliderLayout = proContainer.findViewById(R.id.pro_slider);
		ViewPager pager = (ViewPager) proContainer.findViewById(R.id.pro_pager);
		dotsView = proContainer.findViewById(R.id.pro_dots);
		proStrip = proContainer.findViewById(R.id.pro_strip);
		CirclePageIndicator pagerCircles = (CirclePageIndicator) proContainer.findViewById(R.id.pro_indicator);
		// The page-indicator dots are hidden in every case; the pager and indicator views are only
		// looked up.
		dotsView.setVisibility(View.GONE);
		Set<String> features = SubscriptionManager.getInstance().proFeatures;
		{
			// A non-empty feature set from SubscriptionManager decides the strip; only when it is
			// null or empty are the tier's own feature flags consulted.
			if (features != null && features.size() > 0) {
				// The strip shows only for "full_pro" or "jtune", and "full_pro" takes priority
				// for the icon.
				if (features.contains("full_pro") || features.contains("jtune")) {
					proStrip.setVisibility(View.VISIBLE);
					proContainer.setVisibility(View.VISIBLE);
					if (features.contains("full_pro")) {
						if (((ImageView) proStrip.findViewById(R.id.pro_strip_icon)) != null) {
							((ImageView) proStrip.findViewById(R.id.pro_strip_icon)).setImageResource(R.drawable.full_pro_icon);
						}
					}
					else
						if (((ImageView) proStrip.findViewById(R.id.pro_strip_icon)) != null) {
							((ImageView) proStrip.findViewById(R.id.pro_strip_icon)).setImageResource(R.drawable.tune_pro_icon);
						}
					// With a non-blank action text, both strip text views get it and the button
					// opens OpenTrackClickListener; otherwise the action group and both texts are
					// hidden.
					if (modalContent != null) {
						if (StringUtils2.isNotBlank(modalContent.actionButton)) {
							((TextView) proStrip.findViewById(R.id.pro_strip_text)).setText(modalContent.actionButton);
							((TextView) proStrip.findViewById(R.id.pro_strip_text_secondary)).setText(modalContent.actionButton);
							proStrip.findViewById(R.id.pro_strip_button).setOnClickListener(
									new OpenTrackClickListener(MembershipModalFragment.this));
						}
						else {
							// The view lookups run inside try/catch so that a missing view only
							// prints a stack trace instead of stopping onCreateView.
							try {
								proStrip.findViewById(R.id.pro_strip_action_group).setVisibility(View.GONE);
								proStrip.findViewById(R.id.pro_strip_text).setVisibility(View.GONE);
								proStrip.findViewById(R.id.pro_strip_text_secondary).setVisibility(View.GONE);
							}
							catch (Exception exc) {
								exc.printStackTrace();
							}
						}
					}
					else {
						try {
							proStrip.findViewById(R.id.pro_strip_action_group).setVisibility(View.GONE);
							proStrip.findViewById(R.id.pro_strip_text).setVisibility(View.GONE);
							proStrip.findViewById(R.id.pro_strip_text_secondary).setVisibility(View.GONE);
						}
						catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				} else {
					proContainer.setVisibility(View.GONE);
					proStrip.setVisibility(View.GONE);
				}
			} else if (modal != null) {
                // In this branch the strip text and JioTuneClickListener are applied whenever
                // modalContent exists, even if actionButton is blank.
                if (modal.hasProFeature(1) || modal.hasProFeature(3)) {
                    if (modalContent != null) {
                        ((TextView) proStrip.findViewById(R.id.pro_strip_text)).setText(modalContent.actionButton);
                        ((TextView) proStrip.findViewById(R.id.pro_strip_text_secondary)).setText(modalContent.actionButton);
                        proStrip.findViewById(R.id.pro_strip_button).setOnClickListener(new JioTuneClickListener(MembershipModalFragment.this));
                    }
                    else {
						try {
							proStrip.findViewById(R.id.pro_strip_action_group).setVisibility(View.GONE);
							proStrip.findViewById(R.id.pro_strip_text).setVisibility(View.GONE);
							proStrip.findViewById(R.id.pro_strip_text_secondary).setVisibility(View.GONE);
						}
						catch (Exception exc) {
							exc.printStackTrace();
						}
					}
                    // Flag 1 selects the full icon over the tune icon, the same way "full_pro"
                    // does in the feature-set branch.
                    if (modal.hasProFeature(1)) {
						if (((ImageView) proStrip.findViewById(R.id.pro_strip_icon)) != null) {
							((ImageView) proStrip.findViewById(R.id.pro_strip_icon)).setImageResource(R.drawable.full_pro_icon);
						}
                    } else {
                        if (((ImageView) proStrip.findViewById(R.id.pro_strip_icon)) != null) {
                            ((ImageView) proStrip.findViewById(R.id.pro_strip_icon)).setImageResource(R.drawable.tune_pro_icon);
						}
                    }
                    // proStrip is made visible here, but proContainer's visibility is not changed
                    // in this branch, so it keeps its layout value.
                    proStrip.setVisibility(View.VISIBLE);
                } else {
                	modal.hasProFeature(2);
                	proContainer.setVisibility(View.GONE);
                	proStrip.setVisibility(View.GONE);
				}
            } else {
            	// With neither a feature set nor a tier, the container and strip are both hidden.
            	proContainer.setVisibility(View.GONE);
            	proStrip.setVisibility(View.GONE);
			}
		}

		actionView = (TextView) rootView.findViewById(R.id.modal_action);
		// The action text changes only when the content has a non-blank actionButton; otherwise
		// the layout text stays. The click listener is attached in every case.
		if (modalContent != null && StringUtils2.isNotBlank(modalContent.actionButton)) {
			actionView.setText(modalContent.actionButton);
		}

		actionView.setOnClickListener(new ModalActionClickListener(MembershipModalFragment.this));

		AnalyticsEvent modalViewEvent = new AnalyticsEvent();
		modalViewEvent.eventType = "android:view";
		modalViewEvent.setScreen("tiered_pro_success_modal");
		modalViewEvent.extraInfo = source;

		// With a topSource the event is logged through logSource, with ";top_src:" followed by its
		// JSON; otherwise updateCurrentSource attaches the current source.
		if (topSource != null) {
			SaavnActionHelper.logSource(modalViewEvent, ";top_src:" + topSource.toJson());
		} else {
			SaavnActionHelper.updateCurrentSource(modalViewEvent);
		}
		return rootView;
	}
}
