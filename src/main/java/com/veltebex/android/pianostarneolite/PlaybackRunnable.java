/*
 * Plays playView.noteSequence on a worker thread, reading and writing PlayView fields directly. On
 * a fresh start it spends one second counting in. Then, for each event, it sleeps until the note's
 * onset, plays it with autoPlayNote, sleeps for its length and advances noteIndex. The loop ends
 * when stopped is set or the sound pool is gone; after the last note it resets the position and
 * notifies MainActivity.
 */
package com.veltebex.android.pianostarneolite;

final class PlaybackRunnable implements Runnable {
    final PlayView playView;

    PlaybackRunnable(PlayView playView) {
	this.playView = playView;
    }

    @Override
    public final void run() {
	// -1 marks the first step since this run began, so that step gets no overhead correction.
	this.playView.lastStepEndTime = -1L;
	boolean isFinished = false;
	if (!this.playView.countInDone && this.playView.noteIndex == 0) {
	    this.playView.countingIn = true;
	    this.playView.stepStartTime = System.currentTimeMillis();
	    try {
		Thread.sleep(1000);
	    } catch (Throwable e) { ; }
	    this.playView.countingIn = false;
	    this.playView.countInDone = true;
	}
	while (!this.playView.stopped) {
	    final NoteEvent note = this.playView.noteSequence.events.get(this.playView.noteIndex);
	    this.playView.stepStartTime = System.currentTimeMillis();
	    final long waitON;
	    if (note.delta > 0) {
		if (this.playView.lastStepEndTime == -1) {
		    // Ticks become milliseconds with integer math: beatMillis 500, ticksPerBeat 480 and
		    // delta 240 give (240*100)/480 = 50, then 500*50/100 = 250 ms. The *100 keeps
		    // hundredths of a beat, so delta 100 gives 20 and 100 ms rather than about 104.
		    waitON = ((this.playView.beatMillis
			    * ((note.delta * 100) / this.playView.ticksPerBeat))
			    / 100);
		} else {
		    // Later steps subtract the time since the previous step ended, so processing time does
		    // not accumulate.
		    waitON = ((this.playView.beatMillis
			    * ((note.delta * 100) / this.playView.ticksPerBeat))
			    / 100) - (this.playView.stepStartTime - this.playView.lastStepEndTime);
		}
		if(waitON > 0) {
		    try {
			Thread.sleep(waitON);
		    } catch (Throwable e) { ; }
		}
		this.playView.noteOnTime = System.currentTimeMillis();
	    }
	    if (this.playView.soundPool == null || this.playView.stopped) {
		break;
	    }
	    this.playView.autoPlayNote(note.key);
	    this.playView.noteOffStartTime = System.currentTimeMillis();
	    final long waitOFF;
	    if (note.delta > 0) {
		waitOFF = (((this.playView.beatMillis
			* ((note.length * 100) / this.playView.ticksPerBeat))
			/ 100) - (this.playView.noteOffStartTime - this.playView.noteOnTime));
	    } else {
		// A zero delta sounds with the previous note and leaves noteOnTime unchanged, so the
		// length is measured from this step's start instead.
		waitOFF = (((this.playView.beatMillis
			* ((note.length * 100) / this.playView.ticksPerBeat))
			/ 100) - (this.playView.noteOffStartTime - this.playView.stepStartTime));
	    }
	    if(waitOFF > 0) {
		try {
		    Thread.sleep(waitOFF);
		} catch (Throwable e) { ; }
	    }
	    if (this.playView.soundPool == null) {
		break;
	    }
	    if (!this.playView.stopped) {
		this.playView.noteIndex += 1;
		if (this.playView.noteIndex > this.playView.noteCount - 1) {
		    this.playView.stopped = true;
		    isFinished = true;
		}
		this.playView.lastStepEndTime = System.currentTimeMillis();
	    }
	}
	if (isFinished) {
	    this.playView.finishPlayback();
	    this.playView.countInDone = false;
	    this.playView.postInvalidate();
	    this.playView.noteIndex = 0;
	    final MainActivity activity = (MainActivity)this.playView.getContext();
	    activity.onPlaybackFinished();
	} else {
	    this.playView.postInvalidate();
	}
    }
}
