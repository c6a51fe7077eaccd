/*
 * Keeps one shared instance that holds at most one live recorder thread and one live receiver
 * thread. Each start method builds a new thread with the listener stored at that moment, so a
 * listener must be set before start to reach that thread. Each stop method only signals its thread
 * and drops the reference. Every start and stop method is synchronized on the instance.
 */
package com.drarono.audio;

import com.drarono.audio.data.receiver.AudioReceiver;
import com.drarono.audio.sender.AudioRecorder;

import java.net.DatagramSocket;

/**
 * One recorder (mic to the voice server) and one receiver (voice server to the speaker) at a time,
 * both on the socket NetworkWrapper registered; neither closes it.
 */
public class AudioWrapper {

    private static AudioWrapper audioWrapper;

    private AudioRecorder audioRecorder;
    private AudioReceiver audioReceiver;
    private AudioRecorder.RecorderListener recorderListener;
    private AudioReceiver.ReceivingListener receivingListener;

    public static synchronized AudioWrapper getInstance() {
        if (audioWrapper == null)
            audioWrapper = new AudioWrapper();
        return audioWrapper;
    }

    private AudioWrapper() {
    }

    public void setAudioRecorderListener(AudioRecorder.RecorderListener listener) {
        this.recorderListener = listener;
    }

    public void setAudioReceiverListener(AudioReceiver.ReceivingListener listener) {
        this.receivingListener = listener;
    }

    public synchronized void startRecord(DatagramSocket ds) {
        // A thread that has finished or has been told to stop does not block a start; a new thread
        // object is made each time because a Java Thread cannot be started twice.
        if (ds == null || (audioRecorder != null && audioRecorder.isRunning()))
            return;
        audioRecorder = new AudioRecorder(ds, recorderListener);
        audioRecorder.start();
    }

    public synchronized void stopRecord() {
        if (audioRecorder != null) {
            // stopRecording only clears a flag, so this returns at once while the thread finishes
            // its current read and releases the microphone on its own.
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
    }

    public synchronized void startListen(DatagramSocket ds) {
        if (ds == null || (audioReceiver != null && audioReceiver.isRunning()))
            return;
        audioReceiver = new AudioReceiver(ds, receivingListener);
        audioReceiver.start();
    }

    public synchronized void stopListen() {
        if (audioReceiver != null) {
            audioReceiver.stopReceiving();
            audioReceiver = null;
        }
    }

    /**
     * This method is not synchronized, but each call it makes is, so the two stops happen one
     * after the other.
     */
    public void release() {
        stopRecord();
        stopListen();
    }
}
