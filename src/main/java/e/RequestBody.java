package e;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Supplies the body of a request.
 */
public abstract class RequestBody {
  /** Returns the Content-Type header for this body. */
  public abstract @Nullable MediaType contentType();
  
  /**
   * Returns the number of bytes that will be written to {@code sink} in a call to {@link #writeTo}.
   */
  public abstract long contentLength();
  
  /** Writes the content of this request to {@code sink}. */
  public abstract void writeTo(BufferedSink sink) throws IOException;
  
  /**
   * Returns a new request body that transmits {@code content}. If {@code contentType} is non-null
   * and lacks a charset, this will use UTF-8.
   */
  public static RequestBody create(@Nullable MediaType contentType, String content) {
    // The default charset is used when there is no content type. A content type without a charset
    // gets "; charset=utf-8" appended so the header matches the encoding.
    Charset charset = Util.UTF_8;
    if (contentType != null) {
      charset = contentType.charset();
      if (charset == null) {
        charset = Util.UTF_8;
        contentType = MediaType.parse(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return create(contentType, bytes);
  }
  
  /** Returns a new request body that transmits {@code content}. */
  public static RequestBody create(final @Nullable MediaType contentType, final byte[] content) {
    return create(contentType, content, 0, content.length);
  }
  
  /** Returns a new request body that transmits {@code content}. */
  public static RequestBody create(final @Nullable MediaType contentType, final byte[] content,
      final int offset, final int byteCount) {
    // The array is captured, not copied, so later changes to it change what is written.
    if (content == null) throw new NullPointerException("content == null");
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    return new RequestBody() {
      @Override public @Nullable MediaType contentType() {
        return contentType;
      }
      
      @Override public long contentLength() {
        // This is byteCount, not the array length. For example, offset 2 and byteCount 3 on a
        // 10-byte array reports 3.
        return byteCount;
      }
      
      @Override public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, offset, byteCount);
      }
    };
  }

  /** Returns a new request body that transmits the content of {@code file}. */
  public static RequestBody create(final @Nullable MediaType contentType, final File file) {
    if (file == null) throw new NullPointerException("file == null");
    
    return new RequestBody() {
      @Override public @Nullable MediaType contentType() {
        return contentType;
      }
      
      @Override public long contentLength() {
        // Read fresh on each call, so it follows changes to the file. File.length gives 0 for a
        // missing file.
        return file.length();
      }
      
      @Override public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
          // A new source is opened on each write. The finally step releases it even when opening
          // or writing throws, in which case source may still be null.
          source = Okio.source(file);
          sink.writeAll(source);
        } finally {
          Util.closeQuietly(source);
        }
      }
    };
  }
}
