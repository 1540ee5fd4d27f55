/*
 * Keeps one process-wide SoundPool holding the three board sounds. init makes the activity's
 * volume keys control the music stream, then loads the pool. playSound also loads on demand, so it
 * works even if init never ran. load is synchronized and returns at once when the pool exists, so
 * the sounds are loaded only once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.talviro.pgnviewer.R;

/**
 * Sound effects of the board: loaded once when the main screen starts and played on moves,
 * captures and wrong moves.
 */
public final class ApplicationSetup {
    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray();

    /**
     * Volume keys change the volume of the sound effects, and the sounds are loaded.
     */
    public static void init(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        load(activity.getApplicationContext());
    }

    private static synchronized void load(Context context) {
        if (soundPool != null)
            return;
        // At most two sound streams play at the same time.
        soundPool = new SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
            .build();
        // soundIds maps each raw resource id to the id SoundPool returns for it.
        for (int rawId : new int[]{R.raw.move, R.raw.capture, R.raw.error})
            soundIds.put(rawId, soundPool.load(context.getApplicationContext(), rawId, 1));
    }

    /**
     * Plays one of the raw sounds move, capture or error.
     */
    public static void playSound(Context context, int rawId) {
        load(context);
        int soundId = soundIds.get(rawId);
        // get gives 0 for a raw id that is not in the map, and such ids are never played.
        if (soundId != 0)
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
