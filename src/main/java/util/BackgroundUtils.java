package util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cover.MusicCoverUtils;
import image.BlurTransformation;
import player.PlayerController;
import theme.ThemeManager;

/**
 * Backdrops of the full-screen player views.
 */
public class BackgroundUtils {

    /**
     * Shows the playing track's cover blurred in the view, or the theme's background when the track
     * has none.
     */
    public static void loadBackground(ImageView imageView) {
        Glide.with(imageView)
                .load(MusicCoverUtils.coverPath(PlayerController.getInstance().getCurrentMusic()))
                .transform(BlurTransformation.LARGE_BLUR)
                .error(ThemeManager.getInstance().getTheme().getBackgroundDrawable())
                .into(imageView);
    }
}
