/*
 * Records key presses as a key number plus the time of the press, kept in two parallel lists, and
 * replays them on the Handler's thread. A Player runnable plays one key per run through the sound
 * set by setSound, shows that key pressed on the Piano, and reposts itself after the gap to the
 * next recorded press. Each run first releases the previous key's image. Playback ends by clearing
 * the flag and calling the done listener with a null view.
 */
package com.ixvomex.pianoplus;

import android.os.Handler;
import android.view.View;

import java.util.LinkedList;

public class KeyRecorder {
    private Handler mHandler;
    private Piano mPiano;
    private Player mPlayer;
    private boolean mIsPlaying;
    private View.OnClickListener mPlaybackDoneCallback;
    private Sound mPlaybackSound;
    private LinkedList<Long> mTimeList;
    private LinkedList<Integer> mKeysList;
    private static final int kMaxKeys = 1000;

    public KeyRecorder(Piano piano) {
        mIsPlaying = false;
        mPiano = piano;
        mPlayer = new Player();
        // A Handler made with no arguments posts to the constructing thread's Looper, so Player
        // runs on that thread.
        mHandler = new Handler();
        mTimeList = new LinkedList<Long>();
        mKeysList = new LinkedList<Integer>();
    }

    public void setSound(Sound sound) {
        mPlaybackSound = sound;
    }

    public void clear() {
        mTimeList.clear();
        mKeysList.clear();
        mIsPlaying = false;
    }

    public void addKey(int key) {
        // Once 1001 entries are held, the next press wipes the recording and becomes its first
        // entry, so the lists never exceed 1001.
        if (mTimeList.size() > kMaxKeys)
            clear();
        mTimeList.addLast(System.currentTimeMillis());
        mKeysList.addLast(key);
    }

    public void play(View.OnClickListener listener) {
        if (!mIsPlaying) {
            mPlaybackDoneCallback = listener;
            // Playback restarts at the first key, and removing any pending run keeps a single
            // Player chain posted.
            mPlayer.reset();
            mHandler.removeCallbacks(mPlayer);
            mIsPlaying = true;
            mHandler.postDelayed(mPlayer, 10);
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void stopPlaying() {
        // The pending run is dropped and run now instead: with the flag cleared it only releases
        // the last pressed key image, and ends without calling the done callback.
        mIsPlaying = false;
        mHandler.removeCallbacks(mPlayer);
        mPlayer.run();
    }

    // Plays one recorded key per run and reposts itself after the recorded gap
    private class Player implements Runnable {
        int currentIndex;

        public void reset() {
            currentIndex = 0;
        }

        public void run() {
            // Used when the current key is the last one, so the final key stays pressed for one
            // second before the closing run releases it.
            long duration = 1000L;
            if (currentIndex > 0) {
                mPiano.changeImageButtonUp(mKeysList.get(currentIndex - 1));
            }

            if (mIsPlaying) {
                // With an empty recording this branch is hit on the first run, so the listener
                // fires about 10 ms after play with nothing sounded.
                if (currentIndex >= mKeysList.size()) {
                    mIsPlaying = false;
                    if (mPlaybackDoneCallback != null)
                        mPlaybackDoneCallback.onClick(null);
                } else {
                    int key = mKeysList.get(currentIndex);
                    if (currentIndex < mKeysList.size() - 1)
                        duration = mTimeList.get(currentIndex + 1) -
                            mTimeList.get(currentIndex);
                    int index = mPiano.getKeyIndex(key);
                    int octave = mPiano.getOctaveNumber(key);
                    mPlaybackSound.playSound(index, octave);
                    mPiano.changeImageButtonDown(key);
                    currentIndex++;
                    mHandler.postDelayed(this, duration);
                }
            }
        }
    }
}
