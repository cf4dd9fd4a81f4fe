/*
 * Drives either the camera torch or the vibrator in a repeating on/off pattern, with the on-time
 * and the gap taken from two number fields. The two switches exclude each other: turning one on
 * unchecks and disables the other and calls startLoop for its module, and turning it off calls
 * stopLoop and re-enables the other. startLoop posts a Runnable on a main-thread Handler that
 * switches the module on, schedules the off step after the duration, and reposts itself after
 * duration plus interval. The shared isRunning flag lets stopLoop and onPause halt the cycle, and
 * every on/off step goes through trigger.
 */
package com.ZalleNex.Testinger;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class StrobeFragment extends Fragment {
    private EditText etDuration, etInterval;
    private Switch switchLed, switchVibration;
    /**
     * The handler is bound to the main looper, so the loop steps, trigger and isRunning are all
     * used on the main thread.
     */
    private Handler handler;
    private Runnable loopRunnable;
    private CameraManager cameraManager;
    private String cameraId;
    private Vibrator vibrator;
    private boolean isRunning = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 50, 50, 50);

        TextView tvDuration = new TextView(requireContext());
        tvDuration.setText("Modül kaç ms tetiklensin (Süre):");
        etDuration = new EditText(requireContext());
        etDuration.setHint("Örn: 100");
        etDuration.setInputType(InputType.TYPE_CLASS_NUMBER);

        TextView tvInterval = new TextView(requireContext());
        tvInterval.setText("\nModül kaç ms de bir tetiklensin (Aralık):");
        etInterval = new EditText(requireContext());
        etInterval.setHint("Örn: 100");
        etInterval.setInputType(InputType.TYPE_CLASS_NUMBER);

        switchLed = new Switch(requireContext());
        switchLed.setText("\nLED Modülü (Flaş)");
        switchLed.setPadding(0, 30, 0, 20);

        switchVibration = new Switch(requireContext());
        switchVibration.setText("Titreşim Modülü");
        switchVibration.setPadding(0, 20, 0, 30);

        layout.addView(tvDuration);
        layout.addView(etDuration);
        layout.addView(tvInterval);
        layout.addView(etInterval);
        layout.addView(switchLed);
        layout.addView(switchVibration);

        vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
        handler = new Handler(Looper.getMainLooper());

        try {
            cameraManager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                // The first camera ID is used. An empty list throws inside this try, and the catch
                // leaves cameraId null, so trigger then skips the torch.
                cameraId = cameraManager.getCameraIdList()[0];
            }
        } catch (Exception e) {
            // Fener yoksa
        }

        switchLed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switchVibration.setChecked(false);
                switchVibration.setEnabled(false);
                // true selects the torch in trigger, while the vibration listener passes false to
                // select the vibrator.
                startLoop(true);
            } else {
                stopLoop();
                switchVibration.setEnabled(true);
            }
        });

        switchVibration.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switchLed.setChecked(false);
                switchLed.setEnabled(false);
                startLoop(false);
            } else {
                stopLoop();
                switchLed.setEnabled(true);
            }
        });

        return layout;
    }

    private void startLoop(boolean isLed) {
        String durStr = etDuration.getText().toString();
        String intStr = etInterval.getText().toString();

        // An empty field, or one longer than the 18 digits that a long always holds, resets both
        // switches.
        if (durStr.isEmpty() || intStr.isEmpty() || durStr.length() > 18 || intStr.length() > 18) {
            Toast.makeText(requireContext(), "Lütfen süre ve aralık girin.", Toast.LENGTH_SHORT).show();
            // Unchecking the switch that was just turned on fires its listener, which calls
            // stopLoop. The setEnabled calls restore both switches whichever one started.
            switchLed.setChecked(false);
            switchVibration.setChecked(false);
            switchLed.setEnabled(true);
            switchVibration.setEnabled(true);
            return;
        }

        // An input of up to 18 digits always parses without overflow. For example, 100 and 100
        // give 100 ms on, then 100 ms off.
        final long duration = Long.parseLong(durStr);
        final long interval = Long.parseLong(intStr);
        // Set before the first post so that run does not return at once.
        isRunning = true;

        loopRunnable = new Runnable() {
            @Override
            public void run() {
                // This guard lets a repost that was already queued exit after a stop.
                if (!isRunning) return;

                // Aç
                trigger(isLed, true, duration);

                // Süre sonra kapat
                handler.postDelayed(() -> {
                    // The off step is a separate lambda that removeCallbacks(loopRunnable) cannot
                    // remove, so it checks isRunning itself.
                    if (isRunning) trigger(isLed, false, duration);
                }, duration);

                // Süre + Aralık sonra baştan başla
                handler.postDelayed(this, duration + interval);
            }
        };

        // The first cycle runs on the next pass of the main loop, not inside this call.
        handler.post(loopRunnable);
    }

    /**
     * durationMs matters only for vibration. The torch stays in whatever state it was given until
     * the next call.
     */
    private void trigger(boolean isLed, boolean turnOn, long durationMs) {
        if (isLed) {
            try {
                if (cameraManager != null && cameraId != null) {
                    // Any exception from the torch call is ignored, so the loop keeps its
                    // schedule.
                    cameraManager.setTorchMode(cameraId, turnOn);
                }
            } catch (Exception e) {
            }
        } else {
            if (vibrator != null) {
                if (turnOn) {
                    // Cancelling first stops a previous vibration before the new one of durationMs
                    // begins.
                    vibrator.cancel();
                    // From API 26, a one-shot effect at maximum amplitude is used. Older versions
                    // use the millisecond overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.MAX_AMPLITUDE)); // Maksimum Gücünde
                    } else {
                        vibrator.vibrate(durationMs);
                    }
                } else {
                    vibrator.cancel();
                }
            }
        }
    }

    /**
     * Stopping sets the flag, removes pending reposts of the loop, and switches both modules off
     * whichever one was running. The 0 duration is unused for off.
     */
    private void stopLoop() {
        isRunning = false;
        if (handler != null && loopRunnable != null) {
            handler.removeCallbacks(loopRunnable);
        }
        trigger(true, false, 0);
        trigger(false, false, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unchecking the switches below fires their listeners, which call stopLoop again. The null
        // checks cover a pause before onCreateView has run.
        stopLoop();
        if (switchLed != null) {
            switchLed.setChecked(false);
            switchLed.setEnabled(true);
        }
        if (switchVibration != null) {
            switchVibration.setChecked(false);
            switchVibration.setEnabled(true);
        }
    }
}
