/*
 * Lets one buffered stream be closed and then aimed at a new delegate. close marks the stream
 * closed, flushes, closes the delegate and rethrows the first failure unchecked; reset is allowed
 * only after that and swaps in the new delegate with an empty buffer.
 */
package app.ui;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Allows reusing an {@link BufferedOutputStream} wrapping another {@link OutputStream} by clearing
 * the buffer and delegate.
 */
public final class ReusableOutputStream extends BufferedOutputStream {

  public boolean closed;

  public ReusableOutputStream(OutputStream out, int size) {
    super(out, size);
  }

  public void reset(OutputStream out) {
    // Throws IllegalStateException unless close ran first.
    Assertions.checkState(closed);
    this.out = out;
    // Drops any bytes left in the buffer so they never reach the new delegate.
    count = 0;
    closed = false;
  }

  @Override
  public void close() {
    // Set before flushing, so reset is allowed even when flush or the delegate's close fails.
    closed = true;
    Throwable closeException = null;
    try {
      flush();
    } catch (Throwable e) {
      closeException = e;
    }
    // The delegate is closed even if flush failed; a flush error wins over a close error when both
    // occur.
    try {
      out.close();
    } catch (Throwable e) {
      if (closeException == null) {
        closeException = e;
      }
    }
    if (closeException != null) {
      Util.sneakyThrow(closeException);
    }
  }

}
