/*
 * Checks how the RequestBody and ResponseBody factories encode, size and release content. Each
 * request body is drained into an in-memory okio Buffer by written, which also checks the declared
 * length, and response bodies are checked for charset decoding and for closing the source they
 * wrap.
 */
package e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.Test;

public class BodiesTest {
    static byte[] written(RequestBody body) throws Exception {
        Buffer sink = new Buffer();
        body.writeTo(sink);
        // A body whose contentLength disagrees with what writeTo emits fails here, before its
        // bytes are compared.
        assertEquals(body.contentLength(), sink.size());
        return sink.readByteArray();
    }

    @Test
    public void requestBodiesFromTextBytesAndFile() throws Exception {
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), "Café");
        // With no charset on the given type, the body reports charset=utf-8 added, and "é" becomes
        // two bytes.
        assertEquals(MediaType.parse("text/plain; charset=utf-8"), text.contentType());
        assertArrayEquals("Café".getBytes(StandardCharsets.UTF_8), written(text));

        // A charset given with the type is kept and used.
        MediaType utf16 = MediaType.parse("text/plain; charset=utf-16le");
        text = RequestBody.create(utf16, "Café");
        assertEquals(utf16, text.contentType());
        assertArrayEquals("Café".getBytes(StandardCharsets.UTF_16LE), written(text));

        // Offset 2 and count 3 select {3, 4, 5}; a null type is accepted.
        RequestBody bytes = RequestBody.create(null, new byte[]{1, 2, 3, 4, 5, 6}, 2, 3);
        assertEquals(3, bytes.contentLength());
        assertArrayEquals(new byte[]{3, 4, 5}, written(bytes));

        File file = File.createTempFile("body", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "report");
        RequestBody fromFile = RequestBody.create(MediaType.parse("text/plain"), file);
        assertEquals(6, fromFile.contentLength());
        assertArrayEquals("report".getBytes(StandardCharsets.UTF_8), written(fromFile));
    }

    @Test
    public void responseBodyDecodesWithItsCharsetAndClosesItsSource() throws Exception {
        MediaType utf16 = MediaType.parse("text/plain; charset=utf-16le");
        assertEquals("Café", ResponseBody.create(utf16, "Café".getBytes(StandardCharsets.UTF_16LE)).string());

        // The one-element array lets the anonymous source record its close, and 2 is the declared
        // length of "{}"; closing the body must reach the source through the buffered wrapper.
        boolean[] closed = {false};
        ResponseBody body = ResponseBody.create(null, 2, Okio.buffer(
                new ForwardingSource(new Buffer().writeUtf8("{}")) {
                    @Override public void close() {
                        closed[0] = true;
                    }
                }));
        body.close();
        assertTrue(closed[0]);
    }
}
