/*
 * Runs as its own thread: it tells the listener it is starting, opens the microphone, and loops
 * reading fixed-size frames and sending each one to the server. Teardown sits in finally, so
 * stopToRecord fires after a stop, after an error, or when the recorder cannot be created. The
 * volatile running flag is the only state shared with the controlling thread.
 */
package com.drarono.audio.sender;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.drarono.audio.Config;
import com.drarono.lecargemproj.tools.Slog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Captures 8 kHz mono 16-bit PCM and sends each 20 ms frame, as it is, in one datagram to
 * SERVER_IP:SERVER_UDP_PORT.
 */
public class AudioRecorder extends Thread {
    public static final String TAG = "AudioRecorder";

    public static final int SAMPLE_RATE = 8000;
    /**
     * 320 bytes is 160 16-bit samples, which is 20 ms at 8000 Hz.
     */
    public static final int FRAME_SIZE = 320;

    private final DatagramSocket ds;
    private final RecorderListener listener;
    private volatile boolean running = true;

    public AudioRecorder(DatagramSocket ds, RecorderListener listener) {
        super(TAG);
        this.ds = ds;
        this.listener = listener;
    }

    public boolean isRunning() {
        return running && isAlive();
    }

    public void stopRecording() {
        running = false;
    }

    @Override
    public void run() {
        if (listener != null)
            listener.readyToRecord();
        // At least four frames of buffer: 4 × 320 = 1280 bytes, or 80 ms of audio.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 4);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            // The server address is resolved once per thread, so a later change to SERVER_IP takes
            // effect only after a restart, while SERVER_UDP_PORT is read on every send.
            InetAddress server = InetAddress.getByName(Config.SERVER_IP);
            byte[] frame = new byte[FRAME_SIZE];
            while (running) {
                // A count of zero or less means no audio came back (negative values are error
                // codes); that frame is skipped and the loop reads again.
                int read = audioRecord.read(frame, 0, FRAME_SIZE);
                // Only the bytes read are sent. The frame array can be reused because send
                // finishes before the next read fills it.
                if (read > 0 && running)
                    ds.send(new DatagramPacket(frame, read, server, Config.SERVER_UDP_PORT));
            }
        } catch (Exception e) {
            Slog.e(TAG, e.toString());
        } finally {
            running = false;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    audioRecord.stop();
                audioRecord.release();
            }
            if (listener != null)
                listener.stopToRecord();
        }
    }

    public interface RecorderListener {
        void readyToRecord();

        void stopToRecord();
    }
}
