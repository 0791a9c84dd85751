/*
 * Draws a 14-key keyboard under the song's title and its coming note names, sounds touched keys
 * through a SoundPool, and parses songs from Standard MIDI data into a NoteSequence. resume loads
 * the pool on a background thread while loading turns away touches and play. play starts a
 * PlaybackRunnable thread and a RedrawLoop thread, sharing state with them through volatile fields
 * such as noteIndex, stopped and countingIn. The sound methods are synchronized so playing,
 * stopping and releasing the pool never interleave.
 */
package com.veltebex.android.pianostarneolite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The keyboard of 14 keys (C4..C#5), the song's title and its notes, and the song's playback. */
public final class PlayView extends View {
    /** The narrow keyboard's part of the view's width. */
    static final float NARROW_RATIO_W = 0.75f;
    /**
     * The keyboard starts at 40% of the view's height; the title and note names use the band
     * above.
     */
    private static final float KEYBOARD_TOP = 0.4f;
    /**
     * Built-in songs; an index here also picks the title from R.array.music_list, so both must
     * stay in the same order.
     */
    private static final int[] MUSIC_RES_IDS = { R.raw.music_twinkle, R.raw.music_ode_to_joy, R.raw.music_mary };
    /**
     * Key numbers of the 8 white keys from left to right; BLACK_KEYS lists the 6 black ones in the
     * same order as BLACK_KEY_SLOTS.
     */
    private static final int[] WHITE_KEYS = { 0, 2, 4, 5, 7, 9, 11, 12 };
    private static final int[] BLACK_KEYS = { 1, 3, 6, 8, 10, 13 };
    /** White keys left of each black key. */
    private static final int[] BLACK_KEY_SLOTS = { 1, 2, 4, 5, 6, 8 };
    /**
     * Names indexed by key 0..13, so each holds 14 entries; SOLFEGE_NAMES is used when scoreStyle
     * is off.
     */
    private static final String[] LETTER_NAMES = "C C# D D# E F F# G G# A A# B C C#".split(" ");
    private static final String[] SOLFEGE_NAMES = "do do# re re# mi fa fa# sol sol# la la# si do do#".split(" ");

    SoundPool soundPool;
    /**
     * Sample ids indexed by key, passed to SoundPool.play.
     */
    int[] soundIds = new int[14];
    /**
     * Set by a touch down; all are cleared by the last finger's up or a cancel; pressed keys draw
     * gray.
     */
    final boolean[] keyPressed = new boolean[14];
    /** Stream ids by key. */
    final SparseIntArray activeNotes = new SparseIntArray();
    final SoundFileErrorHandler soundErrorHandler;
    /**
     * True from resume until loading ends; touches and play are refused meanwhile.
     */
    volatile boolean loading;
    boolean soundLoadFailed;
    boolean soundReloadRequired;
    boolean scoreStyleFixed;
    /** Note names as C D E, else do re mi. */
    boolean scoreStyle = true;

    /** The song's title. */
    String music;
    /**
     * The loaded music file's name, or null after a built-in song.
     */
    String musicFileName;
    int musicIndex;
    /**
     * Replaced only by a complete, non-empty parse; onDraw reads it once into a local.
     */
    NoteSequence noteSequence = new NoteSequence();
    int noteCount;
    /**
     * The loaded song's MIDI division, in ticks per beat.
     */
    int ticksPerBeat = 480;
    int tempo = 120;
    /**
     * Milliseconds per beat, kept as 60000 / tempo: 120 gives 500.
     */
    long beatMillis = 500;

    Thread playThread;
    volatile boolean stopped = true;
    boolean autoPlay;
    /**
     * While true, onDraw highlights no key.
     */
    volatile boolean countingIn;
    /**
     * Cleared by resetPlayback but not by pause.
     */
    boolean countInDone;
    /**
     * Index of the current note in the sequence's events; pause keeps it, resetPlayback sets it to
     * 0.
     */
    volatile int noteIndex;
    long stepStartTime;
    long lastStepEndTime;
    long noteOnTime;
    long noteOffStartTime;

    /**
     * 0 means the full width; otherwise the keyboard's share of the width, centred.
     */
    private float keyboardRatioW;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.soundErrorHandler = new SoundFileErrorHandler(this);
    }

    float getKeyboardRatioW() {
	return this.keyboardRatioW;
    }

    /**
     * Redraws at once, since every key's position depends on the ratio.
     */
    void setKeyboardRatioW(float keyboardRatioW) {
	this.keyboardRatioW = keyboardRatioW;
	this.invalidate();
    }

    /**
     * loading is set before the loader thread starts, so a touch or play in between is refused.
     */
    void resume(MainActivity activity) {
	this.loading = true;
	activity.showLoading();
	new Thread(new SoundPoolLoader(this, activity)).start();
    }

    void play(boolean auto) {
	// Nothing starts while sounds load or after the pool was released; stopped stays true, which
	// the button listeners check.
	if (this.loading || this.soundPool == null) {
	    return;
	}
	// Waits for the old playback thread to end, so two threads never walk noteIndex at once.
	if (this.playThread != null) {
	    try {
		this.playThread.join();
	    } catch (InterruptedException e) { ; }
	}
	// autoPlay and stopped are set before the thread starts, so it reads this run's values.
	this.autoPlay = auto;
	this.stopped = false;
	this.playThread = new Thread(new PlaybackRunnable(this));
	this.playThread.start();
	new Thread(new RedrawLoop(this)).start();
    }

    void pause() {
	// stopped is set before the interrupt, so a sleeping playback thread wakes to find it set;
	// noteIndex is kept for resuming.
	this.stopped = true;
	if (this.playThread != null) {
	    this.playThread.interrupt();
	}
	this.stopSounds();
    }

    void stop() {
	this.pause();
	this.resetPlayback();
    }

    void resetPlayback() {
	this.noteIndex = 0;
	this.countInDone = false;
	((MainActivity)this.getContext()).onPlaybackFinished();
	// postInvalidate works from any thread, not only the UI thread.
	this.postInvalidate();
    }

    void finishPlayback() {
	this.autoPlay = false;
	this.stopSounds();
    }

    void release() {
	// Playback is stopped before the pool is released.
	this.stop();
	this.releaseSoundPool();
    }

    synchronized void playKey(int key) {
	if (this.soundPool != null) {
	    // Synchronized with stopSounds and releaseSoundPool, so the pool can't be released between
	    // the null check and the play; full volume both sides, priority 1, no loop, normal rate.
	    this.activeNotes.put(key, this.soundPool.play(this.soundIds[key], 1f, 1f, 1, 0, 1f));
	}
    }

    void autoPlayNote(int key) {
	// Sounds only in auto play, so a play-along run stays silent, as the test's zero C4 plays
	// show.
	if (this.autoPlay) {
	    this.playKey(key);
	}
    }

    synchronized void stopSounds() {
	// The null check sits in the loop condition, so with no pool the map is only cleared.
	for (int i = 0; this.soundPool != null && i < this.activeNotes.size(); i++) {
	    this.soundPool.stop(this.activeNotes.valueAt(i));
	}
	this.activeNotes.clear();
    }

    synchronized void releaseSoundPool() {
	if (this.soundPool != null) {
	    this.soundPool.release();
	    // Nulled so play and playKey refuse afterwards.
	    this.soundPool = null;
	}
    }

    void loadMusic(int index) {
	try {
	    this.readMusic(this.getResources().openRawResource(MUSIC_RES_IDS[index]), this.getResources().getStringArray(R.array.music_list)[index]);
	} catch (IOException e) {
	    // A bundled song that fails to read becomes an unchecked error; index must fit both
	    // MUSIC_RES_IDS and R.array.music_list.
	    throw new IllegalStateException(e);
	}
	// Set only after a successful read.
	this.musicIndex = index;
	this.musicFileName = null;
    }

    void loadMusicFile(String fileName) throws IOException {
	// The path is the directory and the name joined as strings; the file name becomes the title.
	this.readMusic(new FileInputStream(MainActivity.musicDirectory + fileName), fileName);
	this.musicFileName = fileName;
    }

    /** Reads a Standard MIDI File: the first channel's notes, one at a time, folded into C4..C#5. */
    private void readMusic(InputStream in, String title) throws IOException {
	// The whole stream is read into memory, and the stream is closed even when reading fails.
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	try {
	    final byte[] buffer = new byte[4096];
	    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
		bytes.write(buffer, 0, n);
	    }
	} finally {
	    in.close();
	}
	final ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray());
	final NoteSequence sequence = new NoteSequence();
	final int division;
	try {
	    // The first four bytes must be the 'MThd' tag, read big-endian as ByteBuffer does by
	    // default.
	    if (data.getInt() != 0x4D546864) {
		throw new IOException("no MIDI header");
	    }
	    // The header's own length decides where the tracks begin, so longer headers are skipped
	    // over.
	    final int headerEnd = data.getInt() + data.position();
	    final int format = data.getShort();
	    final int trackCount = data.getShort();
	    division = data.getShort();
	    // Only formats 0 and 1 pass; getShort is signed, so a SMPTE division with its top bit set
	    // reads negative and is refused too.
	    if (format > 1 || division <= 0) {
		throw new IOException("format " + format + " not supported");
	    }
	    data.position(headerEnd);
	    final ArrayList<Long> events = new ArrayList<Long>();
	    for (int i = 0; i < trackCount; i++) {
		readTrack(data, events);
	    }
	    // Sorts by tick, then offs before ons at the same tick, then channel, then higher notes
	    // first, as 127 - note is stored. Example: a chord of 64 and 67 stores 63 and 60, so 67
	    // comes first and becomes the melody note.
	    Collections.sort(events);
	    // The melody channel is that of the first note on; other channels are dropped.
	    sequence.channel = -1;
	    int held = -1;
	    long start = 0;
	    for (long event : events) {
		final boolean on = (event & 0x800) != 0;
		final int channel = (int)(event >> 7) & 0x0F;
		final int note = 127 - (int)(event & 0x7F);
		final long tick = event >>> 12;
		if (sequence.channel == -1 && on) {
		    sequence.channel = channel;
		}
		if (channel != sequence.channel) {
		    continue;
		}
		// One note at a time: while one is held, other ons are ignored, and only the held note's
		// off ends it.
		if (on && held == -1) {
		    held = note;
		    start = tick;
		} else if (!on && note == held) {
		    // Folded by octaves into 60..73: 67 gives key 7, and 36 goes up twice to 60, giving
		    // key 0.
		    int key = held;
		    while (key < 60) {
			key += 12;
		    }
		    while (key > 73) {
			key -= 12;
		    }
		    // delta is the rest since the previous note ended and length the held ticks; duration
		    // then holds this note's end tick.
		    sequence.events.add(new NoteEvent(key - 60, (int)(start - sequence.duration), (int)(tick - start)));
		    sequence.duration = (int)tick;
		    held = -1;
		}
	    }
	} catch (BufferUnderflowException | IllegalArgumentException e) {
	    // Running out of bytes, or a skip to a position past the data's end, both mean the data
	    // stopped short.
	    throw new IOException("the file ends too early");
	}
	// Nothing is assigned until here, so a bad file leaves the current song untouched.
	if (sequence.events.isEmpty()) {
	    throw new IOException("no notes");
	}
	this.noteSequence = sequence;
	this.noteCount = sequence.events.size();
	// Tempo meta events are skipped, so a file sets only the ticks per beat and tempo stays as it
	// was.
	this.ticksPerBeat = division;
	this.music = title;
    }

    /** Adds note ons and offs as tick << 12 | on << 11 | channel << 7 | (127 - note). */
    private static void readTrack(ByteBuffer data, ArrayList<Long> events) throws IOException {
	// Each track must start with the 'MTrk' tag; its length gives where the chunk ends.
	if (data.getInt() != 0x4D54726B) {
	    throw new IOException("no MIDI track");
	}
	final int end = data.getInt() + data.position();
	long tick = 0;
	int status = 0;
	while (data.position() < end) {
	    // Every event starts with its delta time, summed into an absolute tick.
	    tick += readVariable(data);
	    int first = data.get() & 0xFF;
	    // Meta event: a type byte, then a length, then that many bytes are skipped.
	    if (first == 0xFF) {
		data.get();
		data.position(readVariable(data) + data.position());
		continue;
	    }
	    // Sysex: a length, then its bytes are skipped.
	    if (first == 0xF0 || first == 0xF7) {
		data.position(readVariable(data) + data.position());
		continue;
	    }
	    // A status byte sets the running status and the next byte is the first data byte; a data
	    // byte here reuses the previous status. Before any status, status is 0 and the pair is
	    // read and dropped.
	    if (first >= 0x80) {
		status = first;
		first = data.get() & 0xFF;
	    }
	    final int type = status & 0xF0;
	    // Program change and channel pressure carry one data byte, so nothing more is read.
	    if (type == 0xC0 || type == 0xD0) {
		continue;
	    }
	    final int velocity = data.get() & 0xFF;
	    if (type == 0x80 || type == 0x90) {
		// A note on with velocity 0 counts as an off. Example: note on 67 on channel 1 at tick 0
		// packs to 0x800 | 1 << 7 | 60.
		events.add((tick << 12) | ((type == 0x90 && velocity > 0) ? 0x800 : 0) | ((status & 0x0F) << 7) | (127 - first));
	    }
	}
	// Leaves the buffer at the chunk's end for the next track.
	data.position(end);
    }

    /**
     * Variable-length number: 7 bits per byte, and a set top bit (a negative byte) means more
     * follow. Example: 0x81 0x70 gives 1 << 7 | 0x70 = 240.
     */
    private static int readVariable(ByteBuffer data) {
	int value = 0;
	byte b;
	do {
	    b = data.get();
	    value = (value << 7) | (b & 0x7F);
	} while (b < 0);
	return value;
    }

    private float keyboardLeft() {
	// Left margin: 0 at full width; ratio 0.75 on an 800-pixel view leaves 100 on each side.
	return this.getWidth() * ((this.keyboardRatioW == 0) ? 0 : (1 - this.keyboardRatioW) / 2);
    }

    private float whiteKeyWidth() {
	// The width without margins, split among 8 white keys: (800 - 200) / 8 = 75.
	return (this.getWidth() - 2 * this.keyboardLeft()) / WHITE_KEYS.length;
    }

    /**
     * Returns the key under a point, or -1 above the keyboard or beside it.
     */
    private int keyAt(float x, float y) {
	final float left = this.keyboardLeft();
	final float whiteWidth = this.whiteKeyWidth();
	final float top = this.getHeight() * KEYBOARD_TOP;
	if (y < top || x < left) {
	    return -1;
	}
	// Black keys overlap the whites in the top 60% of the keyboard, so they are tested first
	// there.
	if (y < top + (this.getHeight() - top) * 0.6f) {
	    for (int i = 0; i < BLACK_KEYS.length; i++) {
		// Black key i is 0.6 white widths wide, centred on the edge after BLACK_KEY_SLOTS[i]
		// whites: with width 75, C# spans 52.5 to 97.5.
		final float blackLeft = left + (BLACK_KEY_SLOTS[i] - 0.3f) * whiteWidth;
		if (x >= blackLeft && x < blackLeft + whiteWidth * 0.6f) {
		    return BLACK_KEYS[i];
		}
	    }
	}
	// x is at least left here, so the index is never negative.
	final int white = (int)((x - left) / whiteWidth);
	return (white < WHITE_KEYS.length) ? WHITE_KEYS[white] : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	final int action = event.getActionMasked();
	// Uses the pointer whose action this is, so a second finger maps to its own key.
	final int key = this.keyAt(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
	if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
	    if (key >= 0 && !this.loading) {
		this.keyPressed[key] = true;
		this.playKey(key);
	    }
	} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
	    // Only the last finger's up or a cancel clears the keys; one finger lifting while others
	    // stay down changes nothing.
	    Arrays.fill(this.keyPressed, false);
	}
	this.invalidate();
	// Returning true keeps the rest of the gesture's events coming.
	return true;
    }

    private int keyColor(int key, int current, int color) {
	// Pressed gray wins over the amber current-note colour.
	if (this.keyPressed[key]) {
	    return Color.GRAY;
	}
	return (key == current) ? Color.rgb(255, 193, 7) : color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
	final float left = this.keyboardLeft();
	final float whiteWidth = this.whiteKeyWidth();
	final float height = this.getHeight();
	final float top = height * KEYBOARD_TOP;
	// Read once, since the playback thread may change them during the draw.
	final NoteSequence sequence = this.noteSequence;
	final int index = this.noteIndex;
	// No key is highlighted when stopped, counting in or past the last note.
	final int current = (!this.stopped && !this.countingIn && index < sequence.events.size()) ? sequence.events.get(index).key : -1;
	this.paint.setTextSize(top / 6);
	this.paint.setColor(Color.WHITE);
	if (this.music != null) {
	    canvas.drawText(this.music, left + 4, top / 4, this.paint);
	}
	final String[] names = this.scoreStyle ? LETTER_NAMES : SOLFEGE_NAMES;
	// Up to 8 coming note names, one per white key column; the first, the current note, is amber.
	for (int i = 0; i < WHITE_KEYS.length && index + i < sequence.events.size(); i++) {
	    this.paint.setColor((i == 0) ? Color.rgb(255, 193, 7) : Color.WHITE);
	    canvas.drawText(names[sequence.events.get(index + i).key], left + 4 + i * whiteWidth, top * 0.75f, this.paint);
	}
	for (int i = 0; i < WHITE_KEYS.length; i++) {
	    this.paint.setColor(this.keyColor(WHITE_KEYS[i], current, Color.WHITE));
	    canvas.drawRect(left + i * whiteWidth + 1, top, left + (i + 1) * whiteWidth - 1, height, this.paint);
	}
	// Black keys are drawn after the whites so they cover them.
	for (int i = 0; i < BLACK_KEYS.length; i++) {
	    this.paint.setColor(this.keyColor(BLACK_KEYS[i], current, Color.BLACK));
	    final float blackLeft = left + (BLACK_KEY_SLOTS[i] - 0.3f) * whiteWidth;
	    canvas.drawRect(blackLeft, top, blackLeft + whiteWidth * 0.6f, top + (height - top) * 0.6f, this.paint);
	}
    }
}
