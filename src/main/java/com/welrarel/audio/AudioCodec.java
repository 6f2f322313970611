/*
 * Routes PCM frames to one of two codec paths in AudioInterface, chosen by a static mode. Because
 * the mode is static, every instance and the static size queries follow the last setMode call.
 * AudioEngine fixes its buffer sizes from these values when it is constructed.
 */
package com.welrarel.audio;

import com.welrarel.dialer.AudioInterface;

public class AudioCodec {

    private static int mode = 18;
    public String[] codecNames = {"", ""};
    public int[] codecIds = {18, 3};

    private AudioInterface audioInterface;

    public AudioCodec() {
        audioInterface = new AudioInterface();
    }

    /**
     * Returns 160 16-bit samples, or 320 bytes, for both supported modes; any other mode gives 0.
     */
    public int getPcmFrameSize() {
        if (AudioCodec.mode == 18 || AudioCodec.mode == 3) {
            return 160 * 2;
        }
        return 0;
    }

    public void openStream(int sampleRate, int frameSamples, int blockSize) {
        if(null != audioInterface) {
        	audioInterface.openPort(frameSamples);
        }
    }

    public static int getEncodedFrameSize() {
        if (mode == 18) {
            return 20;
        } else if (mode == 3) {
            return 33;
        } else {
            return 0;
        }
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mod) {
        mode = mod;
    }

    public short[] processAudio(short[] recorded, short[] played, int length) {
        return audioInterface.processAudio(recorded, played, length);
    }

    /**
     * Mode 18 passes transmitFlag through and mode 3 ignores it. Any other mode returns an empty
     * array, which AudioEngine treats as no output for that frame.
     */
    public byte[] encode(byte[] pcm, int transmitFlag) {
        if (AudioCodec.mode == 18) {
            return audioInterface.encodeFrame(pcm, transmitFlag);
        } else if (AudioCodec.mode == 3) {
            return audioInterface.encodeGsmFrame(pcm);
        }
        return new byte[0];
    }

    public byte[] decode(byte[] encoded, int dataLength, int lostFrame) {
        if (mode == 18) {
            return audioInterface.decodeFrame(encoded, dataLength, lostFrame);
        } else if (mode == 3) {
            return audioInterface.decodeGsmFrame(encoded, dataLength);
        }
        return new byte[0];
    }

}
