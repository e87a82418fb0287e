/*
 * Holds the parameters of one ad request, with twenty values fixed at construction. Elapsed time,
 * slot index, tracking id, referrer, session id and user agent are set later through setters.
 * equals, hashCode and toString use only the twenty constructor values, in the same order. So two
 * models that differ only in the later fields compare equal and hash alike, and changing those
 * fields never moves a model within a hash-based collection. Maps, arrays and lists are stored as
 * passed, so changes made through the caller's references show up here and alter the hash.
 */
package ads.media.cache;

import android.content.Context;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.util.Constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

public final class AdRequestModel {
    @Nullable
    private Context context;
    @Nullable
    private String adspotId;
    /**
     * The caller's map is kept as given; equals compares its entries, so two distinct maps with
     * the same contents match.
     */
    @Nullable
    private final HashMap<String, String> predefinedMetadata;
    /**
     * This array is compared by reference in equals but hashed and printed by its contents.
     */
    @Nullable
    private String[] removeMetaKeys;
    @Nullable
    private JioAdView.ORIENTATION_TYPE prevOrientation;
    @Nullable
    private Boolean isRefreshRequest;
    @Nullable
    private String packageName;
    @Nullable
    private Map<String, String> mMetaData;
    @Nullable
    private String advId;
    @Nullable
    private String subscriberId;
    @Nullable
    private Integer requestTimeOut;
    @Nullable
    private String localStore;
    @Nullable
    private Boolean shouldUseVolley;
    @Nullable
    private JioAdView.AD_TYPE adType;
    /**
     * This holds the caller's list object under the narrower element type; the cast in the
     * constructor is unchecked and no copy is made.
     */
    @Nullable
    private final List<Constants.DynamicDisplaySize> dynamicSizes;
    @Nullable
    private final Integer adCount;
    @Nullable
    private final Integer adMaxDuration;
    @Nullable
    private final Integer adMinDuration;
    @Nullable
    private final Boolean isSetAsSystemApp;
    @Nullable
    private final String customAdSize;
    /**
     * This is a primitive long, so getElapsedTime reads 0 until setElapsedTime runs; it is outside
     * equals and hashCode.
     */
    private long elapsedTime;
    @Nullable
    private String trackingId;
    /**
     * This is boxed, so it is null until assigned; like the other fields declared after the
     * constructor values, it is not part of equals, hashCode or toString.
     */
    private Long timestamp;
    @Nullable
    private String referrer;
    @Nullable
    private String sessionId;
    @Nullable
    private String userAgent;
    @Nullable
    private Integer slotIndex;

    /**
     * No argument is checked or given a default, so each getter returns exactly what was passed
     * here, including null.
     */
    public AdRequestModel(@Nullable Context context, @Nullable String adspotId, @Nullable HashMap<String, String> predefinedMetadata, @Nullable String[] removeMetaKeys, @Nullable JioAdView.ORIENTATION_TYPE prevOrientation, @Nullable Boolean isRefreshRequest, @Nullable String packageName, @Nullable Map<String, String> metaData, @Nullable String advId, @Nullable String subscriberId, @Nullable Integer requestTimeOut, @Nullable String localStore, @Nullable Boolean shouldUseVolley, @Nullable JioAdView.AD_TYPE adType, @Nullable List<? extends Constants.DynamicDisplaySize> dynamicSizes, @Nullable Integer adCount, @Nullable Integer adMaxDuration, @Nullable Integer adMinDuration, @Nullable Boolean isSetAsSystemApp, @Nullable String customAdSize) {
        this.context = context;
        this.adspotId = adspotId;
        this.predefinedMetadata = predefinedMetadata;
        this.removeMetaKeys = removeMetaKeys;
        this.prevOrientation = prevOrientation;
        this.isRefreshRequest = isRefreshRequest;
        this.packageName = packageName;
        this.mMetaData = metaData;
        this.advId = advId;
        this.subscriberId = subscriberId;
        this.requestTimeOut = requestTimeOut;
        this.localStore = localStore;
        this.shouldUseVolley = shouldUseVolley;
        this.adType = adType;
        this.dynamicSizes = (List<Constants.DynamicDisplaySize>) dynamicSizes;
        this.adCount = adCount;
        this.adMaxDuration = adMaxDuration;
        this.adMinDuration = adMinDuration;
        this.isSetAsSystemApp = isSetAsSystemApp;
        this.customAdSize = customAdSize;
    }

    public final Long getTimestamp() {
        return timestamp;
    }

