/*
 * Turns the caller's list of groups into cards, and the list is kept as given, not copied. Each
 * holder binds to one Group and writes every user change straight back to it: the select box, the
 * boost tap, the bar's progress and the option taps. Nothing in this file rebinds a card after
 * such a change, so the caller must notify the adapter to show the new state. The inflater's
 * context is cast to ThemeTagHandler both when a card is created and for each option.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import java.util.List;

import app.ui.EffectGroupPresenter;
import equalizer.EqualizerManager;
import free.download.mp3.audio.music.R;
import theme.ThemeTagHandler;
import theme.ThemeManager;

/**
 * The effect groups, one card each: the title, the group's switch (a select box for the
 * equalizer, a boost button for the volume), its strength bar and its choices. The inflater's
 * context is the activity, which styles the cards' tags.
 */
public class EffectGroupAdapter extends RecyclerView.Adapter<EffectGroupAdapter.GroupHolder> {

    private final LayoutInflater inflater;
    /**
     * The size is read again on each getItemCount, so changes the caller makes to this list need a
     * notify call.
     */
    private final List<EffectGroupPresenter.Group> groups;

    public EffectGroupAdapter(LayoutInflater inflater, List<EffectGroupPresenter.Group> groups) {
        this.inflater = inflater;
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_effect_group, parent, false);
        // Throws ClassCastException if the inflater's context is not a ThemeTagHandler.
        ThemeManager.getInstance().applyTheme(view, (ThemeTagHandler) inflater.getContext());
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    class GroupHolder extends RecyclerView.ViewHolder implements SeekBar.OnProgressListener {

        private final TextView titleText;
        private final SelectBox selectBox;
        private final TextView boostText;
        private final SeekBar seekBar;
        private final LinearLayout optionLayout;
        private EffectGroupPresenter.Group group;

        GroupHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.effect_group_title);
            selectBox = itemView.findViewById(R.id.effect_group_box);
            boostText = itemView.findViewById(R.id.effect_group_boost);
            seekBar = itemView.findViewById(R.id.effect_group_seek);
            optionLayout = itemView.findViewById(R.id.effect_group_options);
            // Only changes marked as coming from the user reach the group.
            selectBox.setOnSelectChangedListener((box, fromUser, selected) -> {
                if (fromUser) {
                    group.setSelected(selected);
                }
            });
            // Asks for the opposite of the state the text showed at its last bind. The text itself
            // is not toggled here and shows the new state only after a rebind.
            boostText.setOnClickListener(v -> group.setSelected(!v.isSelected()));
            seekBar.setOnSeekBarChangeListener(this);
        }

        void bind(EffectGroupPresenter.Group group) {
            this.group = group;
            int type = group.getType();
            titleText.setText(group.getTitle());
            // Both controls are always bound to isSelected, and only their visibility depends on
            // the type. A group of any other type shows neither control.
            selectBox.setVisibility(type == EqualizerManager.GROUP_EQUALIZER ? View.VISIBLE : View.GONE);
            selectBox.setSelected(group.isSelected());
            boostText.setVisibility(type == EqualizerManager.GROUP_VOLUME ? View.VISIBLE : View.GONE);
            boostText.setSelected(group.isSelected());
            seekBar.setVisibility(group.hasValue() ? View.VISIBLE : View.GONE);
            // The group's value is a fraction of the bar. With a max of 100, a value of 0.25 gives
            // progress 25.
            seekBar.setProgress(Math.round(group.getValue() * seekBar.getMax()));
            // While the group is inactive, both the bar and its options are disabled.
            seekBar.setEnabled(group.isActive());
            // Options are rebuilt on each bind, so a recycled card drops the options of the group
            // it showed before.
            optionLayout.removeAllViews();
            List<String> options = group.getOptions();
            for (int i = 0; i < options.size(); i++) {
                TextView option = (TextView) inflater.inflate(R.layout.item_effect_group_option, optionLayout, false);
                option.setText(options.get(i));
                option.setSelected(i == group.getSelectedOption());
                option.setEnabled(group.isActive());
                // Copied into a local that the lambda can capture, so each option reports its own
                // index, not the loop's final one.
                int index = i;
                option.setOnClickListener(v -> group.onOption(index));
                ThemeManager.getInstance().applyTheme(option, (ThemeTagHandler) inflater.getContext());
                optionLayout.addView(option);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // The float cast avoids integer division, which would give 0 for any progress
                // below the max. With a max of 100, progress 30 becomes 0.3.
                group.setValue((float) progress / seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
