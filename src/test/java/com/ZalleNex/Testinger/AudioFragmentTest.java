/*
 * Drives the audio page through its frequency field and play switch, and checks the tone it
 * streams. It swaps in an AudioTrack shadow that keeps the first second of written samples and
 * counts releases. The tone is written from a thread of its own, so tests poll the shadow's static
 * fields through await rather than idling the looper. Static state outlives a test, so it is reset
 * before each page is opened. holdWrites lets one test stall the tone thread inside a write while
 * it flips the switch.
 */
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
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioFragmentTest.RecordingAudioTrack.class)
public class AudioFragmentTest {

    /** Keeps the first second of 16-bit samples that the app writes, which ShadowAudioTrack drops. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        static final short[] samples = new short[48000];
        static volatile int count;
        static volatile int releases;
        /** While set, writes wait, as a full buffer makes a real write wait. */
        static volatile boolean holdWrites;
        /**
         * Set by the tone thread once it is stuck in the hold loop, so a test knows a write is
         * under way before it toggles the switch.
         */
        static volatile boolean writeHeld;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            while (holdWrites) {
                writeHeld = true;
                Thread.yield();
            }
            // Caps the copy at the room left, so writes after the first second copy nothing
            // instead of overflowing the array. Returning the full size still tells the app every
            // sample was taken, so it keeps writing.
            int n = Math.min(size, samples.length - count);
            System.arraycopy(data, offset, samples, count, n);
            count += n;
            return size;
        }

        @Implementation
        protected void native_release() {
            // Counted so that tests can check each track was released exactly once after the
            // switch goes off.
            releases++;
        }
    }

    private MainActivity activity;
    private Fragment page;
    private EditText frequency;
    private Switch play;

    @Before
    public void openAudioPage() {
        // The samples, counters and hold flag are static and survive from the previous test, so
        // they are cleared before the page is built.
        RecordingAudioTrack.count = 0;
        RecordingAudioTrack.releases = 0;
        RecordingAudioTrack.holdWrites = false;
        RecordingAudioTrack.writeHeld = false;
        activity = start();
        page = showTab(activity, 1);
        // Children by place: 1 is the frequency field and 3 the play switch.
        frequency = child(page, 1);
        play = child(page, 3);
    }

    /** The tone runs on its own thread: waits for it, with a bound. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and fails with the given message after 20 seconds, instead of hanging
        // if the tone thread never gets there.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!done.getAsBoolean()) {
            assertTrue(what, System.nanoTime() < end);
            Thread.sleep(10);
        }
    }

    private static int upwardZeroCrossingsInOneSecond() throws InterruptedException {
        short[] s = RecordingAudioTrack.samples;
        // Scanning starts only once the whole second is recorded, so a partly filled array with
        // trailing zeros is never counted.
        await("no tone was written", () -> RecordingAudioTrack.count == s.length);
        int crossings = 0;
        for (int i = 1; i < s.length; i++) {
            // A negative sample followed by a non-negative one marks the start of a cycle. A 440
            // Hz sine over one second gives 440 of them, and the tests allow one either way for
            // where the phase starts.
            if (s[i - 1] < 0 && s[i] >= 0) crossings++;
        }
        return crossings;
    }

    @Test
    public void switchPlaysTheTypedFrequencyUntilSwitchedOff() throws InterruptedException {
        frequency.setText("440");
        play.setChecked(true);
        assertEquals(440, upwardZeroCrossingsInOneSecond(), 1);
        // Index 48000 / 440 / 4 = 27 is about a quarter cycle in, where a sine starting at zero
        // peaks, so the tone must come close to full 16-bit scale there.
        assertTrue(Math.abs(RecordingAudioTrack.samples[48000 / 440 / 4]) > 32000);

        play.setChecked(false);
        await("the track was not released", () -> RecordingAudioTrack.releases == 1);
    }

    @Test
    public void switchingOffAndOnDuringAWriteLeavesOneTone() throws InterruptedException {
        frequency.setText("440");
        // Keeps the tone thread inside its first write, so the off and on below both happen while
        // that write is still pending.
        RecordingAudioTrack.holdWrites = true;
        play.setChecked(true);
        await("no tone was written", () -> RecordingAudioTrack.writeHeld);
        play.setChecked(false);
        play.setChecked(true);
        RecordingAudioTrack.holdWrites = false;
        // Releases reaching 1 and not 2 shows the stalled first tone ended while the second kept
        // playing. The last check shows that the second one stops as well.
        await("the first tone kept playing", () -> RecordingAudioTrack.releases == 1);

        play.setChecked(false);
        await("the second tone kept playing", () -> RecordingAudioTrack.releases == 2);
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
        // Nothing was written, so no tone started for the empty field.
        assertEquals(0, RecordingAudioTrack.count);
    }

    @Test
    public void leavingThePageStopsTheTone() throws InterruptedException {
        frequency.setText("1000");
        play.setChecked(true);
        assertEquals(1000, upwardZeroCrossingsInOneSecond(), 1);

        // Picking another tab must turn the switch off and release the track, not only hide the
        // page.
        showTab(activity, 0);
        assertFalse(play.isChecked());
        await("the track was not released", () -> RecordingAudioTrack.releases == 1);
    }
}
