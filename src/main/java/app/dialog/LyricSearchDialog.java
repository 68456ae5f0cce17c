/*
 * Reads the track from the arguments when the content view is built and prefills both fields from
 * it. On OK it passes the track and the edited texts to ActivityLrcNetSearch.start.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.entity.Music;

import app.theme.dialog.DialogThemeFragment;
import free.download.mp3.audio.music.R;
import util.EditTextUtil;

/**
 * Asks for the title and artist to look for a lyric of the track with, filled in from the track;
 * search opens ActivityLrcNetSearch with them.
 */
public class LyricSearchDialog extends DialogThemeFragment implements View.OnClickListener {

    private Music music;
    private EditText titleEdit;
    private EditText artistEdit;

    /**
     * The track is stored as a Parcelable under "music"; requireArguments throws if the arguments
     * are missing when the view is built.
     */
    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        music = requireArguments().getParcelable("music");
        View view = inflater.inflate(R.layout.dialog_lyric_search, null);
        titleEdit = view.findViewById(R.id.lyric_search_title);
        artistEdit = view.findViewById(R.id.lyric_search_artist);
        titleEdit.setText(music.getTitle());
        artistEdit.setText(music.getArtist());
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first; the fields are still read after dismiss when OK
        // starts the search.
        dismiss();
        if (v.getId() == R.id.dialog_button_ok) {
            ActivityLrcNetSearch.start(activity, music, EditTextUtil.getText(titleEdit, true),
                    EditTextUtil.getText(artistEdit, true));
        }
    }
}
