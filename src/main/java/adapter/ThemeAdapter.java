/*
 * Lists user themes behind a fixed first cell that opens the system image picker, so each theme
 * cell sits one position after its index in the list. Tapping a downloaded, unchecked cell passes
 * the theme to the activity's copyTheme. A long press on a type 1 theme opens a SkinMenuDialog.
 * Type 2 themes show download progress and start downloading when the progress view is tapped.
 * While the selected theme is a DarkTheme, no cell shows a check mark.
 */
package adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SkinMenuDialog;
import app.skin.ColorThemeBase;
import app.skin.DarkTheme;
import app.skin.GradientColorTheme;
import app.util.MusicShareUtils;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.download.DownloadProgressView;

import download.DownloadManager;

import free.download.mp3.audio.music.R;

import image.ImageLoader;

import java.util.List;

import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeManager;

import themebg.ThemeBackgrounds;

import util.DimenUtils;
import util.DrawableUtils;
import utils.IntParser;
import common.ListUtils;
import common.Logger;
import util.ToastUtils;
import util.ViewUtils;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final BaseActivity activity;

  /**
   * Held by reference and edited in place by addTheme and removeTheme, so the caller's list sees
   * those edits.
   */
  private List<ColorThemeBase> themes;
  private ColorThemeBase selectedTheme;

  public ThemeAdapter(BaseActivity activity) {
    this.activity = activity;
  }

  public void addTheme(ColorThemeBase colorTheme) {
    if (themes != null) {
      // New themes go to the front, right after the add cell. Nothing happens while no list is
      // set.
      themes.add(0, colorTheme);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount() {
    // position 0 holds the "add image" item
    int size = ListUtils.size(themes);
    // For example, 3 themes give 4 cells with the add cell at 0. A size of 0 gives 0 cells, so the
    // add cell disappears too.
    return size > 0 ? size + 1 : size;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 is the add cell and type 1 is every theme cell; onCreateViewHolder and
    // onBindViewHolder branch on these values.
    return position == 0 ? 0 : 1;
  }

  public List<ColorThemeBase> getThemes() {
    return themes;
  }

  public ColorThemeBase getSelectedTheme() {
    return selectedTheme;
  }

  public int getSelectedPosition() {
    // Adds 1 for the add cell. If the current theme is not found, indexOf gives -1 and the result
    // is 0, the add cell.
    return themes.indexOf(ThemeManager.getInstance().getTheme()) + 1;
  }

  public void removeTheme(ColorThemeBase colorTheme) {
    if (themes == null) return;
    int index = themes.indexOf(colorTheme);
    if (index >= 0) {
      themes.remove(index);
      // The removed theme's cell is at index + 1 because of the add cell at position 0.
      notifyItemRemoved(index + 1);
    }
  }

  public void setThemes(List<ColorThemeBase> themes) {
    this.themes = themes;
    notifyDataSetChanged();
  }

  public void setSelectedTheme(ColorThemeBase colorTheme) {
    if (selectedTheme != colorTheme) {
      selectedTheme = colorTheme;
      int size = getItemCount();
      // Only theme cells, positions 1 through size - 1, get the "updateState" refresh. With 4
      // cells, positions 1, 2 and 3 are refreshed.
      if (size > 1) {
        notifyItemRangeChanged(1, size - 1, "updateState");
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder.getItemViewType() == 1) {
      ((ThemeHolder) holder).bind(themes.get(position - 1));
    } else {
      ((AddThemeHolder) holder).bindAddButton();
    }
  }

  @Override
  public void onBindViewHolder(
      RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    // The add cell always gets a full bind. Theme cells with any payload only update their check
    // mark.
    if (holder.getItemViewType() == 1 && !payloads.isEmpty()) {
      ((ThemeHolder) holder).refreshCheck();
    } else {
      super.onBindViewHolder(holder, position, payloads);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 0) {
      return new AddThemeHolder(
          activity.getLayoutInflater().inflate(R.layout.activity_theme_item_add, parent, false));
    }
    return new ThemeHolder(
        activity.getLayoutInflater().inflate(R.layout.activity_theme_item, parent, false));
  }

  private class ThemeHolder extends BaseRecyclerAdapter.ItemHolder
      implements ThemeTagHandler, View.OnClickListener, View.OnLongClickListener,
          download.DownloadCallback {
    ColorThemeBase theme;
    ImageView image;
    ImageView check;

    DownloadProgressView progress;

    ThemeHolder(View view) {
      super(view);
      image = view.findViewById(R.id.theme_image);
      check = view.findViewById(R.id.theme_check);
      progress = view.findViewById(R.id.theme_progress);

      image.setOnLongClickListener(this);
      image.setOnClickListener(this);
      progress.setOnClickListener(this);
    }

    private String getCoverUrl(ColorThemeBase theme) {
      String cover = theme.getThumbPath();
      // An empty thumbnail, or the literal text "null", falls back to the picture path.
      if (TextUtils.isEmpty(cover) || "null".equals(cover)) {
        cover = theme.getPicturePath();
      }
      if (cover != null) {
        // Remote covers map to a ThemeBackgrounds path by theme id. Relative covers get the
        // "/android_asset/" prefix, and absolute paths are kept.
        if (cover.startsWith("http")) {
          cover = ThemeBackgrounds.resolveThemePath(theme.getThemeId(), cover);
        } else if (!cover.startsWith("/")) {
          cover = "/android_asset/" + cover;
        }
      }
      return cover;
    }

    @Override
    public void onProgress(String url, long transferredSize, long totalSize) {
      // Callbacks for other urls are ignored, so only this holder's current theme updates its
      // progress.
      if (!IntParser.isEqual(url, theme.getPicturePath())) return;
      progress.setState(2);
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
      // Status 0 marks the theme downloaded so a tap can copy it. Status 1 and other codes return
      // to state 0, which lets the user download again; they differ only in the message shown.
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
      // Only the "themeOverlay" tag is handled here; every other tag returns false.
      if ("themeOverlay".equals(tag)) {
        int radius = DimenUtils.dpToPx(activity, 4);
        int width = DimenUtils.dpToPx(activity, 1.5f);
        int strokeColor = theme.getThemeColor();
        // The fill uses a fixed literal color, not the theme's overlay color. The stroke and the
        // image tint use the theme color.
        Drawable fill = DrawableUtils.createRoundRect(radius, 0x33000000);
        Drawable stroke = DrawableUtils.createRoundRectStroke(radius, width, strokeColor, Color.TRANSPARENT);
        ViewUtils.setBackground(view, new LayerDrawable(new Drawable[] {fill, stroke}));
        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(strokeColor));
        return true;
      }
      return false;
    }

    void bind(ColorThemeBase item) {
      theme = item;

      ThemeManager.getInstance().applyTheme(itemView, item, this);

      // A DarkTheme selection hides every check mark, so any downloaded cell can still be tapped.
      if (selectedTheme instanceof DarkTheme) {
        ViewUtils.setHidden(check, true);
      } else {
        ViewUtils.setHidden(check, !IntParser.isEqual(item, selectedTheme));
      }

      loadCover(image, item, DimenUtils.dpToPx(activity, 4));
      // Type 2 themes take their state from ThemeBackgrounds and register for download updates.
      // Any other type counts as ready.
      if (item.getType() == 2) {
        progress.setState(ThemeBackgrounds.checkThemeStatus(item.getThemeId(), item.getPicturePath()));
        DownloadManager.addCallback(item.getPicturePath(), this);
      } else {
        progress.setState(3);
      }
    }

    public void loadCover(final ImageView imageView, ColorThemeBase theme, int radius) {
      // Chooses among three sources in order: gradient colors, then a bundled resource id when it
      // is not 0, otherwise a cover path loaded with rounding and a default placeholder.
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
      } else if (theme.getImageRes() != 0) {
        ImageLoader.setImageResource(this.image, theme.getImageRes());
      } else {
        String coverUrl = getCoverUrl(theme);
        ImageLoader.displayRoundedUrl(imageView, coverUrl, radius, R.drawable.default_pic_v);
      }
    }

    public void refreshCheck() {
      // Must follow the same rule as bind, so a payload refresh and a full bind show the same
      // check state.
      if (selectedTheme instanceof DarkTheme) {
        ViewUtils.setHidden(check, true);
      } else {
        ViewUtils.setHidden(check, !IntParser.isEqual(theme, selectedTheme));
      }
    }

    @Override
    public void onClick(View v) {
      if (v == image) {
        // Copying goes through the hosting activity, which must be an ActivityTheme for the cast
        // below.
        boolean copied = progress.getState() == 3;
        boolean selected = check.getVisibility() == View.VISIBLE;
        if (copied && !selected) {
          ((ActivityTheme) activity).copyTheme(theme);
        }
      } else if (v == progress && progress.getState() == 0) {
        // Setting state 1 first means further taps on progress do nothing until a download
        // callback changes the state.
        progress.setState(1);
        ThemeBackgrounds.downloadBackground(theme.getPicturePath(), this);
      }
    }

    @Override
    public boolean onLongClick(View v) {
      // Only type 1 themes get the menu dialog. Returning false leaves the long press unconsumed.
      if (theme.getType() == 1) {
        SkinMenuDialog.newInstance(theme).show(activity.getSupportFragmentManager(), null);
      }
      return false;
    }
  }

  private class AddThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView image;

    public AddThemeHolder(View view) {
      super(view);
      image = view.findViewById(R.id.theme_image);
      itemView.setOnClickListener(this);
    }

    void bindAddButton() {
      ImageLoader.displayRoundedResource(
          image, R.drawable.th_music_large, DimenUtils.dpToPx(activity, 4));
    }

    @Override
    public void onClick(View v) {
      try {
        // Asks for any image from external media. The result returns to the activity with request
        // code 1.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 1);
      } catch (Exception e) {
        ToastUtils.show(activity, R.string.failed);
        if (Logger.DEBUG) Logger.error("AddHolder", e);
      }
    }
  }
}
