/*
 * Lists backup files and restores the one the user taps. loadInBackground asks BackupManager for
 * the backups, and onDataLoaded copies them into backups and builds a label for each in names, in
 * the same order. The ListView shows names through an ArrayAdapter. onItemClick dismisses the
 * dialog, shows a progress dialog and runs restoreBackup on BackgroundExecutor. On success,
 * restoreBackup sets the playing track and refreshes the queue; in every case it then resets
 * DialogTracker and shows a result toast.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import player.PlayerController;


import free.download.mp3.audio.music.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.LanguageUtils;

import common.ScreenUtils;
import util.ToastUtils;

import app.theme.dialog.DialogThemeFragment;

import theme.ThemeManager;

import backup.BackupManager;

import dialog.DialogTracker;

import data.BackgroundExecutor;
import data.PlayerManager;

import progress.ProgressDialogHelper;

public class RecoveryListDialog extends DialogThemeFragment implements AdapterView.OnItemClickListener {

    /**
     * The two lists run in parallel: names.get(i) labels backups.get(i), and onItemClick depends
     * on that.
     */
    private final List<File> backups = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private TextView emptyText;
    private ArrayAdapter<String> adapter;

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    private void restoreBackup(File file) {
        // Runs on a BackgroundExecutor thread, started from onItemClick.
        boolean restored = BackupManager.restore(activity, file);
        if (restored) {
            PlayerController.getInstance().setPlayingMusic(PlayerManager.getInstance().getMusicAt(-1));
            PlayerController.getInstance().refreshQueue();
        }
        // These run whether or not the restore succeeded.
        DialogTracker.reset();
        ToastUtils.show(activity, restored ? R.string.list_recovery_succeed : R.string.list_recovery_failed);
    }

    @Override
    protected void showLoading() {
        // Shows the loading text in the empty view before the base class shows its loading state.
        emptyText.setText(R.string.common_loading);
        super.showLoading();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        return BackupManager.getBackups();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // Without an adapter the content view has not been built, so there is nothing to fill.
        if (adapter == null) {
            return;
        }
        List<File> backups = (List<File>) result;
        this.backups.clear();
        this.backups.addAll(backups);
        names.clear();
        String backupString = activity.getString(R.string.list_backup);
        // Each label reads "<backup label> - <time>", with the time built from the time_format
        // pattern in the app's locale.
        String format = backupString + " - ";
        String timeString = activity.getString(R.string.time_format);
        DateFormat dateFormat = new SimpleDateFormat(timeString, LanguageUtils.getLocale());
        for (File f : backups) {
            // The time shown is the backup file's last-modified time.
            names.add(format + dateFormat.format(new Date(f.lastModified())));
        }
        adapter.notifyDataSetChanged();
        // Replaces the loading text; the ListView shows this view only when the list is empty.
        emptyText.setText(R.string.list_backup_empty);
    }

    @Override
    protected int computeHeight(Configuration newConfig) {
        // 60% of the screen width in landscape and 45% of the screen height in portrait; a 2000px
        // portrait height gives 900px.
        if (ScreenUtils.isLandscape(newConfig)) {
            return (int) (ScreenUtils.getScreenWidth(activity) * 0.6f);
        }
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.45f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The file is read here, on the main thread, and only the restore itself runs on the
        // background thread.
        File file = backups.get(position);
        ProgressDialogHelper
                .show(activity, activity.getString(R.string.list_recovering));
        BackgroundExecutor.execute(() -> restoreBackup(file));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        emptyText = view.findViewById(R.id.music_add_empty);
        ListView listView = view.findViewById(R.id.music_add_listview);
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(this);
        // The adapter wraps the names list itself, so clearing and refilling names and then
        // notifying updates the rows.
        listView.setAdapter(adapter = new ArrayAdapter<String>(activity, R.layout.dialog_recovery_list_item,
                R.id.item_text, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Applies the theme to every row view the adapter returns.
                ThemeManager.getInstance().applyTheme(view, RecoveryListDialog.this);
                return view;
            }
        });
        // Shows the loading state until the data has been loaded.
        showLoading();
        return view;
    }
}
