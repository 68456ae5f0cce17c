/*
 * Shows a track's or set's cover in a dialog and lets the user replace or remove it. newInstance
 * puts a Parcelable ArtworkRequest into the arguments, and onCreateView reads it back for every
 * later step. Choosing a picture opens the system picker, and onActivityResult copies the returned
 * content into the artwork file on a background thread, then reports the outcome on the main
 * thread. Removing deletes the file at once. Both paths end in artworkChanged, so screens redraw
 * with the current picture.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.theme.dialog.ThemedBaseFragment;
import app.util.MusicSetUtil;
import common.Logger;
import cover.MusicCoverUtils;
import data.BackgroundExecutor;
import free.download.mp3.audio.music.R;
import image.FolderIcons;
import image.ImageLoader;
import player.PlayerController;
import util.MainThreadExecutor;
import util.ToastUtils;

/**
 * Shows the artwork of a track or a set and lets the user give it a picture of their own, chosen
 * with the system's picker, or take that picture away again. The picture is kept as a file in the
 * app's files folder ("artwork").
 */
public class ArtworkDialog extends ThemedBaseFragment implements View.OnClickListener {

    /**
     * Request code for the picker launch; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_PICTURE = 1;

    private ArtworkRequest request;
    private ImageView imageView;

    /**
     * The request is stored under "request" so it survives the fragment being recreated;
     * onCreateView reads it back with the same key.
     */
    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Showing, saving and removing all get the file through this method, so they always act on the
     * same file.
     */
    private static File getArtworkFile(ArtworkRequest request) {
        return MusicCoverUtils.getArtworkFile(request.getMusic(), request.getMusicSet());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be read before showArtwork and the click handlers, which all use it.
        request = getArguments().getParcelable("request");
        View view = inflater.inflate(R.layout.dialog_artwork, container, false);
        imageView = view.findViewById(R.id.artwork_image);
        TextView title = view.findViewById(R.id.dialog_title);
        // A set request is titled by the set's display name; with no set, the request's track must
        // be present for its title.
        title.setText(request.getMusicSet() == null ? request.getMusic().getTitle()
                : MusicSetUtil.getDisplayName(request.getMusicSet()));
        view.findViewById(R.id.artwork_choose).setOnClickListener(this);
        view.findViewById(R.id.artwork_remove).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        showArtwork();
        return view;
    }

    /**
     * Shows the own picture, else the usual cover.
     */
    private void showArtwork() {
        File file = getArtworkFile(request);
        MusicSet set = request.getMusicSet();
        // A saved picture is loaded by Glide straight from the file. Without one, a set shows its
        // rounded set image with the type icon for its id, and a track shows its rounded track
        // image.
        if (file.exists()) {
            Glide.with(this).load(file).into(imageView);
        } else if (set != null) {
            ImageLoader.displayRoundedSet(imageView, set, FolderIcons.typeIcon(set.getId()));
        } else {
            ImageLoader.displayRoundedTrack(imageView, request.getMusic());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.artwork_choose) {
            // startActivityForResult throws when no app can handle ACTION_GET_CONTENT for images;
            // that case shows a toast instead of crashing.
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            } catch (Exception e) {
                ToastUtils.show(activity, R.string.artwork_failed);
            }
        } else if (id == R.id.artwork_remove) {
            // Deleting a file that does not exist returns false and changes nothing; the refresh
            // and the close still run.
            getArtworkFile(request).delete();
            artworkChanged(activity, request.getMusic());
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    /**
     * Copies the chosen picture into the artwork file on the background thread, then closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a content Uri leave the artwork
        // file untouched.
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The application context is used because the dialog is dismissed below while the copy is
        // still running, so the tasks need a context that outlives the fragment.
        Context context = activity.getApplicationContext();
        File file = getArtworkFile(request);
        BackgroundExecutor.execute(() -> {
            boolean saved;
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                saved = true;
            } catch (Exception e) {
                Logger.error("ArtworkDialog", e);
                file.delete();
                saved = false;
            }
            // Copied into an effectively final local so the posted lambda can read it.
            boolean success = saved;
            // The outcome is handled on the main thread, where the toast and the player
            // notification are made.
            MainThreadExecutor.getInstance().post(() -> {
                if (success) {
                    artworkChanged(context, request.getMusic());
                } else {
                    ToastUtils.show(context, R.string.artwork_failed);
                }
            });
        });
        // The dialog closes right away; the copy keeps running, and its result shows later as a
        // refresh or a toast.
        dismiss();
    }

    /**
     * Drops the pictures Glide keeps, so the new artwork shows, and lets the screens draw again.
     */
    private static void artworkChanged(Context context, Music music) {
        Glide.get(context).clearMemory();
        PlayerController.getInstance().notifyMusicChanged(music);
    }
}
