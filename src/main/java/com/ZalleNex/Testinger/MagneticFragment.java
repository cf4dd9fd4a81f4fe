/*
 * Shows the strength of the magnetic field, in microtesla, as centered text, with a warning label
 * when it exceeds a fixed threshold. The view is built and the default magnetic field sensor is
 * looked up in onCreateView, with a fallback message when no sensor is found. Listening runs only
 * between onResume and onPause. Each reading is reduced to one magnitude that sets both the label
 * and the number shown.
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

public class MagneticFragment extends Fragment implements SensorEventListener {
    private TextView tvMag;
    private SensorManager sensorManager;
    private Sensor magSensor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(android.view.Gravity.CENTER);
        layout.setPadding(50, 50, 50, 50);

        tvMag = new TextView(requireContext());
        tvMag.setText("Manyetik Sensör Bekleniyor...");
        tvMag.setTextSize(20);
        tvMag.setGravity(android.view.Gravity.CENTER);

        layout.addView(tvMag);

        sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        // When there is no sensor, this message stays because onResume never registers the
        // listener.
        if (magSensor == null) {
            tvMag.setText("Bu cihazda manyetik sensör yok veya bulunamadı.");
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorManager != null && magSensor != null) {
            sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For this sensor type, the three values are the field components along the device axes,
        // in microtesla.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The Euclidean length combines the components into one figure that does not depend on
        // orientation. For example, x=30, y=40 and z=0 give 50 µT.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        
        // The threshold is 100 µT: 50 is labelled normal and 120 is labelled high.
        String status = magnitude > 100 ? "\n\nYÜKSEK MANYETİK ALAN!" : "\n\nNormal Ortam Seviyesi";
        // The label starts with two line breaks, so blank lines appear above it, and the total
        // follows on the next line.
        tvMag.setText(String.format("%s\nToplam Alan: %.1f µT", status, magnitude));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
