/*
 * Robolectric tests for the CreateSound activity on a landscape 800x480 screen, with a
 * MidiSoundPool shadow standing in for the sound pool. Each test gets a fresh activity from
 * start(), drives the piano layout with raw MotionEvents and the buttons with clicks, and advances
 * the main looper by hand with idle(). Results are read through reflection into the activity's
 * Piano, its sound pool, and the keys' drawables. Sounds are counted per "program P note N"
 * string, so the instrument and the note are checked together.
 */
package com.ixvomex.pianoplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.ads.AdView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app run from CreateSound on an 800x480 mdpi screen: white keys are 44 px wide from x = 0,
 * starting at E (MIDI 52).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = MidiSoundPool.class)
public class CreateSoundTest {
    private CreateSound activity;
    private RelativeLayout piano;
    /**
     * Y of a point 10 px above the lower edge of E (52), a white key; tap() presses here, and F#
     * is not hit at this height at the F/G edge, which is how tap() reaches only white keys.
     */
    private float whiteY;
    /**
     * The same 10 px offset measured on F# (54), a black key, so a touch here lands on a black key
     * wherever one covers the x.
     */
    private float blackY;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(CreateSound.class);
        piano = activity.findViewById(R.id.PianoLayout);
        // Runs whatever is already due on the main looper before the key bounds below are read.
        idle(0);
        whiteY = key(52).getY2() - 10;
        blackY = key(54).getY2() - 10;
    }

    @Test
    public void opensFullscreenWithKeyboardSizedToScreen() {
        assertNotEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout ads = activity.findViewById(R.id.AdLinearLayout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // 800 / 44 gives 18 white keys, and E (52) through A (81) adds 12 black keys for 30 in
        // all.
        assertEquals(30, piano.getChildCount());
        int whites = 0, lowest = 127, highest = 0;
        for (int i = 0; i < piano.getChildCount(); i++) {
            Rectangle key = (Rectangle) piano.getChildAt(i);
            // Keys store an index and an octave, not a note; Sound.KeyOctaveToMidiNote turns them
            // into a MIDI number.
            int note = Sound.KeyOctaveToMidiNote(key.getIndex(), key.getOctave());
            whites += key.mIsWhite ? 1 : 0;
            lowest = Math.min(lowest, note);
            highest = Math.max(highest, note);
        }
        assertEquals(18, whites);
        assertEquals(52, lowest);
        assertEquals(81, highest);
    }

    @Test
    public void keyboardFitsNarrowScreens() {
        // 8 quarter-inch keys fit in 320 px: one octave and one more white key on the right.
        RuntimeEnvironment.setQualifiers("w320dp-h480dp-port");
        piano = Robolectric.setupActivity(CreateSound.class).findViewById(R.id.PianoLayout);
        // 12 keys of one octave plus the extra white key on the right make 13.
        assertEquals(13, piano.getChildCount());
        assertNotNull(key(60));
        // Fewer than 7 fit in 240 px: one octave is stretched across the screen.
        RuntimeEnvironment.setQualifiers("w240dp-h480dp-port");
        piano = Robolectric.setupActivity(CreateSound.class).findViewById(R.id.PianoLayout);
        // A single stretched octave holds exactly C (48) through B (59).
        assertEquals(12, piano.getChildCount());
        assertNotNull(key(48));
        assertNotNull(key(59));
    }

    @Test
    public void touchedKeySoundsItsNoteAndShowsDownWhileHeld() {
        // x = 66 falls in the second white key, [44, 88), which is F (53).
        touch(MotionEvent.ACTION_DOWN, 66, whiteY);
        assertEquals(1, plays("program 0 note 53"));
        assertTrue(isDown(key(53)));
        // Sliding within the same key must not sound it again, so the count stays 1.
        touch(MotionEvent.ACTION_MOVE, 70, whiteY);
        assertEquals(1, plays("program 0 note 53"));
        // On F's edge, high up, the black F# lies over it and wins.
        touch(MotionEvent.ACTION_MOVE, 88, blackY);
        assertEquals(1, plays("program 0 note 54"));
        // Moving onto another key releases the one left behind.
        assertFalse(isDown(key(53)));
        assertTrue(isDown(key(54)));
        touch(MotionEvent.ACTION_UP, 88, blackY);
        assertFalse(isDown(key(54)));
        // A point 5 px above the top of the keys hits nothing, so the total of 2 is still just F
        // and F#.
        touch(MotionEvent.ACTION_DOWN, 400, key(52).getY1() - 5);
        assertEquals(2, allPlays());
    }

    @Test
    public void recordButtonTogglesRecordingUnlessPlaying() {
        click(R.id.RecordButton);
        assertTrue(piano().isRecording());
        assertEquals(R.drawable.red_stop, background(R.id.RecordButton));
        click(R.id.RecordButton);
        assertFalse(piano().isRecording());
        assertEquals(R.drawable.red_record, background(R.id.RecordButton));
        // With nothing recorded and no idle() yet, playback is still running when Record is
        // clicked, so Record must be refused.
        click(R.id.PlayButton);
        click(R.id.RecordButton);
        assertFalse(piano().isRecording());
        assertEquals(R.drawable.red_record, background(R.id.RecordButton));
    }

    @Test
    public void playButtonPlaysRecordingBackWithItsGaps() throws Exception {
        click(R.id.RecordButton);
        // x = 22 is in the first white key, E (52); x = 110 below is in the third, G (55).
        tap(22);
        // The real 400 ms sleep becomes the recorded gap: playback sounds G after the 210 ms check
        // but before the 810 ms one.
        Thread.sleep(400);
        tap(110);
        click(R.id.RecordButton);
        click(R.id.PlayButton);
        assertEquals(R.drawable.red_stop, background(R.id.PlayButton));
        idle(10);
        // One play comes from the live tap, the second from playback.
        assertEquals(2, plays("program 0 note 52"));
        assertTrue(isDown(key(52)));
        idle(200);
        assertEquals(1, plays("program 0 note 55"));
        idle(600);
        assertEquals(2, plays("program 0 note 55"));
        assertFalse(isDown(key(52)));
        assertTrue(isDown(key(55)));
        idle(1000);
        assertFalse(isDown(key(55)));
        assertFalse(piano().isPlaying());
        assertEquals(R.drawable.green_play_button, background(R.id.PlayButton));

        // Pressing Play again stops a playback, and Record may follow at once.
        click(R.id.PlayButton);
        // E sounds a third time here; stopping right after keeps G from being reached, which the
        // counts after idle(2000) confirm.
        idle(10);
        click(R.id.PlayButton);
        assertFalse(piano().isPlaying());
        assertEquals(R.drawable.green_play_button, background(R.id.PlayButton));
        click(R.id.RecordButton);
        idle(2000);
        assertEquals(3, plays("program 0 note 52"));
        assertEquals(2, plays("program 0 note 55"));
        assertFalse(isDown(key(52)));

        // Play is ignored while recording, and an empty recording ends at once.
        click(R.id.PlayButton);
        assertFalse(piano().isPlaying());
        click(R.id.RecordButton);
        click(R.id.PlayButton);
        assertTrue(piano().isPlaying());
        idle(10);
        assertFalse(piano().isPlaying());
        assertEquals(R.drawable.green_play_button, background(R.id.PlayButton));
    }

    @Test
    public void pickedInstrumentPlaysOnEveryKey() {
        click(R.id.InstrumentButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick an instrument", shadowOf(dialog).getTitle());
        CharSequence[] items = shadowOf(dialog).getItems();
        // 21 names, checked below to already be in sorted order.
        assertEquals(21, items.length);
        CharSequence[] sorted = items.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, items);
        shadowOf(dialog).clickOnItem(Arrays.asList(items).indexOf("Violin"));
        // Lets the instrument choice take effect before keys are tapped.
        idle(0);
        tap(22);
        assertEquals(1, plays("program 40 note 52"));
        // x = 790 is in the 18th white key, [748, 792), the top note A (81).
        tap(790);
        assertEquals(1, plays("program 40 note 81"));

        click(R.id.InstrumentButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(items).indexOf("Tweet"));
        idle(0);
        tap(22);
        assertEquals(1, plays("program 123 note 52"));
    }

    private Piano piano() {
        // Reads the activity's private Piano.
        return ReflectionHelpers.getField(activity, "mPiano");
    }

    private int plays(String midi) {
        // The pool records playbacks under the path each sound was loaded from, and the strings
        // used here name a program and a note.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(piano(), "mSound"),
                "mSoundPool");
        return shadowOf(pool).getPathPlaybacks(midi).size();
    }

    private int allPlays() {
        int plays = 0;
        // Counts only program 0, summed over every note from MidiCreator.kStartNote to kEndNote.
        for (int note = MidiCreator.kStartNote; note <= MidiCreator.kEndNote; note++)
            plays += plays("program 0 note " + note);
        return plays;
    }

    private Rectangle key(int note) {
        for (int i = 0; i < piano.getChildCount(); i++) {
            Rectangle key = (Rectangle) piano.getChildAt(i);
            if (Sound.KeyOctaveToMidiNote(key.getIndex(), key.getOctave()) == note)
                return key;
        }
        // Null when the current keyboard has no key for that note.
        return null;
    }

    private boolean isDown(Rectangle key) {
        Object drawable = ReflectionHelpers.getField(key, "mDrawable");
        // A key counts as down when its current drawable is the same object as either of Piano's
        // down drawables.
        return drawable == ReflectionHelpers.getField(piano(), "mWhiteDownDrawable")
                || drawable == ReflectionHelpers.getField(piano(), "mBlackDownDrawable");
    }

    private void touch(int action, float x, float y) {
        // Coordinates are relative to the piano layout; down time and event time are both 0.
        piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(float x) {
        touch(MotionEvent.ACTION_DOWN, x, whiteY);
        touch(MotionEvent.ACTION_UP, x, whiteY);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int background(int id) {
        // The resource id the button's current background was inflated from, so images can be
        // compared by id.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that come due; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
