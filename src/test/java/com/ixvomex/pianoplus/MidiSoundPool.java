package com.ixvomex.pianoplus;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Does the host's part of SoundPool.load(FileDescriptor, offset, length, priority), which
 * Robolectric leaves undone: reads that byte range, registers it under the path "program P note N"
 * when it parses as a MIDI file, and reports the load on the main looper, failed when it doesn't.
 */
@Implements(SoundPool.class)
public class MidiSoundPool extends ShadowSoundPool {

    @Implementation
    protected int load(FileDescriptor fd, long offset, long length, int priority) throws Exception {
        ByteBuffer bytes = ByteBuffer.allocate((int) length);
        new FileInputStream(fd).getChannel().read(bytes, offset);
        String midi = describe(bytes.array());
        String path = midi != null ? midi : "not MIDI at " + offset;
        int id = load(path, priority);
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, midi != null));
        return id;
    }

    /** "program P note N" for a MIDI file's program change and note on, or null if not MIDI. */
    static String describe(byte[] bytes) {
        try {
            Track track = MidiSystem.getSequence(new ByteArrayInputStream(bytes)).getTracks()[0];
            String program = "", note = "";
            for (int i = 0; i < track.size(); i++) {
                MidiEvent event = track.get(i);
                if (event.getMessage() instanceof ShortMessage) {
                    ShortMessage message = (ShortMessage) event.getMessage();
                    if (message.getCommand() == ShortMessage.PROGRAM_CHANGE)
                        program = "program " + message.getData1();
                    else if (message.getCommand() == ShortMessage.NOTE_ON)
                        note = " note " + message.getData1();
                }
            }
            return program + note;
        } catch (Exception e) {
            return null;
        }
    }
}
