/*
 * Warning screen shown before drive mode while the drive-warning preference is set. Confirming
 * turns the warning off, closes this screen and opens drive mode, while cancelling just backs out,
 * so the warning appears again next time.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import theme.ThemeManager;

import util.DimenUtils;
import util.DrawableUtils;
import util.ViewUtils;

import app.util.MusicPreferences;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drive_warning_cancel:
			onBackPressed();
			break;
		case R.id.drive_warning_confirm:
			MusicPreferences.getInstance().setDriveWarning(false);
			// Finishing first removes the warning screen from the back stack, so going back from
			// drive mode skips it.
			finish();
			AndroidUtil.start(this, ActivityDriveMode.class);
			break;
		default:
			break;
		}

	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		TextView cancel = rootView.findViewById(R.id.drive_warning_cancel);
		TextView confirm = rootView.findViewById(R.id.drive_warning_confirm);
		int backgroundColor = ThemeManager.getInstance().getTheme().getThemeColor();
		// A 100dp radius makes both buttons pill-shaped. Cancel is outlined with a 2dp translucent
		// white stroke, and confirm is filled with the theme color.
		int radius = DimenUtils.dpToPx(this, 100.0f);
		ViewUtils.setBackground(cancel, DrawableUtils.createStrokeSelector(radius, DimenUtils.dpToPx(this, 2.0f), 0x99FFFFFF, 0x33FFFFFF));
		ViewUtils.setBackground(confirm, DrawableUtils.createRoundedSelector(backgroundColor, 0x33FFFFFF, radius));
		cancel.setTextColor(0x99FFFFFF);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drive_remind;
	}

}
