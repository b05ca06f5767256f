package barcode.core;

/**
 * Reader exception shared as a single instance without a stack trace.
 */
@SuppressWarnings("serial")
public final class FormatException extends ReaderException {

  /**
   * Shared instance; its stack trace is replaced by the empty array once, when the class loads.
   */
  public static final FormatException INSTANCE = new FormatException();
  static {
    INSTANCE.setStackTrace(ReaderException.EMPTY_STACK_TRACE);
  }

}