    public final long getElapsedTime() {
        return elapsedTime;
    }

    @Nullable
    public final Integer getSlotIndex() {
        // This stays null until setSlotIndex runs; callers that unbox it need a null check first.
        return slotIndex;
    }

    /**
     * A boxed Boolean is null when the caller gave none, so unboxing it straight into a boolean
     * throws NullPointerException.
     */
    @Nullable
    public final Boolean getRefreshRequest() {
        return isRefreshRequest;
    }

    @Nullable
    public final Boolean getSetAsSystemApp() {
        return isSetAsSystemApp;
    }

    @Nullable
    public final Integer getAdCount() {
        return adCount;
    }

    /**
     * Changing this leaves equals and hashCode unchanged, so a model already used as a hash key is
     * still found afterwards.
     */
    public final void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public final void setSlotIndex(@Nullable Integer slotIndex) {
        this.slotIndex = slotIndex;
    }

    public final void setTrackingId(@Nullable String trackingId) {
        this.trackingId = trackingId;
    }

    @Nullable
    public final Integer getAdMaxDuration() {
        return adMaxDuration;
    }

    public final void setReferrer(@Nullable String referrer) {
        this.referrer = referrer;
    }

    @Nullable
    public final Integer getAdMinDuration() {
        return adMinDuration;
    }

