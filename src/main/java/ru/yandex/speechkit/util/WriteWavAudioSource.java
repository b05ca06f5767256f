/*
 * Wraps another AudioSource, forwards its callbacks to this wrapper's own listeners and copies
 * every data chunk into an in-memory buffer. saveToWavFile writes that buffer out as a WAV file,
 * using the wrapped source's sound info, and then empties it. A manual source is subscribed once,
 * in the constructor, and is driven by start and stop. An auto source is subscribed only while at
 * least one listener is registered here, so its capture follows the first subscribe and the last
 * unsubscribe.
 */
package ru.yandex.speechkit.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.speechkit.AudioSource;
import ru.yandex.speechkit.AudioSourceListener;
import ru.yandex.speechkit.AutoStartStopAudioSource;
import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.ManualStartStopAudioSource;
import ru.yandex.speechkit.SoundInfo;
import ru.yandex.speechkit.internal.SKLog;
import ru.yandex.speechkit.internal.WavFileHelper;

public class WriteWavAudioSource implements AudioSource {

    /**
     * The two constructors limit the wrapped source to the two kinds whose subscription this class
     * handles.
     */
    public static class Builder {
        private final AudioSource audioSource;
        private final String pathToWrite;

        public Builder(ManualStartStopAudioSource audioSource, String pathToWrite) {
            this.audioSource = audioSource;
            this.pathToWrite = pathToWrite;
        }

        public Builder(AutoStartStopAudioSource audioSource, String pathToWrite) {
            this.audioSource = audioSource;
            this.pathToWrite = pathToWrite;
        }

        /**
         * Creates the file if it is missing; a creation error or a file that can't be written
         * throws IllegalStateException.
         */
        public WriteWavAudioSource build() {
            File file = new File(this.pathToWrite);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    throw new IllegalStateException("File " + file + "doesn't exist!");
                }
            }

            if (!file.canWrite()) {
                throw new IllegalStateException("File is not writable!");
            }

            return new WriteWavAudioSource(audioSource, file);
        }
    }

    private final AudioSource audioSource;
    private final File file;

    List<AudioSourceListener> listeners = new ArrayList<AudioSourceListener>();
    /**
     * Holds the raw bytes of every chunk received since construction or the last saveToWavFile.
     */
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    /**
     * The only listener registered on the wrapped source; it fans each callback out to listeners.
     */
    private AudioSourceListener mainListener;
    
    WriteWavAudioSource(AudioSource audioSource, File file) {
        this.audioSource = audioSource;
        this.file = file;
        this.mainListener = new AudioSourceListener() {
            @Override
            public void onAudioSourceStarted(AudioSource audioSource) {
                for (AudioSourceListener listener : listeners){
                    listener.onAudioSourceStarted(audioSource);
                }
            }

            @Override
            public void onAudioSourceStopped(AudioSource audioSource) {
                for (AudioSourceListener listener : listeners){
                    listener.onAudioSourceStopped(audioSource);
                }
            }

            @Override
            public void onAudioSourceError(AudioSource audioSource, Error error) {
                for (AudioSourceListener listener : listeners){
                    listener.onAudioSourceError(audioSource, error);
                }
            }

            @Override
            public void onAudioSourceData(AudioSource audioSource, ByteBuffer buffer) throws Exception {
                // Bytes are copied from the array start without moving the buffer's position, so
                // listeners still receive the whole chunk; recording first keeps the chunk even if
                // a listener throws, and that exception then propagates to the wrapped source.
                outputStream.write(buffer.array(), 0, buffer.remaining());
                for (AudioSourceListener listener : listeners){
                    listener.onAudioSourceData(audioSource, buffer);
                }
            }
        };
        // Manual sources are subscribed immediately, so recording happens whenever they are
        // started, with or without listeners here.
        if (audioSource instanceof ManualStartStopAudioSource) {
            audioSource.subscribe(mainListener);
        }
    }

    @Override
    public SoundInfo getSoundInfo() {
        return audioSource.getSoundInfo();
    }

    @Override
    public int getBufferCaptureTimeout() {
        return audioSource.getBufferCaptureTimeout();
    }

    @Override
    public void subscribe(AudioSourceListener audioSourceListener) {
        SKLog.logMethod();
        if (!listeners.contains(audioSourceListener)) {
            boolean emptyBefore = listeners.isEmpty();
            listeners.add(audioSourceListener);
            // Only the transition from zero listeners to one subscribes mainListener, so it is
            // never registered twice.
            if (emptyBefore && audioSource instanceof AutoStartStopAudioSource){
                audioSource.subscribe(mainListener);
            }
        } else {
            SKLog.e("Already subscribed: " + audioSourceListener);
        }
    }

    @Override
    public void unsubscribe(AudioSourceListener audioSourceListener) {
        SKLog.logMethod();
        if (listeners.contains(audioSourceListener)){
            listeners.remove(audioSourceListener);
            // Removing the last listener unsubscribes mainListener, which lets an auto source stop
            // capturing.
            if (listeners.isEmpty() && audioSource instanceof AutoStartStopAudioSource){
                audioSource.unsubscribe(mainListener);
            }
        } else {
            SKLog.e("Not subscribed: " + audioSourceListener);
        }
    }

    public void start() {
        SKLog.logMethod();
        // Starting applies only to manual sources; for auto sources the call just logs an error.
        if (audioSource instanceof ManualStartStopAudioSource){
            ((ManualStartStopAudioSource)audioSource).start();
        } else {
            SKLog.e("Audio source is not manual!");
        }

    }

    @Override
    public void stop() {
        SKLog.logMethod();
        // Forwarded for either kind of wrapped source.
        audioSource.stop();
    }

    public void saveToWavFile(){
        SKLog.logMethod();
        WavFileHelper.writeSoundBufferToWavFile(getSoundInfo(), file, outputStream);
        // Emptying the buffer after writing means the next save contains only audio received after
        // this one.
        outputStream.reset();
    }

}
