/*
 * Shows one music set: a collapsing header with its image, name, subtitle and total duration,
 * above a child MusicSetFragment that lists the set. initView reads the set from the arguments or
 * falls back to an all-songs set, builds the toolbar and header, adds the child and calls
 * reloadData. reloadData hands the set to requestData, and the loadInBackground result comes back
 * in onDataLoaded to fill the header. Scrolling the app bar fades the header and blends the
 * expanded title color. Set-change events that match this set update the name shown.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import player.DurationFormatter;
import player.PlayerController;

import app.theme.dialog.ThemedIndexFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.download.mp3.audio.music.R;

import event.MusicSetChangeEvent;

import image.FolderIcons;
import image.ImageLoader;

import app.dialog.ArtworkDialog;

import app.util.AppBarOffsetListener;
import app.util.ColorBlend;
import app.util.MusicSetUtil;
import app.util.ToolbarColorHelper;

import common.AppSettings;
import common.ScreenUtils;
import util.ToastUtils;
import common.StatusBarUtils;

import theme.ThemeManager;

import widget.CollapsingHeaderUtils;

import data.PlayerManager;

import dialog.DialogTracker;

import java.util.List;

/**
 * 音乐集详情
 */
public class MusicSetDetailFragment extends ThemedIndexFragment implements View.OnClickListener {

