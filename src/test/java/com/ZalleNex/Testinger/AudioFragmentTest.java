package com.ZalleNex.Testinger;

import static com.ZalleNex.Testinger.MainActivityTest.child;
import static com.ZalleNex.Testinger.MainActivityTest.showTab;
import static com.ZalleNex.Testinger.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioFragmentTest.RecordingAudioTrack.class)
public class AudioFragmentTest {

    /** Keeps the first second of 16-bit samples that the app writes, which ShadowAudioTrack drops. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        static final short[] samples = new short[48000];
        static int count;
        static volatile boolean released;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            synchronized (samples) {
                int n = Math.min(size, samples.length - count);
                System.arraycopy(data, offset, samples, count, n);
                count += n;
            }
            return size;
        }

        @Implementation
        protected void native_release() {
            released = true;
        }
    }

    private MainActivity activity;
    private Fragment page;
    private EditText frequency;
    private Switch play;

    @Before
    public void openAudioPage() {
        RecordingAudioTrack.count = 0;
        RecordingAudioTrack.released = false;
        activity = start();
        page = showTab(activity, 1);
        frequency = child(page, 1);
        play = child(page, 3);
    }

    /** Waits, with a bound, until the tone thread has written a whole second. */
    private static int upwardZeroCrossingsInOneSecond() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            synchronized (RecordingAudioTrack.samples) {
                if (RecordingAudioTrack.count == RecordingAudioTrack.samples.length) break;
            }
            assertTrue("no tone was written", System.nanoTime() < end);
            Thread.sleep(10);
        }
        short[] s = RecordingAudioTrack.samples;
        int crossings = 0;
        for (int i = 1; i < s.length; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) crossings++;
        }
        return crossings;
    }

    private static void awaitRelease() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!RecordingAudioTrack.released) {
            assertTrue("the track was not released", System.nanoTime() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void switchPlaysTheTypedFrequencyUntilSwitchedOff() throws InterruptedException {
        frequency.setText("440");
        play.setChecked(true);
        assertEquals(440, upwardZeroCrossingsInOneSecond(), 1);
        assertTrue(Math.abs(RecordingAudioTrack.samples[48000 / 440 / 4]) > 32000);

        play.setChecked(false);
        awaitRelease();
    }

    @Test
    public void speakerButtonSets165Hz() {
        ((Button) child(page, 2)).performClick();
        assertEquals("165", frequency.getText().toString());
    }

    @Test
    public void anEmptyFieldWarnsAndTurnsTheSwitchOff() {
        play.setChecked(true);
        assertEquals("Lütfen bir frekans girin.", ShadowToast.getTextOfLatestToast());
        assertFalse(play.isChecked());
        assertEquals(0, RecordingAudioTrack.count);
    }

    @Test
    public void leavingThePageStopsTheTone() throws InterruptedException {
        frequency.setText("1000");
        play.setChecked(true);
        assertEquals(1000, upwardZeroCrossingsInOneSecond(), 1);

        showTab(activity, 0);
        assertFalse(play.isChecked());
        awaitRelease();
    }
}
