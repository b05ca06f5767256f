/*
 * Holds decoded barcode text and the points where it was found. The metadata map is created by the
 * first putMetadata call, so resultMetadata stays null until some metadata is stored. toString
 * returns only the text.
 */
package barcode.core;

import java.util.AbstractMap;
import java.util.EnumMap;

/**
 * <p>Encapsulates the result of decoding a barcode within an image.</p>
 */
public final class Result {

  public final String text;
  public final ResultPoint[] resultPoints;
  public EnumMap resultMetadata;

  public Result(String text, ResultPoint[] resultPoints) {
    System.currentTimeMillis();
    this.text = text;
    this.resultPoints = resultPoints;
    this.resultMetadata = null;
  }

  public void putMetadata(ResultMetadataType type, Object value) {
    if (resultMetadata == null) {
      resultMetadata = new EnumMap(ResultMetadataType.class);
    }
    ((AbstractMap) resultMetadata).put(type, value);
  }

  @Override
  public String toString() {
    return text;
  }

}
