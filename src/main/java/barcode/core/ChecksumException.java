/*
 * Checksum-failure reader exception. Test runs get fresh instances; otherwise one shared instance
 * with an empty stack trace is reused.
 */
package barcode.core;

/**
 * Reader exception signalling a failed checksum.
 */
@SuppressWarnings("serial")
public final class ChecksumException extends ReaderException {

  public static final ChecksumException INSTANCE = new ChecksumException();
  static {
    INSTANCE.setStackTrace(ReaderException.EMPTY_STACK_TRACE);
  }

  public static ChecksumException getInstance() {
    return isTestEnvironment ? new ChecksumException() : INSTANCE;
  }

}
