/*
 * Lists the folders hidden from the library and lets each one be restored. onRefreshUi calls
 * reloadData; loadInBackground queries the hidden folder sets (id -14), and the result arrives in
 * onDataLoaded. onDataLoaded refills the folders list that FolderAdapter reads and switches the
 * empty view. Each FolderHolder keeps the folder it was last bound to, so its Restore button
 * un-hides that folder through PlayerManager on BackgroundExecutor and then has the player re-read
 * its queue.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.skin.SkinKeys;
import app.ui.EmptyStateHelper;
import app.util.MusicSetUtil;
import common.StatusBarUtils;
import data.BackgroundExecutor;
import data.PlayerManager;
import free.download.mp3.audio.music.R;
import image.FolderIcons;
import image.ImageLoader;
import player.PlayerController;
import theme.Theme;
import theme.ThemeManager;

/**
 * The folders hidden from the library; Restore shows a folder's tracks in the library again.
 */
public class ActivityHiddenFolders extends BaseActivity {

    /**
     * Backing list for FolderAdapter; it is refilled only in onDataLoaded, and each refill is
     * followed by notifyDataSetChanged.
     */
    private final List<MusicSet> folders = new ArrayList<>();
    private MusicRecyclerView recyclerView;
    private FolderAdapter adapter;
    private EmptyStateHelper emptyState;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);
        emptyState = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyState.setEmptyText(getString(R.string.list_is_empty));
        // The first load starts only here, after the adapter and the empty view exist, because
        // onDataLoaded uses both.
        onRefreshUi();
    }

    @Override
    public void onRefreshUi() {
        reloadData();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        return PlayerManager.getInstance().queryMusicSets(-14);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        folders.clear();
        // result is the list that loadInBackground returned; an empty list shows the empty-state
        // view in place of the list.
        folders.addAll((List<MusicSet>) result);
        adapter.notifyDataSetChanged();
        if (folders.isEmpty()) {
            emptyState.showEmpty();
        } else {
            emptyState.hideEmpty();
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The divider is applied again on each theme change so that the list's divider follows the
        // new theme.
        ThemeManager.getInstance().applyDivider(recyclerView, SkinKeys.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Shows the folder in the library again; the queue is read again and every screen reloads.
     */
    private void restore(MusicSet folder) {
        // The un-hiding and the queue refresh run in order on one background task. The row is not
        // removed here, so the list changes only when the data is loaded again.
        BackgroundExecutor.execute(() -> {
            PlayerManager.getInstance().hideFolder(folder, false);
            PlayerController.getInstance().refreshQueue();
        });
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row gets its own holder, which themes its view once, when the holder is
            // created.
            return new FolderHolder(getLayoutInflater().inflate(R.layout.activity_hidden_folder_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            holder.bind(folders.get(position));
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView pathView;
        /**
         * Set on each bind, because a holder is reused for other rows; the Restore click acts on
         * whichever folder was bound last.
         */
        private MusicSet folder;

        FolderHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            titleView = itemView.findViewById(R.id.music_item_title);
            pathView = itemView.findViewById(R.id.music_item_artist);
            itemView.findViewById(R.id.hidden_folder_restore).setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, ActivityHiddenFolders.this);
        }

        void bind(MusicSet folder) {
            this.folder = folder;
            // Every row uses the same folder icon, whatever the folder holds.
            ImageLoader.setDefaultBackground(imageView, FolderIcons.hiddenFolderIcon(false));
            // The title reads as the display name followed by the formatted song count in
            // parentheses; the second line shows the folder's path.
            titleView.setText(MusicSetUtil.getDisplayName(folder) + " (" + MusicSetUtil.formatSongCount(folder.getMusicCount()) + ")");
            pathView.setText(folder.getPath());
        }

        @Override
        public void onClick(View v) {
            restore(folder);
        }
    }
}
