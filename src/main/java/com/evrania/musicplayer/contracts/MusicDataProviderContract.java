package com.evrania.musicplayer.contracts;

import android.net.Uri;
import android.provider.MediaStore;

public final class MusicDataProviderContract
{
    // Column names, content URI, projections and selections used to
    // query music from the MediaStore.
	public static final String TRACK_ID = MediaStore.Audio.Media._ID;
    public static final String TRACK_NAME = MediaStore.Audio.Media.TITLE;
    public static final String TRACK_DURATION = MediaStore.Audio.Media.DURATION;
    public static final String DATA = MediaStore.Audio.Media.DATA;
    public static final String ARTIST_ID = MediaStore.Audio.Media.ARTIST_ID; 
    public static final String ARTIST_NAME = MediaStore.Audio.Media.ARTIST;
    public static final String ALBUM_ID = MediaStore.Audio.Media.ALBUM_ID;
    public static final String ALBUM_NAME = MediaStore.Audio.Media.ALBUM;
    public static final Uri CONTENT_URI =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static String[] PROJECTION_ALL_TRACKS = { "*" };
    /**
     * DISTINCT sits inside the projection so one row per album comes back. The album or artist id
     * doubles as _id for cursor adapters.
     */
    public static String[] PROJECTION_ALL_ALBUMS = { "DISTINCT ALBUM_ID, album, ALBUM_ID _id" };
    public static String[] PROJECTION_ALL_ARTIST = { "DISTINCT ARTIST_ID, artist, ARTIST_ID _id" };
    /**
     * Each LIKE takes a bound id. Binding "%" lets that filter match any non-null id.
     */
    public static String SELECTION_MUSIC = "is_music != 0 AND album_id LIKE ? AND artist_id LIKE ?";
    public static String SELECTION_MUSIC_ALBUMS = "is_music != 0 AND artist_id LIKE ?";
    public static String SELECTION_MUSIC_ARTISTS = "is_music != 0";
}
