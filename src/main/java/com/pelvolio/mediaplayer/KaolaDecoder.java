/*
 * Abstract base for audio decoders. Subclasses supply setup from a media file, preparation, chunk
 * reading, position reporting, reset, release and a seek spread over several calls. Only the
 * default chunk size is implemented here.
 */
package com.pelvolio.mediaplayer;

abstract class KaolaDecoder {

    public abstract boolean setup(MediaFile oggFile);

    public abstract void reset();

    public abstract void release();

    public abstract boolean prepare();

    public abstract MediaChunkData getAudioChunkData() throws DecoderDataException;

    /**
     * Returns the fixed CHUNK_SIZE of 65536 unless a subclass overrides this method.
     */
    public int getDefaultChunkSize() {
        return CHUNK_SIZE;
    }

    public abstract long getCurrentPosition();

    public abstract boolean processSeek();

    public abstract void startSeek(long seekTime);

    public abstract boolean isSeekComplete();

    public abstract int endSeek();

    public abstract int getSeekOffset();

    public abstract int getSeekRange();

    private static final int CHUNK_SIZE = 65536;

}
