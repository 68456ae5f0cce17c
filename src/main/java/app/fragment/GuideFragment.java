/*
 * Shows a guide screen with two sample list rows that slide in opposite directions until its
 * button is pressed, which calls onBack. initView finds the rows and wires the button. onStart
 * clears the rows and restarts the looping animations built in startAnimations, and onStop clears
 * them again, so the rows move only while the fragment is started.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.theme.dialog.ThemedIndexFragment;

import free.download.mp3.audio.music.R;

public class GuideFragment extends ThemedIndexFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    /**
     * Both rows are set in initView and read in onStart and onStop, so initView must run before
     * either of those.
     */
    private View guideItemOne, guideItemTwo;

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consuming every touch on the root keeps taps on the guide from reaching views that lie
        // under it.
        view.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
        guideItemOne = view.findViewById(R.id.gide_item_1);
        guideItemTwo = view.findViewById(R.id.gide_item_2);
        TextView artistName1 = view.findViewById(R.id.music_item_artist);
        // Both sample rows always show a count of zero followed by the songs string.
        artistName1.setText("0 " + getString(R.string.songs));
        TextView artistName2 = view.findViewById(R.id.music_item_artist_2);
        artistName2.setText("0 " + getString(R.string.songs));
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Each animation moves a row by its own height (1.0 of itself) on the Y axis: row one down,
     * row two up. Each waits 2000 ms, then moves over 1500 ms, easing at both ends, and repeats
     * without end.
     */
    protected void startAnimations() {
        Animation animationUp =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        -1);
        animationUp.setInterpolator(new AccelerateDecelerateInterpolator());
        animationUp.setRepeatCount(Animation.INFINITE);
        animationUp.setDuration(1500);
        animationUp.setStartOffset(2000);

        Animation animationDown =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        0,
                        Animation.RELATIVE_TO_SELF,
                        1);
        animationDown.setInterpolator(new AccelerateDecelerateInterpolator());
        animationDown.setDuration(1500);
        animationDown.setRepeatCount(Animation.INFINITE);
        animationDown.setStartOffset(2000);
        guideItemOne.startAnimation(animationDown);
        guideItemTwo.startAnimation(animationUp);
    }

    @Override
    public void onClick(View v) {
        onBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps a fresh pair from stacking on animations still attached from an
        // earlier start.
        guideItemOne.clearAnimation();
        guideItemTwo.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        // The animations repeat forever, so they are cleared here to stop them while the screen is
        // not shown.
        guideItemOne.clearAnimation();
        guideItemTwo.clearAnimation();
        super.onStop();
    }
}
