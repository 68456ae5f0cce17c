/*
 * Checks PlayerManager against a library imported from Host.TRACKS before each test. The tests
 * cover listing tracks by set id, grouping tracks into named sets with counts, editing playlists,
 * hiding and recycling, play history, and sort preferences. Sets are requested by negative ids
 * through queryMusicSets and getMusicsOf. The titles and names helpers reduce results to strings,
 * so one assertion covers both order and counts. song looks a track up by title in set -1, so
 * tests can hand the manager's own Music objects back to it.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;

import com.prisario.music.Host;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.MusicPreferences;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private PlayerManager manager;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly imported library.
        manager = Host.importTracks(Host.TRACKS);
    }

    private List<String> titles(int setId) {
        return titles(manager.getMusicsOf(new MusicSet(setId)));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            // Each set becomes name:count, for example Morning:2.
            names.add(set.getName() + ":" + set.getMusicCount());
        }
        return names;
    }

    private Music song(String title) {
        for (Music music : manager.getMusicsOf(new MusicSet(-1))) {
            if (music.getTitle().equals(title)) {
                return music;
            }
        }
        // The title is the failure message, so it names the track that was missing from set -1.
        throw new AssertionError(title);
    }

    @Test
    public void importFillsSongsAndCategoriesAndKeepsPlaylistsOfRemainingTracks() {
        assertEquals(Arrays.asList("Blue Sky", "Echo", "Night Drive", "Rain"), titles(-1));
        assertEquals(Arrays.asList("Caves:1", "Evening:1", "Morning:2"), names(manager.queryMusicSets(-5)));
        List<MusicSet> artists = manager.queryMusicSets(-4);
        assertEquals(Arrays.asList("Anna:3", "Ben:1"), names(artists));
        // Anna, with three tracks, reports an album count of 2.
        assertEquals(2, artists.get(0).getAlbumCount());
        assertEquals(Arrays.asList("/music/pop:2", "/music/rock:2"), names(manager.queryMusicSets(-6)));
        assertEquals(Arrays.asList("Pop:2", "Rock:2"), names(manager.queryMusicSets(-8)));
        // A set given only by id and name, with a zero count, is enough to fetch its tracks.
        assertEquals(Arrays.asList("Blue Sky", "Rain"), titles(manager.getMusicsOf(new MusicSet(-5, "Morning", 0))));
        // Searching for Ben returns only Caves:1.
        assertEquals(Arrays.asList("Caves:1"), names(manager.querySets("Ben")));

        manager.addMusicsToSet(Arrays.asList(song("Echo"), song("Rain")), new MusicSet(1));
        // Deleting Echo's row directly from the media store and importing again drops Echo from
        // set -1 and from set 1, while Rain stays in set 1.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{"Echo"});
        manager.importMediaStore();
        assertEquals(Arrays.asList("Blue Sky", "Night Drive", "Rain"), titles(-1));
        assertEquals(Collections.singletonList("Rain"), titles(1));
    }

    @Test
    public void playlistsAreCreatedFilledReorderedRenamedAndDeleted() {
        MusicSet list = manager.createSet("Road");
        // New playlists get ids above 1, the id the tests use for favourites.
        assertTrue(list.getId() > 1);
        assertTrue(manager.isNameExist("Road"));
        List<Music> songs = manager.getMusicsOf(new MusicSet(-1));
        // Adding tracks 0 and 1 returns true. Adding 1 and 2 returns true and skips the duplicate
        // 1. Adding 0 to 2, which are all present, returns false. The playlist ends with three
        // tracks.
        assertTrue(manager.addMusicsToSet(songs.subList(0, 2), list));
        assertTrue(manager.addMusicsToSet(songs.subList(1, 3), list));
        assertFalse(manager.addMusicsToSet(songs.subList(0, 3), list));
        assertEquals(Arrays.asList("Blue Sky", "Echo", "Night Drive"), titles(list.getId()));

        List<Music> reordered = manager.getMusicsOf(list);
        Collections.reverse(reordered);
        // saveOrder stores the order it is given, here reversed.
        manager.saveOrder(reordered, list.getId());
        assertEquals(Arrays.asList("Night Drive", "Echo", "Blue Sky"), titles(list.getId()));

        manager.renameSet(list, "Trip");
        assertFalse(manager.isNameExist("Road"));
        assertEquals(Collections.singletonList("Trip:3"), names(manager.getPlaylists(false)));

        assertTrue(manager.addMusicsToSet(Collections.singletonList(song("Rain")), new MusicSet(1)));
        assertEquals(1, manager.getSongCount(1));
        assertTrue(song("Rain").isFavorite());
        // With true, getPlaylists puts set 1 first, ahead of the new playlist; with false, set 1
        // is left out.
        assertEquals(Arrays.asList(1, list.getId()), Arrays.asList(manager.getPlaylists(true).get(0).getId(),
                manager.getPlaylists(true).get(1).getId()));

        manager.deletePlaylist(list);
        // Deleting the only user playlist leaves getPlaylists(false) empty.
        assertTrue(manager.getPlaylists(false).isEmpty());
    }

    @Test
    public void hiddenFoldersAndRecycledTracksLeaveEveryListUntilRestored() {
        // Going by the names asserted in the first test, index 1 of the set -6 list is
        // /music/rock.
        MusicSet rock = manager.queryMusicSets(-6).get(1);
        manager.hideFolder(rock, true);
        assertEquals(Arrays.asList("Blue Sky", "Rain"), titles(-1));
        assertEquals(Collections.singletonList("Morning:2"), names(manager.queryMusicSets(-5)));
        // The hidden folder appears in set -14 with its two tracks, and unhiding it brings the
        // count of set -1 back to 4.
        MusicSet hidden = manager.queryMusicSets(-14).get(0);
        assertEquals("/music/rock:2", hidden.getName() + ":" + hidden.getMusicCount());
        manager.hideFolder(hidden, false);
        assertEquals(4, manager.getSongCount(-1));

        Music blueSky = song("Blue Sky");
        manager.addMusicsToSet(Collections.singletonList(blueSky), new MusicSet(1));
        // Hiding one track removes it from set -1 and from set 1, and lists it in set -15.
        manager.setMusicHidden(blueSky, true);
        assertEquals(Arrays.asList("Echo", "Night Drive", "Rain"), titles(-1));
        assertEquals(0, manager.getSongCount(1));
        assertEquals(Collections.singletonList("Blue Sky"), titles(-15));
        List<Music> bin = manager.getMusicsOf(new MusicSet(-15));
        bin.get(0).setDeleteFlag(1);
        // Saving the track with delete flag 1 brings it back: set -1 counts four again and set -15
        // is empty.
        manager.updateMusicList(bin);
        assertEquals(4, manager.getSongCount(-1));
        assertTrue(titles(-15).isEmpty());
    }

    @Test
    public void recentAndMostPlayedFollowPlayHistory() throws Exception {
        assertTrue(titles(-2).isEmpty());
        manager.addPlayHistory(song("Rain"));
        // The short sleeps give each play a later time, so the recent order never rests on equal
        // times.
        Thread.sleep(5);
        manager.addPlayHistory(song("Echo"));
        Thread.sleep(5);
        manager.addPlayHistory(song("Rain"));
        // Set -2 lists tracks by latest play: Rain, then Echo. Set -11 gives the same order here
        // because Rain was played twice and Echo once.
        assertEquals(Arrays.asList("Rain", "Echo"), titles(-2));
        assertEquals(Arrays.asList("Rain", "Echo"), titles(-11));
    }

    @Test
    public void listsFollowSortKeysAndReverse() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // Sort style and reverse are stored per set id in preferences; reversed artist order puts
        // Echo first.
        preferences.setSortStyle(-1, "artist");
        preferences.setSortReverse(-1, true);
        assertEquals("Echo", titles(-1).get(0));
        preferences.setAlbumSortStyle("music_count");
        // Sorting by music_count puts Morning first, the only set with two tracks.
        assertEquals("Morning:2", names(manager.queryMusicSets(-5)).get(0));
        // shuffleSet returns true and resets the stored style of set -1 to sort, and no tracks are
        // lost.
        assertTrue(manager.shuffleSet(-1));
        assertEquals("sort", preferences.getSortStyle(-1));
        assertEquals(4, titles(-1).size());

        // In these cases equality ignores the count, compares the name for id -5, and ignores both
        // name and count for id 7.
        assertEquals(new MusicSet(-5, "Morning", 2), new MusicSet(-5, "Morning", 0));
        assertNotEquals(new MusicSet(-5, "Morning", 2), new MusicSet(-5, "Evening", 2));
        assertEquals(new MusicSet(7, "a", 1), new MusicSet(7, "b", 2));
    }
}
