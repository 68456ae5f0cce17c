/*
 * Maps folder states and MusicSet type ids to drawable resource ids for icons and night-mode
 * thumbnails. Every method is a pure lookup with no state, and any id not matched falls back to a
 * generic list or playlist drawable.
 */
package image;

import free.download.mp3.audio.music.R;

public class FolderIcons {

    public static int defaultFolderIcon() {
        return R.drawable.vector_folder;
    }

    /**
     * folderIcon(false) returns the same drawable as defaultFolderIcon().
     */
    public static int folderIcon(boolean loadingCover) {
        return loadingCover ? R.drawable.vector_icon_folder_extra : R.drawable.vector_folder;
    }

    public static int hiddenFolderIcon(boolean loadingCover) {
        return loadingCover ? R.drawable.vector_hidden_folder_extra : R.drawable.vector_hidden_folder;
    }

    public static int hiddenMusicIcon() {
        return R.drawable.vector_hidden_music;
    }

    /**
     * With folder true this gives the plain folder drawable, not an lrc icon.
     */
    public static int lrcIcon(boolean folder) {
        return folder ? R.drawable.vector_folder : R.drawable.vector_lrc;
    }

    /**
     * Always picks the small variant; for example typeIcon(-5) returns vector_album.
     */
    public static int typeIcon(int type) {
        return typeIconForSize(type, false);
    }

    // type is a MusicSet type id
    public static int typeIconForSize(int type, boolean large) {
        // Only ids -1, -5, -4 and -8 have a large variant; every other case ignores large.
        switch (type) {
            case -1:
                return large ? R.drawable.vector_track_large : R.drawable.vector_track;
            case -16:
                return R.drawable.vector_directory;
            case 1:
                return R.drawable.vector_favorite_playlist;
            case -11:
                return R.drawable.vector_mostplay;
            case -2:
                return R.drawable.vector_recentplay;
            case -3:
                return R.drawable.vector_recentadd;
            case -6:
                return R.drawable.vector_folder;
            case -5:
                return large ? R.drawable.vector_album_large : R.drawable.vector_album;
            case -4:
                return large ? R.drawable.vector_artist_large : R.drawable.vector_artist;
            case -14:
                return R.drawable.vector_default_hidden_folder;
            case -8:
                return large ? R.drawable.vector_genres_large : R.drawable.vector_genres;
            // Any id not listed, for example 7, gets the playlist drawable.
            default:
                return R.drawable.vector_playlist;
        }
    }

    public static int nightThumbnailForType(int type, boolean large) {
        switch (type) {
            case -1:
                return R.drawable.th_music_night;
            case -2:
                return R.drawable.ic_recent_play_night;
            case -3:
                return R.drawable.ic_recent_add_night;
            case -6:
                return R.drawable.th_folder_night;
            case -5:
                return R.drawable.th_album_night;
            case -4:
                return R.drawable.th_artist_night;
            case -14:
                return R.drawable.th_hidden_folder_night;
            case -8:
                return R.drawable.th_genres_night;
            case 1:
                return R.drawable.ic_favourite_night;
            case -11:
                return R.drawable.ic_most_play_night;
            // Types without their own night thumbnail, such as -16, get the list thumbnail.
            default:
                return R.drawable.th_list_night;
        }
    }
}
