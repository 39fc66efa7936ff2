/*
 * Immutable event value holding a stream id and a stream count, both fixed at construction.
 */
package com.belnelia.tvliveremote.pages.event;

public class StreamEvent {
    public final int streamId;
    public final int streamCount;
    public StreamEvent(int streamId,int count){
        this.streamId = streamId;
        streamCount = count;
    }
}
