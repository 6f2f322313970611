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

import com.welrarel.data.SettingsStore;
import com.welrarel.transport.PacketSink;
import com.welrarel.utils.CommonUtils;
import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.JitterBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public final class AudioChannel {
	private final int sampleRate = 8000;
	PacketSink transmitter;

	int minBufferSize = 0;
	private Thread recordThread = null;
	boolean recording = false;
	boolean referenceLoaded = false;
	AudioRecord recorder;
	volatile boolean stopped = false;
	boolean enabled = true;
	volatile int muteState = 0;
	int gainFactor = 1;
	float volume = 1.0F;
	private Context context;
	AudioCodec codec;
	final int bufferSize;
	int frameStep;
	final int frameBytes = IdGenerator.getPacketTime();
	short[] captureSamples;
	short[] referenceSamples;
	byte[] encodedBuffer;
	byte[] captureBuffer;
	byte[] playbackData;
	private PlaybackThread playerThread = null;
	JitterBuffer jitterBuffer = null;
	AudioTrack player;
	String mode;
	boolean agcEnabled;
	boolean nsEnabled;
	private final boolean active = true;
	private boolean initialized = true;

	public AudioChannel(Context context, PacketSink sink) {
		this.transmitter = sink;
		this.context = context;

		this.codec = new AudioCodec();

		AudioCodec localAudioCodec = codec;
		this.bufferSize = AudioCodec.getFrameSize();
		this.frameStep = AudioCodec.getPacketDuration();
		this.captureSamples = new short[this.bufferSize / 2];
		this.referenceSamples = new short[this.bufferSize / 2];
		this.codec.setGain(this.bufferSize / 2);
		this.captureBuffer = new byte[this.bufferSize];
		this.encodedBuffer = new byte[this.frameBytes / 20
				* AudioCodec.getPacketDuration()];

		// Pre-encode a silent frame sequence, sent while the microphone is muted
		for (int i = 0; i < this.encodedBuffer.length; i += this.frameStep) {
			byte[] packet = this.codec.encode(this.captureBuffer, 0);
			System.arraycopy(packet, 0, this.encodedBuffer, i, this.frameStep);
		}

		SettingsStore settings = SettingsStore.getExistingInstance();
		this.gainFactor = settings.getMicGain();
		this.volume = settings.getVoiceAmplification();
		this.mode = settings.getEmergencyCode();
		this.agcEnabled = settings.getAutoGain();
		this.nsEnabled = settings.getNoiseSuppression();

		this.minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (this.minBufferSize < 4096) {
			this.minBufferSize = 4096;
		}
		this.player = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
				sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize,
				AudioTrack.MODE_STREAM);
	}

	public final void stop() {
		this.stopped = true;
		try {
			if (this.playerThread != null) {
				this.playerThread.stopPlayback();
			}
		} catch (Exception e) {
		}

		try {
			if (this.player != null) {
				synchronized (this.player) {
					this.player.stop();
					this.player.release();
				}
			}
		} catch (Exception localException1) {
		}

		try {
			if (this.recorder != null) {
				synchronized (this.recorder) {
					this.recorder.stop();
					this.recorder.release();
				}
			}
		} catch (Exception localException2) {
		}

		this.recording = false;
	}

	public final void startCapture(final boolean param) {
		this.enabled = param;

		this.recordThread = new Thread(new Runnable() {

			@Override
			public final void run() {
				Thread.currentThread().setName("AudioRecorderThread");
				List<AudioEffect> effects = new ArrayList<AudioEffect>();
				try {
					AudioChannel.this.minBufferSize = AudioRecord.getMinBufferSize(
							AudioChannel.this.sampleRate,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);

					if (android.os.Build.VERSION.SDK_INT >= 11) {
						if (android.os.Build.BRAND
								.equalsIgnoreCase("Samsung")) {
							String model = android.os.Build.MODEL
									.toUpperCase();
							if (model.contains("")
									|| model.contains("")
									|| model.contains("")) {
								AudioChannel.this.recorder = new AudioRecord(
										MediaRecorder.AudioSource.MIC,
										AudioChannel.this.sampleRate,
										AudioFormat.CHANNEL_IN_MONO,
										AudioFormat.ENCODING_PCM_16BIT,
										AudioChannel.this.minBufferSize);
							} else {
								AudioChannel.this.recorder = new AudioRecord(
										MediaRecorder.AudioSource.VOICE_COMMUNICATION,
										AudioChannel.this.sampleRate,
										AudioFormat.CHANNEL_IN_MONO,
										AudioFormat.ENCODING_PCM_16BIT,
										AudioChannel.this.minBufferSize);
							}
						} else {
							AudioChannel.this.recorder = new AudioRecord(
									MediaRecorder.AudioSource.VOICE_COMMUNICATION,
									AudioChannel.this.sampleRate,
									AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT,
									AudioChannel.this.minBufferSize);
						}
					} else {
						AudioChannel.this.recorder = new AudioRecord(
								MediaRecorder.AudioSource.MIC,
								AudioChannel.this.sampleRate,
								AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT,
								AudioChannel.this.minBufferSize);
					}

					AudioChannel.this.recorder.startRecording();
					AudioChannel.this.recording = true;

					try {
						if ((AudioChannel.this.agcEnabled)
								&& (android.os.Build.VERSION.SDK_INT >= 16)
								&& (AutomaticGainControl.isAvailable())) {
							AutomaticGainControl automaticGainControl = AutomaticGainControl
									.create(AudioChannel.this.recorder
											.getAudioSessionId());
							if (automaticGainControl != null) {
								automaticGainControl.setEnabled(true);
								effects.add(automaticGainControl);
							}
						}
					} catch (Exception localException) {
					}

					try {
						if ((AudioChannel.this.nsEnabled)
								&& (android.os.Build.VERSION.SDK_INT >= 16)
								&& (NoiseSuppressor.isAvailable())) {
							NoiseSuppressor noiseSuppressor = NoiseSuppressor
									.create(AudioChannel.this.recorder
											.getAudioSessionId());
							if (noiseSuppressor != null) {
								noiseSuppressor.setEnabled(true);
								effects.add(noiseSuppressor);
							}
						}
					} catch (Exception localException) {
					}

					try {
						if ((AudioChannel.this.mode.equals("2"))
								&& (android.os.Build.VERSION.SDK_INT >= 16)
								&& (AcousticEchoCanceler.isAvailable())) {
							AudioEffect audioEffect = AcousticEchoCanceler
									.create(AudioChannel.this.recorder
											.getAudioSessionId());
							audioEffect.setEnabled(true);
							effects.add(audioEffect);
						}
					} catch (Exception localException) {
					}
				} catch (IllegalStateException e) {
					if (AudioChannel.this.recorder != null) {
						AudioChannel.this.recorder.release();
					}
					AudioChannel.this.recording = false;
					return;
				}

				int bufferSize = AudioChannel.this.frameBytes / 20
						* AudioChannel.this.frameStep;
				byte[] buffer = new byte[bufferSize];
				int position = 0;
				int silentFrames = 0;
				int offset = 0;

				while (!AudioChannel.this.stopped) {
					AudioChannel.this.recorder.read(
							AudioChannel.this.captureBuffer, 0,
							AudioChannel.this.captureBuffer.length);

					// An odd mute state means muted: send the silent buffer instead
					if (AudioChannel.this.muteState % 2 != 0) {
						silentFrames++;
						if (silentFrames >= 2) {
							AudioChannel.this.transmitter
									.send(AudioChannel.this.encodedBuffer);
							silentFrames = 0;
							try {
								Thread.sleep(15L);
							} catch (InterruptedException ignored) {
							}
						}

					} else {
						if (AudioChannel.this.muteState != 0) {
							// keeps a mute that toggleMute made since the check above
							synchronized (AudioChannel.this) {
								AudioChannel.this.muteState %= 2;
							}
							position = 0;
							offset = 0;
						}

						if (AudioChannel.this.mode.equals("1")) {
							ByteBuffer.wrap(AudioChannel.this.captureBuffer)
									.order(ByteOrder.LITTLE_ENDIAN)
									.asShortBuffer()
									.get(AudioChannel.this.captureSamples);
							try {
								if ((AudioChannel.this.playbackData != null)
										&& (AudioChannel.this.playbackData.length >= AudioChannel.this.bufferSize)
										&& (!AudioChannel.this.referenceLoaded)) {
									ByteBuffer
											.wrap(CommonUtils.copyRange(
													AudioChannel.this.playbackData,
													0,
													AudioChannel.this.bufferSize))
											.order(ByteOrder.LITTLE_ENDIAN)
											.asShortBuffer()
											.get(AudioChannel.this.referenceSamples);
									AudioChannel.this.referenceLoaded = true;
								}
							} catch (Exception localException) {
							}

							try {
								short[] samples = AudioChannel.this.codec
										.cancelEcho(
												AudioChannel.this.captureSamples,
												AudioChannel.this.referenceSamples,
												AudioChannel.this.referenceSamples.length);
								int sampleCount = samples.length;

								// Amplify the samples, clipping at the 16-bit limits
								if (AudioChannel.this.gainFactor != 1) {
									double threshold = 32768
											/ AudioChannel.this.gainFactor;
									for (int i = 0; i < sampleCount; i++) {
										double sample = samples[i];
										if (sample > threshold) {
											samples[i] = 32767;
										} else if (sample < -threshold) {
											samples[i] = -32767;
										} else {
											samples[i] = (short) (samples[i] * AudioChannel.this.gainFactor);
										}
									}
								}

								AudioChannel.this.referenceLoaded = false;

								ByteBuffer.wrap(AudioChannel.this.captureBuffer)
										.order(ByteOrder.LITTLE_ENDIAN)
										.asShortBuffer().put(samples);
							} catch (Exception localException) {
							}
						}

						try {
							byte[] encoded = AudioChannel.this.codec.encode(
									AudioChannel.this.captureBuffer,
									AudioChannel.this.enabled ? 1 : 0);

							if (encoded.length > 0) {
								System.arraycopy(encoded, 0, buffer, position,
										encoded.length);
								offset += encoded.length;
							}

							position += AudioChannel.this.frameStep;
							if (position >= bufferSize) {
								if (offset > 0) {
									byte[] data = CommonUtils.copyRange(buffer,
											0, offset);
									AudioChannel.this.transmitter.send(data);
								}
								position = 0;
								offset = 0;
							}
						} catch (Exception e) {
							AudioChannel.this.frameStep = AudioCodec
									.getPacketDuration();
							bufferSize = AudioChannel.this.frameBytes
									/ 20
									* AudioChannel.this.frameStep;
							buffer = new byte[bufferSize];
							position = 0;
							silentFrames = 0;
							offset = 0;
						}
					}
				}
				for (AudioEffect effect : effects) {
					effect.release();
				}
				AudioChannel.this.recorder.release();
			}
		});
		this.recordThread.start();
	}

	public final void startPlayback() {
		synchronized (this.player) {
			this.player.play();
			if (this.playerThread == null) {
				this.playerThread = new PlaybackThread(this);
			}
		}
	}

	public final void receive(byte[] data, int frameIndex, int sequence,
			int previousFrameLength) {
		if ((data != null) && (data.length > 0)) {
			if (AudioCodec.getCodec() == 18) {
				int rem = frameIndex % 10;
				if ((rem != 2) && (rem != 0)) {
					return;
				}
			}

			try {
				byte[] decoded = this.codec.decode(data, data.length,
						previousFrameLength);
				this.jitterBuffer.put(decoded, sequence);
			} catch (NullPointerException e) {
				// The jitter buffer is created lazily on the first packet
				if (this.playerThread == null) {
					this.playerThread = new PlaybackThread(this);
				}
				this.jitterBuffer = new JitterBuffer(this.playerThread);
				byte[] decoded = this.codec.decode(data, data.length,
						previousFrameLength);
				this.jitterBuffer.put(decoded, sequence);
			} catch (Exception localException) {
			}
		}
	}

	public final synchronized void toggleMute(boolean shouldMute) {
		if ((shouldMute) && (this.muteState % 2 == 0))
			this.muteState += 1;
		else if ((!shouldMute) && (this.muteState % 2 != 0))
			this.muteState += 1;
	}
}
