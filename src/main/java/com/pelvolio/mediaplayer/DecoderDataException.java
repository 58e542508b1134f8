/*
 * Package-private checked exception that carries a byte count, zero unless set.
 */
package com.pelvolio.mediaplayer;

class DecoderDataException extends Exception {
  private long mBytes = 0L;
  
  public DecoderDataException(long bytes) {
    this.mBytes = bytes;
  }
  
  public long getBytes() {
    return this.mBytes;
  }
}
