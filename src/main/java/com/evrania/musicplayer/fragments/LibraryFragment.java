/*
 * Shows the music library as three tabs (artists, albums, tracks), each a list fed by its own
 * cursor loader against the music content provider. Picking an artist stores its id, clears the
 * album and track selections and reloads the album and track loaders filtered by it. Picking an
 * album does the same for tracks, and picking a track asks the playback service to play that
 * position. Each time tracks load, the file paths of the current track list are handed to the
 * playback service, waiting for the service to connect if needed. The chosen artist and album ids
 * live in static fields that are read whenever loaders are built.
 */
package com.evrania.musicplayer.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.activities.MusicPlayerUI;
import com.evrania.musicplayer.adapters.MusicLibAdapter;
import com.evrania.musicplayer.contracts.LibraryDataMapping;
import com.evrania.musicplayer.contracts.MusicDataProviderContract;

/**
 * Acts as its own loader callbacks, so one set of switch statements keyed by loader id routes the
 * queries and results for all three lists.
 */
public class LibraryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "LibraryFragment";

    // Loader IDs for track, album and artist CursorLoaders
    private static final int MUSIC_TRACK_LOADER = 0;
    private static final int MUSIC_ALBUM_LOADER = 1;
    private static final int MUSIC_ARTIST_LOADER = 2;

    /**
     * Id of the chosen artist, or -1 when none; being static, it is shared by every instance and
     * outlives the fragment's view, and onCreateLoader reads it whenever the album and track
     * loaders are built.
     */
    public static int mCurrentArtistID = -1;
    /**
     * Id of the chosen album, or -1 when none; an artist change resets it to -1, so the track list
     * is then filtered by artist alone.
     */
    public static int mCurrentAlbumID = -1;
    /**
     * Tab index to switch to after the next load finishes, or -1 for none; indexes follow the
     * order tabs are added in onCreateView, so 1 is Albums and 2 is Tracks.
     */
    private static int LIB_TAB_SELECTED = -1;

    private MusicPlayerUI mMusicPlayerUI;
    private MusicLibAdapter mTrackListAdapter;
    private MusicLibAdapter mAlbumListAdapter;
    private MusicLibAdapter mArtistListAdapter;

    /**
     * Root of the inflated layout; initLibraryView and the tab switches look views up inside it,
     * so onCreateView must have run before them.
     */
    private View libView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is the context for adapters and loaders and the route to the playback
        // service.
        mMusicPlayerUI = MusicPlayerUI.getMusicPlayerActivity();
        this.libView = inflater.inflate(R.layout.music_lib_view, container, false);

        // Setup tab spec for the Music Library View
        TabHost libTabs = (TabHost) libView.findViewById(R.id.tabHost);
        // A TabHost taken from a layout must be set up before tabs are added, so it can find its
        // tab widget and content area.
        libTabs.setup();

        //Tab 1
        TabHost.TabSpec spec = libTabs.newTabSpec("artists");
        spec.setIndicator("Artists");
        spec.setContent(R.id.artists);
        libTabs.addTab(spec);

        //Tab 2
        spec = libTabs.newTabSpec("albums");
        spec.setIndicator("Albums");
        spec.setContent(R.id.albums);
        libTabs.addTab(spec);

        //Tab 3
        spec = libTabs.newTabSpec("tracks");
        spec.setIndicator("Tracks");
        spec.setContent(R.id.track_list);
        libTabs.addTab(spec);

        return libView;
    }

    /**
     * Creates the three adapters with no cursor yet and wires the list clicks; it must run before
     * any loader result arrives, since onLoadFinished hands cursors to these adapters.
     */
    public void initLibraryView() {

        // Each adapter maps the columns listed in LibraryDataMapping onto view ids of its row
        // layout; the cursor is attached later by onLoadFinished.
        mArtistListAdapter = new MusicLibAdapter(mMusicPlayerUI, R.layout.lib_list_item, null,
                LibraryDataMapping.mArtistFromColumns, LibraryDataMapping.mArtistToFields, 0);

        final ListView artist_list = (ListView) libView.findViewById(R.id.artists);
        artist_list.setAdapter(mArtistListAdapter);

        mAlbumListAdapter = new MusicLibAdapter(mMusicPlayerUI, R.layout.lib_list_item, null,
                LibraryDataMapping.mAlbumFromColumns, LibraryDataMapping.mAlbumToFields, 0);

        final ListView albums_list = (ListView) libView.findViewById(R.id.albums);
        albums_list.setAdapter(mAlbumListAdapter);

        mTrackListAdapter = new MusicLibAdapter(mMusicPlayerUI, R.layout.track_list_item, null,
                LibraryDataMapping.mTrackFromColumns, LibraryDataMapping.mTrackToFields, 0);

        final ListView tracks_list = (ListView) libView.findViewById(R.id.track_list);
        tracks_list.setAdapter(mTrackListAdapter);

        artist_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int selectedArtistID;
                int top;

                // Saves the first visible row and its pixel offset, because setting the adapter
                // again below scrolls the list back to the top; setSelectionFromTop then restores
                // the spot.
                int currentVisibleArtist = artist_list.getFirstVisiblePosition();
                View v = artist_list.getChildAt(0);
                top = (v == null) ? 0 : v.getTop();

                // The list is given its adapter again after the position change so its visible
                // rows are rebuilt.
                mArtistListAdapter.setCurrentTrack(position);
                artist_list.setAdapter(mArtistListAdapter);
                artist_list.setSelectionFromTop(currentVisibleArtist, top);

                // Get the current selected artist id
                Cursor artistCursor = mArtistListAdapter.getCursor();
                // Adapter positions match cursor rows, so moving to the clicked position reads
                // that artist's id from the artist_id column.
                artistCursor.moveToPosition(position);
                selectedArtistID = artistCursor.getInt(artistCursor.getColumnIndex("artist_id"));

                // A new artist clears any chosen album and track and reloads both lists filtered
                // by it; clicking the artist already chosen only switches to the Albums tab, as
                // the lists already show that artist.
                if (selectedArtistID != LibraryFragment.mCurrentArtistID) {

                    // Reset current playing track no
                    if (mMusicPlayerUI.getPlaybackSrevice() != null) {
                        mMusicPlayerUI.getPlaybackSrevice().setCurrentTrackNo(-1);
                    }

                    // Reset the current selected album ListView item
                    mAlbumListAdapter.setCurrentTrack(-1);

                    // Reset the current selected track ListView item
                    mTrackListAdapter.setCurrentTrack(-1);

                    LibraryFragment.mCurrentArtistID = selectedArtistID;
                    // Must be cleared before the loaders restart, because onCreateLoader reads it:
                    // with it at -1 the track query is filtered by the new artist only.
                    mCurrentAlbumID = -1;

                    // restartLoader drops the old query and builds a new one through
                    // onCreateLoader, which is how the new ids reach the queries; initLoader would
                    // keep the existing loader.
                    LibraryFragment.this.getLoaderManager().restartLoader(MUSIC_ALBUM_LOADER, null, LibraryFragment.this);
                    LibraryFragment.this.getLoaderManager().restartLoader(MUSIC_TRACK_LOADER, null, LibraryFragment.this);

                    // Set the Albums tab to be selected
                    LIB_TAB_SELECTED = 1;

                } else {
                    ((TabHost) libView.findViewById(R.id.tabHost)).setCurrentTab(1);
                }

            }
        });

        albums_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int selctedAlbumID;
                int top;

                // Same scroll save and restore as the artist list, so marking the clicked album
                // does not jump the list.
                int currentVisibleAlbum = albums_list.getFirstVisiblePosition();
                View v = albums_list.getChildAt(0);
                top = (v == null) ? 0 : v.getTop();

                mAlbumListAdapter.setCurrentTrack(position);
                albums_list.setAdapter(mAlbumListAdapter);
                albums_list.setSelectionFromTop(currentVisibleAlbum, top);

                // Get the current selected album id
                Cursor albumCursor = mAlbumListAdapter.getCursor();
                albumCursor.moveToPosition(position);
                selctedAlbumID = albumCursor.getInt(albumCursor.getColumnIndex("album_id"));

                // Same logic one level down: a new album clears the track selection and reloads
                // tracks by album and artist, while the same album just switches to the Tracks
                // tab.
                if (selctedAlbumID != LibraryFragment.mCurrentAlbumID) {

                    // Reset current playing track no
                    if (mMusicPlayerUI.getPlaybackSrevice() != null) {
                        mMusicPlayerUI.getPlaybackSrevice().setCurrentTrackNo(-1);
                    }

                    // Reset the current selected track ListView item
                    mTrackListAdapter.setCurrentTrack(-1);

                    LibraryFragment.mCurrentAlbumID = selctedAlbumID;
                    // Only the track loader restarts; the album list keeps its artist filter.
                    LibraryFragment.this.getLoaderManager().restartLoader(MUSIC_TRACK_LOADER, null, LibraryFragment.this);

                    // Set the Tracks tab to be selected
                    LIB_TAB_SELECTED = 2;

                } else {
                    ((TabHost) libView.findViewById(R.id.tabHost)).setCurrentTab(2);
                }

            }
        });

        tracks_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int top = 0;
                // Same scroll save and restore as the other lists.
                int currentVisibleItem = tracks_list.getFirstVisiblePosition();
                View v = tracks_list.getChildAt(0);
                if (v != null) {
                    top = v.getTop();
                }

                mTrackListAdapter.setCurrentTrack(position);
                tracks_list.setAdapter(mTrackListAdapter);
                tracks_list.setSelectionFromTop(currentVisibleItem, top);

                try {
                    // The clicked position is passed to mediaPlay as its track number, lining up
                    // with the order of paths handed over by setTracksList; any exception,
                    // including the IOException mediaPlay declares, is only logged and leaves the
                    // play state as it was.
                    mMusicPlayerUI.updatePlayingSate(mMusicPlayerUI.getPlaybackSrevice().mediaPlay(position));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "track_list::setOnItemClickListener(): FAILED to play selected track");
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initLibraryView must come before the loaders start, as their results go to the adapters
        // it creates.
        initLibraryView();

        // Init tracks CursorLoader
        getLoaderManager().initLoader(MUSIC_TRACK_LOADER, null, this);

        // Init albums CursorLoader
        getLoaderManager().initLoader(MUSIC_ALBUM_LOADER, null, this);

        // Init artists CursorLoader
        getLoaderManager().initLoader(MUSIC_ARTIST_LOADER, null, this);
    }

    /**
     * Builds the query for a loader id from the static selection ids; an id outside the three
     * cases returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] selMusicArgs;
        CursorLoader loader = null;

        switch (id) {
            case MUSIC_TRACK_LOADER:
                // Tracks cursor loader
                selMusicArgs = new String[] {
                        mCurrentAlbumID != -1 ? String.valueOf(mCurrentAlbumID) : "%",         // If current album id is selected filter by album
                        mCurrentArtistID != -1 ? String.valueOf(mCurrentArtistID) : "%"         // If current artist id is selected filter by artist

                };

                loader = new CursorLoader(mMusicPlayerUI, MusicDataProviderContract.CONTENT_URI,
                        MusicDataProviderContract.PROJECTION_ALL_TRACKS,
                        MusicDataProviderContract.SELECTION_MUSIC,
                        selMusicArgs,
                        null);

                break;
            case MUSIC_ALBUM_LOADER:
                // Albums cursor loader
                selMusicArgs = new String[] {
                        mCurrentArtistID != -1 ? String.valueOf(mCurrentArtistID) : "%"
                };

                loader = new CursorLoader(mMusicPlayerUI, MusicDataProviderContract.CONTENT_URI,
                        MusicDataProviderContract.PROJECTION_ALL_ALBUMS,
                        MusicDataProviderContract.SELECTION_MUSIC_ALBUMS,
                        selMusicArgs,
                        null);

                break;
            case MUSIC_ARTIST_LOADER:
                // Artists cursor loader
                loader = new CursorLoader(mMusicPlayerUI, MusicDataProviderContract.CONTENT_URI,
                        MusicDataProviderContract.PROJECTION_ALL_ARTIST,
                        MusicDataProviderContract.SELECTION_MUSIC_ARTISTS,
                        null,
                        null);

                break;
        }

        return loader;
    }

    /**
     * Hands each new cursor to the adapter for its loader id; reloads started by a click land here
     * too.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case MUSIC_TRACK_LOADER:

                mTrackListAdapter.changeCursor(cursor);
                // Track paths go to the playback service only once it is connected; otherwise a
                // listener defers setTracksList and the load notice until the service connects.
                if (mMusicPlayerUI.getPlaybackSrevice() != null) {
                    this.setTracksList();
                    mMusicPlayerUI.notifyLibCursorLoadFinished();
                }
                else {
                    mMusicPlayerUI.setOnConectedToPlaybackServiceListener(new MusicPlayerUI.OnConnectedToPlaybackServiceListener() {
                        @Override
                        public void onConnected() {
                            LibraryFragment.this.setTracksList();
                            mMusicPlayerUI.notifyLibCursorLoadFinished();
                        }
                    });
                }

                break;
            case MUSIC_ALBUM_LOADER:

                mAlbumListAdapter.changeCursor(cursor);
                break;

            case MUSIC_ARTIST_LOADER:

                mArtistListAdapter.changeCursor(cursor);
                break;
        }

        // The pending tab is applied once, by the first load that finishes after the click, so
        // later reloads leave the user's own tab choice alone.
        if (LIB_TAB_SELECTED != -1) {
            ((TabHost) libView.findViewById(R.id.tabHost)).setCurrentTab(LIB_TAB_SELECTED);
            LIB_TAB_SELECTED = -1;
        }

    }

    /**
     * Called when a loader's data is going away; each adapter gets a null cursor so its list stops
     * reading the old one.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case MUSIC_TRACK_LOADER:
                mTrackListAdapter.changeCursor(null);
                break;

            case MUSIC_ALBUM_LOADER:
                mAlbumListAdapter.changeCursor(null);
                break;

            case MUSIC_ARTIST_LOADER:
                mArtistListAdapter.changeCursor(null);
                break;
        }
    }

    /**
     * Sends the DATA column path of every track row, in cursor order, to the playback service, so
     * array index i is list position i, matching the position a track click passes to mediaPlay.
     */
    protected void setTracksList() {
        if (mMusicPlayerUI.getPlaybackSrevice() != null && mTrackListAdapter.getCursor() != null) {
            Cursor tracksCursor = mTrackListAdapter.getCursor();
            // Sized to the row count; an empty cursor yields an empty array, since both
            // moveToFirst and moveToNext return false.
            String[] trackUriArray = new String[tracksCursor.getCount()];

            int index = 0;
            // The first row fills index 0, then ++index fills the rest; with three rows the loop
            // writes indexes 1 and 2 and stops when moveToNext returns false.
            if (tracksCursor.moveToFirst()) {
                trackUriArray[index] = tracksCursor.getString(tracksCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            }
            while (tracksCursor.moveToNext()) {
                trackUriArray[++index] = tracksCursor.getString(tracksCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            }

            mMusicPlayerUI.getPlaybackSrevice().setTrackDataArray(trackUriArray);
        }
    }
}
