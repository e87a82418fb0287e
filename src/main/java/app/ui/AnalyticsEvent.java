/*
 * Collects the analytics context for one user action: the screen, the clicked entity, a stream
 * entity, the section module and free-form extra text. It renders that context either as a JSON
 * string or as a semicolon-separated string. Callers fill it through the set methods, and each one
 * replaces the matching nested info object. Any part left null is left out of both outputs. The
 * info classes are inner classes, so they are created through an event instance. setScreen also
 * fills the screen's page id from the current activity's fragment, and leaves it empty when no
 * current activity is set.
 */
package app.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;

import org.json.JSONObject;

public class AnalyticsEvent {
    /**
     * Default priority for new events; copy carries it over unchanged.
     */
    public int priority = 8;
    public EntityInfo entity = null;
    public ScreenInfo screen = null;
    public ModuleInfo module = null;
    public StreamEntityInfo streamEntity = null;
    public Fragment fragment = null;
    /**
     * Empty by default; both toJson and toString add it only when StringUtils2.isNotBlank accepts
     * it.
     */
    public String extraInfo = "";
    public boolean enabled = true;
    /**
     * Default event type; copy carries it over, but neither toJson nor toString includes it.
     */
    public String eventType = "android:click";

    /**
     * Details of the clicked item. Only name, id, type and position are written to the outputs;
     * item and items are kept for callers and are not serialized.
     */
    public class EntityInfo {
        public String id;
        public MediaEntity item;
        public String name;
        public String position;
        public String type;
        public List<MediaEntity> items = null;

        public EntityInfo(String str, String str2, String str3, String str4, MediaEntity mediaEntity) {
            this.name = str;
            this.id = str2;
            this.type = str3;
            this.position = str4;
            this.item = mediaEntity;
        }

        /**
         * Ignores null or empty lists, so an earlier non-empty list is kept rather than cleared.
         */
        public void setItems(List<MediaEntity> list) {
            if (list != null && !list.isEmpty()) {
                this.items = list;
            }
        }

        /**
         * Example: name Song, id 42, type song and position 3 give
         * entity_name:Song;entity_id:42;entity_type:song;entity_pos:3 with no trailing semicolon;
         * the outer toString adds it.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("entity_name:");
            sb.append(this.name);
            sb.append(";");
            sb.append("entity_id:");
            sb.append(this.id);
            sb.append(";");
            sb.append("entity_type:");
            sb.append(this.type);
            sb.append(";");
            sb.append("entity_pos:");
            sb.append(this.position);
            return sb.toString();
        }
    }

    /**
     * Fields start as empty strings, so a module built from a null SectionItem still serializes as
     * four empty values.
     */
    public class ModuleInfo {
        public String id = "";
        public String title = "";
        public String type = "";
        public String position = "";

        public ModuleInfo(String str, String str2, String str3, String str4) {
            setValues(str, str2, str3, str4);
        }

        /**
         * Argument order is title, id, type, position, which differs from the field order; from a
         * SectionItem the module name lands in id.
         */
        public final void setValues(String str, String str2, String str3, String str4) {
            this.title = str;
            this.id = str2;
            this.type = str3;
            this.position = str4;
        }

        /**
         * With a null item the fields keep their empty defaults; otherwise the type is stringified
         * and the position is turned into text by string concatenation.
         */
        public ModuleInfo(SectionItem sectionItem) {
            if (sectionItem != null) {
                setValues(sectionItem.getTitleText(), sectionItem.getModuleName(), sectionItem.getType3().toString(), "" + sectionItem.getPosition());
            }
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("module_name:");
            sb.append(this.title);
            sb.append(";");
            sb.append("module_id:");
            sb.append(this.id);
            sb.append(";");
            sb.append("module_type:");
            sb.append(this.type);
            sb.append(";");
            sb.append("module_pos:");
            sb.append(this.position);
            return sb.toString();
        }
    }

    /**
     * toString prints only the name; pageId reaches the JSON output alone.
     */
    public class ScreenInfo {
        public String name;
        /**
         * toJson emits screen_page_id only when this is non-empty.
         */
        public String pageId = "";

        public ScreenInfo(String str) {
            this.name = str;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("screen_name:");
            sb.append(this.name);
            return sb.toString();
        }
    }

    /**
     * Same four-field shape as ModuleInfo, with keys prefixed stream_entity_ in both outputs.
     */
    public class StreamEntityInfo {
        public String id = "";
        public String name = "";
        public String type = "";
        public String position = "";

        public StreamEntityInfo(String str, String str2, String str3, String str4) {
            setValues(str, str2, str3, str4);
        }

        public final void setValues(String str, String str2, String str3, String str4) {
            this.name = str;
            this.id = str2;
            this.type = str3;
            this.position = str4;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("stream_entity_name:");
            sb.append(this.name);
            sb.append(";");
            sb.append("stream_entity_id:");
            sb.append(this.id);
            sb.append(";");
            sb.append("stream_entity_type:");
            sb.append(this.type);
            sb.append(";");
            sb.append("stream_entity_pos:");
            sb.append(this.position);
            return sb.toString();
        }
    }

