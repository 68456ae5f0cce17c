package ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import data.BackgroundExecutor;
import data.PlayerManager;

/**
 * Finds the library's duplicate tracks: tracks with the same title and artist (ignoring case) and
 * the same length in whole seconds. The scan runs on the database thread and reports its progress
 * through scanState; the duplicates come grouped, each group in library order. The choice of
 * tracks to delete lives in selectedSet.
 */
public class DuplicatedFinderViewModel extends ViewModel {

    /**
     * The progress of a scan; duplicates is set once it has finished.
     */
    public static class ScanState {
        public boolean isScanning;
        public int scannedCount;
        public int totalCount;
        public Music currentMusic;
        public List<Music> duplicates;
    }

    private final MutableLiveData<ScanState> scanState = new MutableLiveData<>();
    private final MutableLiveData<Set<Music>> selectedSet = new MutableLiveData<>(new LinkedHashSet<>());
    private final Set<Music> copies = new LinkedHashSet<>();
    private volatile boolean cancelled;
    private boolean loaded;

    public LiveData<ScanState> scanState() {
        return scanState;
    }

    public LiveData<Set<Music>> selectedSet() {
        return selectedSet;
    }

    /**
     * Whether a scan was started.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void startScan() {
        loaded = true;
        cancelled = false;
        BackgroundExecutor.execute(this::scan);
    }

    /**
     * Stops a running scan; it then reports no result.
     */
    public void cancelScan() {
        cancelled = true;
    }

    private void scan() {
        List<Music> musics = PlayerManager.getInstance().getMusicsOf(new MusicSet(-1));
        Map<String, List<Music>> groups = new LinkedHashMap<>();
        for (int i = 0; i < musics.size() && !cancelled; i++) {
            Music music = musics.get(i);
            ScanState state = new ScanState();
            state.isScanning = true;
            state.scannedCount = i;
            state.totalCount = musics.size();
            state.currentMusic = music;
            scanState.postValue(state);
            String key = lower(music.getTitle()) + "\n" + lower(music.getArtist()) + "\n" + music.getDuration() / 1000;
            List<Music> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(music);
        }
        if (cancelled) {
            return;
        }
        ScanState state = new ScanState();
        state.scannedCount = musics.size();
        state.totalCount = musics.size();
        state.duplicates = new ArrayList<>();
        Set<Music> found = new LinkedHashSet<>();
        for (List<Music> group : groups.values()) {
            if (group.size() > 1) {
                state.duplicates.addAll(group);
                found.addAll(group.subList(1, group.size()));
            }
        }
        synchronized (copies) {
            copies.clear();
            copies.addAll(found);
        }
        scanState.postValue(state);
        selectedSet.postValue(new LinkedHashSet<>());
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase();
    }

    public boolean isSelected(Music music) {
        Set<Music> selection = selectedSet.getValue();
        return selection != null && selection.contains(music);
    }

    /**
     * Adds the track to the choice or takes it out.
     */
    public void toggleSelection(Music music) {
        Set<Music> selection = new LinkedHashSet<>(selectedSet.getValue());
        if (!selection.remove(music)) {
            selection.add(music);
        }
        selectedSet.setValue(selection);
    }

    /**
     * True when every copy is chosen, the copies being the tracks of each group after its first;
     * false when there are none.
     */
    public boolean isAllSelected() {
        synchronized (copies) {
            return !copies.isEmpty() && selectedSet.getValue().equals(copies);
        }
    }

    /**
     * Chooses every copy, keeping the first track of each group, or clears the choice when that
     * is chosen already.
     */
    public void toggleSelectAll() {
        boolean all = isAllSelected();
        synchronized (copies) {
            selectedSet.setValue(all ? new LinkedHashSet<>() : new LinkedHashSet<>(copies));
        }
    }

    @Override
    protected void onCleared() {
        cancelScan();
    }
}
