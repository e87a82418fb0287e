/*
 * A RadioStation subclass whose two constructors differ only in argument order and which field
 * they fill, and which builds its subtitle from the image URL, a suffixed name or the stripped
 * default title.
 */
package app.ui;

import com.galsavik.digitalsignageTv.R;
public class DisplayTitleItem extends RadioStation {
    public String label = null;
    public String name = null;
    public String artistName = null;

    public DisplayTitleItem() {
    }

    public DisplayTitleItem(String str, String str2, String str3, String str4, String str5, int i, String str6) {
        super(str, str2, null, i);
        this.id = str4;
        this.label = str6;
        this.artistName = str5;
    }

    public DisplayTitleItem(String str, String str2, String str3, String str4, String str5, String str6, int i) {
        super(str, str2, null, i);
        this.name = str5;
        this.id = str4;
        this.artistName = str6;
    }

    @Override
    public String getSubtitle() {
        // A non-blank imageUrl wins over everything else; otherwise, with type flag 4 and a
        // non-empty name, "hELLO" becomes "Hello " followed by the nameSuffix string.
        if (StringUtils2.isNotBlank(this.imageUrl)) {
            return this.imageUrl;
        }
        String str = this.name;
        if (BitUtils.hasFlag(this.type, 4) && str != null && !str.isEmpty()) {
            return ConcatUtils.concat(Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase(), " ").append(SaavnUtils.getStringResource(R.string.nameSuffix)).toString();
        }
        return StringUtils2.stripHtml(getDefaultTitle());
    }
}
