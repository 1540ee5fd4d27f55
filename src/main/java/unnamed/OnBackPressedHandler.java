package unnamed;

import android.app.AlertDialog;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.AnnotationEditorFragment;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.HelpActivity;
import com.talviro.pgnviewer.activity.InformationActivity;

/**
 * Back button of the app's screens. Type 1 is the main screen, type 2 the help page and type 3
 * the game information page; the two pages step back in their WebView history.
 */
public final class OnBackPressedHandler extends OnBackPressedCallback {
   public byte type;
   public Object owner;

   public OnBackPressedHandler(boolean enabled) {
      super(enabled);
   }

   @Override
   public void handleOnBackPressed() {
      switch(this.type) {
      case 1: {
         GameListActivity activity = (GameListActivity) this.owner;
         // An open drawer is closed first, then an open editor, then the viewer gives way to the
         // game list (one pane at a time). Only then is the activity left, after asking to save
         // unsaved changes.
         DrawerLayout drawerLayout = activity.drawer.drawerLayout;
         if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
         }
         AnnotationEditorFragment annotationEditor = FragmentUtils.getAnnotationEditorFragment(activity);
         if (annotationEditor != null && annotationEditor.isVisible()) {
            activity.onCancelAnnotationClick(null);
            return;
         }
         Fragment positionEditor = activity.getSupportFragmentManager().findFragmentById(R.id.position_editor);
         if (positionEditor != null && positionEditor.isVisible()) {
            activity.onCancelPositionEditorClick(null);
            return;
         }
         GameViewerFragment gameViewer = FragmentUtils.getGameViewerFragment(activity);
         if (!AndroidHelpers.isLandscapeLarge(activity) && gameViewer != null && gameViewer.isVisible()) {
            FragmentUtils.showGameList(activity);
            activity.refreshUi();
            return;
         }
         if (activity.app.isGameModified() && gameViewer != null) {
            activity.app.savedGameIndex = activity.app.gameIndex;
            AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(activity);
            builder.setPositiveButton(activity.getString(R.string.yes), new GameListDialogListener(activity, (byte) 16));
            builder.setNegativeButton(activity.getString(R.string.no), new GameListDialogListener(activity, (byte) 17));
            builder.show();
            return;
         }
         activity.finish();
         break;
      }
      case 2:
         ((HelpActivity) this.owner).webView.goBack();
         break;
      case 3:
         ((InformationActivity) this.owner).webView.goBack();
         break;
      default:
         break;
      }
   }

   public OnBackPressedHandler(Object owner, byte type) {
      // This constructor starts disabled; the GameListActivity one starts enabled with type 1.
      this(false);
      this.type = type;
      this.owner = owner;
   }

   public OnBackPressedHandler(GameListActivity activity) {
      this(true);
      this.type = 1;
      this.owner = activity;
   }
}
