/*
 * Holds a file name with its raw bytes and gives it value equality over both. equals compares the
 * names and then the arrays element by element, and hashCode mixes the name hash with
 * Arrays.hashCode so that equal objects hash alike.
 */
package app.data;

import java.util.Arrays;

public final class FileData extends FileEntry {
    public final byte[] contents;
    public final String filename;

    public FileData(String filename, byte[] contents) {
        this.filename = filename;
        this.contents = contents;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof FileEntry) {
            FileEntry fileEntry = (FileEntry) obj;
            return filename.equals(((FileData) fileEntry).filename) && Arrays.equals(contents, (fileEntry instanceof FileData ? (FileData) fileEntry : (FileData) fileEntry).contents);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((filename.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.contents);
    }

    @Override
    public final String toString() {
        // Lists every byte, so large contents produce long strings.
        return "File{filename=" + this.filename + ", contents=" + Arrays.toString(this.contents) + "}";
    }
}
