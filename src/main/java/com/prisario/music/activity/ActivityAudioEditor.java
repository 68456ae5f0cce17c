/*
 * Opens an audio clip editor for one track, lets the user set a start and end on a waveform, and
 * saves that range as a new audio file. launch checks the format and passes the track in a nested
 * bundle, initData builds the ClipPlayer and loads the SoundFile on a background thread, and the
 * controls stay disabled until that load finishes. The waveform view, the two time fields and the
 * player each hold the clip bounds, so every edit path writes the new bound to the other two.
 * Saving runs validation, an optional short-clip warning, a name dialog and then SaveClipTask,
 * which writes the file, registers it and closes the screen.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import audioclip.ClipPlayer;
import app.widget.RepeatTouchListener;
import audioclip.SoundFile;

import clipwriter.ClipWriter;
import clipwriter.FileClipWriter;
import clipwriter.MediaStoreClipWriter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import app.util.AppPaths;
import app.util.AppStartupUtil;
import app.util.DialogFactory;
import app.util.MusicPreferences;
import app.util.MusicShareUtils;
import app.util.ToolbarColorHelper;

import data.PlayerManager;

import dialog.DialogTracker;
import dialog.ConfirmDialog;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import player.PlayerController;

import app.skin.ThemeViewUpdater;

import theme.Theme;
import theme.ThemeManager;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import common.FileUtils;
import util.KeyboardUtils;
import common.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

/**
 * Acts as the listener for its own player, waveform, buttons, repeat-touch buttons and time
 * fields, so every callback below runs on this one instance.
 */
public class ActivityAudioEditor extends BaseActivity implements ClipPlayer.Listener, SoundWaveView.OnWaveListener, View.OnClickListener, RepeatTouchListener.OnRepeatListener, TimeEditText.OnInputTimeChangedListener {

    private Toolbar toolbar;
    private SoundWaveView waveView;
    private TextView lengthText;
    private TimeEditText startTimeEdit, endTimeEdit;
    private ImageView playButton;
    private ImageView startPlusButton, startMinusButton, endPlusButton, endMinusButton;
    private ImageView zoomInButton, zoomOutButton;
    private TextView startLabel, endLabel;
    private ImageView previousButton, nextButton;
    private TextView infoText;
    /**
     * Created only in initData; several callbacks use it without a null check and rely on the
     * controls staying disabled until a valid track has loaded.
     */
    private ClipPlayer player;
    private Music music;
    /**
     * Cached thread pool shared by the load task and the save task, so both run off the UI thread.
     */
    private Executor executor;

    /**
     * The zoom buttons are not in setControlsEnabled; their state comes only from the waveform's
     * zoom limits, so this runs after every zoom and after the sound loads.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * Rejects unsupported extensions before starting the activity, so the editor never opens on a
     * file SoundFile cannot parse. The track goes inside a bundle under "music_bundle", which
     * initData unwraps.
     */
    public static void launch(Context context, Music music) {
        String ext = FileUtils.getExtension(music.getPath(), false);
        if (!SoundFile.isSupported(ext)) {
            ToastUtils.show(context, context.getString(R.string.format_not_support, ext));
            return;
        }
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        intent.putExtra("music_bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // isLandscape comes from the base activity and picks a separate landscape layout.
        return isLandscape ? R.layout.activity_audio_editor_land : R.layout.activity_audio_editor;
    }

    /**
     * Disables everything that edits or plays the clip while nothing is loaded or a save is
     * running; the menu save handler treats a disabled play button as "not ready".
     */
    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    @Override
    public void onRepeat(View v) {
        if (v == previousButton) {
            if (player.isPlaying()) {
                player.rewind();
                return;
            }
        } else if (v == nextButton) {
            if (player.isPlaying()) {
                player.fastForward();
                return;
            }
        } else {
            return;
        }
        ToastUtils.show(this, R.string.audio_editor_no_playing);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("soundWaveView".equals(tag)) {
            view.setBackgroundColor(0x99000000);
            SoundWaveView soundWaveView = (SoundWaveView) view;
            soundWaveView.setBaseLineColor(Color.WHITE);
            soundWaveView.setOverlayColor(0x80000000);
            soundWaveView.setOverlaySelectColor(Color.TRANSPARENT);
        } else if ("soundInfoView".equals(tag)) {
            // Blending the waveform overlay colour over the waveform background gives the info
            // strip the same shade as the unselected parts of the wave.
            view.setBackgroundColor(androidx.core.graphics.ColorUtils.compositeColors(0x80000000, 0x99000000));
        } else if ("inputText".equals(tag)) {
            ((TextView) view).setTextColor(Color.WHITE);
            view.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0x01));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Stops clip playback when the screen leaves the foreground; onStop does the same check.
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setLightStatusBar(this, false);
    }

