/*
 * Writes sounds.bin for instrument 40 and checks that it holds one MIDI file per note from
 * kStartNote to kEndNote, each of which MidiSoundPool.describe reads as program 40 and its own
 * note.
 */
package com.ixvomex.pianoplus;

import static org.junit.Assert.*;

import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MidiCreatorTest {
    @Test
    public void everySlotIsAMidiFileOfItsNoteInTheInstrument() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Asking for notes 60 to 62 still yields all 34 slots, 48 through 81, of 38 bytes each.
        MidiCreator.writeBigSoundFile(context, 40, 60, 62);
        byte[] file = Files.readAllBytes(new File(context.getFilesDir(), "sounds.bin").toPath());
        int slots = MidiCreator.kEndNote - MidiCreator.kStartNote + 1;
        assertEquals(slots * MidiCreator.midiBytes, file.length);
        for (int i = 0; i < slots; i++) {
            byte[] slot = Arrays.copyOfRange(file, i * MidiCreator.midiBytes,
                    (i + 1) * MidiCreator.midiBytes);
            assertEquals("program 40 note " + (MidiCreator.kStartNote + i),
                    MidiSoundPool.describe(slot));
        }
    }
}
