/*
 * Drives a swipeable pager of album covers, one page per track in the play queue, or in the album
 * queue when that mode is on. The owning screen pushes state in: setMusicList or reloadMusics
 * fills musics, setMusic sets currentMusic and jumps to its page, and setPlaying, refreshEffect
 * and updateCover restyle the pages currently on screen. PageAdapter creates and binds PageHolder
 * pages from musics, and each holder reads the shared currentMusic, effectIndex and autoRotate
 * fields as it binds. A user swipe to another page asks PlayerController to play that page's
 * track.
 */
package app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter;
import com.prisario.music.view.viewpager.ViewPager;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import app.util.MusicPreferences;
import app.util.PagerTransformerUtils;

import common.ListUtils;

import cover.AlbumCover;
import cover.MusicCoverUtils;

import utils.IntParser;
import player.PlayerController;

import target.BaseViewTarget;

import theme.ThemeManager;

import transformer.PagerTransformer;

import com.bumptech.glide.request.transition.Transition;

public class PlayMusicPager implements ViewPager.OnPageChangeListener {
    private BaseActivity activity;
    /**
     * After setMusicList it is never empty: an empty source gets one placeholder track, so the
     * pager always has a page.
     */
    private final ArrayList<Music> musics = new ArrayList<>();
    /**
     * Must be set through setMusic before setPlaying, updateCover or any page bind runs, since all
     * of them call equals on it.
     */
    private Music currentMusic;
    private ViewPager viewPager;
    private PageAdapter pagerAdapter;
    private boolean autoRotate;
    /**
     * Mirrors whether the controller's album queue is enabled; when true the pages come from that
     * queue instead of the play list.
     */
    private boolean albumCoverMode;
    /**
     * -1 means effects are off, otherwise it holds the saved effect type; holders use it to pick
     * cover mode, effect drawable and the default cover image.
     */
    private int effectIndex;
    private PagerTransformer transformer;
    private View.OnClickListener clickListener;

    /**
     * Auto rotation and swipe-to-change are read from preferences only here, so later changes to
     * them are not seen by this instance; only the effect setting is read again, in refreshEffect.
     */
    public PlayMusicPager(BaseActivity activity, ViewPager viewPager, View.OnClickListener clickListener) {
        this.autoRotate = MusicPreferences.getInstance().getBoolean("album_auto_rotate", true);
        this.activity = activity;
        this.viewPager = viewPager;
        this.clickListener = clickListener;
        this.albumCoverMode = PlayerController.getInstance().getAlbumQueue().isEnabled();
        this.effectIndex = MusicPreferences.getInstance().isEffectEnable() ? MusicPreferences.getInstance().getEffectType() : -1;
        this.transformer = PagerTransformerUtils.createTransformer();
        // Kept in a field so refreshPagerPosition can reset the on-screen pages through it after a
        // jump.
        viewPager.setPageTransformer(true, transformer);
        pagerAdapter = new PageAdapter(activity.getLayoutInflater());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The pager's enabled state follows the swipe_change_songs preference, which defaults to
        // true.
        viewPager.setEnabled(MusicPreferences.getInstance().getBoolean("swipe_change_songs", true));
    }

    /**
     * Matches with IntParser.isSameMusic rather than equals, and falls back to page 0 when nothing
     * matches, so a track not in the list shows the first page.
     */
    private int indexOfMusic(Music music) {
        for (int i = 0; i < this.musics.size(); i++) {
            if (IntParser.isSameMusic(this.musics.get(i), music)) {
                return i;
            }
        }
        return 0;
    }

