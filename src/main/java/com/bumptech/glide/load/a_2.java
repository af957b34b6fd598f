/*
 * Finds an image's orientation or its type by offering the same data source to each
 * ImageHeaderParser in list order. Each public method wraps one kind of source, a file descriptor
 * rewinder, an InputStream or a ByteBuffer, in a g_2 or h_2 callback. That callback reads with one
 * parser and then puts the source back at its start. d and h run the callback over the list and
 * stop at the first answer that is not -1 or ImageType.UNKNOWN. Rewinding after every attempt is
 * what lets each later parser see the header from the beginning.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ByteArrayPool;
import util.BufferUtils;

/**
 * Asks each parser in turn for the image orientation or type until one returns a known value.
 */
public abstract class a_2 {
  /**
   * A fresh stream is opened on the rewound descriptor for each parser. The descriptor is rewound
   * again in finally, so the next parser, or the caller, starts at the beginning even if parsing
   * throws.
   */
  public static int a(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool)
      throws IOException {
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getOrientation(is, byteArrayPool);
        } finally {
          if (is != null) {
            is.d();
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Returns one parser's orientation answer for a source captured by the enclosing method; d
   * supplies each parser in turn.
   */
  private interface g_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }

  public static int b(List<ImageHeaderParser> parsers, final InputStream is,
      final ByteArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }
    final InputStream markSupportedStream;
    // Parsers read and then need the stream rewound, so a stream without mark support is wrapped
    // in a buffered one that has it.
    if (!is.markSupported()) {
      markSupportedStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      markSupportedStream = is;
    }
    // The read limit is 5 * 1024 * 1024 = 5,242,880 bytes. Reset after a parser works only if that
    // parser read no more than this since the mark.
    markSupportedStream.mark(5 * 1024 * 1024);
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(markSupportedStream, byteArrayPool);
        } finally {
          // Resetting in finally returns the stream to the mark even when a parser throws, though
          // the exception still ends the search.
          markSupportedStream.reset();
        }
      }
    });
  }

  public static int c(List<ImageHeaderParser> parsers, final ByteBuffer buffer,
      final ByteArrayPool byteArrayPool)
      throws IOException {
    if (buffer == null) {
      return -1;
    }
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(buffer, byteArrayPool);
        } finally {
          // Rewinding puts the buffer position back at zero so the next parser reads from the
          // start.
          BufferUtils.rewind(buffer);
        }
      }
    });
  }

  /**
   * Returns the first result other than -1, so earlier parsers in the list take precedence. An
   * empty list, or a list in which no parser recognises the data, yields -1.
   */
  private static int d(List<ImageHeaderParser> parsers, g_2 handler) throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final int result = handler.a(parser);
      if (result != -1) {
        return result;
      }
    }

    return -1;
  }

  /**
   * @see ImageHeaderParser#getType(InputStream)
   */
  public static ImageType e(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool)
      throws IOException {
    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            is.d();
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * @see ImageHeaderParser#getType(InputStream)
   */
  public static ImageType f(List<ImageHeaderParser> parsers, final InputStream is,
      final ByteArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageType.UNKNOWN;
    }
    final InputStream markSupportedStream;
    // A stream without mark support gets the same buffered wrapper as in b, so every parser can be
    // followed by a reset.
    if (!is.markSupported()) {
      markSupportedStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      markSupportedStream = is;
    }
    markSupportedStream.mark(5 * 1024 * 1024);
    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(markSupportedStream);
        } finally {
          markSupportedStream.reset();
        }
      }
    });
  }

  /**
   * @see ImageHeaderParser#getType(ByteBuffer)
   */
  public static ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
      throws IOException {
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }
    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(buffer);
        } finally {
          BufferUtils.rewind(buffer);
        }
      }
    });
  }

  /**
   * Performs the same first-answer search as d, with ImageType.UNKNOWN as the not-found value, so
   * an empty list returns UNKNOWN.
   */
  private static ImageType h(List<ImageHeaderParser> parsers, h_2 handler)
      throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final ImageType result = handler.a(parser);
      if (result != ImageType.UNKNOWN) {
        return result;
      }
    }

    return ImageType.UNKNOWN;
  }

  /**
   * Type-reading counterpart of g_2, used by e, f and g.
   */
  private interface h_2 {
    ImageType a(ImageHeaderParser parser) throws IOException;
  }
}