    /**
     * Shallow copy: the new event points at the same screen, module, entity and stream-entity
     * objects, so setScreenPageId or field writes on those objects show in both events. fragment
     * and enabled are not copied, so the copy has a null fragment and enabled true.
     */
    public AnalyticsEvent copy() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.screen = this.screen;
        analyticsEvent.module = this.module;
        analyticsEvent.eventType = this.eventType;
        analyticsEvent.entity = this.entity;
        analyticsEvent.streamEntity = this.streamEntity;
        analyticsEvent.priority = this.priority;
        analyticsEvent.extraInfo = this.extraInfo;
        return analyticsEvent;
    }

    public ScreenInfo getScreen() {
        return this.screen;
    }

    /**
     * Argument order is name, id, type, position, item; each call replaces the previous entity,
     * including any items list set on it.
     */
    public void setEntity(String str, String str2, String str3, String str4, MediaEntity mediaEntity) {
        this.entity = new EntityInfo(str, str2, str3, str4, mediaEntity);
    }

    public void setModule(String str, String str2, String str3, String str4) {
        this.module = new ModuleInfo(str, str2, str3, str4);
    }

    public void setModuleFromItem(SectionItem sectionItem) {
        this.module = new ModuleInfo(sectionItem);
    }

    /**
     * The screen object is created before setScreenPageId runs, because that method does nothing
     * while screen is null.
     */
    public void setScreen(String str) {
        this.screen = new ScreenInfo(str);
        Activity activity = SaavnActivity.currentActivity;
        if (activity != null) {
            setScreenPageId(SaavnActionHelper.getScreenName(SaavnUtils.getCurrentFragment(activity)));
        }
    }

    /**
     * No-op until a screen has been set.
     */
    public void setScreenPageId(String str) {
        ScreenInfo screenInfo = this.screen;
        if (screenInfo != null) {
            screenInfo.pageId = str;
        }
    }

    public void setStreamEntity(String str, String str2, String str3, String str4) {
        this.streamEntity = new StreamEntityInfo(str, str2, str3, str4);
    }

    /**
     * Builds the JSON part by part; module fields use sec_ keys rather than module_ ones. Any
     * exception while building yields an empty string instead of propagating.
     */
    public String toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            ScreenInfo screenInfo = this.screen;
            if (screenInfo != null) {
                // org.json removes a key whose value is null, so a null name leaves screen_name
                // out.
                jSONObject.put("screen_name", screenInfo.name);
                if (!this.screen.pageId.isEmpty()) {
                    jSONObject.put("screen_page_id", this.screen.pageId);
                }
            }
            EntityInfo entityInfo = this.entity;
            if (entityInfo != null) {
                jSONObject.put("entity_name", entityInfo.name);
                jSONObject.put("entity_id", this.entity.id);
                jSONObject.put("entity_type", this.entity.type);
                jSONObject.put("entity_pos", this.entity.position);
            }
            StreamEntityInfo streamEntityInfo = this.streamEntity;
            if (streamEntityInfo != null) {
                jSONObject.put("stream_entity_name", streamEntityInfo.name);
                jSONObject.put("stream_entity_id", this.streamEntity.id);
                jSONObject.put("stream_entity_type", this.streamEntity.type);
                jSONObject.put("stream_entity_pos", this.streamEntity.position);
            }
            ModuleInfo moduleInfo = this.module;
            if (moduleInfo != null) {
                jSONObject.put("sec_title", moduleInfo.title);
                jSONObject.put("sec_id", this.module.id);
                jSONObject.put("sec_type", this.module.type);
                jSONObject.put("sec_pos", this.module.position);
            }
            if (StringUtils2.isNotBlank(this.extraInfo)) {
                jSONObject.put("extraInfo", this.extraInfo);
            }
            return jSONObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Appends each present part's own toString followed by ";", in the order screen, entity,
     * stream entity, module, then extraInfo with no separator. Example: a screen named home plus
     * extraInfo x gives screen_name:home;x, and nothing set gives an empty string.
     */
    public String toString() {
        String strCreate = "";
        if (this.screen != null) {
            StringBuilder sb = StringBuilderUtil.create("");
            sb.append(this.screen.toString());
            sb.append(";");
            strCreate = sb.toString();
        }
        if (this.entity != null) {
            StringBuilder sb2 = StringBuilderUtil.create(strCreate);
            sb2.append(this.entity.toString());
            sb2.append(";");
            strCreate = sb2.toString();
        }
        if (this.streamEntity != null) {
            StringBuilder sb3 = StringBuilderUtil.create(strCreate);
            sb3.append(this.streamEntity.toString());
            sb3.append(";");
            strCreate = sb3.toString();
        }
        if (this.module != null) {
            StringBuilder sb4 = StringBuilderUtil.create(strCreate);
            sb4.append(this.module.toString());
            sb4.append(";");
            strCreate = sb4.toString();
        }
        // Blank extraInfo ends the string right after the last part's semicolon.
        if (!StringUtils2.isNotBlank(this.extraInfo)) {
            return strCreate;
        }
        StringBuilder sb5 = StringBuilderUtil.create(strCreate);
        sb5.append(this.extraInfo);
        return sb5.toString();
    }
}
