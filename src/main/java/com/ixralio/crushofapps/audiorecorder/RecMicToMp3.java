/*
 * Turns microphone input into an MP3 file: start sets up the recorder, the LAME encoder and the
 * output stream on the caller's thread, then a worker thread reads 16-bit mono PCM, applies a
 * gain, encodes and writes. pause and resume switch mStatus, and the worker waits on mLock while
 * paused with the microphone stopped. stop sets a flag, wakes the worker and joins it, so the file
 * is closed when stop returns. Each event goes both to the handler and to the current messenger.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone on a worker thread and encodes it to an MP3 file. Every state change is
 * posted to the handler (the service) and to the registered messenger (the recording screen).
 */
public class RecMicToMp3 {
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_STOPPED = 1;
	public static final int STATUS_RECORDING = 2;
	public static final int STATUS_PAUSED = 3;

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_REC_DURATION = 2;
	public static final int MSG_REC_PAUSED = 3;
	public static final int MSG_REC_RESUMED = 4;
	public static final int MSG_REGISTERED = 5;
	public static final int MSG_UNREGISTERED = 6;
	public static final int MSG_ERROR_CREATE_FILE = 34;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 35;
	public static final int MSG_ERROR_AUDIO_RECORD = 39;
	public static final int MSG_ERROR_WRITE_FILE = 40;

	private final Object mLock = new Object();
	private Handler mHandler = null;
	private Messenger mMessenger = null;
	/**
	 * Volatile because caller threads write it and the worker thread reads it in its loop.
	 */
	private volatile int mStatus = STATUS_IDLE;
	private volatile boolean mStopRequested = false;
	private Thread mThread = null;
	/**
	 * Wall-clock start time; unlike getDuration, it keeps counting through pauses.
	 */
	private long mStartTime = 0;
	/** Samples recorded so far; paused time adds none. */
	private volatile long mSamples = 0;
	/**
	 * Stays 0 until the first start, which makes getDuration return 0.
	 */
	private int mSampleRate = 0;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getStatus() {
		return mStatus;
	}

	public long getStartTime() {
		return mStartTime;
	}

	/** Milliseconds of recorded sound. */
	public long getDuration() {
		// 16000 samples at 8000 Hz give 2000 ms.
		return mSampleRate == 0 ? 0 : mSamples * 1000 / mSampleRate;
	}

