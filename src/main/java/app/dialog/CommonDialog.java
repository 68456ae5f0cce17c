/*
 * A generic confirm dialog whose text and OK action come from a BaseDialogBinding picked by the
 * integer "mode" argument. The factories store the mode in the arguments, and newInstanceWithData
 * also places a DeleteOperation in ObjectStash under a shared key. onCreateView reads that key
 * back, creates the binding and calls onBind, which fills the title, message and buttons through
 * the public setters; when no binding results, the dialog dismisses itself. OK hands control to
 * binding.onConfirm, and the optional extra row toggles a checkbox that the binding can read. The
 * payload is stashed again when state is saved, so that a recreated dialog finds it.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.theme.dialog.ThemedBaseFragment;

import free.download.mp3.audio.music.R;

import util.ColorUtils;
import util.ObjectStash;

import theme.Theme;

import binding.BaseDialogBinding;
import operation.DeleteOperation;

public class CommonDialog extends ThemedBaseFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private View rootView;
    private View extraLayout;
    private AppCompatImageView deleteSelectIcon;
    private BaseDialogBinding binding;
    /**
     * Payload taken from the stash in onCreateView and kept so onSaveInstanceState can stash it
     * again.
     */
    private DeleteOperation data;

    /**
     * No payload is stashed here, but onCreateView still reads the shared key and passes whatever
     * it gets to BaseDialogBinding.create.
     */
    public static CommonDialog newInstanceWithMode(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The payload is not put in the arguments bundle. It goes to ObjectStash under one key
     * shared by every instance, and a null payload leaves that key untouched.
     */
    public static CommonDialog newInstanceWithData(int mode, DeleteOperation data) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        if (data != null) {
            ObjectStash.put("BaseDialogBinding_DATA", data);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Tagged views of other types are still reported as handled, so the base fragment does not
        // theme them.
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // Tints the checkbox between the secondary text colour and the theme colour.
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            }
            return true;
        } else {
            return super.applyThemeAttribute(theme, tag, view);
        }
    }

    /**
     * Lets bindings reach the host activity for resources and follow-up work.
     */
    public Activity getHostActivity() {
        return activity;
    }

    public AppCompatImageView getDeleteSelectView() {
        return deleteSelectIcon;
    }

    public void setMessageRes(int messageRes) {
        setMessage(activity.getString(messageRes));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // OK does not dismiss here; closing the dialog is left to the binding's onConfirm.
            binding.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // The binding reads this checkbox state through getDeleteSelectView().
            deleteSelectIcon.setSelected(!deleteSelectIcon.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelectIcon = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra checkbox row stays hidden unless the binding calls
        // setExtraLayoutVisible(true).
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            // The stash is only read when arguments exist; the stored object must be a
            // DeleteOperation or the cast throws.
            data = (DeleteOperation) ObjectStash.get("BaseDialogBinding_DATA", true);
            binding = BaseDialogBinding.create(bundle.getInt("mode"), data);
        }
        if (binding != null) {
            binding.onBind(this);
        } else {
            // With no binding there is nothing to show or confirm, so the dialog closes itself.
            dismiss();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The binding is unbound before the views are torn down.
        if (binding != null) {
            // Skipped when the binding was never created, because onBind never ran in that case.
            binding.onUnbind(this);
        }
        super.onDestroyView();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (data != null) {
            // The payload is put back under the shared key so that onCreateView, run again after
            // recreation, finds it.
            ObjectStash.put("BaseDialogBinding_DATA", data);
        }
    }

    /**
     * The setters are only usable after onCreateView has found the views; binding.onBind runs
     * at that point.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Resolves the string through the host activity, so it needs the fragment to be attached.
     */
    public void setOkTextRes(int textRes) {
        setOkText(activity.getString(textRes));
    }

    /**
     * Sets button text.
     */
    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setExtraLayoutVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden row takes no space.
        extraLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int titleRes) {
        setTitle(activity.getString(titleRes));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
