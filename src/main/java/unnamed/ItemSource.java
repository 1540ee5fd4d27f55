/*
 * A lifecycle owner that also hands out a ChessUiHelper on request.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public interface ItemSource extends LifecycleOwner {
    public abstract ChessUiHelper getSource();
}
