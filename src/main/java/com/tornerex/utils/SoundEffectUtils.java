/*
 * Plays short UI sound effects through one shared SoundPool. When the class loads, it creates the
 * pool and loads all eleven effects, numbered 0 to 10 by getSoundResource, storing their pool ids
 * under their raw resource ids. playSound maps an effect number to a resource, looks up or loads
 * its pool id and plays it. It only plays when the music stream is audible and the sounds
 * preference is on.
 */
package com.tornerex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tornerex.R;
import com.tornerex.THApplication;

import java.util.HashMap;

public class SoundEffectUtils {

    /**
     * Up to 11 streams may play at once on the music stream; the map goes from a raw resource id
     * to the id SoundPool returned for it.
     */
    private static SoundPool soundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 0);
    private static HashMap<Integer,Integer> loadedSounds = new HashMap<>();

    static {
        for (int i = 0; i < 11; i++) {
            int originalEffectId = getSoundResource(i);
            Integer id = soundPool.load(THApplication.getAppContext(), originalEffectId, 1);
            loadedSounds.put(originalEffectId, id);
        }
    }

    /**
     * A resource not yet in the map is loaded and cached here, so later calls reuse the same pool
     * id.
     */
    private static int getLoadedSoundId(int originalEffectId) {
        Integer id = loadedSounds.get(originalEffectId);
        if (id == null) {
            id = soundPool.load(THApplication.getAppContext(), originalEffectId, 1);
            loadedSounds.put(originalEffectId, id);
        }

        return id;
    }

    private static int getSoundResource(int soundEffectId) {
        int sound;

        switch(soundEffectId) {

            case 0:
                sound = R.raw.audio_for_web_bam;
                break;
            case 1:
                sound = R.raw.audio_for_web_pling;
                break;
            case 2:
                sound = R.raw.coin_drop_2_v2;
                break;
            case 3:
                sound = R.raw.sd03;
                break;
            case 4:
                sound = R.raw.coin_drop_1;
                break;
            case 5:
                sound = R.raw.button_pressed_v2;
                break;
            case 6:
                sound = R.raw.elastic_v2;
                break;
            case 7:
                sound = R.raw.tophat_listing_v2;
                break;
            case 8:
                sound = R.raw.tophat_sale_v1;
                break;
            case 9:
                sound = R.raw.tophat_card_v2;
                break;
            case 10:
                sound = R.raw.long_elastic_v2;
                break;
            default:
                // Numbers outside 0 to 10 give -1, which playSound treats as no sound and only
                // logs.
                sound = -1;
        }

        return sound;
    }

    private static void playSound(final int soundEffectId, final float pitch) {
        int sound;
        final AudioManager mgr = (AudioManager) THApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        final boolean volumeEnabled = (mgr.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        if (volumeEnabled && SharedPreferencesUtil.isSoundsEnabled()) {
            sound = getSoundResource(soundEffectId);
            if (sound >= 0) {
                float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Playback volume is the stream's current level as a fraction of its maximum; for
                // example, level 6 of 15 plays at 0.4 on both channels. The sound plays with
                // priority 1, no loop, and pitch as the rate.
                float volume = streamVolumeCurrent / streamVolumeMax;

                // sounds are preloaded; an unknown one is loaded on demand before playing
                soundPool.play(getLoadedSoundId(sound), volume, volume, 1, 0, pitch);

            } else {
                Logger.e("playSound there is no audio file for soundEffectId = " + soundEffectId);
            }
        }

    }

    private static void playEffect(final int soundEffectId) {
        SoundEffectUtils.playSound(soundEffectId, 1.0f);
    }

    public static void playDefaultEffect() {
        // Effect 5 is the button-press sound.
        SoundEffectUtils.playEffect(5);
    }

}
