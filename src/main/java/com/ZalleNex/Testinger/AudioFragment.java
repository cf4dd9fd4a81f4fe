/*
 * Plays a continuous sine tone at a frequency typed into a number field, for as long as a switch
 * stays on. Turning the switch on calls startTone, which reads the frequency once and starts a
 * worker thread that computes 16-bit mono samples at 48 kHz and streams them into an AudioTrack.
 * Turning it off calls stopTone, which only clears the volatile isPlaying flag that the worker
 * checks between buffer writes. onPause clears the flag and unchecks the switch, so leaving the
 * screen ends playback.
 */
package com.ZalleNex.Testinger;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AudioFragment extends Fragment {
    private EditText etFreq;
    private Switch switchPlay;
    /**
     * The worker loop compares itself against this field, so assigning a newer thread here makes
     * an older loop exit after its current write.
     */
    private volatile Thread audioThread;
    /**
     * Volatile because the UI thread writes it and the worker thread reads it.
     */
    private volatile boolean isPlaying = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 50, 50, 50);

        TextView tvFreq = new TextView(requireContext());
        tvFreq.setText("Ses Frekansı (Hz)");

        etFreq = new EditText(requireContext());
        etFreq.setText("");
        etFreq.setInputType(InputType.TYPE_CLASS_NUMBER);

        Button btnSpeaker = new Button(requireContext());
        btnSpeaker.setText("Hoparlör Su Çıkartma Modu (165 Hz)");
        // The preset only fills the field. A tone that is already playing keeps the frequency it
        // was started with.
        btnSpeaker.setOnClickListener(v -> etFreq.setText("165"));

        switchPlay = new Switch(requireContext());
        switchPlay.setText("\nSesi Çal");
        switchPlay.setPadding(0, 30, 0, 20);

        // This listener also fires on programmatic setChecked calls, so unchecking from startTone
        // or onPause ends up in stopTone.
        switchPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                startTone();
            } else {
                stopTone();
            }
        });

        layout.addView(tvFreq);
        layout.addView(etFreq);
        layout.addView(btnSpeaker);
        layout.addView(switchPlay);

        return layout;
    }

    private void startTone() {
        String freqStr = etFreq.getText().toString();
        // With an empty field no thread starts. Unchecking the switch re-enters the listener,
        // which calls stopTone.
        if (freqStr.isEmpty()) {
            Toast.makeText(requireContext(), "Lütfen bir frekans girin.", Toast.LENGTH_SHORT).show();
            switchPlay.setChecked(false);
            return;
        }

        // The frequency is parsed once and captured by the thread. Later edits take effect only
        // after the switch is turned off and on again.
        final double freqOfTone = Double.parseDouble(freqStr);
        // Set before the thread starts so that the loop condition holds on its first check.
        isPlaying = true;

        audioThread = new Thread(() -> {
            int sampleRate = 48000;
            int minSize = AudioTrack.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

            AudioTrack audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setBufferSizeInBytes(minSize)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();

            audioTrack.play();
            // The buffer holds minSize samples and is refilled in place on every pass.
            short[] buffer = new short[minSize];
            // atan(1) is π/4, so this is 2π.
            double twopi = 8. * Math.atan(1.);
            double phase = 0.0;
            // Radians to advance per sample. For example, at 165 Hz this is 2π·165/48000 ≈ 0.0216,
            // so one cycle spans about 291 samples.
            double dPhase = twopi * freqOfTone / sampleRate;

            // The flag is only read between buffers, so stopping takes effect after the current
            // write returns. A thread that a later start has replaced stops there too.
            while (isPlaying && audioThread == Thread.currentThread()) {
                for (int i = 0; i < minSize; i++) {
                    // sin stays in [-1, 1], so scaling by Short.MAX_VALUE gives a full-scale
                    // sample. phase carries over between buffers, which keeps the wave continuous
                    // across buffer boundaries.
                    buffer[i] = (short) (Math.sin(phase) * Short.MAX_VALUE);
                    phase += dPhase;
                }
                // In stream mode this call blocks until the track accepts the data, which paces
                // the loop to the playback rate.
                audioTrack.write(buffer, 0, buffer.length);
            }
            // The track is stopped and released on the worker thread once its loop ends, so each
            // thread owns its own track.
            audioTrack.stop();
            audioTrack.release();
        });
        audioThread.start();
    }

    private void stopTone() {
        // Stopping is only this flag. The worker notices it after its current write and then
        // releases its track.
        isPlaying = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTone();
        // The null check covers a pause before the view exists. Unchecking fires the listener,
        // which calls stopTone again.
        if (switchPlay != null) switchPlay.setChecked(false);
    }
}
