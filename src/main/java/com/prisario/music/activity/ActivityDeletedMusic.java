/*
 * Shows the music in the deleted set and lets the user select entries and either restore them or
 * delete their source files. initData builds the deleted MusicSet that both initView's adapter and
 * loadInBackground read, and onDataLoaded hands the loaded list to the adapter and toggles the
 * empty view. The adapter reports selection changes through onCountChanged, which keeps the
 * toolbar title and the select-all icon in step with the count. Restore and delete both show a
 * waiting dialog, do their work off the UI thread, then dismiss it and refresh the player queue.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.MusicEditAdapter;
import adapter.SelectionCountListener;

import callback.DeleteCallback;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.BackgroundExecutor;
import data.PlayerManager;

import delete.DeleteItem;
import delete.MusicDeleter;

import dialog.DialogTracker;
import dialog.ConfirmDialog;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import operation.OperationExecutor;
import operation.OperationItem;

import param.OperationParam;

import player.PlayerController;

import progress.ProgressDialogHelper;

import app.skin.SkinKeys;

import theme.Theme;
import theme.ThemeManager;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import common.Logger;
import common.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

import app.ui.EmptyStateHelper;

import app.util.DialogFactory;

/**
 * The activity registers itself as the adapter's selection listener and as the click handler for
 * the select-all icon and both bottom buttons.
 */
public class ActivityDeletedMusic extends BaseActivity implements SelectionCountListener, View.OnClickListener {

	private Toolbar toolbar;
	private ImageView selectAllView;
	private MusicRecyclerView recyclerView;
	private MusicEditAdapter adapter;
	private EmptyStateHelper emptyViewHelper;
	/**
	 * Created in initData and passed to the adapter and to the background loader.
	 */
	private MusicSet deletedMusicSet;

	/**
	 * Runs the deletion through MusicDeleter with two hooks: a per-item callback that updates each
	 * entry that was deleted, and a result listener that fires once for the whole batch.
	 */
	private void deleteMusicFiles(final List<Music> musicList) {
		showWaitingDialog();
		DeleteCallback deleteCallback = new DeleteCallback() {
			@Override
			public void doOperationOnEnd(Context context, OperationItem<? extends OperationParam> item, boolean successFile) {
				super.doOperationOnEnd(context, item, successFile);
				// Items whose deletion failed are left untouched in the player's data.
				if (!successFile) {
					return;
				}
				Music music = ((DeleteItem) item.getParam()).getMusic();
				if (Logger.DEBUG) {
					Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
				}
				// Only music with status 0 gets the delete flag 2 and a timestamp of now before
				// being written back through PlayerManager.
				if (music.getStatus() == 0) {
					music.setDeleteFlag(2);
					music.setDeleteTime(System.currentTimeMillis());
					PlayerManager.getInstance().updateMusic(music, false);
				}
			}
		};
		MusicDeleter.delete(musicList, deleteCallback, new OperationExecutor.OperationResultListener() {

			@Override
			public void onResult(List<OperationItem<? extends OperationParam>> items, int successCount) {
				// The waiting dialog is dismissed whatever the outcome, but the queue is refreshed
				// only when at least one item was deleted, so a batch where every item fails
				// leaves the queue as it was.
				dismissDialog();
				if (successCount > 0) {
					if (Logger.DEBUG) {
						Log.e("ActivityDeletedMusic", "onResult:" + successCount);
					}
					PlayerController.getInstance().refreshQueue();
				}

			}
		});

	}

