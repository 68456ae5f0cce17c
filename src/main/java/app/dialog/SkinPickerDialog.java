/*
 * Presents a horizontal strip of color themes over the theme's own background, with no dimming.
 * createContentView records the current theme and marks it selected in SkinAdapter. It then loads
 * every theme from CustomColorThemeFactory on a background thread, hands the list to the adapter
 * on the UI thread and scrolls to the selected entry. Closing without OK, when the adapter holds a
 * different selection, switches ThemeManager back to the recorded theme. applyTheme refreshes the
 * background, the list and the status bar when the theme changes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SkinAdapter;

import app.theme.dialog.DialogThemeFragment;

import app.skin.ColorThemeBase;
import app.skin.CustomColorThemeFactory;


import free.download.mp3.audio.music.R;

import java.util.List;

import util.DimenUtils;
import common.StatusBarUtils;

import app.theme.DrawableWrapper;
import theme.Theme;
import theme.ThemeManager;

import data.BackgroundExecutor;

import download.DownloadManager;

public class SkinPickerDialog extends DialogThemeFragment implements View.OnClickListener {
    private SkinAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean ok = false;
    private ColorThemeBase theme;

    @Override
    protected float getDimAmount() {
        // A dim amount of zero keeps the content behind the dialog fully visible.
        return 0.0f;
    }

    public static SkinPickerDialog newInstance() {
        return new SkinPickerDialog();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        Theme theme = ThemeManager.getInstance().getTheme();
        DrawableWrapper wrapper = new DrawableWrapper(theme.getBackgroundDrawable());
        // Blue themes get a translucent white overlay and light themes a translucent black one,
        // checked in that order. Other themes show the background drawable unchanged.
        if (theme.isBlueTheme()) {
            wrapper.setOverlayColor(0x1AFFFFFF);
        } else if (theme.isLightTheme()) {
            wrapper.setOverlayColor(0x1A000000);
        }
        return wrapper;
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if (!"titleColor".equals(tag)) {
            // Only "titleColor" is handled; every other tag returns false without going to the
            // parent.
            return false;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getTextColor());
        }
        return true;
    }

    @Override
    public void applyTheme(Theme theme) {
        // Resets the dialog background before the parent applies the theme. The adapter is null
        // until createContentView runs, hence the check; notifyDataSetChanged makes existing items
        // rebind. Status bar icons follow the theme's lightness.
        setDialogBackground(this.background);
        super.applyTheme(theme);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            StatusBarUtils.applyStatusBar(dialog.getWindow(), 0, theme.isLightTheme());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the OK button sets ok to true. Cancel and any other dismissal leave it false, which
        // onDismiss reads.
        this.ok = view.getId() == R.id.dialog_button_ok;
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the DownloadManager entries registered for the SkinHolder class once the views
        // are gone.
        DownloadManager.release(SkinAdapter.SkinHolder.class);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without OK, a selection that differs from the theme recorded at build time brings the
        // recorded theme back through ThemeManager. A null selection, or the same theme, changes
        // nothing.
        if (!this.ok) {
            ColorThemeBase selected = this.adapter.getSelectedTheme();
            if (selected != null && !selected.equals(this.theme)) {
                ThemeManager.getInstance().changeTheme(this.theme);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int radius = DimenUtils.dpToPx(this.activity, 20.0f);
        // The eight values form four corner pairs. The first two corners get a 20dp radius and the
        // last two none.
        this.background.setRadiusArray(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
        View view = inflater.inflate(R.layout.dialog_skin, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The skin list scrolls horizontally.
        this.layoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new SkinAdapter(this.activity);
        recyclerView.setAdapter(this.adapter);
        // Recorded before loading so onDismiss can restore it. The cast requires the current theme
        // to be a ColorThemeBase.
        this.theme = (ColorThemeBase) ThemeManager.getInstance().getTheme();
        this.adapter.setSelectedTheme(this.theme);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. The cast requires the theme factory to be a
                // CustomColorThemeFactory.
                final List<ColorThemeBase> themes = ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).loadAllThemes(SkinPickerDialog.this.activity);
                SkinPickerDialog.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SkinPickerDialog.this.adapter.setThemes(themes);
                        // Once the list arrives, the selected theme is scrolled to the start edge
                        // with zero offset.
                        SkinPickerDialog.this.layoutManager.scrollToPositionWithOffset(SkinPickerDialog.this.adapter.getSelectedPosition(), 0);
                    }
                });
            }
        });
        return view;
    }
}
