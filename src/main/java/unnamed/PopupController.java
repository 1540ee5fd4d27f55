/*
 * Popup contract: a visibility query, refresh, dismissal and its anchoring Controller.
 */
package unnamed;

public interface PopupController {
   boolean isShowing();

   void update();

   void dismiss();

   Controller getAnchor();
}
