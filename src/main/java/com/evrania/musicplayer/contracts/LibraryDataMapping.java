/*
 * Pairs cursor column names with the view ids that show them in track, album and artist list rows.
 * Each columns array matches its fields array by index, so both must keep the same length and
 * order.
 */
package com.evrania.musicplayer.contracts;

import com.evrania.musicplayer.R;

public class LibraryDataMapping 
{
	public static final String[] mTrackFromColumns = { 
		MusicDataProviderContract.TRACK_NAME, MusicDataProviderContract.ARTIST_NAME, MusicDataProviderContract.TRACK_DURATION };
	public static final int[] mTrackToFields = { R.id.trackName, R.id.artistAlbumInfo, R.id.duration};
	public static final String[] mAlbumFromColumns = { MusicDataProviderContract.ALBUM_NAME };
	public static final int[] mAlbumToFields = { R.id.trackName};
    public static final String[] mArtistFromColumns = { MusicDataProviderContract.ARTIST_NAME };
    public static final int[] mArtistToFields = { R.id.trackName};
}
