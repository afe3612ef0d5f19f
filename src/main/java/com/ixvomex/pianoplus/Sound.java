package com.ixvomex.pianoplus;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class Sound{
	private SoundPool mSoundPool;
    private HashMap<Integer,Integer> mResourceId;
    private int mNumSoundsRequested;
    private int mNumLoadedSounds = 0;
    private static Sound singletonSound;
    private boolean mAllSoundsLoaded;
    private FileInputStream mSoundInputFile;
    private long startTime = System.nanoTime();
    
    
    // Load one sound per MIDI note from the sound file.
    public Sound(Context context)
    {
    	// At most seven notes sound at once.
    	mSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 100);
        mResourceId = new HashMap<Integer, Integer>();
        // Open the sound file with the notes.
        FileDescriptor soundFileDescriptor;
        // On failure the constructor returns early. mAllSoundsLoaded stays false, so playSound
        // always returns false for this instance.
        try {
        	mSoundInputFile = context.openFileInput("sounds.bin");
        	soundFileDescriptor = mSoundInputFile.getFD();
        }
        catch (Exception e) {
        	Log.v("Piano","Unable to load sounds.");
        	return;
        }
        // Record the number of sounds needed for all the notes.
        mNumSoundsRequested = MidiCreator.kEndNote - MidiCreator.kStartNote + 1;
        mSoundPool.setOnLoadCompleteListener(
        new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                    int status) {
                // Only successful loads are counted. If any note fails, the sounds never become
                // ready and the file stays open until the sounds are released.
                if (status == 0) {
                	++mNumLoadedSounds;
                	// Once every sound is loaded, mark the sounds ready.
                	if (mNumLoadedSounds == mNumSoundsRequested) {
        	            mAllSoundsLoaded = true;
        	            // Close the sound input file.
        	            try {
							// Closed only after every load has reported, since loads finish after
							// load() returns and still read from this descriptor.
							mSoundInputFile.close();
						} catch (IOException e) {
		                	Log.v("Piano","Unable to close sound file.");
						}
                    }
                }
            }
        });
        // Each note occupies a fixed slot of midiBytes in the file, so the third note starts at 2
        // * midiBytes.
        for(int i = MidiCreator.kStartNote; i <= MidiCreator.kEndNote; i++)
        {
            int soundResId =
            	// Load the sound of one button.
                mSoundPool.load(soundFileDescriptor, 
                		// byte offset of each sound in the file is the difference
                		// in the note numbers loaded times the array
                		// position size each note takes
                		(i - MidiCreator.kStartNote) * MidiCreator.midiBytes,
                		// Length of each sound.
                		MidiCreator.midiBytes,
                		1);
            mResourceId.put(i, soundResId);
        }
    }

    // Convert a piano key and octave number to a MIDI note number.
    public static int KeyOctaveToMidiNote(int key, int octave)
    {
    	// Key 0 of octave 1 is MIDI note 48;
    	// add 12 semitones per octave.
        return (key + 48 + ((octave - 1) * 12));
    }
    
    // Play the midi note that is key and octave in the piano context.
    public boolean playSound(int key, int octave)
    {
    	return playSound(KeyOctaveToMidiNote(key, octave));
	}

    // Play the midi note that is in the midi context.
	public boolean playSound(int midiNote)
	{
		// Notes outside the loaded range are skipped and return false. Any note requested before
		// loading finishes is also skipped and returns false.
		if (midiNote < MidiCreator.kStartNote 
				|| midiNote > MidiCreator.kEndNote)
			return false;
		else if (mAllSoundsLoaded == false)
			return false;
		else if (mResourceId.containsKey(midiNote) == false){
            return false;
        }
        else {
        	int resId = mResourceId.get(midiNote);
        	// Play the sound on both left and right speaker.
            mSoundPool.play(resId, 0.99f, 0.99f,
            		1, 0, 1.0f);
            return true;
        }
	}
	
	// Release the sound resources.  The sound pool cannot be used after this.
	public void unLoadAllSounds()
	{
    	mSoundPool.release();
    	// Close the sound input file if loading had not finished or a load failed.
    	try {
    		if (mSoundInputFile != null)
    			mSoundInputFile.close();
    	} catch (IOException e) {
    		Log.v("Piano","Unable to close sound file.");
    	}
	}
}