    public final void setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
    }

    @Nullable
    public final JioAdView.AD_TYPE getAdType() {
        return adType;
    }

    public final void setUserAgent(@Nullable String userAgent) {
        this.userAgent = userAgent;
    }

    @Nullable
    public final String getAdspotId() {
        return adspotId;
    }

    @Nullable
    public final String getAdvId() {
        return advId;
    }

    @Nullable
    public final String getTrackingId() {
        return trackingId;
    }

    @Nullable
    public final Context getContext() {
        return context;
    }

    @Nullable
    public final String getCustomAdSize() {
        return customAdSize;
    }

    @Nullable
    public final List<Constants.DynamicDisplaySize> getDynamicSizes() {
        return dynamicSizes;
    }

    @Nullable
    public final String getLocalStore() {
        return localStore;
    }

    /**
     * Returns the map passed in as metaData, not a copy; edits made through it change this model's
     * equality and hashCode.
     */
    @Nullable
    public final Map<String, String> getMetaData() {
        return mMetaData;
    }

    @Nullable
    public final String getPackageName() {
        return packageName;
    }

    @Nullable
    public final HashMap<String, String> getPredefinedMetadata() {
        return predefinedMetadata;
    }

    @Nullable
    public final JioAdView.ORIENTATION_TYPE getPrevOrientation() {
        return prevOrientation;
    }

    @Nullable
    public final String getReferrer() {
        return referrer;
    }

    @Nullable
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the stored array itself, so writing into it changes what toString and hashCode
     * report.
     */
    @Nullable
    public final String[] getRemoveMetaKeys() {
        return removeMetaKeys;
    }

    @Nullable
    public final String getUserAgent() {
        return userAgent;
    }

    @Nullable
    public final String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Compares the twenty constructor values in declaration order and returns false at the first
     * mismatch. Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the
     * left value.
     */
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AdRequestModel)) {
            return false;
        } else {
            AdRequestModel model = (AdRequestModel)other;
            if (!Intrinsics.areEqual(this.context, model.context)) {
                return false;
            } else if (!Intrinsics.areEqual(this.adspotId, model.adspotId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.predefinedMetadata, model.predefinedMetadata)) {
                // For arrays, equals means the same object, so two models built with separate
                // arrays holding the same keys are not equal.
                return false;
            } else if (!Intrinsics.areEqual(this.removeMetaKeys, model.removeMetaKeys)) {
                // Enum constants are singletons, so comparing them by identity gives the same
                // answer as equals, and two nulls pass.
                return false;
            } else if (this.prevOrientation != model.prevOrientation) {
                return false;
            } else if (!Intrinsics.areEqual(this.isRefreshRequest, model.isRefreshRequest)) {
                return false;
            } else if (!Intrinsics.areEqual(this.packageName, model.packageName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.mMetaData, model.mMetaData)) {
                return false;
            } else if (!Intrinsics.areEqual(this.advId, model.advId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.subscriberId, model.subscriberId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.requestTimeOut, model.requestTimeOut)) {
                return false;
            } else if (!Intrinsics.areEqual(this.localStore, model.localStore)) {
                return false;
            } else if (!Intrinsics.areEqual(this.shouldUseVolley, model.shouldUseVolley)) {
                return false;
            } else if (this.adType != model.adType) {
                return false;
            } else if (!Intrinsics.areEqual(this.dynamicSizes, model.dynamicSizes)) {
                return false;
            } else if (!Intrinsics.areEqual(this.adCount, model.adCount)) {
                return false;
            } else if (!Intrinsics.areEqual(this.adMaxDuration, model.adMaxDuration)) {
                return false;
            } else if (!Intrinsics.areEqual(this.adMinDuration, model.adMinDuration)) {
                return false;
            } else if (!Intrinsics.areEqual(this.isSetAsSystemApp, model.isSetAsSystemApp)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.customAdSize, model.customAdSize);
            }
        }
    }

    /**
     * Each field's hash, or 0 for null, is added, and the sum is multiplied by 31 before the next
     * field; int overflow wraps silently. Example: with only adCount set to 3, that 3 is
     * multiplied by 31 four times, giving 2770563.
     */
    public int hashCode() {
        int result = (this.context == null ? 0 : this.context.hashCode()) * 31;
        result = (result + (this.adspotId == null ? 0 : this.adspotId.hashCode())) * 31;
        result = (result + (this.predefinedMetadata == null ? 0 : this.predefinedMetadata.hashCode())) * 31;
        // Hashes the array's contents, so arrays with equal contents give equal values even though
        // equals tells them apart; models that are equal still hash alike.
        result = (result + (this.removeMetaKeys == null ? 0 : Arrays.hashCode(this.removeMetaKeys))) * 31;
        result = (result + (this.prevOrientation == null ? 0 : this.prevOrientation.hashCode())) * 31;
        result = (result + (this.isRefreshRequest == null ? 0 : this.isRefreshRequest.hashCode())) * 31;
        result = (result + (this.packageName == null ? 0 : this.packageName.hashCode())) * 31;
        result = (result + (this.mMetaData == null ? 0 : this.mMetaData.hashCode())) * 31;
        result = (result + (this.advId == null ? 0 : this.advId.hashCode())) * 31;
        result = (result + (this.subscriberId == null ? 0 : this.subscriberId.hashCode())) * 31;
        result = (result + (this.requestTimeOut == null ? 0 : this.requestTimeOut.hashCode())) * 31;
        result = (result + (this.localStore == null ? 0 : this.localStore.hashCode())) * 31;
        result = (result + (this.shouldUseVolley == null ? 0 : this.shouldUseVolley.hashCode())) * 31;
        result = (result + (this.adType == null ? 0 : this.adType.hashCode())) * 31;
        result = (result + (this.dynamicSizes == null ? 0 : this.dynamicSizes.hashCode())) * 31;
        result = (result + (this.adCount == null ? 0 : this.adCount.hashCode())) * 31;
        result = (result + (this.adMaxDuration == null ? 0 : this.adMaxDuration.hashCode())) * 31;
        result = (result + (this.adMinDuration == null ? 0 : this.adMinDuration.hashCode())) * 31;
        result = (result + (this.isSetAsSystemApp == null ? 0 : this.isSetAsSystemApp.hashCode())) * 31;
        // customAdSize is added last with no multiplication after it, so with every other field
        // null the result is its hash alone.
        return result + (this.customAdSize == null ? 0 : this.customAdSize.hashCode());
    }

    /**
     * Arrays.toString prints removeMetaKeys element by element rather than as an array identity;
     * the fields set after construction are left out.
     */
    public String toString() {
        return "AdRequestModel(context=" + this.context + ", adspotId=" + this.adspotId + ", predefinedMetadata=" + this.predefinedMetadata + ", removeMetaKeys=" + Arrays.toString(this.removeMetaKeys) + ", prevOrientation=" + this.prevOrientation + ", isRefreshRequest=" + this.isRefreshRequest + ", packageName=" + this.packageName + ", mMetaData=" + this.mMetaData + ", advId=" + this.advId + ", subscriberId=" + this.subscriberId + ", requestTimeOut=" + this.requestTimeOut + ", localStore=" + this.localStore + ", shouldUseVolley=" + this.shouldUseVolley + ", adType=" + this.adType + ", dynamicSizes=" + this.dynamicSizes + ", adCount=" + this.adCount + ", adMaxDuration=" + this.adMaxDuration + ", adMinDuration=" + this.adMinDuration + ", isSetAsSystemApp=" + this.isSetAsSystemApp + ", customAdSize=" + this.customAdSize + ")";
    }
}
