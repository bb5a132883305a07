/*
 * Gives short sound and vibration feedback on user actions, gated by the vibrate and sound
 * settings. init must run first: it stores the context the sound methods use and, depending on the
 * settings and the ringer mode at that moment, sets up the vibrator and a SoundPool that preloads
 * two raw clips. The play methods do nothing while no pool exists. A clip with no cached sample id
 * is loaded and then played when its load finishes. release frees the pool and forgets the cached
 * ids.
 */
package com.minovex.business.color.feedback;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.minovex.business.setting.SettingsPrefs;
import com.tapgames.coloringtap.R;

public class FeedbackHelper {
    /**
     * Maps a raw resource id to the sample id SoundPool.load returned; a missing key reads as 0,
     * which playSound takes to mean "not loaded".
     */
    private SparseIntArray soundIds = new SparseIntArray();
    private Vibrator vibrator;
    private SoundPool soundPool;
    
    /**
     * Both flags stay false unless initVibrator runs, so vibrate() does nothing when vibration was
     * off at init.
     */
    private boolean vibratorAvailable;
    private boolean amplitudeControlAvailable;

    private Context context;

    public FeedbackHelper() {
    }

    /**
     * Settings are read once here; turning sound on later gives this instance no pool until init
     * runs again.
     */
    public FeedbackHelper init(Context context) {
        this.context = context;
        if (SettingsPrefs.getVibrate() == 1) {
            initVibrator(context);
        }
        // isRingerOn reads this.context, so the assignment above must come first; silent or
        // vibrate ringer mode leaves soundPool null.
        if (SettingsPrefs.getSounds() == 1 && isRingerOn()) {
            // At most 5 simultaneous streams on the music stream, with source quality 0.
            createSoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        return this;
    }

    public FeedbackHelper initVibrator(Context context) {
        int permissionState = context.checkCallingOrSelfPermission("android.permission.VIBRATE");
        // -1 is PackageManager.PERMISSION_DENIED.
        if (-1 == permissionState) {
            vibrator = null;
            vibratorAvailable = false;
            amplitudeControlAvailable = false;
        } else {
            vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                vibratorAvailable = false;
                amplitudeControlAvailable = false;
            } else {
                vibratorAvailable = vibrator.hasVibrator();
                // hasAmplitudeControl exists only from API 26, so older devices count as lacking
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    amplitudeControlAvailable = vibrator.hasAmplitudeControl();
                }
                else {
                    amplitudeControlAvailable = false;
                }
            }
        }
        return this;
    }

    public boolean canVibrate() {
        return vibratorAvailable;
    }

    private void createSoundPool(int maxStreams, int streamType, int srcQuality) {
        try {
            soundPool = new SoundPool(maxStreams, streamType, srcQuality);
        } catch (Exception e) {

        }
        loadSounds(context);
    }

    public boolean isRingerOn() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audio.getRingerMode();
        // True only when the ringer is in neither silent nor vibrate mode.
        return !(ringerMode == AudioManager.RINGER_MODE_SILENT) &&
                !(ringerMode == AudioManager.RINGER_MODE_VIBRATE);
    }

    public void vibrate() {
        if (canVibrate() && SettingsPrefs.getVibrate() != 0) {
            try {
                // Each branch is a 30 ms pulse; API 26+ uses VibrationEffect, at amplitude 50 of
                // 1–255 when the motor supports levels, else the default strength.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (amplitudeControlAvailable) {
                        VibrationEffect effect = VibrationEffect.createOneShot(30, 50);
                        vibrator.vibrate(effect);
                    }
                    else {
                        VibrationEffect effect = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE);
                        vibrator.vibrate(effect);
                    }
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(12)
                            .build();
                    vibrator.vibrate(30, audioAttributes);
                }
                else {
                    vibrator.vibrate(30);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playColorComplete() {
        if (soundPool != null) {
            playSound(context, R.raw.color_complete);
        }
    }

    /**
     * Returns the stream id for stopSound, or 0 when there is no pool or the clip was still
     * loading, because the deferred play's stream id is discarded.
     */
    public int playFireworks() {
        if (soundPool != null) {
            return playSound(context, R.raw.fireworks);
        }
        return 0;
    }

    public void stopSound(int soundId) {
        // 0 is the "nothing playing" value playFireworks returns.
        if (soundId == 0) {
            return;
        }

        if (soundPool != null) {
            stopStreamById(soundId);
        }
    }

    private int playSound(Context context, int soundId) {
        int promise = soundIds.get(soundId);
        // For an uncached clip this returns 0 at once and the real play happens later in
        // loadSound's listener.
        if (promise == 0) {
            loadSound(context, soundId, true);
        } else {
            // Full left and right volume, priority 1, no loop, normal rate; SoundPool returns 0 if
            // playback fails.
            return soundPool.play(promise, 1, 1, 1, 0, 1);
        }
        return 0;
    }

    private void stopStreamById(int soundId) {
        if (soundId != 0 && soundPool != null) {
            soundPool.stop(soundId);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // Sample ids belong to the released pool, so they are dropped with it.
            soundIds.clear();
        }
    }

    private void loadSounds(Context context) {
        final int[] resIds = {
                R.raw.color_complete,
                R.raw.fireworks};
        for (int resId : resIds) {
            int rawId = soundPool.load(context, resId, 1);
            soundIds.put(resId, rawId);
        }
    }

    private void loadSound(Context context, final int resId, final boolean play) {
        // The listener replaces any earlier one and fires for every later load on this pool;
        // status 0 means success, and the replayed playSound then finds the id the put below
        // records.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0 && play) {
                playSound(context, resId);
            }
        });
        int rawId = soundPool.load(context, resId, 1);
        soundIds.put(resId, rawId);
    }
}
