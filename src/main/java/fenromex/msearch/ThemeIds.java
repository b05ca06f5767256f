package fenromex.msearch;

public abstract class ThemeIds {
  /**
   * Looked up by index, so reordering changes which id a position returns.
   */
  public static final int[] ICON_RES_IDS =
    new int[] {
      2130903136,
      2130903138,
      2130903995,
      2130903997
    };
}
