package barcode.core;

/**
 * Base exception of the barcode reader; it never records a stack trace.
 */
@SuppressWarnings("serial")
public abstract class ReaderException extends Exception {

  /**
   * Read once at class load from a system property set by the Surefire test runner.
   */
  public static final boolean isTestEnvironment =
      System.getProperty("surefire.test.class.path") != null;

  // empty stack trace set on the shared instances
  public static final StackTraceElement[] EMPTY_STACK_TRACE = { };

  /**
   * The stack is never captured, so creating these exceptions skips the stack walk. It is final so
   * subclasses keep this.
   */
  @Override
  public final Throwable fillInStackTrace() {
    return null;
  }

}
