/*
 * Builds the effect list from the effect_titles string array, giving each title the colour at the
 * same index in a fixed table; every item shares one background and one cover drawable.
 */
package app.util;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import common.AppContext;
import free.download.mp3.audio.music.R;
import effect.EffectItem;

/**
 * The visual effects in effect type order: the item at index n is effect type n.
 */
public class EffectListProvider {

    /**
     * Item n takes COLORS[n], so effect_titles may hold at most these six entries.
     */
    private static final int[] COLORS = {R.color.effect_color_0, R.color.effect_color_1, R.color.effect_color_2,
            R.color.effect_color_3, R.color.effect_color_4, R.color.effect_color_5};

    public static List<EffectItem> getEffectItems() {
        Resources resources = AppContext.getInstance().getApplication().getResources();
        String[] titles = resources.getStringArray(R.array.effect_titles);
        List<EffectItem> items = new ArrayList<>(titles.length);
        // One item per title, so a seventh title would index past COLORS.
        for (int i = 0; i < titles.length; i++) {
            items.add(new EffectItem(R.drawable.effect_background, R.drawable.effect_cover, titles[i], COLORS[i]));
        }
        return items;
    }
}
