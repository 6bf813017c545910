/*
 * Stand-in for the system TV provider (authority "android.media.tv") that the launcher reads
 * channel listings from: a ContentProvider over an in-memory SQLite table with the
 * TvContract.Channels columns, filled from stubs/data/channels.tsv. It answers channel queries
 * (content://android.media.tv/channel, /channel/<id>, ?input=<id>, ?browsable_only=true) with the
 * caller's projection, selection and order, and /channel/<id>/logo with a PNG logo. Writes are
 * refused, as the real provider refuses them to apps that do not own the channels.
 * StandIns.start() registers it in the Robolectric application.
 */
package app.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TvProviderStandIn extends ContentProvider {
    private static final int CHANNELS = 1, CHANNEL = 2, LOGO = 3;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(TvContract.AUTHORITY, "channel", CHANNELS);
        matcher.addURI(TvContract.AUTHORITY, "channel/#", CHANNEL);
        matcher.addURI(TvContract.AUTHORITY, "channel/#/logo", LOGO);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, input_id TEXT,"
                + " type TEXT, service_type TEXT DEFAULT 'SERVICE_TYPE_AUDIO_VIDEO', display_number TEXT, display_name TEXT,"
                + " description TEXT, browsable INTEGER DEFAULT 1, searchable INTEGER DEFAULT 1, locked INTEGER DEFAULT 0,"
                + " app_link_intent_uri TEXT, app_link_text TEXT, app_link_icon_uri TEXT, internal_provider_id TEXT,"
                + " transient INTEGER DEFAULT 0, version_number INTEGER DEFAULT 0)");
        for (String line : StandIns.lines("channels.tsv")) {
            String[] f = line.split("\t");
            ContentValues v = new ContentValues();
            v.put(TvContract.Channels.COLUMN_PACKAGE_NAME, f[0]);
            v.put(TvContract.Channels.COLUMN_INPUT_ID, f[1]);
            v.put(TvContract.Channels.COLUMN_TYPE, f[2]);
            v.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, f[3]);
            v.put(TvContract.Channels.COLUMN_DISPLAY_NAME, f[4]);
            v.put(TvContract.Channels.COLUMN_DESCRIPTION, f[5]);
            v.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, f[6].equals("-") ? null : f[6]);
            db.insert("channels", null, v);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("channels");
        switch (matcher.match(uri)) {
            case CHANNELS:
                String input = uri.getQueryParameter("input");
                if (input != null) {
                    builder.appendWhere(TvContract.Channels.COLUMN_INPUT_ID + "=");
                    builder.appendWhereEscapeString(input);
                }
                if ("true".equals(uri.getQueryParameter("browsable_only"))) {
                    if (input != null) builder.appendWhere(" AND ");
                    builder.appendWhere(TvContract.Channels.COLUMN_BROWSABLE + "=1");
                }
                break;
            case CHANNEL:
                builder.appendWhere(TvContract.Channels._ID + "=" + Long.parseLong(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != LOGO) throw new FileNotFoundException(uri.toString());
        String id = uri.getPathSegments().get(1);
        try (Cursor c = db.rawQuery("SELECT display_name FROM channels WHERE _id=?", new String[] {id})) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File logo = new File(getContext().getCacheDir(), "tv_stand_in_logo_" + id + ".png");
            try (FileOutputStream out = new FileOutputStream(logo)) {
                out.write(Png.picture(c.getString(0), 160, 90));
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case CHANNELS: return TvContract.Channels.CONTENT_TYPE;
            case CHANNEL: return TvContract.Channels.CONTENT_ITEM_TYPE;
            case LOGO: return "image/png";
            default: return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new SecurityException("Only the channel's own TV input app may write to " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new SecurityException("Only the channel's own TV input app may write to " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new SecurityException("Only the channel's own TV input app may write to " + uri);
    }
}
