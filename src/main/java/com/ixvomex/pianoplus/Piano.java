package com.ixvomex.pianoplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Builds the keyboard as one Rectangle view per key inside the given layout, and turns touches on
 * that layout into notes, key images and recorded keys.
 */
public class Piano implements View.OnTouchListener
{
    private static int mTotalKeys = 0;
    private int mRemKeysLeft;
    private int mRemKeysRight;
    private int mNumOctaves;
    private float mButtonWidth;
    private float mButtonHeight;
    private float mBlackButtonHeight;
    private float mBlackButtonWidth;
    private Context mContext;
    private RelativeLayout mRelativeLayout;
    private Sound mSound;
    private BitmapDrawable mWhiteUpDrawable;
    private BitmapDrawable mWhiteDownDrawable;
    private BitmapDrawable mBlackUpDrawable;
    private BitmapDrawable mBlackDownDrawable;
    private int mButtonNumber = 0;
    private Rectangle[] mButtons;
    private int mPrevkey = -1;
    private KeyRecorder mKeyRecorder;
    private boolean mRecorderOn = false;
    
    
    public Piano(Context c, float dpi, int screenWidth, int screenHeight, RelativeLayout layout)
    {
    	// Calculate the number and layout of the buttons to fill the screen.
        mButtonWidth = getKeysLayout(screenWidth, screenHeight, dpi);
        // This is the array's capacity. Two buttons per leftover white key is an upper bound, and
        // each whole octave needs 12. For 18 white keys that is 5*2 + 6*2 + 12 = 34 slots, but
        // only 30 buttons get made; sortButtons drops the unused slots.
        mTotalKeys = (mRemKeysLeft * 2) + (mRemKeysRight * 2) + ((mNumOctaves) * 12);
        
        // The height of the white button is 3/4 screen height, but don't make white buttons
        // more than 6 times the button width.
        mButtonHeight = (screenHeight / 4) * 3;
        if (mButtonHeight > (6 * mButtonWidth)) {
            mButtonHeight = Math.round(6 * mButtonWidth);
        }
        
        // Height of black button is 2/3 height of white button, width is 4/5 width of white button.
        mBlackButtonHeight = 2 * (mButtonHeight / 3);
        mBlackButtonWidth = 4 * (mButtonWidth / 5);
        mButtonNumber = 0;
        mContext = c;
        mRelativeLayout = layout;
         
        // Load white up button
        Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.white_button);
        mWhiteUpDrawable = new BitmapDrawable(mContext.getResources(), bitmapOrg);  
        // Load white down button
        Bitmap bitmapOrg2 = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.white_button_down);
        mWhiteDownDrawable = new BitmapDrawable(mContext.getResources(), bitmapOrg2);
        // Load black up button
        Bitmap bitmapOrg3 = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.black_button);
        mBlackUpDrawable = new BitmapDrawable(mContext.getResources(), bitmapOrg3);
        // Load black down button
        Bitmap bitmapOrg4 = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.black_button_down);
        mBlackDownDrawable = new BitmapDrawable(mContext.getResources(), bitmapOrg4);
        
        // Create the buttons.
        float x1 = 0;
        float x2 = x1 + mButtonWidth;
        float y1 = 0;
        float y2 = y1 + mButtonHeight;
        int octaveNum = 1;
        int startkey;
        int endkey;
        mButtons = new Rectangle[mTotalKeys];
        
        // Make the left half-octave, if necessary.
        if (mRemKeysLeft > 0) {
            // Starting at white key 8 - n gives the last n white keys of the octave. With n = 5 it
            // starts at the third white key, index 4, and runs to index 11.
            int startWhiteKey = 7 - mRemKeysLeft +  1;
            Octave halfOctave = new Octave();
            startkey = halfOctave.whiteKeyIndex(startWhiteKey);
            endkey = 11;
            x1 = halfOctave.CreateOctave(startkey, endkey, x1, y1, x2, y2, octaveNum);
            x2 = x1 + mButtonWidth;
            // The left partial octave takes octave number 1, so the whole octaves after it are
            // numbered from 2.
            ++octaveNum;
        }
  
        // Make the middle integer octaves.
        for (int i = 0; i < mNumOctaves; ++i){
            startkey = 0;
            endkey = 11;
            Octave oct = new Octave();
            x1 = oct.CreateOctave(startkey, endkey, x1, y1, x2, y2, octaveNum);
            x2 = x1 + mButtonWidth;
            ++octaveNum;
        }

        // Make the right half-octave, if necesssary.
        if (mRemKeysRight > 0) {
            startkey = 0;
            Octave halfOctave = new Octave();
            // The right partial octave ends on its n-th white key, so n = 6 gives index 9.
            endkey = halfOctave.whiteKeyIndex(mRemKeysRight);
            x1 = halfOctave.CreateOctave(startkey, endkey, x1, y1, x2, y2, octaveNum);
            x2 = x1 + mButtonWidth;
        }
        
        // Write the sound file for the range of notes on the keyboard.
        int startNote = Sound.KeyOctaveToMidiNote(getKeyIndex(0), getOctaveNumber(0));
        int endNote = Sound.KeyOctaveToMidiNote(getKeyIndex(mButtonNumber - 1), 
        		getOctaveNumber(mButtonNumber - 1));
        // Sound reads its notes from a file when it is constructed, so the file is written before
        // the Sound below is made.
        MidiCreator.writeBigSoundFile(mContext, 0, startNote, endNote);
        
        // Create the button sound controller.
        mSound = new Sound(c);
        mKeyRecorder = new KeyRecorder(this);
        mKeyRecorder.setSound(mSound);
        
        // Reorder the buttons so the black buttons are checked
        // for touch events before the white buttons.
        sortButtons();
        
        // Get touch events from the main layout.
        mRelativeLayout.setOnTouchListener(this);
    }
    
    public void changeInstrument(int which)
    {
		// Here the file always covers the full kStartNote to kEndNote range, not just the keys on
		// screen. The new Sound plays nothing until all its notes have loaded.
		MidiCreator.writeBigSoundFile(mContext, which, MidiCreator.kStartNote, 
        		MidiCreator.kEndNote);
		if (mSound != null)
			mSound.unLoadAllSounds();
		mSound = new Sound(mContext);
		mKeyRecorder.setSound(mSound);
    }
    
    public int getOctaveNumber(int key)
    {
        return mButtons[key].getOctave();
    }

    // Reorder the press buttons with all the black buttons first, then
    // the white buttons.  This allows touch events to hit the
    // black buttons before the white buttons hide them.
    public void sortButtons()
    {
        int j = 0;
        // Sized by the buttons actually made, so the unused slots from mTotalKeys are dropped.
        // Each pass keeps left-to-right order within its colour.
        Rectangle[] btns = new Rectangle[mButtonNumber];
        for (int i=0; i<mButtonNumber; ++i)
        {
            if (mButtons[i].mIsWhite == false)
            {
                btns[j] = mButtons[i];
                ++j;
            }
        }
        for (int i=0; i<mButtonNumber; ++i)
        {
            if (mButtons[i].mIsWhite == true)
            {
                btns[j] = mButtons[i];
                ++j;
            }
        }

        mButtons = btns;
    }

    /**
     * Returns a position in the sorted array, or -1 if no key contains the point. The first match
     * wins, so a black key beats the white key under it.
     */
    public int getKey(float x, float y)
    {
        int i;
        int key_hit = 0;
        boolean inButton;
        
        for(i = 0; i < mButtonNumber; i++)
        {
           
            inButton = mButtons[i].checkBounds(x, y);
            if (inButton == true)
            {
                key_hit = 1;
                break;
            }
        }

        if (key_hit == 1)
            return i;
        else
            return -1;
    }

    public void changeImageButtonDown(int key_pressed)
    {
        if(mButtons[key_pressed].mIsWhite)
            mButtons[key_pressed].updateBitmap(mWhiteDownDrawable);
        else
            mButtons[key_pressed].updateBitmap(mBlackDownDrawable);
    }

    public void changeImageButtonUp(int key_pressed)
    { 
        if(mButtons[key_pressed].mIsWhite)
            mButtons[key_pressed].updateBitmap(mWhiteUpDrawable);
        else
            mButtons[key_pressed].updateBitmap(mBlackUpDrawable);
    }

    public int getKeyIndex(int key_pressed)
    {
        return mButtons[key_pressed].getIndex();
    }

    // Split the extra white keys between the left and right ends,
    // adding whole octaves and keeping the leftover keys on each side.
    private void getNumOctaves(int totKeys)
    {
        int totalKeysLeft;
        int totalKeysRight;

        // An odd count gives the extra key to the right, so 11 becomes 5 left and 6 right.
        if((totKeys % 2) > 0)
        {
            totalKeysLeft = (totKeys - 1) / 2;
            totalKeysRight = (totKeys + 1) / 2;
        }
        else
        {
            totalKeysLeft = (totKeys / 2);
            totalKeysRight = (totKeys / 2);
        }

        if(totalKeysLeft >= 7)
        {
            // Adds to the one octave already set by getKeysLayout.
            mNumOctaves += totalKeysLeft / 7;
            mRemKeysLeft = totalKeysLeft % 7;
        }
        else
        {
            mRemKeysLeft = totalKeysLeft;
        }

        if(totalKeysRight >= 7)
        {
            mNumOctaves += totalKeysRight / 7;
            mRemKeysRight = totalKeysRight % 7;
        }
        else
        {
            mRemKeysRight = totalKeysRight;
        }

    }

    private int getKeysLayout(int width, int height, float dpi)
    {
    	// Minimum white button width is 1/4 inch.
        float minWhiteButtonWidth = 0.25f * dpi;
        // At 160 dpi the minimum is 40 pixels.
        int minWhiteButtonWidthInt = Math.round(minWhiteButtonWidth);
        
        mNumOctaves = 1;
        int numberWhiteKeys = width / minWhiteButtonWidthInt;
        
        // Show no more than 18 white keys.
        if (numberWhiteKeys > 18){
        	numberWhiteKeys = 18;
        }
        
        // With fewer than seven white keys, stretch one octave across the
        // full width; otherwise put the keys beyond the first octave into
        // the outer octaves.
        int buttonWidth = width / numberWhiteKeys;
        if (numberWhiteKeys < 7) {
            buttonWidth = width / 7;
        } else {
            // Recounts how many buttons of the rounded-down width fit. The result is never below
            // the earlier count: 1000 / 18 = 55, and 1000 / 55 = 18.
            numberWhiteKeys = width / buttonWidth;
            if (numberWhiteKeys > 7) {
               // The first seven white keys fill the octave already counted in mNumOctaves; only
               // the rest are split between the ends.
               getNumOctaves(numberWhiteKeys - 7);
            }
        }
        return buttonWidth;
    }

    /**
     * Indexes 0 to 11 are the semitones of one octave. White keys sit at 0, 2, 4, 5, 7, 9 and 11,
     * as on a piano.
     */
    private class Octave
    {
        private boolean[] mIsWhiteKey = new boolean[12];

        public Octave()
        {
            mIsWhiteKey[0] = true;
            mIsWhiteKey[1] = false;
            mIsWhiteKey[2] = true;
            mIsWhiteKey[3] = false;
            mIsWhiteKey[4] = true;
            mIsWhiteKey[5] = true;
            mIsWhiteKey[6] = false;
            mIsWhiteKey[7] = true;
            mIsWhiteKey[8] = false;
            mIsWhiteKey[9] = true;
            mIsWhiteKey[10] = false;
            mIsWhiteKey[11] = true;
        }

        // Return the whiteKeyNumber white key index.
        public int whiteKeyIndex(int whiteKeyNumber)
        {
            int whiteKeyCount = 0;
            int index;
            for (index = 0; index <= 11; ++index) {
                if (mIsWhiteKey[index] == true) {
                    ++whiteKeyCount;
                }
                if (whiteKeyCount == whiteKeyNumber) {
                    break;
                }
            }
            return index;
        }

        // Create octave graphics of white and black buttons starting with startKey
        // (zero-based), ending with endKey, the first white key spanning pixel
        // screen positions x1 to x2.
        // Return the left pixel position following the last white key created.
        public float CreateOctave(int startKey, int endKey, float x1, 
        		float y1, float x2, float y2, int thisOctaveNumber)
        {
        	// Save the button number so this octave's buttons can be added
        	// to the layout afterwards.
            int startbuttonNumber = mButtonNumber;
            int i;
            for(i = startKey; i <= endKey; i++)
            {
            	// Create black buttons
                if(mIsWhiteKey[i] == false)
                {
                    // Black button X pixel positions center black buttons between white buttons.
                    float blky1 = y1;
                    // Here x1 is the left edge of the next white key, so the black button is
                    // centered on the line between two white keys. Black buttons do not advance
                    // x1.
                    float blkx1 = x1 - (mBlackButtonWidth / 2);
                    float blkx2 = x1 + (mBlackButtonWidth / 2);
                    float blky2 = y1 + mBlackButtonHeight;

                    mButtons[mButtonNumber] = new Rectangle(mContext, blkx1, blky1, blkx2, blky2, 
                    		mButtonWidth, mBlackUpDrawable, i);
                    mButtons[mButtonNumber].setOctave(thisOctaveNumber);
                    mButtons[mButtonNumber].mIsWhite = false;
                    ++mButtonNumber;
                }
                // Create white buttons
                else
                {
                	mButtons[mButtonNumber] = new Rectangle(mContext, x1, y1, x2, y2, 
                			mButtonWidth, mWhiteUpDrawable, i);
                    mButtons[mButtonNumber].setOctave(thisOctaveNumber);
                    x1 = x2;
                    x2 += mButtonWidth;
                    // Marks where the white key's area below the black keys begins.
                    mButtons[mButtonNumber].setTopBound(y1 + mBlackButtonHeight);
                    mButtons[mButtonNumber].mIsWhite = true;
                    ++mButtonNumber;
                }
            }

            // Add the buttons to the layout, white buttons first so black buttons
            // are drawn on top of them.
            for (i = startbuttonNumber; i < mButtonNumber; ++i) {
                if (mButtons[i].mIsWhite) {
                	mRelativeLayout.addView(mButtons[i]);
                }
            }
               
            for (i = startbuttonNumber; i < mButtonNumber; ++i) {
                if (mButtons[i].mIsWhite == false) {
                	mRelativeLayout.addView(mButtons[i]);
                }
            }
            // This equals the current x1, because x2 always stays one button width ahead.
            return x2 - mButtonWidth;  
        } 
    }

    public void startRecording()
    {
    	mKeyRecorder.clear();
    	mRecorderOn = true;
    }
    
    public boolean isRecording()
    {
    	return mRecorderOn;
    }
    
    public void stopRecording()
    {
    	mRecorderOn = false;
    }
    
    public void playRecording(View.OnClickListener listener)
    {
    	mKeyRecorder.play(listener);
    }
    
    public boolean isPlaying()
    {
    	return mKeyRecorder.isPlaying();
    }
    
    public void stopPlaying(){
    	mKeyRecorder.stopPlaying();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only down, move and up actions are handled; all others are ignored.
	    if (event.getAction() == MotionEvent.ACTION_DOWN
	        || event.getAction() == MotionEvent.ACTION_MOVE) {
	        
	        float px = event.getX();
	        float py = event.getY();
	        int curkey = getKey(px, py);
	        // Sliding within one key neither replays nor re-records it. A repeated ACTION_DOWN on
	        // the same key still plays.
	        if (mPrevkey == curkey && event.getAction() == MotionEvent.ACTION_MOVE) {
	            return true;
	        }
	        else {
		        if (curkey >= 0 && mRecorderOn)
		        	mKeyRecorder.addKey(curkey);
		        // The previous key's image is released before the new one is pressed, including
		        // when the finger moves off every key.
		        if (mPrevkey >= 0)
		        	changeImageButtonUp(mPrevkey);
		        mPrevkey = curkey;
		        if(curkey >= 0) {
		            int keyIndex = getKeyIndex(curkey);
		            int octaveIndex = getOctaveNumber(curkey);
		            mSound.playSound(keyIndex, octaveIndex);
		            changeImageButtonDown(curkey);
		            return true;
		        }
		        else {
		            return false;
		        }
	        }
	    }
	    // Turn off button that was on touch ended.
	    else if (event.getAction() == MotionEvent.ACTION_UP) {
    		// mPrevkey keeps the released key. A later ACTION_DOWN on that key still plays,
    		// because the same-key check above applies only to moves.
    		if (mPrevkey >= 0)
    			changeImageButtonUp(mPrevkey);
	    	return false;

	    }
	    else {
	    	return false;
	    }
	}
}
