/*
 * Lists color themes as tappable cards. The first four positions show bundled images; later
 * positions show a gradient or a resolved cover path. Tapping a card whose download is finished
 * and which is not checked hands a clone of the theme to ApplyThemeTask on the thread pool, which
 * later makes it the app theme and calls setSelectedTheme. Holders also act as download callbacks,
 * so type 2 themes can show progress and be downloaded by tapping the progress view.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.skin.ColorThemeBase;
import app.skin.GradientColorTheme;
import app.util.MusicShareUtils;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.model.download.DownloadProgressView;

import download.DownloadManager;

import free.download.mp3.audio.music.R;

import image.ImageLoader;

import java.util.List;

import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeManager;

import themebg.ThemeBackgrounds;

import concurrent.ThreadPool;

import util.DimenUtils;
import util.DrawableUtils;
import utils.IntParser;
import common.ListUtils;
import util.ToastUtils;
import util.ViewUtils;

public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  BMusicActivity activity;
  private List<ColorThemeBase> themes;
  /**
   * Each card compares its own theme with this value using IntParser.isEqual to decide whether its
   * check mark shows.
   */
  private ColorThemeBase selectedTheme;

  /**
   * Indexed by adapter position: positions 0 to 3 always show these images whatever theme sits
   * there, and only later positions load a cover.
   */
  private int[] defaultCovers = new int[4];

  public SkinAdapter(BMusicActivity activity) {
    this.activity = activity;
    defaultCovers[0] = R.drawable.bg_011_2;
    defaultCovers[1] = R.drawable.bg_012_2;
    defaultCovers[2] = R.drawable.bg_013_2;
    defaultCovers[3] = R.drawable.bg_014_2;
  }

  private void applyTheme(ColorThemeBase theme) {
    // The background task receives the result of cloneTheme(false), not the list entry itself.
    ThreadPool.getExecutor().execute(new ApplyThemeTask(this, theme.cloneTheme(false)));
  }

  @Override
  public int getItemCount() {
    return ListUtils.size(themes);
  }

  public ColorThemeBase getSelectedTheme() {
    return selectedTheme;
  }

  public int getSelectedPosition() {
    // Looks up ThemeManager's current theme, not selectedTheme. The result is -1 when that theme
    // is not in the list.
    return themes.indexOf(ThemeManager.getInstance().getTheme());
  }

  public void setThemes(List<ColorThemeBase> themes) {
    this.themes = themes;
    notifyDataSetChanged();
  }

  public void setSelectedTheme(ColorThemeBase colorTheme) {
    // Compared by reference, so a different object describing the same theme still triggers a
    // refresh of every row.
    if (selectedTheme != colorTheme) {
      selectedTheme = colorTheme;
      int size = getItemCount();
      if (size > 0) {
        // The "updateState" payload routes each row to refreshCheck instead of a full rebind, so
        // covers are not reloaded.
        notifyItemRangeChanged(0, size, "updateState");
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((SkinHolder) holder).bind(themes.get(position), position);
  }

  @Override
  public void onBindViewHolder(
      RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    if (payloads.isEmpty()) {
      super.onBindViewHolder(holder, position, payloads);
    } else {
      ((SkinHolder) holder).refreshCheck();
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new SkinHolder(
        activity.getLayoutInflater().inflate(R.layout.dialog_skin_item, parent, false));
  }

  public class SkinHolder extends RecyclerView.ViewHolder
      implements ThemeTagHandler, View.OnClickListener, download.DownloadCallback {
    ColorThemeBase theme;
    ImageView image;
    ImageView check;

    DownloadProgressView progress;

    public SkinHolder(View view) {
      super(view);
      image = view.findViewById(R.id.theme_image);
      check = view.findViewById(R.id.theme_check);
      progress = view.findViewById(R.id.theme_progress);

      image.setOnClickListener(this);
      progress.setOnClickListener(this);
    }

    private String getCoverUrl(ColorThemeBase colorTheme) {
      String cover = colorTheme.getThumbPath();
      // A missing thumbnail, or one holding the literal text "null", falls back to the full
      // picture path.
      if (TextUtils.isEmpty(cover) || "null".equals(cover)) {
        cover = colorTheme.getPicturePath();
      }
      if (cover != null) {
        // Remote paths are mapped by theme id through ThemeBackgrounds. Other relative paths are
        // treated as assets, so "skins/a.jpg" becomes "/android_asset/skins/a.jpg". Absolute paths
        // pass through unchanged.
        if (cover.startsWith("http")) {
          cover = ThemeBackgrounds.resolveThemePath(colorTheme.getThemeId(), cover);
        } else if (!cover.startsWith("/")) {
          cover = "/android_asset/" + cover;
        }
      }
      return cover;
    }

    @Override
    public void onProgress(String url, long transferredSize, long totalSize) {
      // Events for any url other than this holder's current picture path are ignored, so a
      // recycled holder does not show another theme's progress.
      if (!IntParser.isEqual(url, theme.getPicturePath())) return;
      progress.setState(2);
      // Progress is the fraction transferred: 512 of 2048 bytes gives 0.25.
      progress.setProgress(((float) transferredSize) / totalSize);
    }

    @Override
    public void onStart(String url) {
      if (!IntParser.isEqual(url, theme.getPicturePath())) return;
      progress.setState(2);
      progress.setProgress(0);
    }

    @Override
    public void onComplete(String url, int statusCode) {
      if (!IntParser.isEqual(url, theme.getPicturePath())) return;
      // Status 0 marks the card as downloaded so it can be applied. Status 1 and any other code
      // reset it to state 0, which lets a tap start the download again; they differ only in the
      // message shown.
      switch (statusCode) {
        case 0:
          progress.setState(3);
          ToastUtils.show(activity, R.string.download_succeed);
          break;
        case 1:
          progress.setState(0);
          ToastUtils.show(activity, R.string.download_failed);
          break;
        default:
          progress.setState(0);
          MusicShareUtils.handleDownloadError(activity);
      }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
      // For this tag, draws a 4dp-radius fill in the theme's overlay color under a 1.5dp stroke in
      // the theme color, then tints the image with that color. Returns true only for this tag.
      if ("themeOverlay".equals(tag)) {
        int radius = DimenUtils.dpToPx(activity, 4);
        int width = DimenUtils.dpToPx(activity, 1.5f);
        int strokeColor = theme.getThemeColor();
        Drawable fill = DrawableUtils.createRoundRect(radius, theme.getOverlayColor());
        Drawable stroke = DrawableUtils.createRoundRectStroke(radius, width, strokeColor, Color.TRANSPARENT);
        ViewUtils.setBackground(view, new LayerDrawable(new Drawable[] {fill, stroke}));
        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(strokeColor));
        return true;
      }
      return false;
    }

    void bind(ColorThemeBase item, int index) {
      theme = item;
      ThemeManager.getInstance().applyTheme(itemView, item, this);

      ViewUtils.setHidden(check, !IntParser.isEqual(item, selectedTheme));

      // For example, position 2 shows the third bundled image and skips loadCover, while position
      // 5 loads its own cover.
      if (index >= 0 && index < defaultCovers.length) {
        image.setImageResource(defaultCovers[index]);
      } else {
        loadCover(image, item, DimenUtils.dpToPx(activity, 4));
      }
      if (item.getType() == 2) {
        progress.setState(ThemeBackgrounds.checkThemeStatus(item.getThemeId(), item.getPicturePath()));
        DownloadManager.addCallback(item.getPicturePath(), this);
      } else {
        // Themes of any other type count as ready, so a tap can apply them at once.
        progress.setState(3);
      }
    }

    public void loadCover(final ImageView imageView, ColorThemeBase theme, int radius) {
      // Gradient themes need no image: they are drawn top-right to bottom-left from the start
      // color to the end color, with rounded corners.
      if (theme instanceof GradientColorTheme) {
        GradientColorTheme gradientColorTheme = (GradientColorTheme) theme;
        GradientDrawable gradientDrawable =
            new GradientDrawable(
                GradientDrawable.Orientation.TR_BL,
                new int[] {
                  gradientColorTheme.getStartColor(), gradientColorTheme.getEndColor(),
                });
        gradientDrawable.setCornerRadius(radius);
        ImageLoader.setImageDrawable(imageView, gradientDrawable);
      } else {
        String coverUrl = getCoverUrl(theme);
        ImageLoader.displayRoundedUrl(imageView, coverUrl, radius, R.drawable.default_pic_v);
      }
    }

    public void refreshCheck() {
      ViewUtils.setHidden(check, !IntParser.isEqual(theme, selectedTheme));
    }

    @Override
    public void onClick(View v) {
      if (v == image) {
        // State 3 is the only state in which a tap applies the theme, and a card whose check mark
        // is visible is skipped.
        boolean copied = progress.getState() == 3;
        boolean selected = check.getVisibility() == View.VISIBLE;
        if (copied && !selected) {
          applyTheme(theme);
        }
      } else if (v == progress && progress.getState() == 0) {
        // The state moves to 1 before the download starts, so further taps on progress do nothing
        // until a callback changes it.
        progress.setState(1);
        ThemeBackgrounds.downloadBackground(theme.getPicturePath(), this);
      }
    }
  }
}
