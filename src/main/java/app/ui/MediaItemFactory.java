/*
 * Turns a SongInfo into an Album, Playlist or Artist entity, choosing the type by the marker
 * string in its id field. A single shared factory is created lazily on first access.
 */
package app.ui;

public class MediaItemFactory
{

    public static MediaItemFactory instance;

    public static MediaItemFactory getInstance()
    {

        // The instance is created on the first getInstance call and reused after that; the public
        // constructor still allows separate instances.
        if ( instance == null )
        {
            instance = new MediaItemFactory();
        }
        return instance;
    }

    public MediaItemFactory()
    {

    }

    public MediaEntity createItem( SongInfo songInfo )
    {
        // A null SongInfo gives null. A non-null one needs a non-null id, since equals is called
        // on it, and an id matching none of the three markers also gives null.
        if ( songInfo == null ) return null;
        MediaEntity entity = null;
        
        if ( songInfo.id.equals( "type_album" ) )
        {
            // Each branch passes the url, image and HTML-stripped subtitle, plus type-specific
            // extras, to the entity constructor.
            entity = new Album( songInfo.url, StringUtils2.stripHtml( songInfo.subtitle ),
                    songInfo.imageUrl, "", "", songInfo.extra );
        }
        else if ( songInfo.id.equals( "type_playlist" ) )
        {
            entity = new Playlist( songInfo.url, StringUtils2.stripHtml( songInfo.subtitle ),
                    songInfo.imageUrl, songInfo.extra,0,songInfo.count,2,0 );
        }
        else if ( songInfo.id.equals( "type_artist" ) )
        {
            entity = new Artist( songInfo.url, StringUtils2.stripHtml( songInfo.subtitle ), "",
                    songInfo.imageUrl );
        }
        return entity;
    }
}
