/*
 * Holds a window and clears chosen system UI visibility flags on its decor view.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class WindowSystemUiHelper extends GameFileUtils {
    public final Window window;

    public WindowSystemUiHelper(Window window, AnimationImpl debugView) {
        this.window = window;
    }

    public final void clearSystemUiFlags(int clearFlags) {
        View decorView = this.window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();

        // Keeps every current flag except those in clearFlags, so current flags 0x6 with
        // clearFlags 0x2 leave 0x4.
        decorView.setSystemUiVisibility(~clearFlags & systemUiVisibility);
    }
}