    public void refreshPagerPosition() {
        int queuePosition = PlayerController.getInstance().getPlayPosition();
        // The controller's queue index is used only when it is in range and that page holds
        // currentMusic, which may not be the case when pages come from the album queue; otherwise
        // the page is found by search.
        if (queuePosition < 0 || queuePosition >= this.musics.size() || !this.musics.get(queuePosition).equals(this.currentMusic)) {
            queuePosition = indexOfMusic(this.currentMusic);
        }
        this.viewPager.setCurrentItem(queuePosition, false);
        for (RecyclingPagerAdapter.ViewHolder holder : this.pagerAdapter.getActiveHolders()) {
            this.transformer.resetPage(holder.itemView);
        }
    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Only user swipes start playback, and only for a position still inside musics.
        if (byUser && !ListUtils.isOutOfRange(this.musics, position)) {
            PlayerController.getInstance().playMusic(null, this.musics.get(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void refreshEffect() {
        // Computed the same way as in the constructor; active pages are rebound only when the
        // value actually changes, since each bind reloads the cover.
        int effectIndex = MusicPreferences.getInstance().isEffectEnable() ? MusicPreferences.getInstance().getEffectType() : -1;
        if (effectIndex != this.effectIndex) {
            this.effectIndex = effectIndex;
            for (RecyclingPagerAdapter.ViewHolder holder : this.pagerAdapter.getActiveHolders()) {
                PageHolder pageHolder = (PageHolder) holder;
                pageHolder.bind(pageHolder.music);
            }
        }
    }

    /**
     * Passes data to the visualizer of the page showing currentMusic and stops at the first match;
     * if that page is not active nothing happens.
     */
    public void updateCover(byte[] data) {
        for (RecyclingPagerAdapter.ViewHolder holder : this.pagerAdapter.getActiveHolders()) {
            PageHolder pageHolder = (PageHolder) holder;
            if (this.currentMusic.equals(pageHolder.music)) {
                pageHolder.effectView.setVisualizerData(data);
                return;
            }
        }
    }

    public void checkAlbumChange() {
        // Reloads when the mode flips either way and on every call while album mode stays on; it
        // returns early only when the mode stays off.
        boolean albumCoverMode = PlayerController.getInstance().getAlbumQueue().isEnabled();
        if (this.albumCoverMode != albumCoverMode) {
            this.albumCoverMode = albumCoverMode;
        } else if (!albumCoverMode) {
            return;
        }
        reloadMusics();
    }

    public void setMusic(Music music) {
        // A null track is ignored, leaving the current page and bindings as they were.
        if (music != null) {
            this.currentMusic = music;
            refreshPagerPosition();
            // Every active page is rebound, not only the new one, because playing state and
            // rotation depend on which page holds currentMusic.
            for (RecyclingPagerAdapter.ViewHolder holder : this.pagerAdapter.getActiveHolders()) {
                PageHolder pageHolder = (PageHolder) holder;
                pageHolder.bind(pageHolder.music);
            }
        }
    }

    public void reloadMusics() {
        setMusicList(PlayerController.getInstance().getPlayList(false));
    }

    public void setMusicList(List<Music> list) {
        musics.clear();
        // In album mode the list argument is ignored and replaced by the album queue's list.
        if (this.albumCoverMode) {
            list = PlayerController.getInstance().getAlbumQueue().getMusicList();
        }
        musics.addAll(list);
        if (musics.isEmpty()) {
            musics.add(Music.createEmpty());
        }
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
            refreshPagerPosition();
        }
    }

    public void setPlaying(boolean isPlaying) {
        for (RecyclingPagerAdapter.ViewHolder holder : this.pagerAdapter.getActiveHolders()) {
            PageHolder pageHolder = (PageHolder) holder;
            if (this.currentMusic.equals(pageHolder.music)) {
                // The current page rotates only when auto rotation is on and playback runs; every
                // other page stops, resets its rotation and shows a stopped effect.
                pageHolder.coverView.setRotateEnabled(this.autoRotate && isPlaying);
                pageHolder.effectView.setPlayState(isPlaying);
            } else {
                pageHolder.coverView.setRotateEnabled(false);
                pageHolder.coverView.reset();
                pageHolder.effectView.setPlayState(false);
            }
        }
    }

    /**
     * Pages map one to one onto musics by position; the outer class owns that list.
     */
    private class PageAdapter extends RecyclingPagerAdapter {
        private LayoutInflater inflater;

        PageAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public boolean isItemChanged(RecyclingPagerAdapter.ViewHolder holder) {
            // True means the track now at the holder's position differs from the one it was bound
            // to, so the holder no longer matches its page.
            PageHolder pageHolder = (PageHolder) holder;
            if (!musics.get(holder.getPosition()).equals(pageHolder.music)) {
                return true;
            }
            return false;
        }

        @Override
        public void bindItem(RecyclingPagerAdapter.ViewHolder holder) {
            Music music = PlayMusicPager.this.musics.get(holder.getPosition());
            ((PageHolder) holder).bind(music);
        }

        @Override
        public RecyclingPagerAdapter.ViewHolder createItem(int position) {
            // Inflated without a parent, so layout parameters on the item's root are not resolved
            // against a container.
            return new PageHolder(inflater.inflate(R.layout.fragment_play_music_pager_item, null));
        }
    }

    /**
     * One page: a rotating cover with an effect view; clicks on the container, the cover and the
     * effect view all go to the outer click listener.
     */
    private class PageHolder extends RecyclingPagerAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public Music music;
        private RotationalView coverView;
        private EffectView effectView;

        PageHolder(View view) {
            super(view);
            this.coverView = view.findViewById(R.id.music_play_pager_item_image);
            this.effectView = view.findViewById(R.id.music_play_pager_item_effectView);
            view.findViewById(R.id.item_play_pager).setOnClickListener(this);
            this.coverView.setOnLongClickListener(this);
            this.coverView.setOnClickListener(this);
            this.effectView.setOnClickListener(this);
            // Themes the page's views against the activity once, when the holder is created.
            ThemeManager.getInstance().applyTheme(view, activity);
        }

        void bind(Music music) {
            this.music = music;
            // A page counts as playing only if it shows currentMusic and the controller is
            // playing, so no other page rotates.
            boolean playing = PlayMusicPager.this.currentMusic.equals(music) && PlayerController.getInstance().isPlaying();
            this.coverView.setEffectMode(PlayMusicPager.this.effectIndex != -1);
            this.coverView.setRotateEnabled(PlayMusicPager.this.autoRotate && playing);
            this.effectView.setEnabledDefaultColor(false);
            this.effectView.setEffectDrawable(PlayMusicPager.this.effectIndex);
            this.effectView.setPlayState(playing);
            // The effect view takes clicks only while an effect is active; otherwise touches on it
            // reach the views beneath.
            this.effectView.setClickable(PlayMusicPager.this.effectIndex != -1);
            MusicCoverUtils.loadCover(PlayMusicPager.this.activity, music, new BaseViewTarget<RotationalView, AlbumCover>(this.coverView) {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // With effects off the light default image is used, otherwise the plain one;
                    // the effect view switches to its default colours and the shadow is hidden.
                    PageHolder.this.coverView.setImageResource(PlayMusicPager.this.effectIndex == -1 ? R.drawable.default_music_play_album_light : R.drawable.default_music_play_album);
                    PageHolder.this.effectView.setEnabledDefaultColor(true);
                    PageHolder.this.effectView.setEffectDrawable(PlayMusicPager.this.effectIndex);
                    PageHolder.this.coverView.setShowShadow(false);
                }

                @Override
                public void onResourceCleared(Drawable placeholder) {
                    super.onResourceCleared(placeholder);
                    // A cleared load is handled like a failure, so the page shows the default
                    // cover again.
                    onLoadFailed(null);
                }

                @Override
                public void onResourceReady(AlbumCover resource, Transition<? super AlbumCover> transition) {
                    // A loaded cover shows its bitmap with a shadow and colours the effect view
                    // with the colour carried by the AlbumCover.
                    PageHolder.this.coverView.setImageDrawable(new BitmapDrawable(resource.getBitmap()));
                    PageHolder.this.effectView.setEnabledDefaultColor(false);
                    PageHolder.this.coverView.setShowShadow(true);
                    PageHolder.this.effectView.setColor(resource.getColor());
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (PlayMusicPager.this.clickListener != null) {
                PlayMusicPager.this.clickListener.onClick(view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The long press is consumed and opens the album save screen only when a cover is
            // shown; returning false otherwise leaves it unhandled.
            if (MusicCoverUtils.hasCover(this.coverView)) {
                ActivityAlbumSave.start(activity, this.coverView, this.music);
                return true;
            }
            return false;
        }
    }
}
