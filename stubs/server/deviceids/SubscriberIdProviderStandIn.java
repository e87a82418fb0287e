/*
 * Stand-in for the set-top box's ad service app, whose content provider
 * (content://com.galsavik.stbadservice.SubscriberIdProvider/cte) gives the ad SDK the box's advertising id and user id.
 * It is not that app: a plain provider a Robolectric host registers under that authority (register()), answering one
 * row with the columns the SDK reads, advid (a random id made once per run) and subid (the subscriber of the ad
 * server stand-in's user.json).
 */
package deviceids;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class SubscriberIdProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.galsavik.stbadservice.SubscriberIdProvider";
    public static final String ADVERTISING_ID = UUID.randomUUID().toString();

    public static void register() {
        Robolectric.setupContentProvider(SubscriberIdProviderStandIn.class, AUTHORITY);
    }

    public static String subscriberId() throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get("stubs/server/adserver/data/user.json"))).getAsJsonObject()
                .getAsJsonObject("sessionAttributes").getAsJsonObject("user").get("subscriberId").getAsString();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"advid", "subid"});
        try {
            cursor.addRow(new Object[]{ADVERTISING_ID, subscriberId()});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
