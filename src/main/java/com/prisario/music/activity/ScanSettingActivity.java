/*
 * Lets the user pick folders to scan and returns the chosen absolute paths to the caller in the
 * "selectPaths" extra. FolderScanner walks the directory tree, with ScanFolderFactory creating
 * groups for visible directories, and reports each level through onFolderChanged to the adapter.
 * Each row's song count is summed from folder music sets that are loaded in the background into
 * folderSets. Checked paths gather in selectedPaths, seeded from the same extra in initData, and
 * the start button returns them. Back first climbs one folder level and closes the screen only at
 * the top.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import free.download.mp3.audio.music.R;

import directory.FolderEntry;
import directory.FolderFactory;
import directory.FolderGroup;
import directory.FolderListener;
import directory.FolderScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import image.FolderIcons;
import image.ImageLoader;

import util.DimenUtils;
import util.DrawableUtils;
import common.ListUtils;
import common.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

import app.skin.SkinKeys;

import theme.Theme;
import theme.ThemeManager;

import app.util.MusicSetUtil;

import data.BackgroundExecutor;
import data.PlayerManager;

public class ScanSettingActivity extends BaseActivity implements FolderListener {
    /**
     * Replaced on the UI thread from the background query and read only by countSongs while rows
     * bind.
     */
    private final List<MusicSet> folderSets = new ArrayList<>();
    /**
     * A LinkedHashSet stores a path once and keeps first-added order, which becomes the order of
     * the returned list.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FolderAdapter folderAdapter;
    private Toolbar toolbar;
    private FolderScanner folderScanner;

    /**
     * The caller gets the selection in onActivityResult under requestCode. The "selectPaths" key
     * is the same one initData reads and the start button writes.
     */
    public static void start(Activity activity, ArrayList<String> selectedPaths, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", selectedPaths);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRefreshUi() {
        // The query runs off the main thread, and only the list swap and notify are posted back to
        // the UI thread. A null result keeps the previous counts.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<MusicSet> musicSets = PlayerManager.getInstance().queryMusicSets(-6);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (musicSets != null) {
                            folderSets.clear();
                            folderSets.addAll(musicSets);
                            // Song counts are recomputed in bind, so rebinding every row refreshes
                            // them.
                            folderAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyDivider(recyclerView, SkinKeys.DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSubtitleColor());
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Views tagged "scanButton" get a stroke selector in the theme and pressed colours plus
        // the theme text colour. Returning true marks the tag handled, and any other tag falls
        // through to the base class.
        if ("scanButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createStrokeSelector(
                    DimenUtils.dpToPx(view.getContext(), 4.0f),
                    DimenUtils.dpToPx(view.getContext(), 1.5f),
                    theme.getThemeColor(), theme.getPressedColor()));
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onBackPressed() {
        // goUp returns true when it has moved up a level. At the top it returns false, so the
        // activity finishes without setResult and the caller receives RESULT_CANCELED.
        if (folderScanner.goUp()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Null if the screen is destroyed before initView has run.
        if (folderScanner != null) {
            folderScanner.release();
        }
        super.onDestroy();
    }

    @Override
    public void onFolderChanged(FolderGroup currentFolder, boolean restoreScroll) {
        // The top level shows the fixed title with no subtitle. Deeper levels show the folder name
        // as the title and its full path as the subtitle.
        if (currentFolder.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(currentFolder.getName());
            toolbar.setSubtitle(currentFolder.getPath());
        }
        folderAdapter.setFolders(currentFolder.getChildren());
        // Restores the scroll position saved by a row click when returning to this level.
        if (restoreScroll) {
            folderScanner.restoreScroll(layoutManager);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter exists before the scanner is created and refreshed, because onFolderChanged
        // passes each level to it.
        folderAdapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(folderAdapter);

        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Copies the selection into an ArrayList in insertion order for the result extra.
                intent.putExtra("selectPaths", new ArrayList<String>(selectedPaths));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        folderScanner = new FolderScanner(new ScanFolderFactory());
        // The interceptor runs before a folder is entered, and returning true cancels the entry.
        folderScanner.setEnterInterceptor((parent, child) -> handleEmptyFolder(parent, child));
        folderScanner.setFolderListener(this);
        folderScanner.setSelectListener(this);
        folderScanner.refresh();
        onRefreshUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> paths = intent.getStringArrayListExtra("selectPaths");
            if (paths != null) {
                selectedPaths.addAll(paths);
            }
        }
        return super.initData(savedInstanceState);
    }

    // Returns true to keep the user from entering a folder without subfolders
    private boolean handleEmptyFolder(FolderGroup parent, FolderGroup child) {
        // For example, a folder holding only files has zero subfolders, so it shows a toast and
        // the user stays at the current level.
        if (child.getSubfolderCount() == 0) {
            ToastUtils.show(this, R.string.no_subfolders);
            return true;
        }
        return false;
    }

    private static final class ScanFolderFactory extends FolderFactory {
        @Override
        public FolderEntry create(FolderGroup parent, File child) {
            // Files and hidden directories yield null, so only visible directories are created as
            // groups under the parent.
            if (!child.isDirectory() || child.isHidden()) {
                return null;
            }
            FolderGroup group = new FolderGroup(parent);
            group.setName(child.getName());
            group.setPath(child.getAbsolutePath());
            return group;
        }
    }

    /**
     * One folder row. A click on the row enters the folder, and the checkbox adds or removes the
     * folder's path in selectedPaths.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private SelectBox checkBox;
        private ImageView icon;
        private TextView titleView;
        private TextView extraView;
        private FolderEntry folder;

        FolderViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            icon = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(FolderEntry folder) {
            this.folder = folder;
            if (folder.isGroup()) {
                FolderGroup group = (FolderGroup) folder;
                int iconType = group.getIconType();
                // An icon type of 0 falls back to the default folder icon.
                if (iconType != 0) {
                    ImageLoader.setDefaultBackground(icon, iconType);
                } else {
                    ImageLoader.setDefaultBackground(icon, FolderIcons.defaultFolderIcon());
                }
            }
            // The checked state is recomputed from selectedPaths on each bind, so a recycled row
            // never keeps another folder's state.
            checkBox.setSelected(selectedPaths.contains(folder.getPath()));
            titleView.setText(folder.getName());
            // The count includes songs in subfolders; see countSongs.
            extraView.setText(MusicSetUtil.formatSongCountText(countSongs(folder.getPath())));
        }

        /**
         * Sums the song counts of every set in folderPath or a folder under it, so nested folders
         * are included. For example, "/music" with sets "/music" of 3 songs and "/music/rock" of 5
         * gives 8; a set "/musical" is not counted.
         */
        private int countSongs(String folderPath) {
            int count = 0;
            for (MusicSet set : folderSets) {
                if (set.getPath() != null && (set.getPath().equals(folderPath) || set.getPath().startsWith(folderPath + "/"))) {
                    count += set.getMusicCount();
                }
            }
            return count;
        }

        @Override
        public void onClick(View v) {
            if (folder.isGroup()) {
                // The current scroll is saved before entering so it can be restored when returning
                // to this level. The enter interceptor can still refuse the move.
                folderScanner.saveScroll(layoutManager);
                folderScanner.enterFolder((FolderGroup) folder, false);
            }
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
            // Only user-driven changes edit the selection, and programmatic ones are ignored.
            // Adding a path that is already present stores it once.
            if (fromUser) {
                if (selected) {
                    selectedPaths.add(folder.getPath());
                } else {
                    selectedPaths.remove(folder.getPath());
                }
            }
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FolderEntry> folders;
        private LayoutInflater inflater;

        FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setFolders(List<FolderEntry> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(folders);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is reapplied to each recycled row as it binds.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((FolderViewHolder) holder).bind(folders.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }
}
