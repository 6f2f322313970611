/*
 * Plays received audio on the engine's AudioTrack from a thread that the constructor starts. The
 * thread sleeps until wake interrupts it, then takes one frame from the engine's jitter buffer,
 * stores it as the echo reference and writes it with voice amplification applied. shutdown sets
 * the stop flag and interrupts so the loop exits.
 */
package com.welrarel.audio;

import com.welrarel.utils.StringUtils;

public class PlaybackThread implements Runnable {
    final AudioEngine engine;
    boolean stopRequested;
    boolean ready;
    private final int threadPriority;
    long sleepInterval;
    private long lastTime;
    Thread thread;

    public PlaybackThread(AudioEngine engine) {
        this.engine = engine;
        this.stopRequested = false;
        this.ready = false;
        this.threadPriority = 15;
        this.sleepInterval = 60000;
        this.lastTime = 0;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void wake() {
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    public void shutdown() {
        this.stopRequested = true;
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    /**
     * The raw frame kept for echo cancellation and the amplified copy written to the track come
     * from the same bytes; null and empty frames are skipped.
     */
    public void write(byte[] bytes) {
        if (this.engine.track != null) {
            this.engine.echoReference = bytes;
            if (this.engine.echoReference != null && this.engine.echoReference.length > 0 && this.engine.track != null) {
                bytes = StringUtils.applyVolume(this.engine.echoReference, this.engine.echoReference.length, this.engine.amplifyVoice);
                this.engine.track.write(bytes, 0, this.engine.echoReference.length);
            }
        }
    }

    public void run() {
        android.os.Process.setThreadPriority(-16);
        Thread.currentThread().setName("Audio Player");

        // sleeps until woken by an interrupt, then plays the next buffered frame
        while (!this.stopRequested) {
            try {
                // An interrupt that arrives while the thread is not sleeping stays pending and
                // ends the next sleep at once, so no wake is lost. Without any wake, the loop
                // still reads after 60000 ms.
                Thread.sleep(this.sleepInterval);
            } catch (InterruptedException e) {
                if (this.stopRequested) {
                    return;
                }
            }
            if (this.engine.jitterBuffer != null) {
                byte[] data = this.engine.jitterBuffer.read();
                write(data);
            }
        }
    }
}