	/**
	 * Called when work finishes, when the delete confirmation is accepted, and in onDestroy, so no
	 * tracked dialog outlives the activity.
	 */
	private void dismissDialog() {
		DialogTracker.reset();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, ActivityDeletedMusic.class);
		context.startActivity(intent);
	}

	/**
	 * Marks every selected item with delete flag 1 on the UI thread, then saves the whole list
	 * through PlayerManager on a background thread. After that it switches back to the UI thread
	 * to confirm with a toast, refresh the queue and clear the selection.
	 */
	private void restoreMusic(final List<Music> musicList) {
		showWaitingDialog();
		for (Music music : musicList) {
			music.setDeleteFlag(1);
		}
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				PlayerManager.getInstance().updateMusicList(musicList);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						ToastUtils.show(ActivityDeletedMusic.this, R.string.succeed);
						PlayerController.getInstance().refreshQueue();
						resetSelection();
					}
				});
			}
		});
	}

	/**
	 * Asks for confirmation before deleting files; cancelling does nothing, and only the positive
	 * button goes on to deleteMusicFiles with the same list.
	 */
	private void showDeleteConfirm(final ArrayList<Music> musicList) {
		ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(ActivityDeletedMusic.this);
		builder.title = getString(R.string.delete);
		builder.message = getString(R.string.delete_musics);
		builder.positiveText = getString(R.string.delete);
		builder.negativeText = getString(R.string.cancel);
		builder.positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog();
				deleteMusicFiles(musicList);
			}
		};
		ConfirmDialog.show(this, builder);

	}

	private void showWaitingDialog() {
		ProgressDialogHelper.show(ActivityDeletedMusic.this, getString(R.string.common_waiting));
	}

	@Override
	protected Object loadInBackground(Object arg) {
		return PlayerManager.getInstance().getMusicsOf(deletedMusicSet);
	}

	@Override
	protected void onDataLoaded(Object arg, Object result) {
		// The result is the list from loadInBackground. The empty view shows when the adapter ends up with
		// zero items.
		adapter.setSourceList((List<Music>) result);
		if (adapter.getItemCount() == 0) {
			emptyViewHelper.showEmpty();
		} else {
			emptyViewHelper.hideEmpty();
		}
	}

	@Override
	public void onRefreshUi() {
		reloadData();
	}

	@Override
	public void applyTheme(Theme theme) {
		super.applyTheme(theme);
		ThemeManager.getInstance().applyDivider(recyclerView, SkinKeys.DIVIDER, "TAG_RECYCLER_DIVIDER");
	}

	/**
	 * Clears the icon state directly as well as the adapter's selection, so the select-all icon is
	 * unselected even before any count callback arrives.
	 */
	public void resetSelection() {
		selectAllView.setSelected(false);
		adapter.clearSelection();
	}

	@Override
	public void onCountChanged(int count) {
		// Select-all shows as selected only when something is selected and every item is, e.g. 5
		// of 5 selects it and 4 of 5 does not; the count > 0 check keeps it unselected for an
		// empty list, where 0 == 0.
		selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
		// The singular string is used only when the count is exactly 1; 0 and larger counts take
		// the plural form.
		toolbar.setTitle(
				count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
	}

	@Override
	public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
		if ("selectAll".equals(tag)) {
			int normalColor;
			int selectedColor;
			// When the bar already has the theme color, tinting the selected state with that color
			// would make it invisible, so hint and text colors are used instead.
			if (theme.getBarColor() == theme.getThemeColor()) {
				normalColor = theme.getHintColor();
				selectedColor = theme.getTextColor();
			} else {
				normalColor = theme.getTextColor();
				selectedColor = theme.getThemeColor();
			}
			ColorStateList stateList = ColorUtils.createColorStateList(normalColor, selectedColor);
			ImageViewCompat.setImageTintList((ImageView) view, stateList);
			// Returning true marks the tag as handled so the base class doesn't restyle the view.
			return true;
		} else if ("bottomButton".equals(tag)) {
			if (view instanceof TextView) {
				// Gives the bottom buttons a stroked selector with a 4dp corner radius and a 1.5dp
				// theme-colored border that switches to the pressed color.
				ViewUtils.setBackground(view, DrawableUtils.createStrokeSelector(DimenUtils.dpToPx(view.getContext(), 4.0f),
						DimenUtils.dpToPx(view.getContext(), 1.5f), theme.getThemeColor(), theme.getPressedColor()));
				((TextView) view).setTextColor(theme.getTextColor());
			}
			return true;
		}
		return super.applyThemeAttribute(theme, tag, view);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_deleted_music;
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
		toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.batch_edit);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The select-all layout is inflated without a parent and added to the toolbar with
		// explicit params that pin it to the end edge, vertically centered.
		View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
		Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		toolbar.addView(selectAll, params);
		selectAllView = selectAll.findViewById(R.id.main_info_selectall);
		selectAllView.setOnClickListener(this);
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), deletedMusicSet, false);
		adapter.setSelectionListener(this);
		recyclerView.setAdapter(adapter);
		emptyViewHelper = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
		emptyViewHelper.setEmptyText(getString(R.string.music_empty));

		findViewById(R.id.restore_deleted_music).setOnClickListener(this);
		findViewById(R.id.delete_source_file).setOnClickListener(this);
		// Triggers the first data load once the adapter and empty view exist for onDataLoaded to
		// use.
		onRefreshUi();
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		// -15 identifies the set of deleted music
		deletedMusicSet = new MusicSet(-15);
		return super.initData(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.restore_deleted_music) {
			// Copies the selection into a new list at click time, so the work started here
			// operates on a fixed set of items even though resetSelection later clears the
			// adapter's selection.
			ArrayList<Music> list = new ArrayList<>(adapter.getSelectedSet());
			if (list.isEmpty()) {
				ToastUtils.show(this, R.string.select_musics_empty);
				return;
			}
			restoreMusic(list);
		} else if (id == R.id.delete_source_file) {
			ArrayList<Music> list = new ArrayList<>(adapter.getSelectedSet());
			if (list.isEmpty()) {
				ToastUtils.show(this, R.string.select_musics_empty);
				return;
			}
			showDeleteConfirm(list);
		} else if (id == R.id.main_info_selectall) {
			// Ignores taps on an empty list so the icon can't become selected with nothing to
			// select.
			if (adapter.getItemCount() == 0) {
				return;
			}
			// Flips the icon first and then passes its new state to the adapter, so a single tap
			// selects everything and the next tap deselects everything.
			v.setSelected(!v.isSelected());
			adapter.selectAll(v.isSelected());
		}
	}
}
