/*
 * Filters incoming 16-bit sequence numbers. After a warm-up of consecutive numbers, it accepts
 * forward steps, counts wraps, rejects duplicates and large jumps, and resynchronizes after two
 * consecutive numbers past a jump.
 */
package com.welrarel.audio;

public class SequenceTracker {
    int lastSeq;

    long cycles;

    long baseSeq;

    long resyncTarget;

    long warmup = 2;

    public void reset(int initialSeq) {
        baseSeq = initialSeq;
        lastSeq = initialSeq;
        // A target of 65537 never equals a 16-bit sequence number, so the first large jump after a
        // reset only sets the target.
        resyncTarget = 65537L;
        cycles = 0;
    }

    // Returns whether a packet with this sequence number is accepted;
    // the first consecutive numbers only prime the tracker.
    public boolean accept(int currentSeq) {
        boolean accepted = true;
        int delta = (currentSeq - lastSeq) & 0xFFFF;

        // From a fresh tracker, 1 then 2 completes warm-up and only 2 is accepted. Any gap sets
        // the count to 1, so one more consecutive number completes it.
        if (warmup != 0) {
            if (currentSeq == lastSeq + 1) {
                warmup--;
                lastSeq = currentSeq;
                if (warmup == 0) {
                    reset(currentSeq);
                    return accepted;
                }
            } else {
                warmup = 1;
                lastSeq = currentSeq;
            }
            accepted = false;
        } else if (delta == 0) {
            accepted = false;
        } else if (delta < 3000) {
            if (currentSeq < lastSeq) {
                cycles += 65536L;
            }
            lastSeq = currentSeq;
        } else if (delta <= 65436) {
            if (currentSeq == resyncTarget) {
                reset(currentSeq);
            } else {
                resyncTarget = (currentSeq + 1) & 65535;
                accepted = false;
            }
        }

        return accepted;
    }
}
