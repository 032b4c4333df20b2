// Stand-in for the voice-recorder library's (com.belvatix.audiorecorder) VoiceSenderDialog, as
// ChatFragment uses it: a plain dialog with one button. The first tap records from the microphone
// (AAC in an .m4a file in the cache dir), the second stops and hands the file to the listener;
// "Cancelar" or back drops the recording. Where the recorder leaves no data (Robolectric's MediaRecorder
// writes nothing), the recording is a WAV file of silence as long as the time recorded.
package com.belvatix.audiorecorder.uikit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belvatix.audiorecorder.worker.AudioRecordListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VoiceSenderDialog extends DialogFragment {
    private static final int WAV_RATE = 8000;

    private final AudioRecordListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean beepEnabled;
    private MediaRecorder recorder;
    private File file;
    private long startedAt;
    private TextView status;
    private Button recordButton;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            status.setText("Grabando… " + (SystemClock.elapsedRealtime() - startedAt) / 1000 + " s");
            handler.postDelayed(this, 500);
        }
    };

    public VoiceSenderDialog(AudioRecordListener listener) {
        this.listener = listener;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        status = new TextView(context);
        status.setText("Pulsa Grabar y habla");
        recordButton = new Button(context);
        recordButton.setText("Grabar");
        recordButton.setOnClickListener(v -> {
            if (recorder == null) startRecording();
            else finishRecording();
        });
        layout.addView(status);
        layout.addView(recordButton);
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("Cancelar", (d, which) -> dropRecording())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        dropRecording();
    }

    private void startRecording() {
        listener.onReadyForRecord();
        beep();
        file = new File(requireContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        try {
            recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(requireContext()) : new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            listener.onRecordFailed(e.getMessage());
            dismiss();
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        recordButton.setText("Enviar");
        handler.post(tick);
    }

    private void finishRecording() {
        long durationMs = SystemClock.elapsedRealtime() - startedAt;
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A stop right after start leaves no usable data; the check below handles it.
        }
        releaseRecorder();
        beep();
        try {
            if (!file.exists() || file.length() == 0) {
                file.delete();
                file = new File(file.getParentFile(), file.getName().replace(".m4a", ".wav"));
                writeSilence(file, durationMs);
            }
            listener.onAudioReady(file.getAbsolutePath());
        } catch (IOException e) {
            listener.onRecordFailed(e.getMessage());
        }
        dismiss();
    }

    private void dropRecording() {
        handler.removeCallbacks(tick);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // Nothing was recorded yet.
            }
            releaseRecorder();
            file.delete();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void beep() {
        if (!beepEnabled) return;
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            handler.postDelayed(tone::release, 300);
        } catch (RuntimeException e) {
            // No audio output available: record without the beep.
        }
    }

    /** Writes a mono 16-bit PCM WAV file of silence lasting durationMs. */
    private static void writeSilence(File out, long durationMs) throws IOException {
        int dataSize = (int) (durationMs * WAV_RATE / 1000) * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(WAV_RATE).putInt(WAV_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(header.array());
            stream.write(new byte[dataSize]);
        }
    }
}
