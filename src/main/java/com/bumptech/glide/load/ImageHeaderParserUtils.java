package com.bumptech.glide.load;

import j3.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import q3.t_2;

/**
 * Utility class to read the orientation and type of an image using one of the given parsers.
 */
public final class ImageHeaderParserUtils {
  /**
   * Returns the orientation for the image in the given {@link java.io.InputStream}, or -1 if the
   * stream is null or none of the parsers can handle the data.
   *
   * @param parsers       the parsers to use to parse the InputStream
   * @param is            the InputStream containing the image data.
   * @param byteArrayPool a pool of bytes handed to the parsers and used when the stream has to be
   *                      wrapped to support mark/reset.
   * @return the orientation for the image in the given InputStream, or -1 if no orientation
   * could be determined.
   */
  public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is,
                                   b_2 byteArrayPool) throws IOException {
    if (is == null) {
      return -1;
    }

    // Streams without mark/reset are wrapped in a pooled buffered stream, because every parser has
    // to start from the same position.
    if (!is.markSupported()) {
      is = new t_2(is, byteArrayPool);
    }

    // Mark the current position in the stream so we can reset it after reading the orientation.
    is.mark(5242880);

    // Parsers are tried in list order, and the first one that gives a result other than -1 wins.
    // An empty list returns -1.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        int orientation = parser.getOrientation(is, byteArrayPool);
        if (orientation != -1) {
          return orientation;
        }
      } finally {
        // Reset runs in finally so the next parser, or the caller, sees the stream at the marked
        // position, even when a parser throws.
        is.reset();
      }
    }

    return -1;
  }

  /**
   * Works the same way as getOrientation, but reports the format, and UNKNOWN stands in for -1.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is,
                                       b_2 byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new t_2(is, byteArrayPool);
    }

    // Mark the current position in the stream so we can reset it after reading the type.
    is.mark(5242880);

    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        ImageHeaderParser.ImageType type = parser.getType(is);
        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
          return type;
        }
      } finally {
        is.reset();
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * Buffer variant with no mark/reset. Each parser gets the same buffer, so how its position moves
   * between parsers is up to the parser implementations.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = parser.getType(byteBuffer);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
