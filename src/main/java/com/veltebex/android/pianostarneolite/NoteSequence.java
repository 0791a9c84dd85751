/*
 * Holds one track's note events, plus channel, position and duration fields that are all zero on
 * creation, and an empty event list.
 */
package com.veltebex.android.pianostarneolite;

import java.util.ArrayList;

public final class NoteSequence {
    protected int channel;
    protected int position;
    protected int duration;

    protected ArrayList<NoteEvent> events;

    public NoteSequence() {
	this.position = 0;
	this.duration = 0;
	this.channel = 0;
	this.events = new ArrayList<NoteEvent>();
    }
}
