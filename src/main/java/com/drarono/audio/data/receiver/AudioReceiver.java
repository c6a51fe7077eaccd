/*
 * Runs as its own thread: it tells the listener it is starting, opens a streaming AudioTrack, and
 * loops on the socket, writing each datagram's payload straight to the track. Because teardown
 * sits in finally, the listener's stopToReceiving fires on every exit: after a stop, after an
 * error, or when the track cannot be created. The running flag is the only link to the controlling
 * thread.
 */
package com.drarono.audio.data.receiver;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarono.lecargemproj.tools.Slog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * Plays the 8 kHz mono 16-bit PCM frames that arrive on the voice socket, each datagram as it is.
 */
public class AudioReceiver extends Thread {
    /**
     * Also used as the thread's name.
     */
    public static final String TAG = "AudioReceiver";

    private static final int SAMPLE_RATE = 8000;
    private static final int MAX_PACKET = 4096;

    private final DatagramSocket ds;
    private final ReceivingListener listener;
    private volatile boolean running = true;

    public AudioReceiver(DatagramSocket ds, ReceivingListener listener) {
        super(TAG);
        this.ds = ds;
        this.listener = listener;
    }

    public boolean isRunning() {
        return running && isAlive();
    }

    public void stopReceiving() {
        running = false;
    }

    @Override
    public void run() {
        if (listener != null)
            listener.readyToReceiving();
        // The buffer holds at least one full packet: 4096 bytes is 2048 16-bit samples, or 256 ms
        // at 8000 Hz. A negative error code from getMinBufferSize is also lifted to 4096.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), MAX_PACKET);
        AudioTrack audioTrack = null;
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
            // A short timeout lets stopReceiving end the loop without closing the shared socket.
            ds.setSoTimeout(200);
            byte[] buffer = new byte[MAX_PACKET];
            while (running) {
                // A fresh packet is made on each pass because receive shrinks a packet's length to
                // the size it last got, which would cut short later, larger datagrams.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    ds.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // A packet that arrives after the stop request is dropped rather than played.
                if (running && packet.getLength() > 0)
                    audioTrack.write(packet.getData(), 0, packet.getLength());
            }
        } catch (Exception e) {
            Slog.e(TAG, e.toString());
        } finally {
            // Cleared here as well, so isRunning reports false even when an exception ended the
            // loop.
            running = false;
            if (audioTrack != null) {
                // stop is only valid on a track that is playing; release runs in either case.
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                    audioTrack.stop();
                audioTrack.release();
            }
            if (listener != null)
                listener.stopToReceiving();
        }
    }

    public interface ReceivingListener {
        void readyToReceiving();

        void stopToReceiving();
    }
}
