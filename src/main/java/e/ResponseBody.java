package e;

import java.io.Closeable;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

/** The body of a response. */
public abstract class ResponseBody implements Closeable {
  
  /** Returns the Content-Type header for this body. */
  public abstract @Nullable u contentType();
  
  /** Returns the number of bytes in this body. */
  public abstract long contentLength();
  
  /** Returns a buffered, readable source of this response body. */
  public abstract f.e_2 source();
  
  /** Returns the charset that this body is encoded with. */
  private Charset charset() {
    u contentType = contentType();
    // Without a content type, the default charset constant is used.
    return contentType != null ? contentType.b(e.f0.c_2.i) : e.f0.c_2.i;
  }
  
  /** Returns a new response body that streams {@code source}. */
  public static ResponseBody create(final @Nullable u contentType, final long contentLength,
      final f.e_2 source) {
    if (source == null) throw new NullPointerException("source == null");
    return new ResponseBody() {
      @Override public @Nullable u contentType() {
        return contentType;
      }
      
      @Override public long contentLength() {
        return contentLength;
      }
      
      @Override public f.e_2 source() {
        return source;
      }
    };
  }
  
  /** Returns a new response body that transmits {@code content}. */
  public static ResponseBody create(@Nullable u contentType, byte[] content) {
    f.c_2 buffer = new f.c_2();
    buffer.l0(content);
    // The length is known up front because the bytes are already buffered in memory.
    return create(contentType, content.length, buffer);
  }
  
  /**
   * Returns the response as a string decoded with the charset of this body, then closes the
   * source.
   */
  public final String string() {
    f.e_2 source = source();
    try {
      // The finally step closes the source whether decoding succeeds or throws.
      return source.S(e.f0.c_2.c(source, charset()));
    } finally {
      e.f0.c_2.g(source);
    }
  }
  
  @Override public void close() {
    // For streaming bodies, this closes the same source object that source() hands to readers.
    e.f0.c_2.g(source());
  }
}
