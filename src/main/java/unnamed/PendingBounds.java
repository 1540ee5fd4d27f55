package unnamed;

public final class PendingBounds {

  // The last requested values, as passed to setPending.
  public int pendingY;

  public int width;
  public int height;
  public int pendingX;

  // Set once setPending has been called.
  public boolean dirty;

  // When true swaps the meaning of x and y in setPending.
  public boolean swapAxes;

  public int committedX;

  public int committedY;

  /**
   * Stores the requested values and forwards them to the committed values, swapped when
   * swapAxes is set. A value of Integer.MIN_VALUE leaves the corresponding committed value
   * unchanged.
   *
   * @param x the new value for x.
   * @param y the new value for y.
   */
  public final void setPending(int x, int y) {
    pendingX = x;
    pendingY = y;
    dirty = true;
    // pendingX and pendingY always keep the raw arguments. Only the committed values are swapped
    // or skipped on Integer.MIN_VALUE.
    if (swapAxes) {
      if (y != Integer.MIN_VALUE) {
        committedX = y;
      }
      if (x != Integer.MIN_VALUE) {
        committedY = x;
      }
    } else {
      if (x != Integer.MIN_VALUE) {
        committedX = x;
      }
      if (y != Integer.MIN_VALUE) {
        committedY = y;
      }
    }
  }
}
