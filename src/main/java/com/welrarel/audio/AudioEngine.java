/*
 * Runs a call's audio in both directions. start launches a recording thread that reads 320-byte
 * PCM frames, optionally applies echo cancellation and gain, encodes them and hands each batch of
 * packetTime/20 frames to the PacketSink. receive decodes incoming payloads into a JitterBuffer,
 * and PlaybackThread drains that buffer into the AudioTrack. The constructor must run first,
 * because it fixes the frame sizes from the current codec mode and builds the track. The threads
 * share echoReference, pauseState and the volatile stopped flag, which stop sets to end the
 * recording loop.
 */
package com.welrarel.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.welrarel.data.AppPreferences;
import com.welrarel.listeners.PacketSink;
import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.JitterBuffer;
import com.welrarel.utils.Logger;
import com.welrarel.utils.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class AudioEngine {
	private final int sampleRate = 8000;
	/**
	 * Written by PlaybackThread.write with each frame it plays; when echo mode is "1", the
	 * recording thread copies the first codecFrameSize bytes into refSamples.
	 */
	byte[] echoReference;
	final int packetTime = IdGenerator.getPacketTime();
	final int codecFrameSize;
	private int bufferSize = 0;
	int encodedFrameSize;
	byte[] recordBuffer;
	byte[] silence;
	short micSamples[];
	short refSamples[];
	String echoMode;
	AudioCodec codec;
	private Thread recordThread = null;
	boolean recording = false;
	boolean agcEnabled;
	boolean noiseSuppression;
	AudioTrack track;
	AudioRecord recorder;
	boolean referenceLoaded = false;
	volatile boolean stopped = false;
	boolean transmitting = true;
	/**
	 * An even value means capturing and an odd value means paused. setPaused toggles the state by
	 * incrementing, and the recording loop folds the value back to 0 or 1 after a pause ends.
	 */
	volatile int pauseState = 0;
	int micGain = 1;
	float amplifyVoice = 1f;
	private PlaybackThread playbackThread = null;
	JitterBuffer jitterBuffer = null;
	PacketSink sink;
	private final boolean ready;
	private Context context;
	private boolean active=true;
	public AudioEngine(Context context, PacketSink sink) {
		ready = true;
		this.sink = sink;
		this.context=context;
		codec = new AudioCodec();
		codecFrameSize = codec.getPcmFrameSize();
		encodedFrameSize = AudioCodec.getEncodedFrameSize();
		micSamples = new short[codecFrameSize / 2];
		refSamples = new short[codecFrameSize / 2];
		codec.openStream(sampleRate, codecFrameSize / 2, sampleRate / 10);
		recordBuffer = new byte[codecFrameSize];
		// Holds one packet of encoded silence: recordBuffer is still all zeros here, so each slot
		// holds the codec's encoding of a silent frame. For example, packetTime 60 with 20-byte
		// frames gives 60 bytes from three encode calls.
		silence = new byte[(packetTime / 20) * AudioCodec.getEncodedFrameSize()];
		for (int i = 0; i < silence.length; i += encodedFrameSize) {
			System.arraycopy(codec.encode(recordBuffer, 0), 0, silence, i,
					encodedFrameSize);
		}
		// The settings are copied into fields once, so a later preference change applies only to
		// an engine built afterwards.
		AppPreferences prefs = AppPreferences.getExistingInstance();
		this.micGain = prefs.getMicGain();
		this.amplifyVoice = prefs.getAmplifyVoice();
		this.echoMode = prefs.getEchoCancelMode();
		this.agcEnabled = prefs.isAgcEnabled();
		this.noiseSuppression = prefs.isNoiseSuppression();
		createTrack();
	}

	/**
	 * Each call starts a new recording thread; transmitting becomes the 1 or 0 flag passed to
	 * encode.
	 */
	public void start(boolean transmitting) {
		this.transmitting = transmitting;
		recordThread = new Thread(new Runnable() {
			public void run() {
				Thread.currentThread().setName("AudioRecorderThread");
				List<AudioEffect> effects = new ArrayList<AudioEffect>();
				// An IllegalStateException from creating or starting the recorder releases it and
				// ends the thread before the loop. Failures inside each effect block are swallowed
				// separately, so one unavailable effect does not stop capture.
				try {
					createRecorder();
					recorder.startRecording();
					recording = true;
					try {
						if (agcEnabled
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							if (AutomaticGainControl.isAvailable()) {
								AutomaticGainControl agc = AutomaticGainControl
										.create(recorder.getAudioSessionId());
								Logger.log("Media", "Automatic Gain Control");
								if (agc != null) {
									agc.setEnabled(true);
									effects.add(agc);
								}
							}
						}
					} catch (Exception e) {
					}
					try {
						if (noiseSuppression
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							if (NoiseSuppressor.isAvailable()) {
								NoiseSuppressor noiseSuppressor = NoiseSuppressor
										.create(recorder.getAudioSessionId());
								if (noiseSuppressor != null) {
									noiseSuppressor.setEnabled(true);
									effects.add(noiseSuppressor);
								}
								Logger.log("Media", "Noice Suppressor");
							}
						}
					} catch (Exception e) {
					}
					try {
						if (echoMode.equals("2")) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								if (AcousticEchoCanceler.isAvailable()) {
									AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler
											.create(recorder.getAudioSessionId());
                                    acousticEchoCanceler.setEnabled(true);
									effects.add(acousticEchoCanceler);
									Logger.log("Media", "AcousticEchoCanceler");
								}
							}
						}
					}catch (Exception e) {
					}

				} catch (IllegalStateException e) {
					if (recorder != null) {
						recorder.release();
					}
					recording = false;
					return;
				}

				// encodedPos advances one slot per frame and decides when a packet is full, while
				// batchLength counts the bytes actually copied and sets the length that is sent.
				// With packetTime 60, a packet goes out after every third frame.
				byte[] batchBuffer = new byte[(packetTime / 20)
						* encodedFrameSize];
				int encodedPos = 0;
				int expectedTotal = batchBuffer.length;
				int batchLength = 0;
				int silenceDutyCycle = 0;

				while (stopped != true) {
					recorder.read(recordBuffer, 0, recordBuffer.length);
					// odd pause state: send silence instead of the captured audio
					if (pauseState % 2 != 0) {

						// Only every second read sends a packet of silence, followed by a short
						// sleep, so packets keep going out at a reduced rate while paused.
						if (++silenceDutyCycle >= 2) {
							sink.send(silence);
							silenceDutyCycle = 0;
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
							}
						}
						continue;
					}
					// An even nonzero value means a pause has ended since the last fold, for
					// example 2 becomes 0. The partial batch is dropped so that frames from before
					// the pause are not sent together with new ones.
					if (pauseState != 0) {
						encodedPos = 0;
						batchLength = 0;
						// keeps a pause that setPaused made since the check above
						synchronized (AudioEngine.this) {
							pauseState %= 2;
						}
					}
					try {
						// Software echo cancellation: the mic frame and the reference frame are
						// read as little-endian 16-bit samples, processed together, scaled by
						// micGain and written back over recordBuffer before encoding.
						if (echoMode.equals("1")) {
							ByteBuffer.wrap(recordBuffer)
									.order(ByteOrder.LITTLE_ENDIAN)
									.asShortBuffer().get(micSamples);
							try {
								// A new reference is loaded only after a frame was processed
								// successfully. If echoReference is shorter than a frame,
								// refSamples keeps the previous reference.
								if (echoReference != null) {
									if (echoReference.length >= codecFrameSize
											&& !referenceLoaded) {
										byte[] frameBytes = StringUtils.slice(
												echoReference, 0,
												codecFrameSize);
										ByteBuffer.wrap(frameBytes)
												.order(ByteOrder.LITTLE_ENDIAN)
												.asShortBuffer().get(refSamples);
										referenceLoaded = true;
									}
								}
							} catch (Exception e) {
							}
							try {
								short[] cancelled = codec.processAudio(
										micSamples, refSamples,
										refSamples.length);
								cancelled = StringUtils.applyMicGain(cancelled,
										cancelled.length, micGain);
								referenceLoaded = false;
								ByteBuffer.wrap(recordBuffer)
										.order(ByteOrder.LITTLE_ENDIAN)
										.asShortBuffer().put(cancelled);
							} catch (Exception e) {

							}
						}

						byte[] encoded = codec.encode(recordBuffer,
								transmitting ? 1 : 0);

						if (encoded.length > 0) {
							System.arraycopy(encoded, 0, batchBuffer,
									encodedPos, encoded.length);
							batchLength += encoded.length;
						}

						encodedPos += encodedFrameSize;

						// A full batch goes to the sink trimmed to batchLength. A batch with no
						// encoded bytes is skipped, but the counters still restart.
						if (encodedPos >= expectedTotal) {
							if (batchLength > 0) {
								byte[] batch = StringUtils.slice(batchBuffer, 0,
										batchLength);
								sink.send(batch);
							}
							batchLength = 0;
							encodedPos = 0;
						}
					} catch (Exception e) {
						// codec may have changed: rebuild the batch buffer
						encodedFrameSize = AudioCodec.getEncodedFrameSize();
						batchBuffer = new byte[(packetTime / 20)
								* encodedFrameSize];
						expectedTotal = batchBuffer.length;
						encodedPos = 0;
						batchLength = 0;
						silenceDutyCycle = 0;
					}
				}
				// Reached only after stopped is seen, so the effects and the recorder are released
				// on the recording thread.
				for (AudioEffect effect : effects) {
					effect.release();
				}
				recorder.release();
			}

		});
		recordThread.start();
	}

	/**
	 * Stops the player thread, then stops and releases the track and the recorder under their own
	 * locks. Each step's exceptions are ignored, so a failure in one step does not skip the rest.
	 */
	public void stop() {
		stopped = true;
		try {
			if (playbackThread != null) {
				playbackThread.shutdown();
			}
		} catch (Exception e) {
		}
			try {
				if (track != null) {
					synchronized (track) {
						track.stop();
						track.release();
					};
					
				}
			} catch (Exception e) {
			}
			try {
				if (recorder != null) {
					synchronized (recorder) {
						recorder.stop();
						recorder.release();	
					}
				}
			} catch (Exception e) {
			}
		recording = false;
	}

	public void receive(byte[] encodedPayload, int payloadLength,
			int timestamp, int lostFrame) {
		if (encodedPayload != null && encodedPayload.length > 0) {
			// In mode 18, only payload lengths ending in 0 or 2 are decoded: for example 40 and 42
			// pass, and 45 is dropped.
			if (AudioCodec.getMode() == 18) {
				int mod = payloadLength % 10;
				if (mod != 2 && mod != 0) {
					return;
				}
			}

			// The first payload finds jitterBuffer null. The resulting NullPointerException
			// creates the player thread if needed and a JitterBuffer bound to it, then decodes
			// again. Any other exception drops the payload.
			try {
				byte[] decoded = codec.decode(encodedPayload,
						encodedPayload.length, lostFrame);
				jitterBuffer.add(decoded, timestamp);
			} catch (NullPointerException e) {
				if (playbackThread == null) {
					playbackThread = new PlaybackThread(this);
				}
				jitterBuffer = new JitterBuffer(playbackThread);
				byte[] decoded = codec.decode(encodedPayload,
						encodedPayload.length, lostFrame);
				jitterBuffer.add(decoded, timestamp);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Uses the smallest buffer the platform allows for 8 kHz mono 16-bit input. The source is MIC
	 * before Honeycomb and for Samsung models matching the listed names, and VOICE_COMMUNICATION
	 * otherwise.
	 */
	final void createRecorder() {
		bufferSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (Build.BRAND.equalsIgnoreCase("Samsung")) {
				String model = Build.MODEL.toUpperCase();
				if (model.contains("") || model.contains("")
						|| model.contains("")) {
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
							sampleRate, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				} else {
					recorder = new AudioRecord(
							MediaRecorder.AudioSource.VOICE_COMMUNICATION,
							sampleRate, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				}
			} else {
				recorder = new AudioRecord(
						MediaRecorder.AudioSource.VOICE_COMMUNICATION,
						sampleRate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			}
		} else {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}
	}

	/**
	 * The playback buffer is at least 4096 bytes even when the platform minimum is smaller, and it
	 * plays on the voice-call stream.
	 */
	private void createTrack() {
		bufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize < 4096) {
			bufferSize = 4096;
		}

		track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * Needs the track built by the constructor. It creates the player thread only once, and
	 * receive reuses that thread when it builds the jitter buffer.
	 */
	public void startPlayback() {
		synchronized (track) {
			track.play();
			if (playbackThread == null) {
				playbackThread = new PlaybackThread(this);
			}
		}
	}

	/**
	 * Increments only when the requested state differs from the current parity, so repeated calls
	 * change nothing: calling setPaused(true) twice from 0 gives 1, not 2. It shares its lock with
	 * the fold in the recording loop.
	 */
	public synchronized void setPaused(boolean paused) {
		if (paused && (pauseState % 2) == 0) {
			pauseState++;
		} else if (!paused && (pauseState % 2) != 0) {
			pauseState++;
		}
	}
}
