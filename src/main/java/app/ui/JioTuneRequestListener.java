/*
 * Opens the JioTune search screen on click by wrapping a new JioTuneSearchFragment in an analytics
 * event, tagging it as the request_jiotune button entity, and passing it to Launcher.show.
 */
package app.ui;

import android.view.View;
import com.galsavik.digitalsignageTv.R;

public class JioTuneRequestListener implements View.OnClickListener
{
    @Override
    public void onClick(View view) {        
        JioTuneSearchFragment fragment = new JioTuneSearchFragment();

		AnalyticsEvent event = new AnalyticsEvent();
		event.priority = 6;
		event.setEntity(SaavnUtils.getStringResource(R.string.request_jiotune),
				StringUtils2.toSlug("Request JioTune"), "button", "", null);
		event.fragment = fragment;
		Launcher.show(event);
        
    }

    public JioTuneRequestListener(final CallerTuneFragment fragment)
    {
    }
}
