package app.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import free.download.mp3.audio.music.R;

import theme.Theme;
import theme.ThemeManager;

/**
 * The loading and empty states of a list. The list's stub is inflated the first time a state
 * shows, into a view with an icon, a text and an action button; a loading list shows a progress
 * circle there instead.
 */
public class EmptyStateHelper {

    private final RecyclerView recyclerView;
    private final ViewStub stub;
    private View stateView;
    private boolean loading;
    private boolean empty;
    private boolean iconVisible;
    private int emptyImage = R.drawable.vector_empty_music;
    private String emptyText;
    private String actionText;
    private boolean actionVisible;
    private View.OnClickListener actionListener;

    public EmptyStateHelper(RecyclerView recyclerView, ViewStub stub) {
        this.recyclerView = recyclerView;
        this.stub = stub;
        stub.setLayoutResource(R.layout.layout_list_empty_state);
    }

    public void setIconVisible(boolean visible) {
        iconVisible = visible;
        refresh();
    }

    public void setEmptyImage(int resId) {
        emptyImage = resId;
        refresh();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        refresh();
    }

    public void setActionText(String text) {
        actionText = text;
        refresh();
    }

    public void setActionVisible(boolean visible) {
        actionVisible = visible;
        refresh();
    }

    public void setActionListener(View.OnClickListener listener) {
        actionListener = listener;
        refresh();
    }

    /**
     * While loading, the progress circle shows in place of the empty state.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        refresh();
    }

    /**
     * Shows the empty state over the list's place.
     */
    public void showEmpty() {
        empty = true;
        refresh();
    }

    /**
     * Hides the empty state; the list shows.
     */
    public void hideEmpty() {
        empty = false;
        refresh();
    }

    /**
     * Colours the text, icon and action with the theme.
     */
    public void applyTheme(Theme theme) {
        if (stateView != null) {
            ThemeManager.getInstance().applyTheme(stateView, theme, null);
            ImageViewCompat.setImageTintList(stateView.findViewById(R.id.empty_icon),
                    ColorStateList.valueOf(theme.getSecondaryTextColor()));
        }
    }

    private void refresh() {
        if (stateView == null) {
            if (!loading && !empty) {
                return;
            }
            stateView = stub.inflate();
            applyTheme(ThemeManager.getInstance().getTheme());
        }
        stateView.setVisibility(loading || empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty && !loading ? View.INVISIBLE : View.VISIBLE);
        stateView.findViewById(R.id.empty_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
        boolean showEmpty = empty && !loading;
        ImageView icon = stateView.findViewById(R.id.empty_icon);
        icon.setImageResource(emptyImage);
        icon.setVisibility(showEmpty && iconVisible ? View.VISIBLE : View.GONE);
        TextView text = stateView.findViewById(R.id.empty_text);
        text.setText(emptyText);
        text.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        TextView action = stateView.findViewById(R.id.empty_action);
        action.setText(actionText);
        action.setOnClickListener(actionListener);
        action.setVisibility(showEmpty && actionVisible ? View.VISIBLE : View.GONE);
    }
}
