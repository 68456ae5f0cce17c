/*
 * Shows the player queue in a full-screen dialog, with the current track's cover and a
 * position/count label. onCreateView builds the views and the QueueAdapter. onViewCreated then
 * registers this fragment with PlayerController, fills the list through onRefreshUi, shows the
 * current track through onMusicChanged and scrolls to the playing row. onDestroyView unregisters
 * it again. Player callbacks keep the count, highlight and cover current, and row clicks are
 * passed back to PlayerController to remove, favorite or play a track.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import player.PlayerController;

import com.bumptech.glide.Glide;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import free.download.mp3.audio.music.R;

import java.util.List;

import image.ImageViewTarget;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import util.DimenUtils;
import common.ScreenUtils;

import cover.MusicCoverUtils;

import app.theme.dialog.MusicThemeListener;

import com.bumptech.glide.load.DecodeFormat;

import adapter.QueueAdapter;

import theme.Theme;

import app.util.FavoriteAnimator;

import listener.ItemClickListener;

import util.BackgroundUtils;

public class LockScreenQueueDialog extends BaseDialogFragment<BaseActivity> implements ItemClickListener<Music>,
        MusicThemeListener {

    /**
     * These views and the adapter are assigned in onCreateView; the player listener is registered
     * only afterwards, in onViewCreated, so callbacks find them set.
     */
    private ImageView coverImage;
    private TextView countText;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private QueueAdapter adapter;

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    /**
     * Wired to the back button through a method reference in onCreateView.
     */
    private void onBackClick(View view) {
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void updateCount() {
        // The play position is zero-based and is shown one-based only when the queue has tracks:
        // position 2 of 5 gives "(3/5)". With an empty queue the raw position is shown unchanged.
        int position = PlayerController.getInstance().getPlayPosition();
        int count = PlayerController.getInstance().getMusicCount();
        if (count > 0) position += 1;
        countText.setText("(" + position + "/" + count + ")");
    }

    @Override
    public void onMusicChanged(Music music) {
        updateCount();
        // Lets the adapter move its current-track marking to the new music.
        adapter.updateCurrentMusic(music);
        // The cover is loaded here only when MusicCoverUtils.shouldSkipLoad returns false. It is decoded
        // as a 60dp square in 32-bit color.
        if (!MusicCoverUtils.shouldSkipLoad(activity)) {
            int size = DimenUtils.dpToPx(activity, 60f);
            Glide.with(activity)
                    .load(MusicCoverUtils.coverPath(music))
                    .override(size, size)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(new ImageViewTarget(coverImage));
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // A plain gray drawable serves as the base dialog background; the blurred image is loaded
        // over it in onCreateView.
        return new ColorDrawable(Color.GRAY);
    }

    @Override
    public void onRefreshUi() {
        // Fetches the queue again and redraws the count.
        List<Music> musicList = PlayerController.getInstance().getPlayList(false);
        adapter.setMusicList(musicList);
        updateCount();
    }

    @Override
    protected float getHeightRatio() {
        // Fraction of the screen used for height; computeHeight below applies its own factors.
        return 0.6f;
    }

    @Override
    public void applyTheme(Theme theme) {

    }

    @Override
    protected int computeHeight(Configuration newConfig) {
        // Landscape uses 72% of the screen width, portrait 60% of the screen height; a 2340px-tall
        // portrait screen gives 1404px.
        if (ScreenUtils.isLandscape(newConfig)) {
            return (int) (ScreenUtils.getScreenWidth(activity) * 0.72f);
        }
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.6f);
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    public void onItemClick(Music item, View view, int position) {
        // The id of the view that was tapped decides the action: remove, favorite, or else play
        // the row.
        if (view.getId() == R.id.music_item_remove) {
            PlayerController.getInstance().removeFromQueue(position);
        } else if (view.getId() == R.id.music_item_favorite) {
            if (PlayerController.getInstance().toggleFavorite(item)) {
                // The animation plays only when toggleFavorite returns true.
                FavoriteAnimator.getInstance().play(view);
            }
        } else {
            // A null first argument with the row position plays that queue entry.
            PlayerController.getInstance().playMusic(null, position);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // requestFeature is only accepted before the window gets its content, so it happens here
        // while the dialog is being created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View decorView = window.getDecorView();
        // Hides the navigation bar and lays content out behind the system bars; the immersive flag
        // keeps them hidden until the user swipes them back.
        int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Display cutout modes exist from API 28; short-edges mode lets the dialog draw into the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        view.findViewById(R.id.dialog_back).setOnClickListener(this::onBackClick);
        ImageView blurImage = view.findViewById(R.id.dialog_background);
        // The background image view is filled by BackgroundUtils.
        BackgroundUtils.loadBackground(blurImage);
        coverImage = view.findViewById(R.id.dialog_image);
        countText = view.findViewById(R.id.dialog_count);
        recyclerView = view.findViewById(R.id.dialog_recycler);
        // A vertical list in normal, non-reversed order.
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter(activity, inflater);
        recyclerView.setAdapter(adapter);
        // Routes row taps to onItemClick.
        adapter.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerListener in onViewCreated, so callbacks never reach a destroyed view.
        PlayerController.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers before the first refresh so changes made after this point still arrive through
        // the listener callbacks.
        PlayerController.getInstance().registerListener(this);
        onRefreshUi();
        onMusicChanged(PlayerController.getInstance().getCurrentMusic());
        int playPosition = PlayerController.getInstance().getPlayPosition();
        // Scrolls only for a position inside the list, so -1 or a stale index past the end is
        // ignored.
        if (playPosition >= 0 && playPosition < adapter.getItemCount()) {
            layoutManager.scrollToPosition(playPosition);
        }
    }

    /**
     * These callbacks are required by the listener interface; this dialog does nothing on play
     * toggles, events, reset or position changes.
     */
    @Override
    public void onToggle(boolean isPlaying) {

    }

    @Override
    public void onEvent(Object event) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPositionChanged(int position) {

    }
}
