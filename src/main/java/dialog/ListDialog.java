package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import free.download.mp3.audio.music.R;

import java.util.List;

import theme.ThemeManager;

/**
 * A dialog with a title over a list of choices, the selected one marked, styled with the current
 * theme.
 */
public class ListDialog {

    /**
     * What the dialog shows. An empty title leaves the title out; a selectedIndex outside the
     * items marks none.
     */
    public static class ListDialogBuilder {
        public String title;
        public List<String> items;
        public int selectedIndex = -1;
        public AdapterView.OnItemClickListener onItemClickListener;
    }

    /**
     * Shows the dialog over the activity. A click on an item goes to onItemClickListener, which
     * closes the dialog (DialogTracker.reset) when it is done.
     */
    public static void show(Activity activity, ListDialogBuilder builder) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_list_dialog, null);
        TextView titleView = view.findViewById(R.id.list_dialog_title);
        if (builder.title == null || builder.title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.title);
        }
        ListView listView = view.findViewById(R.id.list_dialog_list);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.popup_menu_item, R.id.popup_item_title, builder.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ImageView checkView = row.findViewById(R.id.popup_item_icon);
                checkView.setImageResource(R.drawable.popup_item_check);
                checkView.setVisibility(position == builder.selectedIndex ? View.VISIBLE : View.INVISIBLE);
                ThemeManager.getInstance().applyTheme(row);
                return row;
            }
        });
        listView.setOnItemClickListener(builder.onItemClickListener);
        Dialog dialog = ConfirmDialog.createDialog(activity, view);
        DialogTracker.register(activity, builder, dialog, null);
        dialog.show();
    }
}
