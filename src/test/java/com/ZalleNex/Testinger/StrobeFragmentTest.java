/*
 * Tests the strobe page, which pulses either the camera torch or the vibrator using a typed on
 * time and off interval. The tests step the main looper's clock by exact amounts to follow each
 * pulse. Setup adds camera "0" to the activity's CameraManager through start's hook and keeps the
 * vibrator the page will use. While one switch runs, the other is disabled, and stopping or
 * refusing input enables both again.
 */
package com.ZalleNex.Testinger;

import static com.ZalleNex.Testinger.MainActivityTest.child;
import static com.ZalleNex.Testinger.MainActivityTest.showTab;
import static com.ZalleNex.Testinger.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StrobeFragmentTest {
    /**
     * Every pulse is posted to the main looper, so idling it for a set duration moves the strobe
     * on by exactly that much.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private CameraManager cameraManager;
    private Vibrator vibrator;
    private MainActivity activity;
    private Fragment page;
    private Switch led, vibration;

    @Before
    public void openStrobePage() {
        activity = start(phone -> {
            cameraManager = phone.getSystemService(CameraManager.class);
            shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
            vibrator = phone.getSystemService(Vibrator.class);
        });
        page = showTab(activity, 0);
        // Children by place: 1 and 3 are the duration and interval fields, 4 the LED switch and 5
        // the vibration switch.
        led = child(page, 4);
        vibration = child(page, 5);
        // Frames of the switches' animations would move the clock while the looper idles.
        ShadowChoreographer.setPaused(true);
    }

    private void type(String duration, String interval) {
        ((EditText) child(page, 1)).setText(duration);
        ((EditText) child(page, 3)).setText(interval);
    }

    @Test
    public void ledSwitchPulsesTheTorch() {
        type("100", "200");
        led.setChecked(true);
        // Runs the work the switch posted, which lights the torch for the first pulse.
        looper.idle();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertFalse(vibration.isEnabled());
        // With 100 ms on and 200 ms off, the torch is dark at 100 ms, still dark at 299 ms and lit
        // again at exactly 300 ms.
        looper.idleFor(Duration.ofMillis(100));
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        looper.idleFor(Duration.ofMillis(199));
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        looper.idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));

        led.setChecked(false);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertTrue(vibration.isEnabled());
        // A further second with no relight shows that no pulse is left pending after switching
        // off.
        looper.idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void vibrationSwitchPulsesTheVibrator() {
        type("250", "50");
        vibration.setChecked(true);
        looper.idle();
        assertTrue(shadowOf(vibrator).isVibrating());
        // Each pulse is one 250 ms vibration. It stops after 250 ms and starts again 50 ms later.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        assertFalse(led.isEnabled());
        looper.idleFor(Duration.ofMillis(250));
        assertFalse(shadowOf(vibrator).isVibrating());
        looper.idleFor(Duration.ofMillis(50));
        assertTrue(shadowOf(vibrator).isVibrating());

        vibration.setChecked(false);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(led.isEnabled());
    }

    @Test
    public void anEmptyFieldWarnsAndResetsBothSwitches() {
        type("100", "");
        led.setChecked(true);
        // The empty interval is refused: a toast asks for both values, and both switches end up
        // off and enabled.
        looper.idle();
        assertEquals("Lütfen süre ve aralık girin.", ShadowToast.getTextOfLatestToast());
        assertFalse(led.isChecked());
        assertFalse(vibration.isChecked());
        assertTrue(led.isEnabled());
        assertTrue(vibration.isEnabled());
    }

    @Test
    public void leavingThePageStopsTheStrobe() {
        type("100", "100");
        led.setChecked(true);
        looper.idle();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));

        // Frames are allowed to run again before the page change. Afterwards the switch is off and
        // the torch stays dark for a further second.
        ShadowChoreographer.setPaused(false);
        showTab(activity, 1);
        assertFalse(led.isChecked());
        assertTrue(led.isEnabled());
        assertTrue(vibration.isEnabled());
        looper.idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }
}