    /**
     * The set is stored under KEY_MUSIC_SET, and readMusicSetArgument reads it back with the same
     * key, so the two must stay in step.
     */
    public static MusicSetDetailFragment newInstance(MusicSet musicSet) {
        MusicSetDetailFragment fragment = new MusicSetDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ConstraintLayout headerLayout;
    private ImageView headerImage;
    private TextView headerTitle;
    private MusicSet musicSet;
    private TextView headerSubtitle;
    /**
     * Holds the set's total duration text, filled in onDataLoaded.
     */
    private TextView headerDesc;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * If there are no arguments, or the bundle holds no set, an all-songs set is built instead, so
     * the screen still has something to show.
     */
    private MusicSet readMusicSetArgument() {
        Bundle bundle = getArguments();
        MusicSet set = bundle != null ? bundle.getParcelable("KEY_MUSIC_SET") : null;
        if (set == null) set = MusicSetUtil.createAllSongsSet(activity);
        return set;
    }

    /**
     * Keeps the header image square, with a side equal to a share of the screen width: 36% in
     * landscape and 46% otherwise. For example, a 1080 px wide portrait screen gives (int) 496.8 =
     * 496 px for both width and height. It runs again on configuration change because the width
     * and orientation can change then.
     */
    private void updateAlbumImageSize() {
        if (headerImage != null) {
            int width = (int) (ScreenUtils.getScreenWidth(activity) * (ScreenUtils.isLandscape(activity) ? 0.36f : 0.46f));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) headerImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            headerImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void reloadData() {
        requestData(musicSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must run first, because the child fragment and reloadData below both read musicSet.
        musicSet = readMusicSetArgument();
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicSetDetailFragment.this.onBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        ToolbarColorHelper.apply(toolbar);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        headerImage = view.findViewById(R.id.set_album);
        headerTitle = view.findViewById(R.id.set_title);
        headerSubtitle = view.findViewById(R.id.set_artist);
        headerDesc = view.findViewById(R.id.set_duration);
        updateAlbumImageSize();

        view.findViewById(R.id.set_artwork).setOnClickListener(this);
        view.findViewById(R.id.set_shuffle).setOnClickListener(this);
        view.findViewById(R.id.set_more).setOnClickListener(this);

        headerLayout = view.findViewById(R.id.set_info);
        int normalColor = ThemeManager.getInstance().getTheme().getTextColor();
        collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextColor(normalColor);
        collapsingToolbarLayout.setCollapsedTitleGravity(
                AppSettings.isRtl(activity) ? Gravity.END : Gravity.START);

        appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(
                new AppBarOffsetListener() {
                    @Override
                    public void onStateChanged(AppBarLayout appBarLayout, AppBarOffsetListener.AppBarState state) {

                    }

                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        super.onOffsetChanged(appBarLayout, verticalOffset);
                        // offsetRate runs from 0 when the app bar is fully expanded to 1 when it
                        // is fully collapsed, and a zero scroll range gives 0 instead of a
                        // division by zero. For an offset of -150 in a 300 px range the rate is
                        // 0.5, so the header is half transparent and the expanded title color is
                        // blended at 0.5.
                        int absOffset = Math.abs(verticalOffset);
                        float range = appBarLayout.getTotalScrollRange();
                        float offsetRate = range > 0 ? Math.abs(absOffset) / range : 0;
                        collapsingToolbarLayout.setExpandedTitleColor(
                                ColorBlend.blend(normalColor, offsetRate));
                        headerLayout.setAlpha(1 - offsetRate);
                    }
                });

        // The child list and the floating-view refresh are set up only while the fragment has a
        // host. commitAllowingStateLoss lets the transaction commit even after state has been
        // saved. The child is tagged with its simple class name and is later found by its
        // container id.
        if (getHost() != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_child_fragment_container,
                            MusicSetFragment.newInstance(musicSet), MusicSetFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            activity.refreshFloatingViews();
        }
        // Runs whether or not the child was added, so the header is filled in either way.
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // The result belongs to the set passed to requestData. Its set replaces the field after the
        // refresh done in loadInBackground.
        MusicSetInfo info = (MusicSetInfo) result;
        musicSet = info.set;
        // The image is drawn rounded, with an icon chosen from the set id passed along with it.
        ImageLoader.displayRoundedSet(headerImage, musicSet, FolderIcons.typeIconForSize(musicSet.getId(), true));
        toolbar.setTitle(MusicSetUtil.getDisplayName(musicSet));
        headerTitle.setText(MusicSetUtil.getDisplayName(musicSet));
        headerSubtitle.setText(MusicSetUtil.getMusicSetSubtitle(musicSet));
        headerDesc.setText(DurationFormatter.format(info.duration));
        collapsingToolbarLayout.setTitle(toolbar.getTitle());
        // The collapsing header is turned on only when the set holds at least one music.
        CollapsingHeaderUtils.setEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    /**
     * Binds this fragment's floating views first. Then, on a later pass of the main thread, it
     * hands only the location view to the child list, with a null button, or hides the location
     * view when there is no child. The getHost check skips the posted work if the fragment has
     * lost its host by then.
     */
    @Override
    public void bindFloatingViews(
            CustomFloatingActionButton fab, RecyclerLocationView location) {
        super.bindFloatingViews(fab, location);
        if (this.rootView != null) {
            this.rootView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getHost() != null) {
                                ThemedIndexFragment fragment = getContentFragment();
                                if (fragment != null)
                                    fragment.bindFloatingViews(null, location);
                                else
                                    location.setAllowShown(false);
                            }
                        }
                    });
        }
    }

    public void collapseAppBar() {
        // Collapses at once, without animation.
        appBarLayout.setExpanded(false, false);
    }

    public ThemedIndexFragment getContentFragment() {
        return (ThemedIndexFragment)
                getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    protected MusicSetInfo loadInBackground(Object arg) {
        MusicSetInfo info = new MusicSetInfo();
        info.set = (MusicSet) arg;
        PlayerManager.getInstance().refreshMusicSet(info.set);
        long duration = 0L;
        List<Music> list = PlayerManager.getInstance().getMusicsOf(musicSet);
        for (Music music : list) {
            duration += music.getDuration();
        }
        info.duration = duration;
        return info;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_search) {
            ActivitySearch.start(this.activity);
        } else if (v.getId() == R.id.set_more) {
            // More and shuffle both stop with a toast when there is no set or it holds no music,
            // so neither a menu nor playback starts for an empty set.
            if (musicSet == null || musicSet.getMusicCount() == 0) {
                ToastUtils.show(activity, R.string.list_is_empty);
                return;
            }
            ThemedIndexFragment childFragment = getContentFragment();
            if (childFragment instanceof MusicSetFragment) {
                ((MusicSetFragment) childFragment).showSetMenu(v);
            }
        } else if (v.getId() == R.id.set_shuffle) {
            if (musicSet == null || musicSet.getMusicCount() == 0) {
                ToastUtils.show(activity, R.string.list_is_empty);
                return;
            }
            PlayerController.getInstance().shufflePlay(musicSet, null);
        } else if (v.getId() == R.id.set_artwork) {
            // The artwork dialog is shown on the activity's fragment manager, not this fragment's
            // child manager.
            ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet)).show(activity.getSupportFragmentManager(),
                    null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateAlbumImageSize();
    }

    @Override
    public void onDestroyView() {
        DialogTracker.reset();
        super.onDestroyView();
    }

    /**
     * The library or the set's own picture changed: the header is read again.
     */
    @Override
    public void onRefreshUi() {
        reloadData();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetChangeEvent) {
            MusicSetChangeEvent change = (MusicSetChangeEvent) event;
            MusicSet oldSet = change.getOldSet();
            MusicSet newSet = change.getNewSet();
            // A change counts when either its old set or its new set equals the shown set. Only
            // the name is copied over; the subtitle, duration and image stay as last loaded.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getDisplayName(musicSet));
                headerTitle.setText(MusicSetUtil.getDisplayName(musicSet));
                collapsingToolbarLayout.setTitle(toolbar.getTitle());
            }
        }
    }

    /**
     * Carries the set and its summed duration from loadInBackground to onDataLoaded as one result.
     */
    private class MusicSetInfo {
        MusicSet set;
        long duration;
    }
}
