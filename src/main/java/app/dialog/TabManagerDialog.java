/*
 * Lets the user reorder the main screen's tabs and switch each one on or off, working on a list
 * loaded from MainTabHelper. Touching a row's drag handle starts an ItemTouchHelper drag,
 * TabAdapter swaps entries in place, and each switch writes its row's show flag but refuses to
 * hide the last visible tab. OK compares the edited list with the stored one; if they differ, it
 * saves the list and tells every MainActivity among the PlayerController listeners to show a fresh
 * LibraryFragment. Cancel drops the edits. The edited list survives recreation through the
 * ObjectStash key "DialogTabManagerItems".
 */
package app.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.LibraryFragment;
import app.theme.dialog.MusicThemeListener;
import app.theme.dialog.ThemedBaseFragment;
import app.ui.MainTabHelper;

import player.PlayerController;

import drag.ItemTouchCallback;
import drag.OnItemMoveListener;
import drag.OnItemSelectedListener;

import com.prisario.music.activity.MainActivity;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.DimenUtils;
import common.ListUtils;
import util.ObjectStash;

import resources.DrawableLoader;

import theme.ThemeManager;

public class TabManagerDialog extends ThemedBaseFragment implements View.OnClickListener {
    private TabAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    /**
     * Builds the title text with its "%s" placeholder replaced by the drag icon. If the drawable
     * cannot be loaded, the raw title is returned with the placeholder still in it.
     */
    private CharSequence buildTitle() {
        String title = this.activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannable = new SpannableString(title);
        Drawable drawable = DrawableLoader.getDrawable(this.activity, R.drawable.vector_item_drag);
        if (drawable != null) {
            // Tints the icon by multiplying it with the theme's icon color.
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getIconColor(), 1));
            // Sets 24dp square bounds; ImageSpan draws the drawable at its bounds.
            int size = DimenUtils.dpToPx(this.activity, 24.0f);
            drawable.setBounds(0, 0, size, size);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // the "%s" placeholder in the title is replaced by the drag icon
            int start = title.indexOf("%s");
            // The span covers the two characters of "%s", so the icon is drawn in their place.
            spannable.setSpan(imageSpan, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private void applyChanges() {
        List<MainTabHelper.TabChild> currentTabs = this.adapter.items;
        List<MainTabHelper.TabChild> oldTabs = MainTabHelper.loadTabList();
        // When ListUtils.isEqual finds the two lists equal, nothing is saved or refreshed, so OK
        // without changes just closes the dialog.
        if (!ListUtils.isEqual(currentTabs, oldTabs)) {
            MainTabHelper.saveTabList(currentTabs);
            // Loops over a copy of the listener list, so listeners added or removed during
            // showFragment do not disturb the loop. Only MainActivity listeners are told to show a
            // new LibraryFragment.
            ArrayList<MusicThemeListener> listeners = new ArrayList<>(PlayerController.getInstance().getListeners());
            for (MusicThemeListener listener : listeners) {
                if (listener instanceof MainActivity) {
                    ((MainActivity) listener).showFragment(new LibraryFragment(), false, false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel only dismisses, OK applies the changes and then dismisses, and any other id
        // returns with the dialog still open.
        if (id != R.id.dialog_button_cancel) {
            if (id == R.id.dialog_button_ok) {
                applyChanges();
            } else {
                return;
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tab_manager, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tab_manager_title)).setText(buildTitle());
        RecyclerView recyclerView = view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        // Long-press drag is off, so rows move only when a handle's touch-down calls startDrag in
        // TabItemHolder.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(callback);
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
        List<MainTabHelper.TabChild> items = null;
        // After recreation the stashed, edited list takes priority. On a first launch, or when the
        // stash holds nothing, the stored tab list is loaded.
        if (savedInstanceState != null) {
            items = (List) ObjectStash.get("DialogTabManagerItems", true);
        }
        if (items == null) {
            items = MainTabHelper.loadTabList();
        }
        this.adapter = new TabAdapter(inflater, items);
        recyclerView.setAdapter(this.adapter);
        // Themes the whole inflated tree at once; each row is themed again when it is bound.
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stashes the live list, including unsaved order and switch changes, so onCreateView can
        // pick it up after recreation.
        ObjectStash.put("DialogTabManagerItems", this.adapter.items);
    }

    private class TabAdapter extends RecyclerView.Adapter<TabItemHolder> implements OnItemMoveListener {
        /**
         * Holds the list that was passed in, not a copy. Swaps and switch toggles edit it
         * directly, and applyChanges and onSaveInstanceState read it.
         */
        List<MainTabHelper.TabChild> items;
        LayoutInflater mInflater;

        TabAdapter(LayoutInflater inflater, List<MainTabHelper.TabChild> items) {
            this.items = items;
            this.mInflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Positions outside 0 to getItemCount() - 1 are ignored. Inside that range the two
            // entries trade places; for example, moving row 2 to row 3 swaps them.
            if (this.items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(this.items, fromPosition, toPosition);
            }
        }

        @Override
        public void onBindViewHolder(TabItemHolder holder, int position) {
            // Each bound row is themed with this dialog as the attribute handler before its data
            // is set.
            ThemeManager.getInstance().applyTheme(holder.itemView, TabManagerDialog.this);
            holder.bind(this.items.get(position));
        }

        @Override
        public TabItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabItemHolder(this.mInflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    private class TabItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, OnItemSelectedListener {
        /**
         * The tab this row currently edits; the switch callback writes its show flag.
         */
        MainTabHelper.TabChild item;
        ImageView mDragView;
        SwitchCompat switchCompat;
        TextView textView;

        TabItemHolder(View itemView) {
            super(itemView);
            this.mDragView = itemView.findViewById(R.id.tab_manager_item_drag);
            this.textView = itemView.findViewById(R.id.tab_manager_item_text);
            this.switchCompat = itemView.findViewById(com.google.android.material.R.id.checkbox);
            this.switchCompat.setOnCheckedChangeListener(this);
            this.mDragView.setOnTouchListener(this);
        }

        /**
         * Counts the shown tabs across the whole list, not only the rows on screen.
         */
        private int countChecked() {
            List<MainTabHelper.TabChild> tabs = TabManagerDialog.this.adapter.items;
            int n = 0;
            if (tabs != null) {
                for (MainTabHelper.TabChild item : tabs) {
                    if (item.show) {
                        n++;
                    }
                }
            }
            return n;
        }

        @Override
        public void onItemSelected() {
            this.itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
        }

        void bind(MainTabHelper.TabChild child) {
            // The item is set before setChecked because setChecked can fire onCheckedChanged,
            // which writes to this.item. The alpha reset clears the 0.8 a recycled row may still
            // carry from a drag.
            this.item = child;
            this.textView.setText(MainTabHelper.getTabName(TabManagerDialog.this.activity, child.id, true));
            this.switchCompat.setChecked(child.show);
            this.itemView.setAlpha(1.0f);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // keep at least one tab visible
            if (!isChecked && countChecked() == 1) {
                this.switchCompat.setChecked(true);
            } else {
                this.item.show = isChecked;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a touch-down on the handle starts a drag and consumes the event; other actions
            // return false.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            TabManagerDialog.this.itemTouchHelper.startDrag(this);
            return true;
        }
    }
}
