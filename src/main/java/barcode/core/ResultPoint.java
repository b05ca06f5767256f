/*
 * Immutable image coordinate with value equality. Two points are equal when both x and y compare
 * equal, hashCode mixes the bit patterns of x and y, and distance gives the Euclidean length
 * between two points.
 */
package barcode.core;

/**
 * <p>A point in an image containing a barcode.</p>
 */
public abstract class ResultPoint {

  public final float x;
  public final float y;

  public ResultPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof ResultPoint) {
      ResultPoint otherPoint = (ResultPoint) other;
      return x == otherPoint.x && y == otherPoint.y;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
  }

  @Override
  public final String toString() {
    StringBuilder result = new StringBuilder(25);
    result.append('(').append(x).append(',').append(y).append(')');
    return result.toString();
  }

  /**
   * Returns the distance between two points.
   */
  public static float distance(ResultPoint pattern1, ResultPoint pattern2) {
    float xDiff = pattern1.x - pattern2.x;
    float yDiff = pattern1.y - pattern2.y;
    // Plain Euclidean distance: (0,0) and (3,4) give 5.
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }
 
}
