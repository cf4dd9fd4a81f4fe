/*
 * Shows the ambient light level in lux as large centered text. onCreateView builds the view and
 * looks up the default light sensor, replacing the waiting text when none is found. The listener
 * is registered in onResume and removed in onPause, so readings arrive only while the fragment is
 * resumed, and each reading overwrites the text.
 */
package com.ZalleNex.Testinger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LightFragment extends Fragment implements SensorEventListener {
    private TextView tvLux;
    private SensorManager sensorManager;
    private Sensor lightSensor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(android.view.Gravity.CENTER);
        layout.setPadding(50, 50, 50, 50);

        tvLux = new TextView(requireContext());
        tvLux.setText("Işık Sensörü Bekleniyor...");
        tvLux.setTextSize(24);
        tvLux.setGravity(android.view.Gravity.CENTER);

        layout.addView(tvLux);

        sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }

        // lightSensor stays null both when no SensorManager was returned and when the device has
        // no light sensor. onResume then skips registration, and this message stays on screen.
        if (lightSensor == null) {
            tvLux.setText("Bu cihazda ışık sensörü yok veya bulunamadı.");
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorManager != null && lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // This runs even when registration was skipped, and it removes this listener from
            // every sensor.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a light sensor, values[0] is illuminance in lux.
        float lux = event.values[0];
        // The default locale sets the decimal separator. For example, 123.456 becomes "123.5 lx",
        // or "123,5 lx" in a locale that uses commas.
        tvLux.setText(String.format("%.1f lx", lux));
    }

    /**
     * Accuracy changes are ignored, and every reading is shown as it comes.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
