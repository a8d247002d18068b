/*
 * Records microphone audio to a fixed 3GP file and reports a coarse loudness level while
 * recording. start() deletes any earlier file, configures and starts a MediaRecorder, then polls
 * its maximum amplitude every 100 ms and passes the mapped level to a VolumeListener on the main
 * thread. stop() ends polling, stops the recorder and releases it, and a failed start() releases
 * at once.
 */
package com.app.vfeed.section.messenger.messenger;

import android.media.MediaRecorder;
import android.os.Environment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CustomRecordAudio {

    private MediaRecorder mediaRecorder;
    private double volume;
    /**
     * The path is the same for every recording, so each start() deletes and replaces the file from
     * the previous one.
     */
    private String mFileName = Environment.getExternalStorageDirectory()
            + "/" + 1
            + ".3gp";

    public void start(VolumeListener volumeListener) {
        try {
            File f_1 = new File(mFileName);
            if (f_1.exists()) {
                f_1.delete();
            }

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioChannels(2);
            mediaRecorder.setAudioEncodingBitRate(256);
            mediaRecorder.setAudioSamplingRate(8000);
            mediaRecorder.setOutputFile(mFileName);
            mediaRecorder.prepare();
            mediaRecorder.start();

            volumeLevel(volumeListener);

        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    private Disposable volumeR;

    private Disposable volumeReader;

    /**
     * Polling stops itself once releaseRecorder() has set mediaRecorder to null.
     */
    private void volumeLevel(VolumeListener volumeListener) {
        volumeReader = Observable.interval(100, TimeUnit.MILLISECONDS)
                .timeInterval()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(longTimeInterval -> {
                    if (mediaRecorder != null) {
                        int x = Math.max(mediaRecorder.getMaxAmplitude(), 1);
                        // amplitude in dB relative to the maximum, scaled to a small level value
                        int decibels = (int) (20 * Math.log10((double) x / 32767.00));
                        // Each 3 dB below full scale lowers the level by 1. x = 32767 gives 0 dB,
                        // res 0 and volume 5. x = 3276 gives -20 dB, res 6 and volume -1. x = 0
                        // is counted as 1, the quietest level, so log10 stays finite.
                        double root = decibels * (-1);
                        int res = (int) root / 3;
                        // At the quietest reading, x = 1, decibels is -90, res 30 and volume -25,
                        // so levels run from 5 down to about -25.
                        volume = (5) - res;
                        volumeListener.onChange(volume);
                    } else {
                        volumeReader.dispose();
                        volumeR.dispose();
                    }

                });
    }

    /**
     * Nulling mediaRecorder lets start() create a new one and makes any pending poll tick take the
     * stopping branch.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (volumeReader != null) {
            volumeReader.dispose();
        }
        if (volumeR != null) {
            volumeR.dispose();
        }
    }

    /**
     * MediaRecorder.stop() throws when nothing usable was recorded; the finally block releases the
     * recorder whether or not it throws.
     */
    public void stop() {
        try {
            if (volumeReader != null) {
                volumeReader.dispose();
            }
            if (volumeR != null) {
                volumeR.dispose();
            }
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            releaseRecorder();
        }
    }

    /**
     * Gets the level computed in volumeLevel, on the main thread.
     */
    public interface VolumeListener {
        void onChange(double vol);
    }
}
