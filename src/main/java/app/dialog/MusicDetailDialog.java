/*
 * Shows one track's details in a themed dialog. onCreateView reads the Music and an optional title
 * from the arguments that newInstance stores, then fills the text views. Bitrate and sample rate
 * already stored on the Music are shown at once. Otherwise they are read on a background executor,
 * written back into the Music, and posted to the main thread for showAudioInfo. The edit button
 * dismisses the dialog and opens the tag editor, OK only dismisses, and applyThemeAttribute
 * colours tagged views for light or dark themes.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.dialog.ThemedBaseFragment;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import data.AudioInfoReader;
import data.BackgroundExecutor;

import free.download.mp3.audio.music.R;

import player.DurationFormatter;

import theme.Theme;

import util.DateFormatter;
import util.DimenUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;

public class MusicDetailDialog extends ThemedBaseFragment implements View.OnClickListener {
    private Music music;
    private TextView bitrateView;
    /**
     * Both views are assigned together in onCreateView and stay null before it runs.
     */
    private TextView sampleRateView;

    @SuppressLint("SetTextI18n")
    private void showAudioInfo(int bitrate, int sampleRate) {
        // Checking one view covers both, because they are always assigned together.
        if (sampleRateView == null) return;
        // Zero or negative values show "unknown" instead of a number.
        if (sampleRate <= 0)
            sampleRateView.setText("unknown");
        else
            sampleRateView.setText(sampleRate + " Hz");
        if (bitrate <= 0)
            bitrateView.setText("unknown");
        else {
            // Integer division truncates: 320000 gives "320 kbps", 128999 gives "128 kbps", and
            // 800 gives "800 bps".
            if (bitrate < 1000) {
                bitrateView.setText(bitrate + " bps");
            } else {
                bitrateView.setText((bitrate / 1000) + " kbps");
            }
        }
    }

    /**
     * Values go into the arguments Bundle rather than fields, so they are restored when the
     * fragment is recreated.
     */
    public static MusicDetailDialog newInstance(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Views are matched by their string tag. Returning true marks the tag as handled, and
        // unknown tags fall through to the superclass.
        if ("dialogContentMessage".equals(tag)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0xff303030 : Color.WHITE);
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0x99303030 : 0xccffffff);
            return true;
        } else if ("buttonEdit".equals(tag)) {
            ((TextView) view).setTextColor(theme.isLightTheme() ? 0xde000000 : Color.WHITE);
            // The edit button gets a rounded selector with an 8dp corner radius, built from two
            // translucent colours chosen by theme brightness.
            view.setBackground(DrawableUtils.createRoundedSelector(theme.isLightTheme() ? 0x0d000000 : 0x0dffffff, theme.isLightTheme() ? 0x26000000 : 0x33ffffff, DimenUtils.dpToPx(activity, 8.0f)));
            return true;
        } else if ("buttonCancel".equals(tag)) {
            ((TextView) view).setTextColor(Color.WHITE);
            // The cancel button background starts from the current theme colour instead of a fixed
            // tint.
            view.setBackground(DrawableUtils.createRoundedSelector(theme.getThemeColor(), 0x33ffffff, DimenUtils.dpToPx(activity, 8.0f)));
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the tag editor opens, so it is not left behind the new
        // screen.
        if (v.getId() == R.id.dialog_button_edit) {
            dismiss();
            ActivityEditTags.open(activity, music);
        } else if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        if (null != getArguments()) {
            music = getArguments().getParcelable("music");
            // When no title is supplied, title stays null and the layout's own title text is kept.
            title = getArguments().getString("title", null);
        }
        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        if (null != title)
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) view.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) view.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) view.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(DurationFormatter.format(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(DateFormatter.format(music.getDateAdded(), "yyyy-MM-dd HH:mm"));
        bitrateView = view.findViewById(R.id.tv_music_detail_bit);
        sampleRateView = view.findViewById(R.id.tv_music_detail_sample);
        // A value of -1 means the field has not been read yet, and both values must be known to
        // skip the read. For example, bitrate 320000 with sample rate -1 still triggers a
        // background read.
        if (music.getBitrate() != -1 && music.getSampleRate() != -1)
        {
            showAudioInfo(music.getBitrate(), music.getSampleRate());
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Index 0 holds the bitrate and index 1 the sample rate. Writing them back
                    // into the Music means a later dialog for the same object shows them without
                    // reading again.
                    int[] info = AudioInfoReader.getInstance().readInfo(music);
                    music.setBitrate(info[0]);
                    music.setSampleRate(info[1]);
                    // View updates are posted back to the main thread. showAudioInfo's null check
                    // covers the case where the views were never created.
                    MainThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showAudioInfo(info[0], info[1]);
                        }
                    });
                }
            });
        }
        return view;
    }
}
