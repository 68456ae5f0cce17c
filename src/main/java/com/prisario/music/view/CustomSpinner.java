package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * A drop-down chooser: it shows the selected entry, and a click opens the list of entries under
 * it. Picking an entry selects it, closes the list and tells the item click listener.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    private String[] entries = new String[0];
    private AdapterView.OnItemClickListener itemClickListener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Replaces the entries; the shown text is kept until setSelection.
     */
    public void setEntries(String[] entries) {
        this.entries = entries;
    }

    /**
     * Shows entry position; a position outside the entries shows nothing.
     */
    public void setSelection(int position) {
        setText(position >= 0 && position < entries.length ? entries[position] : "");
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setOnItemClickListener((parent, itemView, position, id) -> {
            setSelection(position);
            popup.dismiss();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, itemView, position, id);
            }
        });
        popup.show();
    }
}
