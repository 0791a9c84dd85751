/*
 * Asks the play view to redraw about every 100 ms from its own thread, via postInvalidate, until
 * stopped is set.
 */
package com.veltebex.android.pianostarneolite;

final class RedrawLoop implements Runnable {
    final PlayView playView;

    RedrawLoop(PlayView playView) {
	this.playView = playView;
    }

    @Override
    public final void run() {
	while (!this.playView.stopped) {
	    try {
		this.playView.postInvalidate();
		Thread.sleep(100);
	    } catch (Throwable e) { ; }
	}
    }
}
