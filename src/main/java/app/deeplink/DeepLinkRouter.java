/*
 * Routes a link, given as a content kind and an id, to the matching DeepLinkHandler opener. open
 * passes the "view" mode and openAndPlay passes "viewplay", so one id reaches the same screen
 * either way, with the second call also asking for playback. Both reject a blank id with a toast
 * before looking at the kind, and do nothing for a kind they do not match.
 */
package app.deeplink;

import android.app.Activity;

import app.ui.SaavnUtils;
import app.ui.StringUtils2;
import app.ui.AnalyticsEvent;

public class DeepLinkRouter
{
    public static void open(Activity activity, String kind, String id)
    {
        // The id is refused whenever StringUtils2.isNotBlank reports it blank; the invalid-id
        // string resource is shown and nothing opens.
        if(!StringUtils2.isNotBlank(id))
        {
            SaavnUtils.showToast("", SaavnUtils.getStringResource(ResourceIds.invalidIdMessage), 0, 0);
            return;
        }
        // kind is the receiver of equals, so a null kind throws NullPointerException, and matching
        // is case-sensitive.
        if(kind.equals("song"))
        {
            // navigate to song view
            DeepLinkHandler.openSong(activity, id, "view");
        }
        else if(kind.equals("album"))
        {
            // navigate to album view
            DeepLinkHandler.openAlbum(activity, id, "view");
        }
        else if(kind.equals("playlist") || kind.equals("mix"))
        {
            // Playlists and mixes open the same screen; the kind string itself is passed as the
            // last argument.
            DeepLinkHandler.openPlaylist(activity, id, "view", false, kind);
        }
        else if(kind.equals("user"))
        {
            (new AnalyticsEvent()).setScreen("deeplink");
            // The user kind only sets the analytics screen to deeplink and opens nothing.
            return;
        }
        else if(kind.equals("artist"))
        {
        	// navigate to artist view
            DeepLinkHandler.openArtist(activity, id, "view");
        	return;
        }
        else if(kind.equals("channels"))
        {
            DeepLinkHandler.openChannels(activity, id, "view");
        	return;
        }
        else if(kind.equals("show"))
        {
            DeepLinkHandler.openShow(activity, id, null, null, "view");
        }
        else
        {
            return;
        }
    }

    /**
     * Matches open but with the "viewplay" mode, and has no user or show branch, so those kinds
     * reach the final else here and do nothing.
     */
    public static void openAndPlay(Activity activity, String kind, String id)
    {
    	if(!StringUtils2.isNotBlank(id)) {
			SaavnUtils.showToast("", SaavnUtils.getStringResource(ResourceIds.invalidIdMessage), 0, 0);
			return;
		}
    	
        if(kind.equals("song"))
        {
            DeepLinkHandler.openSong(activity, id, "viewplay");
        }
        else if(kind.equals("album"))
        {
            // navigate to album view
            DeepLinkHandler.openAlbum(activity, id, "viewplay");
        }
        else if(kind.equals("playlist") || kind.equals("mix"))
        {
        	DeepLinkHandler.openPlaylist(activity, id, "viewplay", false, kind);
        }
        else if(kind.equals("artist"))
        {
			DeepLinkHandler.openArtist(activity, id, "viewplay");
        }        
        else if(kind.equals("channels"))
        {
            DeepLinkHandler.openChannels(activity, id,  "viewplay");
        }        

        else
        {
            return;
        }
    }
}
