/*
 * Shows rows built from JSONObject entities, each with a name, an explicit badge and artwork
 * chosen by entity_type. Media types such as playlist, album, song or show load the image into the
 * type icon; artist loads it into the rounded image instead. Each row view carries its JSONObject
 * as tag, and theming runs only when enabled.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class EntityListAdapter extends BaseAdapter {
    public Context context;
    public List<JSONObject> entities;

    public EntityListAdapter(Context ctx, List data) {
        context = ctx;
        entities = data;
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return entities == null ? 0 : entities.size();
    }

    public Object getItem(int position) {
        return entities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int id = R.layout.entityRowLayout;
            convertView = View.inflate(context, id, null);
        }
        JSONObject obj = entities.get(position);
        // optString and optBoolean return empty text or false for a missing key. A row with no
        // keys therefore shows no name and no badge, and matches neither type branch.
        String name = obj.optString("entity_name");
        String type = obj.optString("entity_type");
        obj.optString("entity_id");
        String image = obj.optString("entity_img");
        boolean explicit = obj.optBoolean("entity_explicit");
        RoundedImageView artistImage = (RoundedImageView)convertView.findViewById(R.id.entityArtwork);

        if (explicit) {
            int badgeId = R.id.explicitBadgeId;
            convertView.findViewById(badgeId).setVisibility(View.VISIBLE);
        } else {
            int badgeId = R.id.explicitBadgeId;
            convertView.findViewById(badgeId).setVisibility(View.GONE);
        }

        ImageView typeIcon = (ImageView)convertView.findViewById(R.id.typeIconId);
        // Any type outside both branches, including a missing one, leaves both image views with
        // the visibility the recycled row already had. A blank image string skips the load, so the
        // view keeps whatever it shows.
        if (type.equals("playlist") || type.equals("album") || type.equals("song") || type.equals("episode") || type.equals("show") || type.equals("radio") || type.equals("channel") || type.equals("mix")) {
            typeIcon.setVisibility(View.VISIBLE);
            artistImage.setVisibility(View.GONE);
            if (StringUtils2.isNotBlank(image)) {
                SaavnUtils.loadImageWithModule(context, image, typeIcon, "Random");
            }
        } else if (type.equals("artist")) {
            typeIcon.setVisibility(View.GONE);
            artistImage.setVisibility(View.VISIBLE);
            if (StringUtils2.isNotBlank(image)) {
                SaavnUtils.loadImageWithModule(context, image, artistImage, "Random");
            }
        }

        int nameId = R.id.entityNameId;
        TextView nameView = (TextView)convertView.findViewById(nameId);
        nameView.setText(name);
        int hiddenIconId = R.id.hiddenId;
        ImageView hiddenIcon = (ImageView)convertView.findViewById(hiddenIconId);
        // The hidden icon may be absent from the layout; when present it is always hidden.
        if (hiddenIcon != null) {
            hiddenIcon.setVisibility(View.GONE);
        }

        // Tagging the view with its JSONObject lets code that holds only the row view read its
        // entity.
        convertView.setTag(obj);

        if (ThemeManager.INSTANCE.themeEnabled) {
            ThemeManager.INSTANCE.applyThemeRecursive(convertView);
        }

        return convertView;
    }
}
