package com.torsavio.android.sync.glue.diskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Buffers input from an {@link java.io.InputStream} for reading lines.
 *
 * For purposes of this class, a line ends with "\n" or "\r\n". End of input is
 * reported by throwing {@code EOFException}. An unterminated line at end of
 * input is not returned.
 */
class StrictLineReader implements Closeable {
    /**
     * All reads and close() lock on this stream, so one reader can be shared across threads.
     */
    private final InputStream in;
    final Charset charset;

    /*
     * Buffered data is stored in {@code buf}. The data in the range [pos, end) is buffered
     * for reading. While a line spans more than one buffer, end is set to -1 before refilling.
     */
    private byte[] buf;
    /**
     * Invariant: 0 <= pos <= end <= buf.length. pos >= end means the buffer is used up. end == -1
     * also makes the next readLine() refill, after a line was cut off by an exception.
     */
    private int pos;
    private int end;

    /**
     * Constructs a new {@code LineReader} with the specified charset.
     *
     * @param in the input stream from which to read characters.
     * @param charset  the charset used to decode data.
     * @throws NullPointerException if {@code in} or {@code charset} is null.
     */
    public StrictLineReader(InputStream in, Charset charset) {
        // Lines longer than 8192 bytes are still read whole. They are gathered across refills in
        // the slow path of readLine().
        this(in, 8192, charset);
    }

    private StrictLineReader(InputStream in, int size, Charset charset) {
        if(((in == null) || (charset == null))) {
            throw new NullPointerException();
        }
        this.in = in;
        this.charset = charset;
        this.buf = new byte[size];
    }

    /**
     * Closes the reader by closing the underlying {@code InputStream} and
     * marking this reader as closed.
     *
     * @throws IOException for errors when closing the underlying {@code InputStream}.
     */
    public void close() throws IOException {
        // buf == null marks the reader as closed. Clearing it under the lock makes a repeated
        // close() a no-op and makes later readLine() calls fail.
        synchronized(this.in) {
            if(this.buf != null) {
                this.buf = null;
                this.in.close();
            }
        }
    }

    /**
     * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
     * this end of line marker is not included in the result.
     *
     * @return the next line from the input.
     * @throws IOException for underlying {@code InputStream} errors.
     * @throws EOFException for the end of source stream.
     */
    public final String readLine() throws IOException {
        synchronized(this.in){
            if(this.buf == null) {
                throw new IOException("LineReader is closed");
            }
            // This happens on the first call and after a line ended on the last buffered byte. On
            // input with no bytes left, fillBuffer() throws EOFException here.
            if(pos >= end) {
                fillBuffer();
            }
            int lineEnd;
            for(lineEnd = pos; lineEnd != end; lineEnd++) {
                if(buf[lineEnd] == '\n') {

                    int lineLength = lineEnd;
                    // The lineEnd != pos check keeps a "\r" before pos from being taken as part of
                    // this line. Example: buffer "ab\r\n" with pos 0 gives lineEnd 3 and
                    // lineLength 2, so the result is "ab" and pos becomes 4.
                    if(lineEnd != pos && buf[lineEnd - 1] == '\r') {
                        lineLength = lineEnd - 1;
                    }
                    String res = new String(buf, pos, lineLength - pos, charset.name());
                    pos = lineEnd + 1;
                    return res;
                }
            }

            // No line end in the buffer. Go from buffer to buffer.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        // The name comes from a Charset object that already exists, so decoding by
                        // that name is not expected to fail.
                        throw new AssertionError(e);
                    }
                }
            };

            while(true) {
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException or IOException.
                end = -1;
                fillBuffer();
                for(lineEnd = pos; lineEnd != end; lineEnd++) {
                    if(buf[lineEnd] == '\n') {
                        // A "\n" at pos adds nothing here. Any "\r" just before it is already the
                        // last byte in out.
                        if(lineEnd != pos) {
                            out.write(buf, pos, lineEnd - pos);
                        }
                        lineEnd++;
                        pos = lineEnd;
                        return out.toString();
                    }
                }
            }
        }
    }


    /**
     * Reads new input data into the buffer. Call only with pos == end or end == -1,
     * depending on the desired outcome if the function throws.
     */
    private void fillBuffer() throws IOException {
        // For a non-empty buffer, read() returns at least one byte or -1. So end > pos after a
        // successful refill.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }
}
