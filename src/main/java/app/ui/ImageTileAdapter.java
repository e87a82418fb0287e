/*
 * Binds a list of channels to tile views of a fixed pixel size, each with a rounded image, a title
 * and an optional language label. Recycled views are reused as they are, so sizing and corner
 * rounding happen only on a freshly inflated tile.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class ImageTileAdapter extends BaseAdapter {

	public Activity activity;
	public List<Channel> items;
	public int tileWidth;
	public int tileHeight;

	public ImageTileAdapter(Activity activity, List<Channel> tiles,
			int tileWidth, int tileHeight) {
		this.activity = activity;
		this.items = tiles;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup view) {

		// A position past the end of items leaves item null and renders a blank placeholder tile
		// with the default image.
		Channel item = null;
		if (position < items.size()) {
			item = items.get(position);
		}

		LayoutInflater inflater = (LayoutInflater) JioSaavnSdk
				.getNonUiAppContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		RoundedImageView iv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_tile, null);
			iv = (RoundedImageView) convertView
					.findViewById(R.id.tile_image);
			// Width and height are set only on new views, so a recycled view keeps its first size;
			// the 4 dp corner radius is converted with the display density, e.g. 8 px at density
			// 2.0.
			ViewGroup.LayoutParams params = iv.getLayoutParams();
			params.width = tileWidth;
			params.height = tileHeight;
			((RoundedImageView) iv)
					.setCornerRadius((int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 4, activity
									.getResources().getDisplayMetrics()));

		} else {
			iv = (RoundedImageView) convertView
					.findViewById(R.id.tile_image);
		}
        iv.setBackgroundColor(DisplayUtils.getResourceWrapper().getThemeColor(3, ThemeManager.INSTANCE.themeEnabled));
		ThemeManager.INSTANCE.applyBackground(iv);

		if (item != null) {
			TextView tx = (TextView) convertView
					.findViewById(R.id.tile_title);
			tx.setText(item.name);
			TextView tx_lang = (TextView) convertView
					.findViewById(R.id.tile_language);
			TextView tx_lang2 = (TextView) convertView
					.findViewById(R.id.tile_language_unavailable);
			String lang = item.language;
			// An empty language hides both labels; "Unavailable", in any letter case, goes to the
			// second label; any other value shows in the first label with the second hidden.
			if (lang.isEmpty()) {
				tx_lang.setVisibility(View.GONE);
				tx_lang2.setVisibility(View.GONE);
			} else {
				if (lang.equalsIgnoreCase("Unavailable")) {
					tx_lang.setVisibility(View.GONE);
					tx_lang2.setText(lang);
				} else {
					tx_lang2.setVisibility(View.GONE);
					tx_lang.setVisibility(View.VISIBLE);
					tx_lang.setText(lang);
				}
			}

			// A tile whose item is not visible keeps its image and language but shows no title.
			if (!item.visible) {
				tx.setText("");
			}
			SaavnUtils.loadImageWithModule(activity, item.imageUrl, iv, "Random");

		} else {
			TextView tx = (TextView) convertView
					.findViewById(R.id.tile_empty_title);
			tx.setText("");

			iv.setImageResource(R.drawable.default_tile_image);
		}

        return convertView;
    }

}
