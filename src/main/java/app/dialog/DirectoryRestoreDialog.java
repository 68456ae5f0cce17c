/*
 * Shows a themed dialog for one Music passed in the fragment arguments and offers to restore it,
 * or, when its status is not 1, also to delete it. onCreateView reads the Music and picks the
 * message and visible buttons from its status. onClick dismisses the dialog and then either calls
 * showDeleteDialog, which opens a CommonDialog carrying a DeleteOperation, or calls
 * restoreDirectory, which changes player data on a ThreadPool thread and then refreshes the player
 * queue. The clicked flag lets delete or restore start at most once per dialog instance.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import player.PlayerController;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.io.File;

import util.DimenUtils;
import util.DrawableUtils;
import common.FileUtils;
import util.ViewUtils;

import app.theme.dialog.ThemedBaseFragment;

import concurrent.ThreadPool;

import theme.Theme;

import operation.DeleteOperation;

import app.util.MusicSetUtil;

import data.PlayerManager;

public class DirectoryRestoreDialog extends ThemedBaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; showDeleteDialog and restoreDirectory use it, so
     * they only work after the view has been created.
     */
    private Music music;
    /**
     * Set by the first delete or restore tap and never cleared, so a quick second tap cannot start
     * a second operation.
     */
    private boolean clicked;

    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle bundle = new Bundle();
        // The key "Music" must match the one onCreateView reads back.
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void showDeleteDialog() {
        // The operation carries both this track and a directory set built by MusicSetUtil from the
        // activity.
        DeleteOperation deleteOperation = new DeleteOperation().withMusic(music).setMusicSet(MusicSetUtil.createMusicDirectorySet(activity));
        CommonDialog commonDialog = CommonDialog.newInstanceWithData(1, deleteOperation);
        // Uses the activity's fragment manager, because onClick has already dismissed this dialog
        // just before this call.
        commonDialog.show(activity.getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        // The data updates run on a ThreadPool worker, off the main thread.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Mirrors the branch in onCreateView: for any status other than 1 the track gets
                // status 1 and time 0 and is saved through updateMusic; for status 1 a MusicSet of
                // type -14 with the track's parent folder path goes to hideFolder instead.
                if (music.getStatus() != 1) {
                    music.setStatus(1);
                    music.setTime(0L);
                    PlayerManager.getInstance().updateMusic(music, false);
                } else {
                    MusicSet set = new MusicSet(-14);
                    set.setPath(FileUtils.getParentPath(music.getPath()));
                    PlayerManager.getInstance().hideFolder(set, false);
                }
                // Runs after either branch so the player queue reflects the change.
                PlayerController.getInstance().refreshQueue();
            }
        });
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        Drawable drawable;
        // The directory button gets a rounded background in the theme color, with a 48dp radius
        // converted to pixels for this screen.
        if ("directoryButton".equals(tag)) {
            int themeColor = theme.getThemeColor();
            int radius = DimenUtils.dpToPx(view.getContext(), 48f);
            drawable = DrawableUtils.createRoundedDrawable(themeColor, 0x22ffffff, radius);
        } else if ("dialogClose".equals(tag)) {
            // The close icon is tinted with 0x80 alpha, about half opacity: black on light themes,
            // white on dark ones.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightTheme() ? 0x80000000 : 0x80ffffff));
            drawable = DrawableUtils.createRippleDrawable(0, theme.getPressedColor());
        } else {
            // Tags not handled here go to the base class, and only the two handled tags reach the
            // shared setBackground call below.
            return super.applyThemeAttribute(theme, tag, view);
        }
        ViewUtils.setBackground(view, drawable);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Delete and restore share the clicked guard; close does not need it because it only
        // dismisses.
        if (v.getId() == R.id.dialog_directory_delete) {
            if (clicked) {
                return;
            }
            clicked = true;
            dismiss();
            showDeleteDialog();
        } else if (v.getId() == R.id.dialog_directory_restore) {
            if (clicked) {
                return;
            }
            clicked = true;
            dismiss();
            restoreDirectory();
        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment was made through newInstance; without arguments getArguments
        // returns null.
        music = getArguments().getParcelable("Music");
        View view = inflater.inflate(R.layout.dialog_directory_restore, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(new File(music.getPath()).getName());
        TextView message = view.findViewById(R.id.dialog_message);
        // Only in this branch does the delete button get a listener; otherwise it is removed from
        // the layout with GONE.
        if (music.getStatus() != 1) {
            message.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            message.setText(R.string.directory_hidden_tip);
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        // Restore and close are wired for both statuses.
        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }
}
