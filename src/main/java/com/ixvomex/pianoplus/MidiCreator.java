package com.ixvomex.pianoplus;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the sound file that Sound loads: one slot of midiBytes per MIDI note, each a complete
 * Standard MIDI File that picks a General MIDI instrument and plays that note.
 */
public class MidiCreator {
    // The lowest and highest notes that any keyboard Piano lays out can show.
    public static final int kStartNote = 48;
    public static final int kEndNote = 81;

    // Header (format 0, one track, 96 ticks per beat), then one track: program change, note on,
    // note off two beats later, end of track.
    private static final byte[] kNoteFile = {
        'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
        'M', 'T', 'r', 'k', 0, 0, 0, 16,
        0, (byte) 0xC0, 0,
        0, (byte) 0x90, 0, 100,
        (byte) 0x81, 0x40, (byte) 0x80, 0, 0,
        0, (byte) 0xFF, 0x2F, 0
    };
    private static final int kProgramByte = 24;
    private static final int kNoteOnByte = 27;
    private static final int kNoteOffByte = 32;

    public static final int midiBytes = kNoteFile.length;

    // Sound loads every slot from kStartNote to kEndNote, so all of them are written; the notes
    // the caller asks for, startNote to endNote, always lie in that range.
    public static void writeBigSoundFile(Context context, int instrument, int startNote,
            int endNote) {
        byte[] midi = kNoteFile.clone();
        midi[kProgramByte] = (byte) instrument;
        try {
            FileOutputStream out = context.openFileOutput("sounds.bin", Context.MODE_PRIVATE);
            for (int note = kStartNote; note <= kEndNote; note++) {
                midi[kNoteOnByte] = (byte) note;
                midi[kNoteOffByte] = (byte) note;
                out.write(midi);
            }
            out.close();
        } catch (IOException e) {
            Log.v("Piano", "Unable to write sounds.");
        }
    }
}
