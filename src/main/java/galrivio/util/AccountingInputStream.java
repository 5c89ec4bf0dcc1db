package galrivio.util;

import java.io.IOException;
import java.io.InputStream;

/** Decorator für InputStreams, spezialisiert auf Erfassung der Anzahl gelesener
    Bytes. */
public class AccountingInputStream extends InputStream {

  // Instanzvariablen:

  /** Der "dekorierte" InputStream */
  private InputStream is;

  /** Zähler für die Anzahl gelesener Bytes */
  private long byteCount = 0;

  // Konstruktor:

  /** Konstruktor, dem der zu "dekorierende" InputStream übergeben wird.
    @param is Der zu dekorierende InputStream.
  */
  public AccountingInputStream(InputStream is) {
    // The wrapped stream is stored as given, and every call is passed on to it; the count covers
    // only bytes read or skipped through this wrapper.
    this.is = is;
  }
  
  // Zugriffsmethoden:
  
  /** Liefert die aktuelle Anzahl von gelesenen Bytes.
      @return Die Anzahl der gelesenen Bytes.
  */
  public long getByteCount() {
    return byteCount;
  }
  
  /** Setzt die aktuelle Anzahl von gelesenen Bytes auf 0.
  */
  public void resetByteCount() {
    byteCount = 0;
  }
  
  // Hilfsmethoden:
  
  /** Überspringt Bytes im Stream und zählt sie mit.
    @param n Anzahl der zu überspringenden Bytes.
    @return Anzahl der tatsächlich übersprungenen Bytes.
  */  
  public long skip(long n) throws IOException {
    // skip may pass over fewer bytes than asked for, so the count adds the actual result rather
    // than n.
    long skipped = is.skip(n);
    byteCount += skipped;
    return skipped;
  }
  
  
  /** Liefert die voraussichtliche Anzahl ohne Blockierung lesbarer Bytes.
    @return Anzahl der lesbaren Bytes.
  */ 
  public int available() throws IOException {
    // Delegated without counting, because available only estimates and consumes nothing.
    return is.available();
  }
  
  
  /** Schließt den Stream.
  */
  public void close() throws IOException {
    is.close();
  }
  
    
  /** Liest ein Byte aus dem Stream und behandelt dies angemessen, wenn der
      Stream das Ende erreicht hat.
    @return Das Byte, das aus dem Stream gelesen wurde (als int) oder -1, wenn
      das Ende des Streams erreicht ist.
  */
  public int read() throws IOException {
    int value = is.read();
    // At end of stream read returns -1, which must not be counted as a byte.
    if (value != -1) {
      byteCount++;
    }
    return value;
  }
  
  
  /** Liest ein Byte-Array aus dem Stream. Diese Implementierung delegiert den 
      Aufruf an den "dekorierten" InputStream.
    @param buffer Byte-Array, in das geschrieben wird.
    @return Anzahl der tatsächlich gelesenen Bytes.
  */
  public int read(byte[] buffer) throws IOException {
    int bytesRead = is.read(buffer);
    // A result of -1 at end of stream, or 0 for an empty buffer, leaves the count unchanged.
    if (bytesRead > 0) {
      byteCount += bytesRead;
    }
    return bytesRead;
  }
  
  
  /** Liest ein Byte-Array aus dem Stream. Diese Implementierung delegiert den 
      Aufruf an den "dekorierten" InputStream.
    @param buffer Byte-Array, in das geschrieben wird.
    @param off Anfangsposition, an die geschrieben wird.
    @param len Anzahl zu schreibender Bytes.
    @return Anzahl der tatsächlich gelesenen Bytes.
  */
  public int read(byte[] buffer, int off, int len) throws IOException {
    // Counts only what was actually delivered, which may be less than len.
    int bytesRead = is.read(buffer, off, len);
    if (bytesRead > 0) {
      byteCount += bytesRead;
    }
    return bytesRead;
  }
}
