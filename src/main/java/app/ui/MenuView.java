/*
 * Parses one menu entry from a JSON object into public fields and exposes some of them through the
 * MediaEntity getters. Scalar fields are read with opt methods, so a missing key gives an empty
 * string or a null object instead of an exception. Any exception that still escapes is printed,
 * and the fields not yet read keep their defaults. When a tags array is present, it becomes a list
 * of TagItem objects with the first one selected.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuView implements MediaEntity {


    public SectionItem moduleObject;

    public String id = null;
    public String title = null;
    public String imageUrl = null;
    public  String subtitle = null;
    public  String type = null;
    public List<TagItem> tags;
    public JSONObject searchParam;
    public String source = null;
    public JSONObject sourceParams;
    public String sourceViewType = null;
    public String searchApi = null;
    public String screenName = null;
    public String searchPlaceholder;
    public String tag;
    /**
     * Keeps 10 only when source_params is absent; see the constructor.
     */
    public int defaultSize = 10;



    public MenuView(JSONObject menuData){
        try{
            // optString gives an empty string for a missing key, so these fields are non-null
            // after parsing even though they start as null.
            id = menuData.optString("id");
            title = menuData.optString("title");
            tag = menuData.optString("tag");
            imageUrl = menuData.optString("image");
            subtitle = menuData.optString("subtitle");
            type = menuData.optString("type");
            source = menuData.optString("source");
            // optJSONObject gives null when the key is missing or is not an object, so these two
            // can stay null.
            searchParam = menuData.optJSONObject("search_param");
            sourceParams = menuData.optJSONObject("source_params");
            sourceViewType = menuData.optString("source_view");
            searchApi = menuData.optString("search_api");
            screenName = menuData.optString("screen_name");
            searchPlaceholder = menuData.optString("search_placeholder", "");

            try{
                if(sourceParams!=null) {
                    // optInt gives 0 when default_size is absent or not numeric, so a
                    // source_params without that key replaces the default of 10 with 0.
                    defaultSize = sourceParams.optInt("default_size");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            tag = menuData.optString("tag");
            if(menuData.has("tags")){
                tags = new ArrayList<>();
                // The tags value is read as a string and parsed again, so it must hold a JSON
                // array. Any other value throws into the outer catch and leaves tags as an empty
                // list.
                JSONArray jsonArray = new JSONArray(menuData.optString("tags"));
                for(int index = 0; index < jsonArray.length(); index++){
                    // Each element must be a JSON object. Otherwise the cast throws, and tags
                    // keeps only the items added before it.
                    JSONObject jsonTag = (JSONObject) jsonArray.get(index);
                    TagItem menuTag = new TagItem(jsonTag);
                    if(index == 0){
                        menuTag.setSelected(true);
                    }
                    tags.add(menuTag);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
      return imageUrl;
    }

    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    @Override
    public List<Media> getTracks() {
        return null;
    }

    @Override
    public String getArtUrl() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getLink() {
        return title;
    }

    @Override
    public String toString() {
        return "MenuView{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", type='" + type + '\'' +
                ", tags=" + tags +
                ", searchParam=" + searchParam +
                ", source='" + source + '\'' +
                ", sourceParams=" + sourceParams +
                ", sourceViewType='" + sourceViewType + '\'' +
                ", searchApi='" + searchApi + '\'' +
                ", screenName='" + screenName + '\'' +
                ", tag='" + tag + '\'' +
                ", tuneboxModuleObject=" + moduleObject +
                ", defaultSize=" + defaultSize +
                '}';
    }
}
