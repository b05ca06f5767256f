/*
 * IOException whose message names the file, an optional second file and an optional reason. Files
 * /a and /b with reason denied give "/a -> /b: denied"; with both optional parts null the message
 * is just "/a".
 */
package file.errors;

import java.io.File;
import java.io.IOException;

import intrinsics.ViewDragCallback;

public class FileException extends IOException {
    private static String buildMessage(File file, File other, String reason) {

        ViewDragCallback.checkParameterNotNull(file, "file");
        StringBuilder message = new StringBuilder(file.toString());
        // Each optional part is appended only when non-null.
        if (other != null) {
            message.append(" -> " + other);
        }
        if (reason != null) {
            message.append(": " + reason);
        }
        String string = message.toString();
        ViewDragCallback.checkNotNullNamed(string, "sb.toString()");
        return string;
    }

    public FileException(File file, File other, String reason) {
        super(FileException.buildMessage(file, other, reason));
    }
}
