/*
 * Builds a sideways-scrolling row meant to be a RecyclerView child. The constructor makes the
 * scroll view and its padded row once, hidden, and getView always returns that same view, while
 * bindSets clears the row and rebuilds one fixed-width item per set on each call.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import free.download.mp3.audio.music.R;
import util.DimenUtils;

/**
 * The header of an artist's song list: a row of the artist's albums that scrolls sideways, each
 * with a cover and its name. The header is gone while there are no albums.
 */
public class ShuffleHeader {

    private final Context context;
    private final HorizontalScrollView view;
    private final LinearLayout row;

    public ShuffleHeader(Context context) {
        this.context = context;
        view = new HorizontalScrollView(context);
        view.setHorizontalScrollBarEnabled(false);
        // The params are RecyclerView's, so the view can be a list row: full width, and as tall as
        // its items.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        row = new LinearLayout(context);
        int padding = DimenUtils.dpToPx(context, 8);
        row.setPadding(padding, padding, padding, padding);
        view.addView(row);
        // Stays hidden until bindSets gets a non-empty list.
        view.setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    /**
     * Shows one item per album, in the given order; null or an empty list hides the header.
     */
    public void bindSets(List<MusicSet> sets) {
        // Clearing first makes each call replace the items rather than add to them; after null or
        // an empty list the row stays empty.
        row.removeAllViews();
        // Visibility is set before the null return, so null hides the header too.
        view.setVisibility(sets == null || sets.isEmpty() ? View.GONE : View.VISIBLE);
        if (sets == null) {
            return;
        }
        int coverSize = DimenUtils.dpToPx(context, 80);
        int margin = DimenUtils.dpToPx(context, 8);
        for (MusicSet set : sets) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every item shows the same vector_album image; it does not depend on the set.
            cover.setImageResource(R.drawable.vector_album);
            item.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));
            TextView name = new TextView(context);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setText(set.getName());
            name.setTag("itemTextColor");
            // The name is as wide as the cover (80dp), so a long name ends in an ellipsis under
            // its cover.
            item.addView(name, new LinearLayout.LayoutParams(coverSize, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each item's 8dp margins plus the row's 8dp padding give 16dp between items and 16dp
            // at both ends.
            params.setMargins(margin, 0, margin, 0);
            row.addView(item, params);
        }
    }
}
