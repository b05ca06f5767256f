package fenromex.msearch;

public abstract class ThemeIds {
  /**
   * Looked up by index, so reordering changes which id a position returns. The RoundedView
   * attributes, in the order of R.styleable.RoundedView: bottom-left, bottom-right, top-left,
   * top-right radius.
   */
  public static final int[] ICON_RES_IDS =
    new int[] {
      R.attr.bottomLeftRadius,
      R.attr.bottomRightRadius,
      R.attr.topLeftRadius,
      R.attr.topRightRadius
    };
}
