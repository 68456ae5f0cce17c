/*
 * Lets the user choose for which of seven set kinds a shuffle button is shown. Each ShuffleItem
 * starts with its enabled flag from MusicPreferences, the adapter lists the items, and tapping a
 * row flips both the row icon's selected state and the item's flag. While the dialog is recreated,
 * the list travels through ObjectStash so unsaved toggles survive. OK dismisses the dialog and
 * writes back only the flags that differ from preferences, then updates a global flag and posts
 * ShuffleSettingChangedEvent.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DimenUtils;
import util.ObjectStash;
import common.ScreenUtils;
import theme.ThemeManager;
import app.theme.dialog.ThemedBaseFragment;
import app.util.MusicPreferences;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ShuffleSettingDialog extends ThemedBaseFragment implements View.OnClickListener {
    private ShuffleItemAdapter adapter;

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    @Override
    protected int computeHeight(Configuration configuration) {
        if (ScreenUtils.isTablet(activity)) {
            return super.computeHeight(configuration);
        } else {
            int shouldHeight = DimenUtils.dpToPx(activity, 456) + DimenUtils.dpToPx(activity, 20.0F) + 20;
            int maxHeight = ScreenUtils.getScreenHeight(activity) * 2 / 3;
            if (shouldHeight > maxHeight) {
                return maxHeight;
            }
            return super.computeHeight(configuration);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ShuffleItemAdapter(inflater,
                loadShuffleItems(savedInstanceState)));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @SuppressWarnings("unchecked")
    private List<ShuffleItem> loadShuffleItems(Bundle savedInstanceState) {
        // Items are taken from the stash only when restoring state; a fresh dialog builds them
        // from preferences.
        List<ShuffleItem> shuffleItems = null;
        if (savedInstanceState != null) {
            shuffleItems = (List<ShuffleItem>) ObjectStash.get("DialogShuffleSettingItems", true);
        }
        // A stash that is missing or does not hold exactly seven entries is replaced. The values
        // 0, 1, -1, -5, -4, -8 and -6 are the keys under which each item's setting is read and
        // written.
        if (shuffleItems == null || shuffleItems.size() != 7) {
            shuffleItems = new ArrayList<>(7);
            shuffleItems.add(new ShuffleItem(R.string.recent, 0));
            shuffleItems.add(new ShuffleItem(R.string.playlist, 1));
            shuffleItems.add(new ShuffleItem(R.string.track, -1));
            shuffleItems.add(new ShuffleItem(R.string.album, -5));
            shuffleItems.add(new ShuffleItem(R.string.artist, -4));
            shuffleItems.add(new ShuffleItem(R.string.genre, -8));
            shuffleItems.add(new ShuffleItem(R.string.folder, -6));
        }
        return shuffleItems;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // The dialog is dismissed before saving; saving reads only the adapter's items, not
            // the views.
            dismiss();
            saveShuffleSettings();
        }
    }

    /**
     * Compares each item with its stored setting and writes only the differing ones. showShuffle
     * ends true if at least one item is enabled, changed or not.
     */
    private void saveShuffleSettings() {
        boolean isChanged = false;
        boolean showShuffle = false;
        for (ShuffleItem item : adapter.items) {
            if (item.enabled != MusicPreferences.getInstance().isShowShuffleButton(item.value)) {
                isChanged = true;
                MusicPreferences.getInstance().setShowShuffleButton(item.value, item.enabled);
            }
            if (item.enabled) {
                showShuffle = true;
            }
        }
        // The global flag and the event are written only when some item changed. For example, if
        // all were off and only album is turned on, the flag becomes true and one event is posted.
        if (isChanged) {
            MusicPreferences.getInstance().setShowShuffleButton(showShuffle);
            activity.postEvent(new ShuffleSettingChangedEvent());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the live item list, including toggles not yet saved, for loadShuffleItems to pick
        // up after recreation.
        ObjectStash.put("DialogShuffleSettingItems", adapter.items);
    }

    /**
     * One row: a title resource, the key used with MusicPreferences, and the current, possibly
     * unsaved, choice.
     */
    private static class ShuffleItem {
        int titleRes;
        int value;
        boolean enabled;

        public ShuffleItem(int titleRes, int value) {
            this.titleRes = titleRes;
            this.value = value;
            // The initial choice is read from preferences at construction time.
            this.enabled = MusicPreferences.getInstance().isShowShuffleButton(value);
        }
    }

    private class ShuffleItemAdapter extends RecyclerView.Adapter<ShuffleItemHolder> {

        List<ShuffleItem> items;
        LayoutInflater inflater;

        public ShuffleItemAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public ShuffleSettingDialog.ShuffleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShuffleSettingDialog.ShuffleItemHolder(
                    inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ShuffleSettingDialog.ShuffleItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ShuffleItem item;
        ImageView icon;
        TextView label;

        public ShuffleItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.shuffle_setting_item_image);
            label = itemView.findViewById(R.id.shuffle_setting_item_text);
            itemView.setOnClickListener(this);
            // Each new row view is themed with this dialog as the handler of its theme attributes.
            ThemeManager.getInstance().applyTheme(itemView, ShuffleSettingDialog.this);
        }

        public void bind(ShuffleItem item) {
            this.item = item;
            label.setText(item.titleRes);
            this.icon.setSelected(item.enabled);
        }

        /**
         * The icon's selected state is the on/off display, so it is flipped and copied into the
         * item; the change stays in memory until OK.
         */
        @Override
        public void onClick(View v) {
            boolean enabled = !icon.isSelected();
            icon.setSelected(enabled);
            item.enabled = enabled;
        }
    }

    public static class ShuffleSettingChangedEvent {
    }
}
