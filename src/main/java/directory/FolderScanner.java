package directory;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import concurrent.ThreadPool;
import util.MainThreadExecutor;

/**
 * Walks the folders of the device storage, starting at its root. A folder is listed on a pool
 * thread through the factory; its entries, sorted by name, and the subfolder counts of its folders
 * arrive on the main thread. refresh lists the shown folder again and tells the folder listener;
 * moving to another folder (enterFolder, goUp) tells the select listener.
 */
public class FolderScanner {

    /**
     * Asked before a folder is entered; true keeps the browser where it is.
     */
    public interface EnterInterceptor {
        boolean intercept(FolderGroup parent, FolderGroup child);
    }

    private final FolderFactory factory;
    private final Map<String, int[]> scrolls = new HashMap<>();
    private FolderGroup current;
    private EnterInterceptor enterInterceptor;
    private FolderListener folderListener;
    private FolderListener selectListener;
    private int generation;
    private boolean released;

    public FolderScanner(FolderFactory factory) {
        this.factory = factory;
        File storage = Environment.getExternalStorageDirectory();
        current = new FolderGroup(null);
        current.setName(storage.getName());
        current.setPath(storage.getAbsolutePath());
    }

    public void setEnterInterceptor(EnterInterceptor enterInterceptor) {
        this.enterInterceptor = enterInterceptor;
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    public void setSelectListener(FolderListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Lists the shown folder again.
     */
    public void refresh() {
        list(current, folderListener, false);
    }

    /**
     * Shows the folder, unless the enter interceptor refuses it.
     */
    public void enterFolder(FolderGroup folder, boolean restoreScroll) {
        if (enterInterceptor != null && enterInterceptor.intercept(current, folder)) {
            return;
        }
        current = folder;
        list(folder, selectListener, restoreScroll);
    }

    /**
     * Goes back to the parent folder, where the scroll saved there is restored.
     *
     * @return false at the root, where there is nowhere to go
     */
    public boolean goUp() {
        if (current.isRoot()) {
            return false;
        }
        current = current.getParent();
        list(current, selectListener, true);
        return true;
    }

    /**
     * Remembers where the list of the shown folder is scrolled to.
     */
    public void saveScroll(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(position);
        scrolls.put(current.getPath(), new int[]{position, first == null ? 0 : first.getTop()});
    }

    /**
     * Scrolls the list back to where it was when saveScroll ran in the shown folder; does nothing
     * when nothing was saved there.
     */
    public void restoreScroll(LinearLayoutManager layoutManager) {
        int[] scroll = scrolls.remove(current.getPath());
        if (scroll != null) {
            layoutManager.scrollToPositionWithOffset(scroll[0], scroll[1]);
        }
    }

    /**
     * Stops telling the listeners; listings still running are dropped.
     */
    public void release() {
        released = true;
        folderListener = null;
        selectListener = null;
    }

    private void list(FolderGroup folder, FolderListener listener, boolean restoreScroll) {
        int token = ++generation;
        ThreadPool.getExecutor().execute(() -> {
            List<FolderEntry> entries = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            File[] files = new File(folder.getPath()).listFiles();
            if (files != null) {
                for (File file : files) {
                    FolderEntry entry = factory.create(folder, file);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
            Collections.sort(entries, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (FolderEntry entry : entries) {
                counts.add(entry.isGroup() ? countSubfolders((FolderGroup) entry) : 0);
            }
            MainThreadExecutor.getInstance().post(() -> {
                if (released || token != generation) {
                    return;
                }
                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i).isGroup()) {
                        ((FolderGroup) entries.get(i)).setSubfolderCount(counts.get(i));
                    }
                }
                folder.getChildren().clear();
                folder.getChildren().addAll(entries);
                if (listener != null) {
                    listener.onFolderChanged(folder, restoreScroll);
                }
            });
        });
    }

    /**
     * The number of files of the folder that the factory turns into folders.
     */
    private int countSubfolders(FolderGroup folder) {
        int count = 0;
        File[] files = new File(folder.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                FolderEntry entry = factory.create(folder, file);
                if (entry != null && entry.isGroup()) {
                    count++;
                }
            }
        }
        return count;
    }
}
