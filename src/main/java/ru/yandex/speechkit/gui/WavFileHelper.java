/*
 * Reads and writes the canonical 44-byte WAV header for 16-bit PCM, always in little-endian byte
 * order. parseWavHeader reads the header at fixed offsets, keeping channel count, sample rate,
 * block align and data length, and leaves the stream at the first audio byte.
 * writeSoundBufferToWavFile writes such a header followed by the buffered audio. WavFile combines
 * the two reading steps for an asset, loading its entire data chunk into memory, while WavFileInfo
 * pairs the parsed format with the data length.
 */
package ru.yandex.speechkit.gui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ru.yandex.speechkit.SoundFormat;
import ru.yandex.speechkit.SoundInfo;

public class WavFileHelper {
    private static final int WAV_HEADER_SIZE = 44;
    private static final int PCM_SUBCHUNK_SIZE = 16;
    private static final short PCM_FORMAT = 1;
    private static final short BITS_PER_SAMPLE = 16;
    /**
     * A fixed value written as the ByteRate field as it stands, not computed from the sample rate
     * or channel count of the sound being written.
     */
    private static final int BYTE_RATE = 32512;

    private static final ByteOrder WAV_HEADER_ENDIANNESS = ByteOrder.LITTLE_ENDIAN;

    /**
     * Assumes the fmt chunk holds exactly 16 bytes and the data chunk follows it directly; any
     * other layout makes the later fields read from wrong offsets.
     */
    public static WavFileInfo parseWavHeader(InputStream wavFileInputStream) throws IOException {
        //Header offset | Length
        //     0        |   4   ChunkId - "RIFF"
        //     4        |   4   ChunkSize
        //     8        |   4   Format - "WAVE"
        byte[] data = new byte[4];

        // Skips ChunkId, ChunkSize and Format, reaching offset 12 without checking the RIFF or
        // WAVE tags.
        wavFileInputStream.skip(4);
        wavFileInputStream.skip(4);
        wavFileInputStream.skip(4);

        // ------------------------------------ FIRST SUBCHUNK ------------------------------------
        //     12       |   4   Subchunk1Id - "fmt "
        //     16       |   4   Subchunk1Size - Size of the rest of the Subchunk

        wavFileInputStream.skip(4);
        wavFileInputStream.skip(4);

        //     20       |   2   AudioFormat - PCM = 1
        wavFileInputStream.skip(2);

        //     22       |   2   NumChannels

        wavFileInputStream.read(data, 0, 2);
        // Only the first two bytes of the scratch array are filled here; byteArrayToShort reads
        // just those two, so any bytes left from an earlier read are ignored.
        short channelCount = byteArrayToShort(data);

        //     24       |   4   SampleRate

        wavFileInputStream.read(data, 0, 4);
        int sampleRate = byteArrayToInt(data);

        //     28       |   4   ByteRate - SampleRate * NumChannels * BitsPerSample/8

        wavFileInputStream.skip(4);

        //     32       |   2   BlockAlign - NumChannels * BitsPerSample/8

        wavFileInputStream.read(data, 0, 2);
        // BlockAlign is kept as the sample size, which is bytes per frame, for example 2 for mono
        // 16-bit or 4 for stereo 16-bit.
        short sampleSize = byteArrayToShort(data);

        //     34       |   2   BitsPerSample
        wavFileInputStream.skip(2);

        // ---------------------------------- SECOND SUBCHUNK ------------------------------------
        //     36       |   4   Subchunk2Id - "data"

        wavFileInputStream.skip(4);
        //     40       |   4   Subchunk2Size - size of data
        wavFileInputStream.read(data, 0, 4);
        // The data length in bytes becomes the buffer size that WavFile allocates.
        int dataSize = byteArrayToInt(data);

        //     44       |   .   Data


        return new WavFileInfo(new SoundInfo(SoundFormat.PCM, channelCount, sampleRate, sampleSize, 0), dataSize);
    }

