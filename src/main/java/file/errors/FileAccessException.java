/*
 * FileException subclass whose constructor passes its file, second file and message straight to
 * the parent.
 */
package file.errors;

import java.io.File;

import intrinsics.ViewDragCallback;

public final class FileAccessException extends FileException {
    // Both variants build the same message.
    public FileAccessException(File file, File other, String message, int variant) {

        super(file, other, message);

        ViewDragCallback.checkParameterNotNull(file, "file");
    }
}
