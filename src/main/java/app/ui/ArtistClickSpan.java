package app.ui;

import android.view.View;

/**
 * An artist's name in a show's artist line: tapping it opens that artist's page.
 */
public class ArtistClickSpan extends NoUnderlineSpan {
    public final MediaCardPresenter presenter;
    public final Artist artist;

    public ArtistClickSpan(MediaCardPresenter presenter, Artist artist) {
        this.presenter = presenter;
        this.artist = artist;
    }

    @Override
    public void onClick(View widget) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity(StringUtils2.stripHtml(artist.title), artist.entityId, "artist", "", artist);
        event.priority = 1;
        Launcher.show(event);
    }
}
