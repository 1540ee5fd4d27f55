/*
 * Callback that receives a task fragment's result code and intent, the same pair onActivityResult
 * receives.
 */
package unnamed;

import android.content.Intent;

/**
 * Receives the result of a task fragment (the blunder analysis).
 */
public interface ActivityResultHandler {
    void onTaskResult(int resultCode, Intent intent);
}
