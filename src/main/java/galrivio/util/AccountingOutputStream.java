/*
 * Wraps an OutputStream, passing each write, flush and close on to it, and keeps a running total
 * of bytes written that callers can read or reset to zero.
 */
package galrivio.util;

import java.io.IOException;
import java.io.OutputStream;

/** "Dekoriert" einen OutputStream, indem Methoden überschrieben werden,
    spezialisiert auf Erfassung der Anzahl übertragener Bytes.
*/
public class AccountingOutputStream extends OutputStream {

  private OutputStream os;
  private long byteCount;

  public AccountingOutputStream(OutputStream os) {
    this.os = os;
  }

  public long getByteCount() {
    return byteCount;
  }

  public void resetByteCount() {
    byteCount = 0;
  }

  public void write(int v) throws IOException {
    os.write(v);
    byteCount++;
  }

  public void write(byte[] buffer, int off, int len) throws IOException {
    os.write(buffer, off, len);
    // The count grows only after the inner write returns, so a write that throws adds nothing; len
    // is counted as given.
    byteCount += len;
  }

  public void write(byte[] buffer) throws IOException {
    os.write(buffer);
    byteCount += buffer.length;
  }

  public void close() throws IOException {
    os.close();
  }

  public void flush() throws IOException {
    os.flush();
  }
}
