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

    public int getPcmFrameSize() {
        if (AudioCodec.mode == 18 || AudioCodec.mode == 3) {
            return 160 * 2;
        }
        return 0;
    }

    public void openStream(int i, int j, int k) {
        if(null != audioInterface) {
        	audioInterface.openPort(j);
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

    public short[] processAudio(short[] a, short[] b, int j) {
        return audioInterface.processAudio(a, b, j);
    }

    public byte[] encode(byte[] a, int mode) {
        if (AudioCodec.mode == 18) {
            return audioInterface.encodeFrame(a, mode);
        } else if (AudioCodec.mode == 3) {
            return audioInterface.encodeGsmFrame(a);
        }
        return new byte[0];
    }

    public byte[] decode(byte[] a, int dataLength, int decodeSeq) {
        if (mode == 18) {
            return audioInterface.decodeFrame(a, dataLength, decodeSeq);
        } else if (mode == 3) {
            return audioInterface.decodeGsmFrame(a, dataLength);
        }
        return new byte[0];
    }

}
