package com.veltebex.android.pianostarneolite;

/** A note of the melody: its key (0 = C4 .. 13 = C#5), the rest before it and its length, in ticks. */
final class NoteEvent {
    final int key;
    final int delta;
    final int length;

    NoteEvent(int key, int delta, int length) {
	this.key = key;
	this.delta = delta;
	this.length = length;
    }
}