    /**
     * samplesTotal is a byte count; for 1000 bytes of audio ChunkSize is 44 + 1000 - 8 = 1036 and
     * Subchunk2Size is 1000. An IOException is printed and swallowed, so the caller is not told
     * when the file is incomplete.
     */
    public static void writeSoundBufferToWavFile(SoundInfo soundInfo, File file, ByteArrayOutputStream soundBuffer) {
        try {
            byte[] data = soundBuffer.toByteArray();

            int samplesTotal = data.length;

            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
            // Closed in finally, so a failed write does not leak the file handle.
            try {

                //Header offset | Length
                //     0        |   4   ChunkId - "RIFF"

                dos.writeBytes("RIFF");

                //     4        |   4   ChunkSize
                //     8        |   4   Format - "WAVE"

                dos.write(intToByteArray(WAV_HEADER_SIZE + samplesTotal - 8), 0, 4);
                dos.writeBytes("WAVE");

                // ------------------------------------ FIRST SUBCHUNK ------------------------------------
                //     12       |   4   Subchunk1Id - "fmt "
                //     16       |   4   Subchunk1Size - Size of the rest of the Subchunk

                dos.writeBytes("fmt ");
                // 16 is the combined length of the PCM fmt fields that follow, from AudioFormat
                // through BitsPerSample.
                dos.write(intToByteArray(PCM_SUBCHUNK_SIZE), 0, 4);

                //     20       |   2   AudioFormat - PCM = 1

                dos.write(shortToByteArray(PCM_FORMAT), 0, 2);

                //     22       |   2   NumChannels

                dos.write(shortToByteArray((short) soundInfo.getChannelCount()), 0, 2);

                //     24       |   4   SampleRate

                dos.write(intToByteArray(soundInfo.getSampleRate()), 0, 4);

                //     28       |   4   ByteRate

                dos.write(intToByteArray(BYTE_RATE), 0, 4);

                //     32       |   2   BlockAlign - NumChannels * BitsPerSample/8

                dos.write(shortToByteArray((short) soundInfo.getSampleSize()), 0, 2);

                //     34       |   2   BitsPerSample

                dos.write(shortToByteArray(BITS_PER_SAMPLE), 0, 2);

                // ---------------------------------- SECOND SUBCHUNK ------------------------------------
                //     36       |   4   Subchunk2Id - "data"
                //     40       |   4   Subchunk2Size - size of data

                dos.writeBytes("data");
                dos.write(intToByteArray(samplesTotal), 0, 4);

                //     44       |   .   Data

                dos.write(data);
            } finally {
                dos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] shortToByteArray(short value) {
        // For example, 1 becomes the bytes 01 00, least significant byte first.
        return ByteBuffer.allocate(2).order(WavFileHelper.WAV_HEADER_ENDIANNESS).putShort(value).array();
    }

    private static byte[] intToByteArray(int value) {
        // For example, 16 becomes the bytes 10 00 00 00.
        return ByteBuffer.allocate(4).order(WavFileHelper.WAV_HEADER_ENDIANNESS).putInt(value).array();
    }

    private static int byteArrayToInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes, 0, 4).order(WavFileHelper.WAV_HEADER_ENDIANNESS).getInt();
    }

    private static short byteArrayToShort(byte[] bytes) {
        // Wraps a 4-byte window, so the array must hold at least four bytes, but getShort uses
        // only the first two.
        return ByteBuffer.wrap(bytes, 0, 4).order(WavFileHelper.WAV_HEADER_ENDIANNESS).getShort();
    }

    /**
     * Loads one WAV asset fully into memory when it is constructed; afterwards the instance only
     * hands out the parsed format and the buffer.
     */
    public static class WavFile {
        public WavFile(Context context, String fileName) throws IOException {
            DataInputStream dis = new DataInputStream(context.getAssets().open(fileName));
            try {
                info = WavFileHelper.parseWavHeader(dis);
                buffer = ByteBuffer.allocateDirect(info.getDataSize());
                dis.read(buffer.array(), 0, info.getDataSize());
                // The stream is closed on success and before the IOException is rethrown, so a
                // failed parse does not leave the asset open.
                dis.close();
            } catch(IOException e) {
                dis.close();
                throw e;
            }
        }

        public SoundInfo getInfo() {
            return info.getInfo();
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        private final WavFileInfo info;
        private final ByteBuffer buffer;
    }

    /**
     * Returned by parseWavHeader; the data size is the length in bytes of the audio that follows
     * the header.
     */
    public static class WavFileInfo {
        WavFileInfo(SoundInfo info, int dataSize) {
            this.info = info;
            this.dataSize = dataSize;
        }

        public SoundInfo getInfo() {
            return info;
        }

        public int getDataSize() {
            return dataSize;
        }

        private final SoundInfo info;
        private final int dataSize;
    }
}
