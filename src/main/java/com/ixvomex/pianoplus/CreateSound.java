/*
 * Sets up a full-screen piano screen. It lays out the main view, adds a banner ad, builds a Piano
 * sized from the display's width, height and vertical density, and wires the record, play and
 * instrument buttons to it. Record and play each switch between start and stop, and their images
 * show the current state. Each of the two is ignored while the other is running. The instrument
 * picker lists the names from an alphabetically sorted map and passes the chosen entry's integer
 * to the Piano.
 */
package com.ixvomex.pianoplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CreateSound extends Activity {

    /**
     * Created last in onCreate, after which setButtonHandlers runs; every button handler calls
     * into it.
     */
    private Piano mPiano;
    /**
     * Sorted by name, so the dialog lists instruments alphabetically and a clicked position can be
     * mapped back to the same key.
     */
    private SortedMap<String, Integer> mInstruments;
    /**
     * Kept because inside the anonymous listeners this refers to the listener rather than the
     * activity, and AlertDialog.Builder needs a Context.
     */
    private Context mContext;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView so the layout is shown without the status
        // bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        mContext = this;

        initInstruments();

        // Initialize admob
        initAdvertising();

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Find out the width of the screen so we can construct the keys
        Display display = getWindowManager().getDefaultDisplay();
        // Raw pixel size of the default display; the Piano receives both values to lay out its
        // keys.
        int width = display.getWidth();
        int height = display.getHeight();

        // Also need to find out the display density so we
        // can resize the images.
        DisplayMetrics metrics = new DisplayMetrics();
        // Only ydpi is taken from these metrics, and it is passed to the Piano together with the
        // size.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(
                R.id.PianoLayout);
        mPiano = new Piano(this, metrics.ydpi, width, height, relativeLayout);
        setButtonHandlers();
    }

    /**
     * Maps display names to the integer each choice hands to Piano.changeInstrument. Names must
     * stay unique, since a repeated put would replace the earlier entry.
     */
    private void initInstruments() {
        mInstruments = new TreeMap<String, Integer>();
        mInstruments.put("Piano - Grand", 0);
        mInstruments.put("Piano - Electric", 4);
        mInstruments.put("Harpsichord", 6);
        mInstruments.put("Xylophone", 13);
        mInstruments.put("Church Organ", 19);
        mInstruments.put("Accordian", 21);
        mInstruments.put("Guitar - Acoustic", 24);
        mInstruments.put("Guitar - Electric", 27);
        mInstruments.put("Bass - Acoustic", 32);
        mInstruments.put("Violin", 40);
        mInstruments.put("Cello", 42);
        mInstruments.put("Trumpet", 56);
        mInstruments.put("Tuba", 58);
        mInstruments.put("Sax - Soprano", 64);
        mInstruments.put("Sax - Alto", 65);
        mInstruments.put("Clarinet", 71);
        mInstruments.put("Flute", 73);
        mInstruments.put("Banjo", 105);
        mInstruments.put("Bagpipe", 109);
        mInstruments.put("Drum", 116);
        mInstruments.put("Tweet", 123);
    }

    private void initAdvertising() {
        // Initialize admob
        // Create the adView
        String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
        // The banner goes into AdLinearLayout from the main layout, so setContentView must already
        // have run.
        AdView adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);

        // Look up the LinearLayout that holds the ad
        LinearLayout layout = (LinearLayout)findViewById(R.id.AdLinearLayout);

        // Add the adView to it
        layout.addView(adView);

        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());
    }

    private void setButtonHandlers() {
        // Declared final so the click listener can switch this button's image between record and
        // stop.
        final Button record_button = (Button) findViewById(R.id.RecordButton);
        record_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Recording is neither started nor stopped while playback runs, so this button
                // never overlaps the two modes.
                if (!mPiano.isPlaying()) {
                    if (!mPiano.isRecording()) {
                        mPiano.startRecording();
                        record_button.setBackgroundResource(R.drawable.red_stop);
                    } else {
                        mPiano.stopRecording();
                        record_button.setBackgroundResource(R.drawable.red_record);
                    }
                }
            }});

        Button play_button =
                (Button) findViewById(R.id.PlayButton);
        play_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Play is ignored during recording; otherwise it switches between starting
                // playback and stopping it.
                if (!mPiano.isRecording()) {
                    if (!mPiano.isPlaying()) {
                        // The listener handed to playRecording puts the play image back, covering
                        // playback that ends on its own rather than through the stop branch below.
                        mPiano.playRecording(new OnClickListener() {
                                public void onClick(View v) {
                                    Button pb = (Button) findViewById(
                                        R.id.PlayButton);
                                    pb.setBackgroundResource(
                                        R.drawable.green_play_button);
                                }
                                });
                        Button pb = (Button) findViewById(R.id.PlayButton);
                        // Shows the stop image while playback runs.
                        pb.setBackgroundResource(R.drawable.red_stop);
                    } else {
                        mPiano.stopPlaying();
                        Button pb = (Button) findViewById(R.id.PlayButton);
                        // A manual stop restores the play image here, since the finish listener is
                        // not relied on for that path.
                        pb.setBackgroundResource(R.drawable.green_play_button);
                    }
                }
            }
        });

        Button instrument_button =
            (Button) findViewById(R.id.InstrumentButton);
        instrument_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(mContext);
                    builder.setTitle("Pick an instrument");
                    // The names are copied into an array in sorted order to serve as the dialog
                    // items.
                    Set<String> instruments = mInstruments.keySet();
                    String[] items = instruments.toArray(
                            new String[instruments.size()]);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int item) {
                            // The same sorted array is rebuilt so the clicked position picks the
                            // same name. For example, position 0 is "Accordian", the first key
                            // alphabetically, which gives 21.
                            Set<String> instruments = mInstruments.keySet();
                            String[] items = instruments.toArray(
                                    new String[instruments.size()]);
                            int instrument = mInstruments.get(items[item]);
                            mPiano.changeInstrument(instrument);
                        }
                        });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
  }
}
