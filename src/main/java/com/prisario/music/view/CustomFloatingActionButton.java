package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.util.MusicSetUtil;
import player.PlayerController;

/**
 * The shuffle button over a list. It is attached to one list at a time with a target: a click
 * shuffle-plays the target MusicSet, runs the target View.OnClickListener, or with no target
 * shuffle-plays all songs. While attached it hides when the list scrolls down and shows when it
 * scrolls up.
 */
public class CustomFloatingActionButton extends FloatingActionButton implements View.OnClickListener {

    /**
     * Lists that already feed this button their scrolling; each is hooked up once.
     */
    private final Set<RecyclerView> scrollSources = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean attached;
    private Object target;

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Shows the button for recyclerView with target (a MusicSet, a View.OnClickListener or null).
     * A null recyclerView hides the button and detaches it, so scrolling no longer shows it.
     */
    public void attach(RecyclerView recyclerView, Object target) {
        this.target = target;
        attached = recyclerView != null;
        if (recyclerView == null) {
            hide();
            return;
        }
        if (scrollSources.add(recyclerView)) {
            attachToRecyclerView(recyclerView, null, null);
        }
        show();
    }

    /**
     * A detached button stays hidden, even when a list it was attached to scrolls up.
     */
    @Override
    public void showMaybeAnimated(boolean shouldAnimated) {
        if (attached) {
            super.showMaybeAnimated(shouldAnimated);
        }
    }

    @Override
    public void onClick(View v) {
        if (target instanceof View.OnClickListener) {
            ((View.OnClickListener) target).onClick(v);
        } else if (target instanceof MusicSet) {
            PlayerController.getInstance().shufflePlay((MusicSet) target, null);
        } else if (attached) {
            PlayerController.getInstance().shufflePlay(MusicSetUtil.createAllSongsSet(getContext()), null);
        }
    }
}
