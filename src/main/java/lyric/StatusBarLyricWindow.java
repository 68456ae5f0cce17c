package lyric;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.List;

import app.lyric.LyricCallback;
import app.lyric.LyricLoader;
import app.lyric.LyricRequest;
import app.model.LyricResult;
import app.theme.dialog.MusicThemeListener;
import permission.OverlayPermissionUtils;
import player.PlayerController;
import theme.Theme;

/**
 * The status-bar lyric: a one-line window over other apps that shows the playing track's lyric line
 * for the playing time, or its title when the style's content is 1, no lyric is loaded or the first
 * line has not come yet. It follows LyricSettingManager's style and shows only while the style is
 * enabled and the app may draw over other apps. Font size runs from 8 sp to 24 sp; position x and
 * y place the window across the room the screen leaves it.
 */
public class StatusBarLyricWindow implements MusicThemeListener, LyricCallback {

    private final Context context;
    private final WindowManager windowManager;
    private final TextView textView;
    private final WindowManager.LayoutParams params;
    private boolean shown;
    private Music music;
    private LyricRequest request;
    private List<LyricView.Line> lines;
    private int position;

    /**
     * Follows the player and the lyric settings from now on, until release.
     */
    public StatusBarLyricWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        PlayerController.getInstance().registerListener(this);
        position = PlayerController.getInstance().getCurrentPosition();
        onMusicChanged(PlayerController.getInstance().getCurrentMusic());
    }

    /**
     * Stops following the player and removes the window.
     */
    public void release() {
        PlayerController.getInstance().unregisterListener(this);
        hide();
    }

    /**
     * Shows the window in the current style, or removes it while the style is disabled or the
     * permission is missing. A tap opens the play screen while the style is clickable; otherwise
     * touches pass through to the app below.
     */
    private void applyStyle() {
        LyricStyle style = LyricSettingManager.getInstance().getLyricStyle();
        if (!style.isEnabled() || !OverlayPermissionUtils.canDrawOverlays(context)) {
            hide();
            return;
        }
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8 + 16 * style.getFontSize());
        textView.setTextColor(style.getColor());
        textView.setGravity(style.getGravity());
        textView.setOnClickListener(style.isClickable() ? v -> AndroidUtil.start(context, MusicPlayActivity.class) : null);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | (style.isClickable() ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        params.width = (int) (style.getWidth() * screen.widthPixels);
        params.x = (int) (style.getPositionX() * (screen.widthPixels - params.width));
        params.y = (int) (style.getPositionY() * (screen.heightPixels - textView.getLineHeight()));
        params.alpha = style.getAlpha();
        showText();
        if (shown) {
            windowManager.updateViewLayout(textView, params);
        } else {
            windowManager.addView(textView, params);
            shown = true;
        }
    }

    private void hide() {
        if (shown) {
            windowManager.removeView(textView);
            shown = false;
        }
    }

    /**
     * Shows the lyric line for the playing time, the lyric's offset added, or the title.
     */
    private void showText() {
        int line = -1;
        int time = position + music.getLrcOffset();
        while (lines != null && line + 1 < lines.size() && lines.get(line + 1).getTime() <= time) {
            line++;
        }
        boolean title = line < 0 || LyricSettingManager.getInstance().getLyricStyle().getContent() == 1;
        textView.setText(title ? music.getTitle() : lines.get(line).getText());
    }

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        lines = null;
        LyricLoader.requestLyric(new LyricRequest(music), this);
        applyStyle();
    }

    @Override
    public void onPositionChanged(int position) {
        this.position = position;
        if (shown) {
            showText();
        }
    }

    /**
     * A LyricStyle event tells of a change of the settings.
     */
    @Override
    public void onEvent(Object event) {
        if (event instanceof LyricStyle) {
            applyStyle();
        }
    }

    @Override
    public boolean canLoad(Context context) {
        return true;
    }

    /**
     * Makes this request the newest; results of older ones are dropped.
     */
    @Override
    public boolean shouldLoad(LyricRequest request) {
        this.request = request;
        return true;
    }

    @Override
    public void onLoadStart(LyricRequest request) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLyricLoaded(LyricRequest request, LyricResult result) {
        if (request == this.request) {
            lines = result.getState() == LyricResult.STATE_LOADED ? (List<LyricView.Line>) result.getData() : null;
            applyStyle();
        }
    }

    @Override
    public void onRefreshUi() {
    }

    @Override
    public void applyTheme(Theme theme) {
    }

    @Override
    public void onToggle(boolean isPlaying) {
    }

    @Override
    public void onReset() {
    }
}
