/*
 * Exercises the clip editor's two views: TimeEditText, which reads typed times and clamps them to
 * set bounds, and SoundWaveView, whose clip handles are dragged and tapped through the ViewHost
 * test helper. Both tests add the values reported to their listeners to the shared heard list and
 * compare them with the expected sequence.
 */
package com.prisario.music.model.soundclip;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import com.prisario.music.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import audioclip.SoundFile;

@RunWith(RobolectricTestRunner.class)
public class SoundClipViewsTest {

    private final ViewHost host = new ViewHost();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void timeEditTextParsesAndFormatsWithinItsBounds() {
        // 65432 ms is 1 minute 5.432 seconds; the text keeps only tenths, truncated to .4.
        assertEquals("01:05.4", TimeEditText.format(65432));
        TimeEditText edit = host.show(new TimeEditText(host.activity, null), 200, 50);
        edit.setMinTime(1000);
        edit.setMaxTime(60000);
        edit.setOnInputTimeChangedListener((timeEdit, time, milliSeconds) -> heard.add(time + "=" + milliSeconds));
        // Each entry records first the time the listener got, then the text left after done: 5:00
        // is 300000 ms, clamped to the 60000 maximum; "abc" and empty input fall back to the 1000
        // minimum, though the empty field stays empty.
        for (String typed : new String[]{"0:30.5", "5:00", "12.25", "abc", ""}) {
            edit.setText(typed);
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            heard.add(edit.getText().toString());
        }
        assertEquals(Arrays.asList("0:30.5=30500", "00:30.5", "5:00=60000", "01:00.0", "12.25=12250", "00:12.2",
                "abc=1000", "00:01.0", "=1000", ""), heard);
    }

    @Test
    public void soundWaveViewKeepsTheClipInsideTheTrackAndReportsItsEdges() {
        SoundWaveView wave = host.show(new SoundWaveView(host.activity, null), 300, 100);
        wave.setOnClipChangedListener(new SoundWaveView.OnWaveListener() {
            @Override
            public void onWaveSeek(int milliSeconds) {
                heard.add("seek " + milliSeconds);
            }

            @Override
            public void updateStartTime(int milliSeconds) {
                heard.add("start " + milliSeconds);
            }

            @Override
            public void updateEndTime(int milliSeconds) {
                heard.add("end " + milliSeconds);
            }
        });
        // 100 frames of 100 samples at 1000 Hz: 10 seconds, 30px a second.
        int[] gains = new int[100];
        Arrays.fill(gains, 50);
        wave.setSoundFile(new SoundFile(null, 1000, 100, gains));
        assertEquals(Arrays.asList("start 0", "end 10000"), heard);

        heard.clear();
        // Dragging the right edge from x 299 to 90 leaves it 90 px from the left; at 30 px a
        // second that is 3000 ms.
        host.drag(wave, 299, 50, 90, 50, 200);
        assertEquals("end 3000", heard.get(heard.size() - 1));
        // The start handle dragged past the end stops one second before it.
        host.drag(wave, 1, 50, 250, 50, 200);
        assertEquals("start 2000", heard.get(heard.size() - 1));
        // The clip is 2000 to 3000 ms; at 1000 Hz with 100 samples per frame there are 10 frames a
        // second, so frames 20 and 30.
        assertEquals(2000, wave.getClipLeftMilliseconds());
        assertEquals(1000, wave.getClipDuration());
        assertEquals(20, wave.getStartFrame());
        assertEquals(30, wave.getEndFrame());

        // Times outside the track are clamped: 20000 becomes the 10000 ms end and -500 becomes 0.
        wave.setClipRight(20000);
        wave.setClipLeft(-500, false);
        assertEquals(0, wave.getClipLeftMilliseconds());
        assertEquals(10000, wave.getClipRightMilliseconds());

        // A tap seeks only once seeking is on.
        heard.clear();
        host.tap(wave, 150, 50);
        wave.setSeek(true);
        // x 150 at 30 px a second is 5000 ms; the first tap, made before seeking was on, reports
        // nothing.
        host.tap(wave, 150, 50);
        assertEquals(Arrays.asList("seek 5000"), heard);
    }
}
