/*
 * Decodes a skin image as a screen-proportioned bitmap and blurs it. loadBlurredBitmap picks the
 * target size from the blur strength and the decode scheme from the path prefix. It then hands a
 * BlurTransformation to BitmapDecoder, which runs it on the decoded bitmap.
 */
package app.skin;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import themebg.ThemeBackgrounds;
import image.RenderScriptBlur;
import image.StackBlur;
import common.AppContext;
import common.Logger;
import common.ScreenUtils;
import image.BitmapDecoder;
import image.ImageRequest;
import image.DecodeTransformation;

public class BitmapUtils {

    public static Bitmap loadBlurredBitmap(int themeId, String skinPath, int blur) {
        try {
            Application app = AppContext.getInstance().getApplication();
            int screenWidth = ScreenUtils.getScreenWidth(app);
            int screenHeight = ScreenUtils.getScreenHeight(app);

            int width = screenWidth;
            int height = screenHeight;
            if (blur > 0) {
                // Stronger blur decodes a smaller bitmap, width snapped to multiples of 40
                width = (int) Math.max(80F, screenWidth - screenWidth * blur / 50F);
                // Integer division rounds down: 864 / 40 = 21, times 40 = 840. Because of the
                // floor, the width is never below 80.
                width = width / 40 * 40;
                // Height keeps the screen aspect ratio: 840 / 1080 * 1920 = 1493.3, truncated to
                // 1493.
                height = (int) (width / (float) screenWidth * screenHeight);
            }
            ImageRequest request = new ImageRequest();
            request.config = Bitmap.Config.ARGB_8888;
            request.width = width;
            request.height = height;
            // "http" paths are not opened directly; resolveThemePath maps them by theme id to a
            // path opened with the file scheme. Paths starting with "skin" are read from assets,
            // all others as files.
            if (skinPath.startsWith("http")) {
                request.scheme = "file";
                request.path = ThemeBackgrounds.resolveThemePath(themeId, skinPath);
            } else {
                if (skinPath.startsWith("skin")) {
                    request.scheme = "assets";
                } else {
                    request.scheme = "file";
                }
                request.path = skinPath;
            }
            request.transformation = new BlurTransformation(blur);
            return BitmapDecoder.load(app, request, null, true);
        } catch (Exception e) {
            Logger.error("BitmapUtils", e);
        }
        return null;
    }

    public static class BlurTransformation extends DecodeTransformation {

        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap source, ImageRequest request) {
            source = super.transform(source, request);
            if (source != null && !source.isRecycled()) {
                // A zero or negative radius returns the base result unblurred.
                if (radius <= 0) {
                    return source;
                }
                Bitmap.Config config = source.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }
                Bitmap result = null;
                // Radii below 25 try RenderScript first. An RSRuntimeException is swallowed and
                // leaves result null, so StackBlur runs instead; radius 25 and up always uses
                // StackBlur.
                if (radius < 25) {
                    try {
                        result = RenderScriptBlur.renderScriptBlur(AppContext.getInstance().getApplication(), source, radius);
                    } catch (RSRuntimeException e) {
                        if (Logger.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
                if (result == null) {
                    result = StackBlur.stackBlur(source, radius, false, config);
                }
                return result;
            }
            // A null or recycled base result yields null.
            return null;
        }
    }
}
