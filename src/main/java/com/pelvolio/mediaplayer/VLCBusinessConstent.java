/*
 * Nested enum naming two playback choices: VLCMediaPlay and SYSTEMMediaPlay.
 */
package com.pelvolio.mediaplayer;

public abstract interface VLCBusinessConstent
{
  public static enum MediaPlayType
  {
    VLCMediaPlay,  SYSTEMMediaPlay;

    private MediaPlayType() {}
  }
}
