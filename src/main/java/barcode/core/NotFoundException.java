package barcode.core;

/**
 * Reader exception shared as a single instance without a stack trace.
 */
@SuppressWarnings("serial")
public final class NotFoundException extends ReaderException {

  /**
   * Shared instance; its stack trace is replaced by the empty array once, when the class loads.
   */
  public static final NotFoundException INSTANCE = new NotFoundException();
  static {
    INSTANCE.setStackTrace(ReaderException.EMPTY_STACK_TRACE);
  }

}