	/**
	 * Opens the microphone, the encoder and the file, then records on a new thread. Volume 0 keeps
	 * the level; each step adds a fifth to the gain. On failure an error message is posted and
	 * false returned.
	 */
	public boolean start(String path, int sampleRate, int bitRate, int volume) {
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A negative value means the device rejects this rate and format.
		if (minBufferSize < 0) {
			sendMessage(MSG_ERROR_GET_MIN_BUFFERSIZE, 0);
			return false;
		}
		// The encoder takes signed 16-bit little-endian mono, which is the byte layout record
		// produces.
		final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
				bitRate, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, encoder.getPCMBufferSize()));
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			encoder.close();
			sendMessage(MSG_ERROR_AUDIO_RECORD, 0);
			return false;
		}
		final FileOutputStream output;
		try {
			output = new FileOutputStream(path);
		} catch (IOException e) {
			audioRecord.release();
			encoder.close();
			sendMessage(MSG_ERROR_CREATE_FILE, 0);
			return false;
		}
		// Volume 5 gives a gain of 2.0; volume 0 gives 1.0, which leaves samples unchanged.
		final float gain = 1 + volume * 0.2f;
		// These are set before the thread starts, so the worker sees them.
		mSampleRate = sampleRate;
		mSamples = 0;
		mStopRequested = false;
		mStartTime = System.currentTimeMillis();
		mStatus = STATUS_RECORDING;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(audioRecord, encoder, output, gain);
			}
		});
		mThread.start();
		return true;
	}

	private void record(AudioRecord audioRecord, LameEncoder encoder, FileOutputStream output, float gain) {
		// The encoder's PCM size is in bytes, and each 16-bit sample takes two.
		short[] pcm = new short[encoder.getPCMBufferSize() / 2];
		byte[] pcmBytes = new byte[pcm.length * 2];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		int error = 0;
		int lastSeconds = -1;
		try {
			audioRecord.startRecording();
			// On failure, return still runs the finally block, which frees everything and reports
			// the error.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				error = MSG_ERROR_AUDIO_RECORD;
				return;
			}
			sendMessage(MSG_REC_STARTED, 0);
			while (!mStopRequested) {
				if (mStatus == STATUS_PAUSED) {
					// Stopping the microphone while paused means paused time adds no samples.
					audioRecord.stop();
					sendMessage(MSG_REC_PAUSED, 0);
					synchronized (mLock) {
						// The loop covers spurious wakeups; stop also ends the wait through
						// mStopRequested.
						while (mStatus == STATUS_PAUSED && !mStopRequested) {
							mLock.wait();
						}
					}
					// A stop during a pause skips restarting the microphone and goes straight to
					// flushing the encoder.
					if (mStopRequested) {
						break;
					}
					audioRecord.startRecording();
					sendMessage(MSG_REC_RESUMED, 0);
				}
				int read = audioRecord.read(pcm, 0, pcm.length);
				// Negative read counts are AudioRecord error codes.
				if (read < 0) {
					error = MSG_ERROR_AUDIO_RECORD;
					break;
				}
				for (int i = 0; i < read; i++) {
					// Clamped to the 16-bit range: 20000 at gain 2.0 would be 40000 and is stored
					// as 32767 instead of wrapping.
					int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(pcm[i] * gain)));
					// Low byte first, matching the little-endian format given to the encoder.
					pcmBytes[i * 2] = (byte) sample;
					pcmBytes[i * 2 + 1] = (byte) (sample >> 8);
				}
				int encoded = encoder.encodeBuffer(pcmBytes, 0, read * 2, mp3);
				output.write(mp3, 0, encoded);
				mSamples += read;
				int seconds = (int) (getDuration() / 1000);
				// A duration message is sent only when the whole-second count changes.
				if (seconds != lastSeconds) {
					lastSeconds = seconds;
					sendMessage(MSG_REC_DURATION, seconds);
				}
			}
			// Writes the encoder's last frames; this runs after any break out of the loop, but not
			// after an exception.
			output.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			error = MSG_ERROR_WRITE_FILE;
		} catch (InterruptedException e) {
		} finally {
			try {
				output.close();
			} catch (IOException e) {
			}
			// Cleanup runs on every exit path; the status becomes STOPPED before the final
			// message, so receivers see it in that state.
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
			encoder.close();
			mStatus = STATUS_STOPPED;
			// An error code replaces the stopped message, so exactly one final message is sent.
			sendMessage(error != 0 ? error : MSG_REC_STOPPED, 0);
		}
	}

	/** Ends the recording and waits until the file is complete. */
	public void stop() {
		synchronized (mLock) {
			// Set under the lock so a worker waiting in pause wakes and sees it.
			mStopRequested = true;
			mLock.notifyAll();
		}
		if (mThread != null) {
			try {
				// Waits until the worker's finally block has closed the file and sent its final
				// message.
				mThread.join();
			} catch (InterruptedException e) {
			}
			mThread = null;
		}
	}

	public void pause() {
		// Takes effect at the worker's next loop pass, after the current read; no notify is needed
		// because the worker is not waiting.
		mStatus = STATUS_PAUSED;
	}

	public void resume() {
		synchronized (mLock) {
			// Under the lock with notifyAll so a worker waiting in pause wakes at once.
			mStatus = STATUS_RECORDING;
			mLock.notifyAll();
		}
	}

	/** The messenger hears that it is registered, then the state a running recording is in. */
	public void registerMessenger(Messenger messenger) {
		mMessenger = messenger;
		sendToMessenger(MSG_REGISTERED, 0);
		// Brings a newly attached screen up to date with a recording already running or paused.
		if (mStatus == STATUS_RECORDING || mStatus == STATUS_PAUSED) {
			sendToMessenger(mStatus == STATUS_RECORDING ? MSG_REC_STARTED : MSG_REC_PAUSED, 0);
		}
	}

	public void unregisterMessenger() {
		// Sent before the field is cleared so the leaving messenger still receives it.
		sendToMessenger(MSG_UNREGISTERED, 0);
		mMessenger = null;
	}

	public void release() {
		// stop joins the worker first, so its final message still reaches the handler before it is
		// dropped.
		stop();
		mHandler = null;
		mMessenger = null;
	}

	private void sendMessage(int what, int arg1) {
		// A local copy keeps the field from turning null between the check and the call when
		// another thread clears it.
		Handler handler = mHandler;
		if (handler != null) {
			handler.obtainMessage(what, arg1, 0).sendToTarget();
		}
		sendToMessenger(what, arg1);
	}

	private void sendToMessenger(int what, int arg1) {
		Messenger messenger = mMessenger;
		if (messenger != null) {
			try {
				// A RemoteException from a receiver that is gone is ignored.
				messenger.send(Message.obtain(null, what, arg1, 0));
			} catch (RemoteException e) {
			}
		}
	}
}
