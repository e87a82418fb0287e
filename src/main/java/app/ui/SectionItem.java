/*
 * Describes one feed section: its titles, items, layout type, position, and its action and link
 * data. It also defines how sections sort. getType gives the number that both classifies a section
 * and drives compareTo; a priority above 100, or an infeed ad's position-derived height, replaces
 * the type code. The long constructor also appends a view-more item to the caller's list when the
 * section has items and an api or deeplink entry. SectionType maps each layout to a fixed code and
 * a column count.
 */
package app.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SectionItem implements Comparable, Toggleable {
    /**
     * None of the constructors here set it, so getSectionId returns an empty string unless it is
     * assigned elsewhere.
     */
    public String sectionId = "";
    public String moduleName;
    public String title;
    public String subtitle;
    public String description;
    public boolean isHighlighted;
    public int position;
    /**
     * Only the five-argument constructor sets it; a value above 100 replaces the type number in
     * getType.
     */
    public int priority = -1;
    public boolean isPinned;
    public boolean isVisible;
    /**
     * The long constructor shares this list with the caller and may append a ViewMoreItem to it.
     */
    public List<MediaEntity> items;
    public boolean isPaged;
    public ItemProvider renderer;
    public InfeedAd callbackHandler;
    public String label;
    public SectionType type;
    public JSONObject extraJson;
    /**
     * hasAction is true only when this holds a non-empty type string.
     */
    public JSONObject actionJson;
    public boolean isSelected = false;
    public boolean isLoading = false;
    /**
     * Infeed ads set this to position + 5014; all other sections keep -1.
     */
    public int adHeight = -1;
    public JSONObject metaJson;
    public boolean isFlagged = false;
    public boolean isLocked;
    public boolean headerSection;
    public boolean customHeader;

    /**
     * Resolves in this order: a priority above 100, then an infeed ad's adHeight above 5000, then
     * the type code. An infeed ad at position 3 has adHeight 5017 and returns 5017, so infeed ads
     * at different positions report different numbers; priority 150 returns 150 for any type.
     */
    @Override
    public int getType() {
        int type = this.type.code;

        if (this.priority > 100) {
            return this.priority;
        }
        if ((type == 14) && (this.adHeight > 5000)) {
            return this.adHeight;
        }
        return type;
    }

    /**
     * Sections of the same type sort by position; when types differ, a showcase ad sorts first,
     * otherwise position decides and an infeed ad sorts after the section sharing its position.
     */
    @Override
    public int compareTo(Object extraData) {

        int ret;
        // Infeed ads at different positions have different getType values and so take the else
        // branch; equal numbers compare by position, so position 2 against position 5 gives -3.
        if (getType() == ((SectionItem) extraData).getType()) {
            ret = this.position - ((SectionItem) extraData).position;
        } else {
            SectionItem other = (SectionItem) extraData;
            boolean thisShowcase = this.type.equals(SectionType.SHOWCASE_ADSECTION);
            if (thisShowcase != other.type.equals(SectionType.SHOWCASE_ADSECTION)) {
                ret = thisShowcase ? -1 : 1;
            } else if (this.position != other.position) {
                ret = this.position - other.position;
            } else {
                // An infeed ad sorts after the section that shares its position.
                ret = (this.type.equals(SectionType.INFEED_ADSECTION) ? 1 : 0) - (other.type.equals(SectionType.INFEED_ADSECTION) ? 1 : 0);
            }
        }

        return ret;
    }

    /**
     * True only when metaJson exists and has an api key or a deeplink key; a null metaJson gives
     * false.
     */
    public boolean hasApiOrDeeplink() {
        boolean ret = true;
        if (this.metaJson != null) {
            if (this.metaJson.has("api")) {
            } else if (this.metaJson.has("deeplink")) {
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * optString returns an empty string for an absent key, so a missing type counts as no action.
     */
    public boolean hasAction() {
        boolean ret = false;
        if (this.actionJson != null) {

            String str = this.actionJson.optString("type");
            if (!str.equals("")) {
                return true;
            }
        }
        return ret;
    }

    /**
     * Unlike the other constructors, this one sets priority and leaves items null, ignoring
     * sectionItems.
     */
    public SectionItem(String sectionTitle, SectionType sectionType, List<MediaEntity> sectionItems, int sectionPos, int priority) {
        this.moduleName = sectionTitle;
        this.type = sectionType;
        items = null;
        position = sectionPos;
        this.priority = priority;

        if (sectionType.equals(SectionType.INFEED_ADSECTION)) {
            // Adding 5014 keeps adHeight above 5000, which getType checks, for any position from
            // -13 up; position 0 gives 5014.
            this.adHeight = (sectionPos + 5014);
            DebugLog2.debug("heightBug", "adType: " + this.adHeight);
        }
        checkTypeFlags();
    }

    /**
     * Keeps sectionItems and leaves priority at -1, so getType never takes the priority branch for
     * these sections.
     */
    public SectionItem(String sectionTitle, SectionType sectionType, List<MediaEntity> sectionItems, int sectionPos) {
        moduleName = sectionTitle;
        type = sectionType;
        items = sectionItems;
        position = sectionPos;

        if (sectionType.equals(SectionType.INFEED_ADSECTION)) {
            adHeight = (sectionPos + 5014);
            DebugLog2.debug("heightBug", "adType: " + this.adHeight);
        }
        checkTypeFlags();
    }

    /**
     * sectionSt is stored as title and the sectionId argument as subtitle; the sectionId field
     * keeps its empty default.
     */
    public SectionItem(String sectionTitle, String sectionSt, String sectionId, String sectionDescription, boolean sectionIsVisible, boolean sectionHighlight, SectionType sectionType, int sectionPos, List<MediaEntity> sectionItems, boolean pageEnabled, String sectionLabel, JSONObject actionData, JSONObject interactData, Boolean isFlagged) {
        moduleName = sectionTitle;
        title = sectionSt;
        subtitle = sectionId;
        description = sectionDescription;
        isHighlighted = sectionHighlight;
        type = sectionType;
        items = sectionItems;
        isPaged = pageEnabled;
        label = sectionLabel;
        position = sectionPos;
        actionJson = actionData;
        // metaJson must be set before the view-more check below, which reads it through
        // hasApiOrDeeplink.
        metaJson = interactData;
        this.isFlagged = isFlagged;

        if (interactData != null) {
            DebugLog2.info("VIEW_ALL", "VIEW_ALL--> : " + interactData.toString());
        } else {
            DebugLog2.info("VIEW_ALL", "VIEW_AL--> title: " + sectionSt + " moduleName:" + sectionTitle + "VIEW_ALL : is null");
        }

        if (sectionType.equals(SectionType.INFEED_ADSECTION)) {
            adHeight = (sectionPos + 5014);
            DebugLog2.debug("heightBug", "adType: " + this.adHeight);
        }
        checkTypeFlags();

        // Appends a ViewMoreItem to the end of the caller's list, so that list must accept
        // additions; an SS_MULTIPLEITEM section marks the item selected.
        if (sectionItems != null && sectionItems.size() > 0 && this.hasApiOrDeeplink()) {
            ViewMoreItem localViewMoreItem = new ViewMoreItem(this);
            if (sectionType == SectionType.SS_MULTIPLEITEM) {
                localViewMoreItem.setSelected(true);
            }
            sectionItems.add(localViewMoreItem);
        }

    }

    public final void checkTypeFlags() {
        String typeName = this.type.toString();
        boolean isDouble;
        if (typeName.endsWith("DOUBLE")) {
            isDouble = true;
        } else {
            isDouble = false;
        }

        if (isDouble) {
        } else if (type.equals(SectionItem.SectionType.SS_MULTIPLEITEM)) {
        }
    }

    @Override
    public String getName() {
        return this.moduleName;
    }

    @Override
    public void setActive(boolean active) {
        isSelected = active;
    }

    @Override
    public boolean isActive(){
        return this.isSelected;
    }

    public String getSectionId() {
        return this.sectionId;
    }

    /**
     * With a description, the HTML is stripped from both strings, and the first occurrence of the
     * description in the title gets a colored span with flag 33 (SPAN_EXCLUSIVE_EXCLUSIVE). For
     * title "Top Hits Hindi" and description "Hindi", the span covers 9 to 14. If the title lacks
     * the description, the unstripped title is returned. With no description, a non-blank title is
     * stripped; otherwise the result is empty.
     */
    public SpannableString getFormattedTitle() {
        SpannableString localObject = new SpannableString("");
        boolean dis = (this.description != null) && (!this.description.equals(""));
        if (dis) {
            String localTitle = StringUtils2.stripHtml(this.title);
            String localDiscription = StringUtils2.stripHtml(this.description);
            boolean contains = localTitle.contains(localDiscription);
            if (contains) {
                int substringLen = localDiscription.length();
                int substringIndex = localTitle.indexOf(localDiscription);
                localObject = new SpannableString(localTitle);
                ((SpannableString) localObject).setSpan(new ForegroundColorSpan(Color.parseColor("#8a9cbc")), substringIndex, substringLen + substringIndex, 33);
            } else {
                localObject = new SpannableString(this.title);
            }
        } else if (StringUtils2.isNotBlank(this.title)) {
            String localTitle = StringUtils2.stripHtml(this.title);
            localObject = new SpannableString(localTitle);
        }
        return localObject;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the HTML-stripped title, or an empty string when the title is blank or stripping
     * yields null.
     */
    public String getTitleText() {
        String ret = "";
        if (StringUtils2.isNotBlank(this.title)) {
            String stripped = StringUtils2.stripHtml(this.title);
            if (stripped != null) {
                ret = stripped;
            }
        }
        return ret;
    }

    public SectionType getType3() {
        return this.type;
    }

    public JSONObject getMeta() {
        return this.metaJson;
    }

    /**
     * Codes run from 1 to 25 in declaration order; getType compares against 14, the code of
     * INFEED_ADSECTION.
     */
    public enum SectionType {
        SS_BASIC(1),
        SS_CONDENSED(2),
        SS_WIDESCREEN(3),
        SS_BASIC_DOUBLE(4),
        SS_CONDENSED_DOUBLE(5),
        SS_WIDESCREEN_DOUBLE(6),
        SS_CAROUSEL(7),
        SS_MULTIPLEITEM(8),
        SS_DESCRIPTION(9),
        CELLS_STANDARD(10),
        CELLS_TEXT(11),
        CELLS_EDITORSNOTE(12),
        SHOWCASE_ADSECTION(13),
        INFEED_ADSECTION(14),
        HEADER(15),
        TEXT_DETAILS(16),
        CUSTOM_VIEW(17),
        SS_PROTRAIT(18),
        SS_CAROUSEL_DESCRIPTION(19),
        SS_MULTIPLE_DESCRIPTION(20),
        MYJIOTUNE(21),
        SS_CAROUSEL_JIOTUNE(22),
        SS_JIOTUNE_ARTIST(23),
        THREETILE_MENU(24),
        NONE(25);

        public int code;

        SectionType(int code) {
            this.code = code;
        }

        /**
         * Names containing DOUBLE get 2 columns, SS_MULTIPLE_DESCRIPTION and SS_MULTIPLEITEM get
         * 3, and all others get 1.
         */
        public int getColumnCount() {
            boolean condition;
            if (this.toString().contains("DOUBLE")) {
                condition = true;
            } else {
                condition = false;
            }

            int columns;
            if (condition) {
                columns = 2;
            } else if (this == SectionType.SS_MULTIPLE_DESCRIPTION) {
                columns = 3;
            } else if (this == SectionType.SS_MULTIPLEITEM) {
                columns = 3;
            } else {
                columns = 1;
            }

            return columns;
        }

        /**
         * Filled by the static block below, which runs after the constants exist, so values() is
         * complete; the keys are boxed int codes.
         */
        public static Map BY_CODE = new HashMap();

        static {
            for (SectionType sectionType : SectionType.values()) {
                BY_CODE.put(sectionType.code, sectionType);
            }
        }
    }
}
