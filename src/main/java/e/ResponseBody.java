package e;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

/** The body of a response. */
public abstract class ResponseBody implements Closeable {
  
  /** Returns the Content-Type header for this body. */
  public abstract @Nullable MediaType contentType();
  
  /** Returns the number of bytes in this body. */
  public abstract long contentLength();
  
  /** Returns a buffered, readable source of this response body. */
  public abstract BufferedSource source();
  
  /** Returns the charset that this body is encoded with. */
  private Charset charset() {
    MediaType contentType = contentType();
    // Without a content type, the default charset constant is used.
    return contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
  }
  
  /** Returns a new response body that streams {@code source}. */
  public static ResponseBody create(final @Nullable MediaType contentType, final long contentLength,
      final BufferedSource source) {
    if (source == null) throw new NullPointerException("source == null");
    return new ResponseBody() {
      @Override public @Nullable MediaType contentType() {
        return contentType;
      }
      
      @Override public long contentLength() {
        return contentLength;
      }
      
      @Override public BufferedSource source() {
        return source;
      }
    };
  }
  
  /** Returns a new response body that transmits {@code content}. */
  public static ResponseBody create(@Nullable MediaType contentType, byte[] content) {
    Buffer buffer = new Buffer();
    buffer.write(content);
    // The length is known up front because the bytes are already buffered in memory.
    return create(contentType, content.length, buffer);
  }
  
  /**
   * Returns the response as a string decoded with the charset of this body, then closes the
   * source.
   */
  public final String string() throws IOException {
    BufferedSource source = source();
    try {
      // The finally step closes the source whether decoding succeeds or throws.
      return source.readString(Util.bomAwareCharset(source, charset()));
    } finally {
      Util.closeQuietly(source);
    }
  }
  
  @Override public void close() {
    // For streaming bodies, this closes the same source object that source() hands to readers.
    Util.closeQuietly(source());
  }
}
