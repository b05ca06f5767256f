package barcode.core;

/**
 * Holds an array of YUV data with a crop rectangle anchored at the top-left corner
 * of the full data. Works for any pixel format where the Y channel is planar and
 * appears first.
 */
public final class PlanarYUVLuminanceSource {

  public final int left;
  public final int top;
  public final byte[] yuvData;
  public final int dataWidth;
  public final int dataHeight;

  public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight,
                                  int left, int top) {
    this.left = left;
    this.top = top;
    
    // left and top serve as the crop width and height, and the crop starts at the origin, so each
    // only has to fit within the data size.
    if (left + 0 > dataWidth || 0 + top > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }

    this.yuvData = yuvData;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
  }

  /**
   * Returns the top-left crop row by row. For example, 640x480 data cropped to 320x240 gives 76800
   * bytes, with each source row starting 640 bytes after the last.
   */
  public byte[] getMatrix() {
    int width = left;
    int height = top;

    // If the caller asks for the entire underlying image, save the copy and give them the
    // original data.
    if (left == dataWidth && top == dataHeight) {
      // This is the backing array itself, so writes by the caller change this source.
      return yuvData;
    }

    int area = width * height;
    byte[] matrix = new byte[area];

    int inputOffset = 0 * dataWidth + 0;
    
    // A full-width crop from row 0 is one contiguous block.
    if (width == dataWidth) {
      // If the width matches the full width of the underlying data, perform a single copy.
      System.arraycopy(yuvData, inputOffset, matrix, 0, area);
    } else {
      // Otherwise copy one cropped row at a time.
      byte[] yuv = yuvData;
      for (int y = 0; y < height; y++) {
        int outputOffset = y * width;
        System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
        // Step a whole data row forward, not just the cropped width.
        inputOffset += dataWidth;
      }
    }
    
    return matrix;
  }

  /**
   * Fetches one row of luminance data from the underlying array of YUV data. Returns the row in
   * the array passed in, or creates and returns a new array if the passed-in array is null or is
   * not large enough to accommodate a row for this image.
   * 
   * @param y The row to fetch, 0 <= y < top.
   * @param row An optional preallocated array. If null or too small, it will be ignored and a new
   *            array allocated and returned.
   * @return An array containing the luminance data of the specified row.
   */
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= top) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = left;
    // A caller's array is reused when long enough; bytes past the crop width keep their old
    // values.
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // Row y starts y * dataWidth bytes in; only its first left bytes are copied.
    int offset = (y + 0) * dataWidth + 0;
    System.arraycopy(yuvData, offset, row, 0, width);
    return row;
  }

  @Override
  public String toString() {
    return renderArt();
  }

  /**
   * Draws one character per pixel by quarter of the 0-255 range: 0-63 '#', 64-127 '+', 128-191
   * '.', 192-255 space. Each row ends with a newline.
   */
  public String renderArt() {
    int width = left;
    int height = top;
    byte[] row = new byte[width];
    // Reserves width + 1 characters per row to make room for the newline.
    StringBuilder result = new StringBuilder(height * (width + 1));
    for (int y = 0; y < height; y++) {
      row = getRow(y, row);
      for (int x = 0; x < width; x++) {
        // Bytes are signed, so the mask maps -1 to 255.
        int luminance = row[x] & 0xFF;
        char c;
        if (luminance < 0x40) {
          c = '#';
        } else if (luminance < 0x80) {
          c = '+';
        } else if (luminance < 0xC0) {
          c = '.';
        } else {
          c = ' ';
        }
        result.append(c);
      }
      result.append('\n');
    }
    return result.toString();
  }

}
