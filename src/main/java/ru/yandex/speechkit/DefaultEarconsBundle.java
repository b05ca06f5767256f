/*
 * Exposes the default earcons through static getters. Each getter reads a field of the holder
 * class, so the assets are decoded on first use and later calls return the same SoundBuffer.
 */
package ru.yandex.speechkit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.yandex.speechkit.internal.OggOpusDecoder;

/**
 * <p>Набор стандартных сигналов: старт, отмена, завершение, ожидание.</p>
 */
public final class DefaultEarconsBundle {

    private DefaultEarconsBundle() {

    }

    public static SoundBuffer getStartEarcon() {
        return DefaultEarconsBundle$EarconsHolder.startEarcon;
    }

    public static SoundBuffer getCancelEarcon() {
        return DefaultEarconsBundle$EarconsHolder.cancelEarcon;
    }

    public static SoundBuffer getFinishEarcon() {
        return DefaultEarconsBundle$EarconsHolder.finishEarcon;
    }

    public static SoundBuffer getWaitEarcon() {
        return DefaultEarconsBundle$EarconsHolder.waitEarcon;
    }

    public static SoundBuffer getEmptyEarcon() {
        return DefaultEarconsBundle$EarconsHolder.emptyEarcon;
    }

    /**
     * Reads the whole asset with one read into an array sized by available(), then decodes it as
     * Ogg Opus. A missing file, an IO error or a null decode result each yields the empty earcon
     * instead. Other runtime exceptions are not caught here.
     */
    static SoundBuffer readOpusFile(String fileName) {
        SoundBuffer result = null;

        try {
            // Needs the context held by SpeechKit.getInstance() at the moment the first earcon is
            // requested.
            InputStream fileStream = SpeechKit.getInstance().getContext().getAssets().open(fileName);
            byte[] input = new byte[fileStream.available()];
            fileStream.read(input);
            fileStream.close();

            SoundBuffer soundbuffer = OggOpusDecoder.decode(input);
            if (soundbuffer != null) {
                result = soundbuffer;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = getEmptyEarcon();
        }

        return result;
    }

}
