package unnamed;

/**
 * Callbacks that receive the tracked Item, plus reset and cancel.
 */
public interface GestureListener {
   void onStart(Item state);

   void onStop(Item state);

   void reset();

   void cancel();

   void onPause(Item state);

   void onResume(Item state);

   void onFinish(Item state);
}
