/*
 * Holds the footer row of a folder list: its scan button opens the music scan screen, and
 * bindTheme recolours the row's tagged views by handing them to ThemeManager with this holder as
 * the tag handler.
 */
package app.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ScanMusicActivity;

import free.download.mp3.audio.music.R;

import util.DimenUtils;
import util.DrawableUtils;

import theme.Theme;
import theme.ThemeManager;
import theme.ThemeTagHandler;

public class FolderFooterViewHolder extends RecyclerView.ViewHolder implements ThemeTagHandler, View.OnClickListener {

    public FolderFooterViewHolder(View view) {
        super(view);
        view.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Each recognised tag picks one colour for light themes and another otherwise, or the
        // theme text colour; an unknown tag returns false so it is left to other handling.
        if ("folderFootDes".equals(tag)) {
            ((TextView) view).setTextColor(theme.isLight() ? 0x66000000 : 0x80FFFFFF);
        } else if ("folderFootScanBg".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundedSelector(theme.isLight() ? 0x0D000000 : 0x1AFFFFFF, theme.isLight() ? 0x0D000000 : 0x26FFFFFF, DimenUtils.dpToPx(view.getContext(), 100.0F)));
        } else if ("folderFootScanIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
        } else if ("folderFootScanText".equals(tag)) {
            ((TextView) view).setTextColor(theme.getTextColor());
        } else {
            return false;
        }
        return true;
    }

    public void bindTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(this.itemView, theme, this);
    }

    @Override
    public void onClick(View view) {
        // The view's context is cast to Activity, so the footer must be inflated with an Activity
        // context or the click throws ClassCastException.
        ScanMusicActivity.start((Activity) view.getContext(), true);
    }
}
