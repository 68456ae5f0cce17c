package app.ui;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import equalizer.EqualizerManager;
import equalizer.EqualizerState;
import data.PlayerManager;
import event.EffectGroupEvent;
import free.download.mp3.audio.music.R;

/**
 * The groups of the effect group screen (EqualizerManager.GROUP_*) and what their controls do: the
 * volume with the volume boost switch, the equalizer switch with the presets, the bass boost and
 * virtualizer strengths, and the reverbs. All but the volume work while the equalizer is on.
 */
public class EffectGroupPresenter {

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final List<Group> groups = new ArrayList<>();

    /**
     * One group's state and actions; an action redraws the list.
     */
    public class Group {

        private final int type;

        Group(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return activity.getResources().getStringArray(R.array.effect_group_titles)[type];
        }

        /**
         * False while the equalizer is off, for every group but the volume.
         */
        public boolean isActive() {
            return type == EqualizerManager.GROUP_VOLUME || EqualizerManager.getInstance().isEnabled();
        }

        /**
         * The switch of the group: the volume boost for the volume, the equalizer for the
         * equalizer; false for the others.
         */
        public boolean isSelected() {
            EqualizerManager manager = EqualizerManager.getInstance();
            return type == EqualizerManager.GROUP_VOLUME ? manager.isVolumeBoostEnabled()
                    : type == EqualizerManager.GROUP_EQUALIZER && manager.isEnabled();
        }

        public void setSelected(boolean selected) {
            if (type == EqualizerManager.GROUP_VOLUME) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
            } else if (type == EqualizerManager.GROUP_EQUALIZER) {
                EqualizerManager.getInstance().setEnabled(selected, true);
            }
            refresh();
        }

        /**
         * True for the groups with a strength bar: the volume, bass boost and virtualizer.
         */
        public boolean hasValue() {
            return type == EqualizerManager.GROUP_VOLUME || type == EqualizerManager.GROUP_BASS
                    || type == EqualizerManager.GROUP_VIRTUALIZER;
        }

        /**
         * The strength 0..1; 0 for a group without one.
         */
        public float getValue() {
            switch (type) {
                case EqualizerManager.GROUP_VOLUME:
                    return PlayerManager.getInstance().getVolume();
                case EqualizerManager.GROUP_BASS:
                    return EqualizerManager.getInstance().getBass();
                case EqualizerManager.GROUP_VIRTUALIZER:
                    return EqualizerManager.getInstance().getVirtualizer();
                default:
                    return 0f;
            }
        }

        public void setValue(float value) {
            if (type == EqualizerManager.GROUP_VOLUME) {
                PlayerManager.getInstance().setVolume(value);
            } else if (type == EqualizerManager.GROUP_BASS) {
                EqualizerManager.getInstance().setBass(value, true);
            } else if (type == EqualizerManager.GROUP_VIRTUALIZER) {
                EqualizerManager.getInstance().setVirtualizer(value, true);
            }
        }

        /**
         * The choices: the presets' names for the equalizer, the reverbs for the reverb; none for
         * the others.
         */
        public List<String> getOptions() {
            if (type == EqualizerManager.GROUP_REVERB) {
                return Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
            }
            if (type != EqualizerManager.GROUP_EQUALIZER) {
                return Collections.emptyList();
            }
            List<String> names = new ArrayList<>();
            for (EqualizerState.Preset preset : EqualizerManager.getInstance().getState().getPresets()) {
                names.add(preset.getName(activity));
            }
            return names;
        }

        /**
         * The index of the chosen option.
         */
        public int getSelectedOption() {
            EqualizerState state = EqualizerManager.getInstance().getState();
            return type == EqualizerManager.GROUP_REVERB ? EqualizerManager.getInstance().getReverb()
                    : state.getPresets().indexOf(state.getPreset());
        }

        public void onOption(int index) {
            if (type == EqualizerManager.GROUP_REVERB) {
                EqualizerManager.getInstance().setReverb(index, true);
            } else {
                EqualizerState state = EqualizerManager.getInstance().getState();
                state.setPreset(state.getPresets().get(index));
            }
            refresh();
        }
    }

    public EffectGroupPresenter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * The groups shown; the list is kept and its content replaced by setEvent.
     */
    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Shows the event's groups (EqualizerManager.GROUP_* values).
     */
    public void setEvent(EffectGroupEvent event) {
        groups.clear();
        for (Object type : event.getGroups()) {
            groups.add(new Group((Integer) type));
        }
    }

    /**
     * Redraws the groups from the current settings.
     */
    public void refresh() {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