    /**
     * The frame test rejects empty or reversed ranges before the duration test. A clip that passes
     * but is shorter than the user's preferred minimum gets the warning only while that warning is
     * still enabled, and passing true lets a Yes answer turn it off.
     */
    private void validateAndSave(SaveClipTask task) {
        // A clip needs a valid frame range and must be longer than 39 ms
        if (task.startFrame >= task.endFrame || task.durationMs <= 39) {
            showClipError();
            return;
        }
        // Example: a 2,000 ms clip with a preferred minimum of 3,000 ms and the warning on shows
        // the warning, and both answers then lead to the save dialog.
        boolean showWarning = task.durationMs < MusicPreferences.getInstance().getMinClipDuration() && MusicPreferences.getInstance().isShowClipWarning();
        if (showWarning) {
            showShortClipWarning(task, true);
        } else {
            showSaveDialog(task);
        }
    }

    @Override
    public void onToggle(boolean isPlaying) {
        // Only a true argument causes an action, and that action is a pause; false is ignored
        // here.
        if (isPlaying) {
            player.pause();
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // When playback stops, the player bounds are reset to the selected clip, because
        // onWaveSeek may have widened them to a region outside it. When playback starts, the app's
        // main player is paused so the two never play at once.
        if (!isPlaying) {
            int startMSec = waveView.getClipLeftMilliseconds();
            int endMSec = waveView.getClipRightMilliseconds();
            player.setStartMs(startMSec);
            player.setEndMs(endMSec);
        } else if (PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().pause();
        }
        playButton.setSelected(isPlaying);
        waveView.setSeek(true);
    }

    @Override
    public void onWaveSeek(int milliSeconds) {
        int start = waveView.getClipLeftMilliseconds();
        int end = waveView.getClipRightMilliseconds();
        if (milliSeconds < start) {
            player.setStartMs(0);
            player.setEndMs(start);
        } else if (milliSeconds < end) {
            player.setStartMs(start);
            player.setEndMs(end);
        } else {
            player.setStartMs(end);
            player.setEndMs(Integer.MAX_VALUE);
        }
        player.seekTo(milliSeconds);
    }

    @Override
    public void onProgressChanged(int progress) {
        waveView.setProgress(progress);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        StatusBarUtils.setLightStatusBar(this, false);
    }

    @Override
    public void updateEndTime(int endMSec) {
        if (endMSec < 0) {
            endMSec = 0;
        }
        endTimeEdit.setText(TimeEditText.format(endMSec));
        player.setEndMs(endMSec);
        startTimeEdit.setMaxTime((int) (endMSec - waveView.getMinRangeTime()));
        endTimeEdit.setMaxTime(waveView.getDuration());
        // The shown length never drops below the minimum range. Example: end 3000, left edge 1000
        // shows 2000 ms; with a minimum range of 100 and an end 50 ms after the start it shows
        // 100.
        lengthText.setText(TimeEditText.format((int) Math.max(waveView.getMinRangeTime(), (endMSec - waveView.getClipLeftMilliseconds()))));
    }

    @Override
    public void updateStartTime(int startMSec) {
        if (startMSec < 0) {
            startMSec = 0;
        }
        startTimeEdit.setText(TimeEditText.format(startMSec));
        player.setStartMs(startMSec);
        endTimeEdit.setMinTime((int) (startMSec + waveView.getMinRangeTime()));
        lengthText.setText(TimeEditText.format((int) Math.max(waveView.getMinRangeTime(), (waveView.getClipRightMilliseconds() - startMSec))));
    }

    @Override
    public void onInputTimeChanged(TimeEditText timeEdit, String time, int milliSeconds) {
        if (startTimeEdit == timeEdit) {
            int endTime = waveView.getClipRightMilliseconds();
            if (milliSeconds > endTime) {
                milliSeconds = endTime;
                timeEdit.setText(TimeEditText.format(milliSeconds));
            }
            // The false argument is passed the same way wherever the start is set from code in
            // this class.
            waveView.setClipLeft(milliSeconds, false);
            player.setStartMs(milliSeconds);
        } else if (endTimeEdit == timeEdit) {
            int startTime = waveView.getClipLeftMilliseconds();
            if (TextUtils.isEmpty(time) || milliSeconds < startTime) {
                milliSeconds = startTime;
                timeEdit.setText(TimeEditText.format(milliSeconds));
            }
            waveView.setClipRight(milliSeconds);
            player.setEndMs(milliSeconds);
        }
        // Recomputed from the waveform rather than from the typed value, so it shows whatever
        // bounds the waveform accepted.
        lengthText.setText(TimeEditText.format((int) Math.max(waveView.getMinRangeTime(), (waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds()))));
    }

    @Override
    public void onClick(View view) {
        // The plus and minus buttons move an edge by 10 ms, clamped so the edges never cross and
        // stay within 0 and the duration. Example: a right edge at 4995 in a 5000 ms track moves
        // to 5000, not 5005.
        switch (view.getId()) {
            case R.id.audio_editor_end_plus:
                int endPlusTime = Math.min(waveView.getDuration(), (waveView.getClipRightMilliseconds() + 10));
                waveView.setClipRight(endPlusTime);
                // The bound is read back from the waveform rather than using endPlusTime, in case
                // the view adjusted the value it was given.
                updateEndTime(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_end_minus:
                int endMinusTime = Math.max(waveView.getClipLeftMilliseconds(), (waveView.getClipRightMilliseconds() - 10));
                waveView.setClipRight(endMinusTime);
                updateEndTime(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_start_plus:
                int startPlusTime = Math.min(waveView.getClipRightMilliseconds(), (waveView.getClipLeftMilliseconds() + 10));
                waveView.setClipLeft(startPlusTime, false);
                updateStartTime(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start_minus:
                int startMinusTime = Math.max(0, (waveView.getClipLeftMilliseconds() - 10));
                waveView.setClipLeft(startMinusTime, false);
                updateStartTime(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start:
                // Sets the clip start to the current playback position, which is only meaningful
                // while playing. Negative positions are ignored without a toast, and a position at
                // or past the right edge is refused.
                if (player.isPlaying()) {
                    int startTime = player.getPosition();
                    if (startTime >= 0) {
                        if (startTime < waveView.getClipRightMilliseconds()) {
                            waveView.setClipLeft(startTime, false);
                            player.setStartMs(startTime);
                            // The end is re-applied with the start so the player keeps playing the
                            // clip that has just been set, rather than an earlier seek region.
                            player.setEndMs(waveView.getClipRightMilliseconds());
                            startTimeEdit.setText(TimeEditText.format(startTime));
                            endTimeEdit.setMinTime((int) (startTime + waveView.getMinRangeTime()));
                            lengthText.setText(TimeEditText.format(waveView.getClipDuration()));
                        } else {
                            ToastUtils.show(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtils.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_end:
                // Counterpart of the start button: the current position becomes the clip end if it
                // lies after the left edge.
                if (player.isPlaying()) {
                    int endTime = player.getPosition();
                    if (endTime >= 0) {
                        if (endTime > waveView.getClipLeftMilliseconds()) {
                            waveView.setClipRight(endTime);
                            player.setEndMs(endTime);
                            endTimeEdit.setText(TimeEditText.format(endTime));
                            startTimeEdit.setMaxTime((int) (endTime - waveView.getMinRangeTime()));
                            lengthText.setText(TimeEditText.format(waveView.getClipDuration()));
                        } else {
                            ToastUtils.show(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtils.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_play:
                player.togglePlay();
                break;
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The app's main player is paused so it does not play over the clip preview.
        if (PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().pause();
        }
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Saving is allowed only while the play button is enabled, which is false until
                // the sound has loaded and during a save, so a second task cannot start.
                if (R.id.menu_save == item.getItemId()) {
                    if (playButton.isEnabled()) {
                        player.pause();
                        // A field still being edited is committed first, so the task takes the
                        // typed range and the wave view and player hold it before any dialog opens.
                        if (startTimeEdit.isFocused()) {
                            startTimeEdit.commitInput();
                        } else if (endTimeEdit.isFocused()) {
                            endTimeEdit.commitInput();
                        }
                        // Bounds are taken as frames for writing and as milliseconds for
                        // validation, from the waveform after any pending field input was
                        // committed.
                        SaveClipTask saveClipTask = new SaveClipTask(waveView.getSoundFile());
                        saveClipTask.setStartFrame(waveView.getStartFrame());
                        saveClipTask.setEndFrame(waveView.getEndFrame());
                        saveClipTask.setDurationMs(waveView.getClipDuration());
                        validateAndSave(saveClipTask);
                    }
                }
                return true;
            }
        });
        ToolbarColorHelper.apply(toolbar);
        waveView = findViewById(R.id.audio_editor_wave);
        lengthText = findViewById(R.id.audio_editor_length);
        startTimeEdit = findViewById(R.id.audio_editor_start_time);
        endTimeEdit = findViewById(R.id.audio_editor_end_time);
        playButton = findViewById(R.id.audio_editor_play);
        startPlusButton = findViewById(R.id.audio_editor_start_plus);
        startMinusButton = findViewById(R.id.audio_editor_start_minus);
        endPlusButton = findViewById(R.id.audio_editor_end_plus);
        endMinusButton = findViewById(R.id.audio_editor_end_minus);
        zoomInButton = findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = findViewById(R.id.audio_editor_zoom_out);
        startLabel = findViewById(R.id.audio_editor_start);
        endLabel = findViewById(R.id.audio_editor_end);
        previousButton = findViewById(R.id.audio_editor_previous);
        nextButton = findViewById(R.id.audio_editor_next);
        infoText = findViewById(R.id.audio_editor_info);
        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Each of these buttons gets its own RepeatTouchListener, which reports to onRepeat while
        // the button is held.
        previousButton.setOnTouchListener(new RepeatTouchListener(this));
        nextButton.setOnTouchListener(new RepeatTouchListener(this));
        int radius = DimenUtils.dpToPx(this, 4.0F);
        int dy = DimenUtils.dpToPx(this, 1.0F);
        ViewUtils.setBackground(startLabel, DrawableUtils.createShadowDrawable(radius, dy, Color.WHITE, 0x33FFFFFF));
        ViewUtils.setBackground(endLabel, DrawableUtils.createShadowDrawable(radius, dy, Color.WHITE, 0x33FFFFFF));
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);
        playButton.setImageDrawable(ColorUtils.createStateDrawable(this, new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
        // Everything starts disabled; LoadSoundTask turns it on, and recreateLayout restores the
        // earlier state.
        setControlsEnabled(false);
        // recreateLayout passes a non-null Bundle, so a rebuilt layout is not recorded as a new
        // visit.
        if (savedInstanceState == null) {
            AppStartupUtil.recordVisit(this, false);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        if (music == null) {
            music = Music.getDefault();
        }
        executor = Executors.newCachedThreadPool();
        boolean isValid = false;
        if (music != null) {
            toolbar.setTitle(music.getTitle());
            player = new ClipPlayer(music);
            player.setListener(this);
            isValid = player.isValid();
            if (isValid) {
                if (music.getDuration() == 0) {
                    music.setDuration(player.getDuration());
                }
                isValid = music.getDuration() != 0;
                if (isValid) {
                    new LoadSoundTask().executeOnExecutor(executor, music);
                }
            }
        }
        if (!isValid) {
            ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    @Override
    protected void recreateLayout(boolean appTheme) {
        super.recreateLayout(appTheme);
        SoundWaveView oldWaveView = waveView;
        View oldPlayButton = playButton;
        TimeEditText oldStartTimeEdit = startTimeEdit;
        TimeEditText oldEndTimeEdit = endTimeEdit;
        TextView oldInfoText = infoText;
        setContentView(createContentView());
        initView(rootView, new Bundle());
        super.initData();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
        }
        // The old waveform being non-null means a layout existed before; its field limits, enabled
        // and playing state and waveform editor state are copied to the new views.
        if (oldWaveView != null) {
            startTimeEdit.setMinTime(oldStartTimeEdit.getMinTime());
            startTimeEdit.setMaxTime(oldStartTimeEdit.getMaxTime());
            endTimeEdit.setMinTime(oldEndTimeEdit.getMinTime());
            endTimeEdit.setMaxTime(oldEndTimeEdit.getMaxTime());
            setControlsEnabled(oldPlayButton.isEnabled());
            playButton.setSelected(oldPlayButton.isSelected());
            waveView.setEditorState(oldWaveView);
            updateZoomButtons();
        }
        if (oldInfoText != null) {
            CharSequence text = oldInfoText.getText();
            if (text != null) {
                infoText.setText(text);
            }
        }
    }

    /**
     * Decodes the track off the UI thread and hands the result to the waveform on the UI thread.
     */
    private class LoadSoundTask extends AsyncTask<Music, Void, SoundFile> {

        @Override
        protected SoundFile doInBackground(Music... musics) {
            return SoundFile.fromMusic(musics[0]);
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            // Returns early when the views are gone.
            if (waveView == null) {
                return;
            }
            // A null result means decoding failed; the controls then stay disabled and only a
            // toast appears.
            if (soundFile != null) {
                infoText.setText(soundFile.getInfo());
                waveView.setSoundFile(soundFile);
                updateZoomButtons();
                setControlsEnabled(true);
                // Both fields are bounded by the decoded duration, which becomes the first range
                // limit before any edge is moved.
                startTimeEdit.setMaxTime(waveView.getDuration());
                endTimeEdit.setMaxTime(waveView.getDuration());
            } else {
                ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * Writes the chosen frame range to the path passed to execute and registers it as a new track.
     * The setters must be called before execution, because doInBackground reads the fields
     * directly.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        SoundFile soundFile;
        int startFrame;
        int endFrame;
        int durationMs;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        /**
         * The new track copies artist, album, year, genre and album id from the source, takes its
         * title from the destination file name, and uses the clip duration rather than the
         * source's.
         */
        private Music buildClipMusic(File destFile, Music music) {
            Music clipMusic = new Music();
            clipMusic.setTitle(FileUtils.toDisplayName(destFile.getAbsolutePath()));
            clipMusic.setArtist(music.getArtist());
            clipMusic.setAlbum(music.getAlbum());
            clipMusic.setYear(music.getYear());
            clipMusic.setGenre(music.getGenre());
            clipMusic.setAlbumId(music.getAlbumId());
            clipMusic.setDuration(durationMs);
            clipMusic.setSize(destFile.length());
            clipMusic.setDateModified(destFile.lastModified());
            clipMusic.setPath(destFile.getAbsolutePath());
            return clipMusic;
        }

        @Override
        protected void onPreExecute() {
            // Disables the controls while the write runs; onPostExecute turns them back on.
            setControlsEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // At least one frame is written, even if the range is empty or reversed.
            int numFrames = endFrame - startFrame;
            if (numFrames <= 0) {
                numFrames = 1;
            }
            boolean ok = false;
            File dest = new File(params[0]);
            try {
                Music clipMusic = buildClipMusic(dest, ActivityAudioEditor.this.music);
                ClipWriter writer;
                // From Android 11 the clip is written through MediaStore; older versions use the
                // plain file writer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    writer = new MediaStoreClipWriter(clipMusic, soundFile.getFile());
                } else {
                    writer = new FileClipWriter(clipMusic);
                }
                if (soundFile.writeClip(writer, startFrame, numFrames)) {
                    // The save counts as a success only if the write succeeds and the track
                    // database returns an id other than -1.
                    ok = PlayerManager.getInstance().insertMusic(clipMusic) != -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On any failure, including an exception, the destination file is deleted.
            if (!ok) {
                FileUtils.deleteFile(dest);
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The controls are re-enabled only while the views exist.
            if (ActivityAudioEditor.this.waveView != null) {
                setControlsEnabled(true);
            }
            ToastUtils.show(getApplicationContext(), ok ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            // After a successful save the play queue is refreshed and the editor closes.
            if (ok) {
                PlayerController.getInstance().refreshQueue();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        public void setDurationMs(int durationMs) {
            this.durationMs = durationMs;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }
    }

    private void showClipError() {
        // Shown when the range is empty or too short to save; the dialog only has an OK button.
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(this);
        builder.title = getString(R.string.error);
        builder.message = getString(R.string.song_clip_error);
        builder.positiveText = getString(R.string.ok);
        ConfirmDialog.show(this, builder);
    }

    private void showSaveDialog(SaveClipTask saveClipTask) {
        // The name field is limited to 120 characters. Its starting text is built from the audio
        // directory, the source title and extension, and an editor suffix string, reduced to a
        // display name, and then fully selected so typing replaces it.
        final EditText input = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ((ThemeViewUpdater) ThemeManager.getInstance().getThemeFactory().getTagHandler()).applyEditTextStyle(input, ThemeManager.getInstance().getTheme());
        EditTextUtil.setMaxLength(input, 120);
        KeyboardUtils.showKeyboard(input, this);
        final String extension = FileUtils.getExtension(music.getPath(), true);
        input.setText(FileUtils.toDisplayName(FileUtils.appendExtension(AppPaths.getAudioDir() + music.getTitle() + extension, getString(R.string.audio_editor_extension))));
        Selection.selectAll(input.getText());
        final ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(this);
        DialogInterface.OnClickListener onSaveAudioClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An invalid or already existing name shows a toast and returns before dismissing,
                // so the dialog stays open for another try.
                String name = EditTextUtil.getText(input, false);
                if (MusicShareUtils.isInvalidFileName(name)) {
                    ToastUtils.show(getApplicationContext(), R.string.input_error);
                    return;
                }
                // The final path keeps the source file's extension, which is the same format
                // SoundFile read.
                String path = AppPaths.getAudioDir() + name + extension;
                if (FileUtils.exists(path)) {
                    ToastUtils.show(getApplicationContext(), R.string.name_exist);
                    return;
                }
                // The task starts before the dialog is dismissed, and the dismiss listener then
                // hides the keyboard.
                saveClipTask.executeOnExecutor(executor, path);
                DialogTracker.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogTracker.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = getString(R.string.save);
        builder.contentView = input;
        builder.positiveText = getString(R.string.save).toUpperCase();
        builder.positiveListener = onSaveAudioClick;
        builder.negativeText = getString(R.string.cancel).toUpperCase();
        builder.negativeListener = onCancelClick;
        builder.softInputMode = 37;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(input, ActivityAudioEditor.this);
            }
        };
        ConfirmDialog.show(this, builder);
    }

    /**
     * Both answers go on to the save dialog. With stopWarningOnYes set, Yes also turns the warning off for
     * later saves.
     */
    private void showShortClipWarning(SaveClipTask saveClipTask, boolean stopWarningOnYes) {
        // With stopWarningOnYes false, Yes and No behave the same.
        final ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(this);
        DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (stopWarningOnYes) {
                    MusicPreferences.getInstance().setShowClipWarning(false);
                }
                showSaveDialog(saveClipTask);
                DialogTracker.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener onNoClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveDialog(saveClipTask);
                DialogTracker.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = getString(R.string.audio_editor_title);
        builder.message = getString(R.string.audio_editor_warning);
        builder.positiveText = getString(android.R.string.yes).toUpperCase();
        builder.positiveListener = onYesClick;
        builder.negativeText = getString(android.R.string.no).toUpperCase();
        builder.negativeListener = onNoClick;
        ConfirmDialog.show(this, builder);
    }

    @Override
    protected void onDestroy() {
        // The player is released before the base teardown, and only if initData created it.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Pauses once more in case playback was started between onPause and onStop.
        super.onStop();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

}
