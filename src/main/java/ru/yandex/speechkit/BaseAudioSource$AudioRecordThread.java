/*
 * Background thread that owns the AudioRecord for one recording session of its BaseAudioSource. It
 * opens the microphone, reads chunks in a loop, and hands each chunk to the source's listeners by
 * posting to the source's working thread. State changes (STARTED, then STOPPED or ERROR) are
 * posted to that same thread, so listeners receive them in order with the data. The loop ends on
 * an interrupt, which stopLocked sends, or on a failure. In either case completeWithState releases
 * the AudioRecord on this thread before telling the source.
 */
package ru.yandex.speechkit;

import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

import o.mj;

import ru.yandex.speechkit.internal.SKLog;

class BaseAudioSource$AudioRecordThread extends Thread {
    private AudioRecord audioRecord;
    private int bufferSizeInBytes;

    final BaseAudioSource audioSource;

    BaseAudioSource$AudioRecordThread(BaseAudioSource audioSource) {
        super();
        this.audioSource = audioSource;
    }

    @Override
    public void run() {
        SKLog.logMethod();
        try {
            startRecording();
            // Notify listeners on workingThread
            audioSource.post(new Runnable() {
                @Override
                public void run() {
                    audioSource.setAudioRecordStateLocked(BaseAudioSource$AudioRecordState.STARTED, null);
                }
            });
            for (; ; ) {
                // Stopping depends on this check: an interrupt is noticed here at the top of a
                // pass, after any read in progress has returned.
                if (interrupted()) throw new InterruptedException();
                // A new buffer is made for each chunk because the posted runnable reads it later
                // on another thread. A shared buffer would be overwritten by the next read.
                final ByteBuffer audioChunkBuffer = ByteBuffer.allocateDirect(bufferSizeInBytes);
                final int bytesRead = audioRecord.read(audioChunkBuffer, bufferSizeInBytes);

                if (bytesRead == 0) {
                    SKLog.w("bytesRead=0. Skip buffer");
                    continue;
                }

                if (bytesRead < 0) {
                    throw new Exception("AudioRecord.read() failed with bytesRead=" + bytesRead);
                }
                // The limit is set to the bytes actually read, so listeners see only valid data,
                // starting at position 0.
                audioChunkBuffer.limit(bytesRead);

                // Notify listeners on workingThread
                audioSource.post(new Runnable() {
                    @Override
                    public void run() {
                        for (final AudioSourceListener listener : audioSource.listeners) {
                            listener.onAudioSourceDataAvailable(audioSource, audioChunkBuffer);
                        }
                    }
                });
            }
        } catch (InterruptedException e) {
            // An interrupt ends as STOPPED. A permission failure is error 4. Any other failure,
            // including a negative read count, is error 2 with its message.
            completeWithState(BaseAudioSource$AudioRecordState.STOPPED, null);
        } catch (PermissionsDeniedException e) {
            completeWithState(BaseAudioSource$AudioRecordState.ERROR, new Error(4, "Permission denial: Need RECORD_AUDIO permission to start recording."));
        } catch (Exception e) {
            SKLog.e(e.getMessage());
            completeWithState(BaseAudioSource$AudioRecordState.ERROR, new Error(2, e.getMessage()));
        }
    }

    // Called in AudioRecordThread
    private void completeWithState(final BaseAudioSource$AudioRecordState state, final Error error) {
        SKLog.logMethod();
        // The AudioRecord is released before posting, so it is gone by the time stop waiters are
        // released. The runnable then clears audioRecordThread, so isStarted is false and a new
        // session can start. Next it broadcasts the state, and last it frees the waiting stop()
        // callers.
        stopRecording();
        audioSource.post(new Runnable() {
            @Override
            public void run() {
                audioSource.audioRecordThread = null;
                audioSource.setAudioRecordStateLocked(state, error);
                audioSource.fireAndResetStopEvents();
            }
        });
    }


    private class PermissionsDeniedException extends Exception {
    }

    private void startRecording() throws Exception {
        SKLog.logMethod();
        // Any result other than PERMISSION_GRANTED for RECORD_AUDIO aborts before an AudioRecord
        // exists. That is why stopRecording checks for null.
        if (mj.a(audioSource.context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)
            throw new PermissionsDeniedException();

        int sampleRateHz = audioSource.getSoundInfo().getSampleRate();
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
                sampleRateHz,
                channelConfig,
                audioFormat);
        // If CHANNEL_IN_MONO is refused, the older mono constant is tried once. A second refusal
        // fails the session as error 2.
        if (bufferSizeInBytes == AudioRecord.ERROR || bufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            bufferSizeInBytes = AudioRecord.getMinBufferSize(
                    sampleRateHz,
                    channelConfig,
                    audioFormat);
            if (bufferSizeInBytes == AudioRecord.ERROR || bufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
                throw new Exception("Failed to getMinBufferSize().");
            }
        }

        // 2 bytes per sample, timeout in milliseconds
        int minimumAudioSourceBufferSizeInBytes = audioSource.bufferCaptureTimeout * 2 * sampleRateHz / 1000;
        // The buffer must also hold bufferCaptureTimeout milliseconds of 16-bit mono audio. At 150
        // ms and 16000 Hz that is 150 * 2 * 16000 / 1000 = 4800 bytes, which is used when the
        // platform minimum is smaller. Each read requests this size.
        bufferSizeInBytes = Math.max(bufferSizeInBytes, minimumAudioSourceBufferSizeInBytes);

        SKLog.d("Creating AudioRecord. Params: audioSource=" + MediaRecorder.AudioSource.MIC
                + ", sampleRateHz=" + sampleRateHz
                + ", channelConfig=" + channelConfig
                + ", audioFormat=" + audioFormat
                + ", bufferSizeInBytes=" + bufferSizeInBytes);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateHz, channelConfig, audioFormat, bufferSizeInBytes);

        audioRecord.startRecording();

        int recordingState = audioRecord.getRecordingState();
        // Any state other than RECORDSTATE_RECORDING fails the session, and the catch path then
        // releases the AudioRecord.
        if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            throw new Exception("audioRecord.startRecording(), recordingState =" + recordingState);
        }
    }

    private void stopRecording() {
        SKLog.logMethod();

        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
