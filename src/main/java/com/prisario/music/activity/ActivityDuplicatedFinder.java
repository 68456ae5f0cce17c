/*
 * Runs a scan for duplicate songs and lets the user select and delete copies. initView gets a
 * DuplicatedFinderViewModel, wires the list, the select-all control and the delete button, and
 * observes two LiveData streams. The scan state switches a ViewFlipper between a progress page and
 * a results page. The selected set drives the selection count, the select-all marker and whether
 * delete is enabled. Deleting goes through a CommonDialog carrying a DeleteOperation. When the
 * library changes, onRefreshUi scans again.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DuplicatedFinderAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareRatio;

import app.dialog.CommonDialog;

import free.download.mp3.audio.music.R;

import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.Set;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import common.ScreenUtils;
import common.StatusBarUtils;

import dialog.DialogTracker;
import dialog.ConfirmDialog;

import theme.Theme;

import operation.DeleteOperation;

import ui.DuplicatedFinderViewModel;
import app.ui.EmptyStateHelper;

import common.MathUtils;

public class ActivityDuplicatedFinder extends BaseActivity {
    /**
     * Comes from ViewModelProvider, so the same instance survives activity recreation; that is
     * what lets initView skip a second scan through isLoaded().
     */
    private DuplicatedFinderViewModel viewModel;
    private DuplicatedFinderAdapter adapter;
    private EmptyStateHelper emptyController;
    private RecyclerView recyclerView;
    private ViewFlipper flipper;
    private MusicScanProgressView scanProgressView;
    private TextView titleText;
    private TextView percentText;
    private View selectLayout;
    private View selectAllView;
    private TextView selectText;
    private View deleteView;

    /**
     * Shown only by onBackPressed while a scan is running; confirming dismisses the dialog and
     * finishes the activity, and cancelling leaves the scan going.
     */
    private void showExitDialog() {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(this);
        builder.title = getString(R.string.exit);
        builder.message = getString(R.string.scan_interrupt);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.exit);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        ConfirmDialog.show(this, builder);
    }

    public void stopScan() {
        viewModel.cancelScan();
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private void onSelectAllClick(View view) {
        viewModel.toggleSelectAll();
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Each tag gets custom theming and returns true so the base class does not also style the
        // view; unknown tags fall through to super.
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(theme.getThemeColor());
            return true;
        }
        if ("duplicatedButton".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.colorStateList(0xffffffff, 0x80ffffff));
            // 6 dp is converted to pixels so the corner radius looks the same on every screen
            // density.
            float radius = DimenUtils.dpToPx(this, 6);
            Drawable enableDrawable = DrawableUtils.createRoundedSelector(theme.getThemeColor(), 0x33ffffff, radius);
            Drawable disableDrawable = DrawableUtils.createRoundRect(radius,
                    theme.isLightTheme() ? 0x26000000 : 0x33ffffff);
            StateListDrawable drawable = new StateListDrawable();
            // A disabled button takes the plain look; an enabled one the themed look, whose ripple
            // shows a press.
            drawable.addState(ColorUtils.STATE_DISABLED, disableDrawable);
            drawable.addState(ColorUtils.STATE_ENABLED, enableDrawable);
            // Gives the drawable a starting state before the view applies its own enabled or
            // disabled state.
            drawable.setState(ColorUtils.STATE_ENABLED);
            view.setBackground(drawable);
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    /**
     * The library changed, a copy may have been deleted: the duplicates are found again.
     */
    @Override
    public void onRefreshUi() {
        viewModel.startScan();
    }

    @Override
    public void onBackPressed() {
        // While the latest scan state says scanning, Back asks for confirmation instead of
        // leaving; a null state (nothing posted yet) counts as not scanning.
        DuplicatedFinderViewModel.ScanState state = viewModel.scanState().getValue();
        if (state != null && state.isScanning) {
            showExitDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity from DialogTracker before it is torn down.
        DialogTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(DuplicatedFinderViewModel.class);

        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(v -> goBack(v));

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets the view model itself, so rows can read and change the selection
        // directly.
        adapter = new DuplicatedFinderAdapter(getLayoutInflater(), viewModel);
        recyclerView.setAdapter(adapter);

        emptyController = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyController.setEmptyText(getString(R.string.music_empty));

        selectLayout = rootView.findViewById(R.id.duplicated_finder_select_layout);
        selectAllView = rootView.findViewById(R.id.duplicated_finder_select_all);
        selectAllView.setOnClickListener(v -> onSelectAllClick(v));
        selectText = rootView.findViewById(R.id.duplicated_finder_select_text);

        deleteView = rootView.findViewById(R.id.duplicated_finder_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current selection and copies it into a new list for the
                // DeleteOperation; a null or empty selection opens no dialog.
                Set<Music> selectedSet = viewModel.selectedSet().getValue();
                if (selectedSet != null && !selectedSet.isEmpty()) {
                    DeleteOperation operation = new DeleteOperation().setMusicList(new ArrayList<>(
                            selectedSet));
                    CommonDialog dialog = CommonDialog.newInstanceWithData(1, operation);
                    dialog.show(getSupportFragmentManager(), null);
                }
            }
        });

        flipper = rootView.findViewById(R.id.duplicated_finder_flipper);
        titleText = rootView.findViewById(R.id.duplicated_finder_text);
        percentText = rootView.findViewById(R.id.duplicated_finder_percent);
        scanProgressView = rootView.findViewById(R.id.duplicated_finder_progress);

        if (scanProgressView.getParent() instanceof SquareFrameLayout) {
            // 根据屏幕宽度调整进度视图的比例
            SquareFrameLayout parent = (SquareFrameLayout) scanProgressView.getParent();
            // Screens up to 320 dp keep ratio 1 and screens over 600 dp use 0.6. In between, the
            // ease-out curve 1 - (1 - t)^2 is used, e.g. 460 dp gives t = 0.5, then 1 - 0.25 =
            // 0.75, and the usual linear interpolation gives 0.6 + 0.4 * 0.75 = 0.9.
            float ratio = 1;
            int widthDp = ScreenUtils.getScreenWidthDp(this);
            if (widthDp > 320) {
                if (widthDp > 600) {
                    ratio = 0.6f;
                } else {
                    float t = MathUtils.inverseLerp(320, 600, widthDp);
                    t = 1f - t;
                    t = 1f - t * t;
                    ratio = MathUtils.lerp(0.6f, 1f, t);
                }
            }
            parent.setSquare(new SquareRatio(ratio));
        }

        // The observers are registered before startScan, so the first state the scan posts reaches
        // the UI.
        viewModel.scanState().observe(this, state -> onScanStateChanged(state));
        viewModel.selectedSet().observe(this, selection -> onSelectionChanged(selection));

        // Starts a scan only if none has completed in this view model, so recreating the activity
        // shows earlier results without rescanning.
        if (!viewModel.isLoaded()) {
            viewModel.startScan();
        }
    }

    /**
     * Flipper child 0 is the progress page and child 1 is the results page. setDisplayedChild is
     * called only when the page has to change.
     */
    private void onScanStateChanged(DuplicatedFinderViewModel.ScanState state) {
        if (state.isScanning) {
            if (flipper.getDisplayedChild() != 0) {
                flipper.setDisplayedChild(0);
            }

            scanProgressView.startAnimation();

            int scanned = state.scannedCount;
            int total = state.totalCount;
            if (scanned < total) {
                // Shows one more than the scanned count, e.g. scanned 4 of 10 gives (5 / 10) * 100
                // = 50%. When scanned is not below total the text is left as it was, which also
                // skips dividing by a zero total.
                int percent = ((int) ((float) (scanned + 1) / total * 100));
                percentText.setText(percent + "%");
            }

            Music music = state.currentMusic;
            if (music != null) {
                titleText.setText(music.getTitle());
            }
        } else {
            if (flipper.getDisplayedChild() != 1) {
                flipper.setDisplayedChild(1);
            }

            scanProgressView.stopAnimation();

            // Results are pushed to the adapter first because the empty check below reads its item
            // count.
            adapter.setData(state.duplicates);

            // With no duplicates, the empty view replaces the list and the selection bar and
            // delete button are hidden.
            if (adapter.getItemCount() == 0) {
                emptyController.showEmpty();
                selectLayout.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            } else {
                emptyController.hideEmpty();
                selectLayout.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onSelectionChanged(Set<Music> selection) {
        int size = selection.size();
        // Puts the number of selected songs into the select-all label.
        selectText.setText(getString(R.string.duplicated_finder_select_all, size));
        selectAllView.setSelected(viewModel.isAllSelected());
        adapter.refreshSelection();
        // Delete is enabled only while at least one song is selected, which matches the non-empty
        // check in the delete click handler.
        deleteView.setEnabled(size > 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }
}
