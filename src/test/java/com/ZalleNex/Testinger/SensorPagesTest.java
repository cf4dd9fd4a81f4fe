/*
 * Tests the light and magnetic pages against sensors added to the activity's SensorManager through
 * start's hook. Readings are fed with the shadow's event sender, and the result is read from the
 * page's first child text. openWithSensor stores the shadow manager and the sensor in fields that
 * shownAfter then uses, so it must run first. The last test calls it twice, and the second call
 * replaces both fields with the second activity's.
 */
package com.ZalleNex.Testinger;

import static com.ZalleNex.Testinger.MainActivityTest.child;
import static com.ZalleNex.Testinger.MainActivityTest.showTab;
import static com.ZalleNex.Testinger.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorPagesTest {
    private ShadowSensorManager sensors;
    private Sensor sensor;
    private MainActivity activity;

    /** Starts the app on a phone that has a sensor of the given type, and shows the tab's page. */
    private Fragment openWithSensor(int type, int tab) {
        activity = start(phone -> {
            // Runs before the activity is set up, so the page finds this sensor when it registers.
            sensors = shadowOf(phone.getSystemService(SensorManager.class));
            sensor = ShadowSensor.newInstance(type);
            sensors.addSensor(sensor);
        });
        return showTab(activity, tab);
    }

    private String shownAfter(Fragment page, float... values) {
        // Delivered synchronously to every registered listener, so the text can be read right
        // after.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        return ((TextView) child(page, 0)).getText().toString();
    }

    @Test
    public void lightPageShowsTheReadingInLux() {
        Fragment page = openWithSensor(Sensor.TYPE_LIGHT, 2);
        assertEquals("12.5 lx", shownAfter(page, 12.5f));
    }

    @Test
    public void magneticPageShowsTheTotalFieldAndWarnsAbove100MicroTesla() {
        Fragment page = openWithSensor(Sensor.TYPE_MAGNETIC_FIELD, 3);
        // The total is the vector length: 30, 0, 40 gives 50, and 0, 60, -80 gives exactly 100,
        // which is still normal. The warning starts only above 100, as 100.5 shows.
        assertEquals("\n\nNormal Ortam Seviyesi\nToplam Alan: 50.0 µT", shownAfter(page, 30f, 0f, 40f));
        assertEquals("\n\nNormal Ortam Seviyesi\nToplam Alan: 100.0 µT", shownAfter(page, 0f, 60f, -80f));
        assertEquals("\n\nYÜKSEK MANYETİK ALAN!\nToplam Alan: 100.5 µT", shownAfter(page, 100.5f, 0f, 0f));
    }

    @Test
    public void withoutTheSensorEachPageSaysSo() {
        // No sensor is added, so each page reports the missing sensor instead of a reading.
        MainActivity activity = start();
        assertEquals("Bu cihazda ışık sensörü yok veya bulunamadı.",
                ((TextView) child(showTab(activity, 2), 0)).getText().toString());
        assertEquals("Bu cihazda manyetik sensör yok veya bulunamadı.",
                ((TextView) child(showTab(activity, 3), 0)).getText().toString());
    }

    @Test
    public void leavingAPageStopsItsSensor() {
        Fragment light = openWithSensor(Sensor.TYPE_LIGHT, 2);
        // The page fragment is itself the listener. It is registered while shown and must be
        // unregistered once another tab is picked.
        assertTrue(sensors.hasListener((SensorEventListener) light));
        showTab(activity, 4);
        assertFalse(sensors.hasListener((SensorEventListener) light));

        Fragment magnetic = openWithSensor(Sensor.TYPE_MAGNETIC_FIELD, 3);
        assertTrue(sensors.hasListener((SensorEventListener) magnetic));
        showTab(activity, 0);
        assertFalse(sensors.hasListener((SensorEventListener) magnetic));
    }
}
