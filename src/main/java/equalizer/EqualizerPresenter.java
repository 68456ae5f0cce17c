package equalizer;

import android.app.Activity;
import android.widget.EditText;

import com.prisario.music.activity.ActivityEqualizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.DialogFactory;
import dialog.DialogTracker;
import dialog.ConfirmDialog;
import dialog.ListDialog;
import free.download.mp3.audio.music.R;
import util.EditTextUtil;
import util.ToastUtils;

/**
 * The equalizer screen's dialogs: choosing the reverb and the preset, saving the levels as a
 * preset, deleting the user's presets, the help, the reset and the band layout.
 */
public class EqualizerPresenter {

    private final ActivityEqualizer activity;

    public EqualizerPresenter(ActivityEqualizer activity) {
        this.activity = activity;
    }

    /**
     * Lets the user choose the reverb.
     */
    public void onReverb() {
        List<String> items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        showList(activity, items, EqualizerManager.getInstance().getReverb(), position -> {
            EqualizerManager.getInstance().setReverb(position, true);
            activity.showReverbName(position);
        });
    }

    /**
     * Lets the user choose a preset.
     */
    public void onText() {
        EqualizerState state = EqualizerManager.getInstance().getState();
        List<EqualizerState.Preset> presets = state.getPresets();
        List<String> items = new ArrayList<>();
        for (EqualizerState.Preset preset : presets) {
            items.add(preset.getName(activity));
        }
        showList(activity, items, presets.indexOf(state.getPreset()),
                position -> state.setPreset(presets.get(position)));
    }

    /**
     * Asks for a name and saves the current levels as a preset under it; an empty name or one in
     * use is refused with a toast and the dialog stays open.
     */
    public void onSave() {
        EditText input = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        EditTextUtil.setMaxLength(input, 30);
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.equalizer_save_preset);
        builder.contentView = input;
        builder.positiveText = activity.getString(R.string.save);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            String name = EditTextUtil.getText(input, true);
            EqualizerState state = EqualizerManager.getInstance().getState();
            if (name.isEmpty()) {
                ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            } else if (state.hasPreset(activity, name)) {
                ToastUtils.show(activity, R.string.equalizer_preset_exist);
            } else {
                state.addPreset(name);
                DialogTracker.dismissDialog(activity, builder);
            }
        };
        ConfirmDialog.show(activity, builder);
    }

    /**
     * Lists the user's presets; the one picked is deleted after a confirmation. Without any, a
     * toast tells so.
     */
    public void onEdit() {
        List<EqualizerState.Preset> presets = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (EqualizerState.Preset preset : EqualizerManager.getInstance().getState().getPresets()) {
            if (preset.isUserPreset()) {
                presets.add(preset);
                items.add(preset.getName(activity));
            }
        }
        if (presets.isEmpty()) {
            ToastUtils.show(activity, R.string.equalizer_no_user_preset);
            return;
        }
        showList(activity, items, -1, position -> {
            ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(activity);
            builder.title = activity.getString(R.string.equalizer_delete_preset);
            builder.message = items.get(position);
            builder.positiveText = activity.getString(R.string.ok);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveListener = (dialog, which) -> {
                dialog.dismiss();
                EqualizerManager.getInstance().getState().removePreset(presets.get(position));
            };
            ConfirmDialog.show(activity, builder);
        });
    }

    public void onHelp() {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.help);
        builder.message = activity.getString(R.string.equalizer_help);
        builder.positiveText = activity.getString(R.string.ok);
        ConfirmDialog.show(activity, builder);
    }

    /**
     * After a confirmation, puts every effect back to its default and redraws the screen.
     */
    public void reset(Activity activity) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.equalizer_reset);
        builder.message = activity.getString(R.string.equalizer_reset_message);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            EqualizerManager.getInstance().reset();
            this.activity.refreshAll();
        };
        ConfirmDialog.show(activity, builder);
    }

    /**
     * Lets the user choose the band layout (EqualizerConfig style); onChanged runs after a new
     * choice.
     */
    public static void showTypeDialog(Activity activity, Runnable onChanged) {
        List<String> items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_types));
        showList(activity, items, EqualizerConfig.getStyle(), position -> {
            if (position != EqualizerConfig.getStyle()) {
                EqualizerManager.getInstance().setStyle(position);
                onChanged.run();
            }
        });
    }

    private interface Choice {
        void onChosen(int position);
    }

    /**
     * A list dialog with the checked row; a tap closes it and hands the row on.
     */
    private static void showList(Activity activity, List<String> items, int checked, Choice choice) {
        ListDialog.ListDialogBuilder builder = DialogFactory.createListDialogBuilder(activity);
        builder.items = items;
        builder.selectedIndex = checked;
        builder.onItemClickListener = (parent, view, position, id) -> {
            DialogTracker.dismissDialog(activity, builder);
            choice.onChosen(position);
        };
        ListDialog.show(activity, builder);
    }
}
