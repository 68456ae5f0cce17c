package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.theme.dialog.ThemedBaseFragment;
import free.download.mp3.audio.music.R;

/**
 * Tells how to put a widget on the home screen by hand, for launchers that do not let the app pin
 * it.
 */
public class WidgetGuideDialog extends ThemedBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget_guide, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
