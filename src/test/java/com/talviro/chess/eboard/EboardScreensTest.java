package com.talviro.chess.eboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisActivity;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorActivity;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;
import unnamed.ChessEngineAdapter;
import unnamed.EboardController;
import unnamed.FragmentUtils;

/** The e-board screens opened from the viewer, fed by a ChessLink board over BLE (Robolectric's GATT shadow). */
@RunWith(RobolectricTestRunner.class)
public class EboardScreensTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String[] START = {"RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"};
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    GameListActivity activity;
    EboardController controller;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notify;

    static void idle(int steps) throws Exception {
        for (int i = 0; i < steps; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
    }

    @Before
    public void installEngineAndConnectBoard() throws Exception {
        File lib = tmp.newFolder("lib");
        Files.createSymbolicLink(new File(lib, ChessEngineAdapter.engineFileName()).toPath(), Paths.get("/usr/games/stockfish"));
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        File f = new File(app.getCacheDir(), "one.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n*\n"); }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eBoard", "3").putString("bluetoothDeviceAddress", ADDRESS).commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        idle(10);
        controller = FragmentUtils.getGameViewerFragment(activity).eboardController;
        // the ChessLink board answers with its transparent UART service
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService svc = new BluetoothGattService(UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455"), 0);
        svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3"), 8, 16));
        notify = new BluetoothGattCharacteristic(UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616"), 16, 1);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 17));
        svc.addCharacteristic(notify);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).addDiscoverableService(svc);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(10);
        assertTrue(controller.isConnected());
        board(START);
    }

    /** A ChessLink board frame ('s', ranks 1..8 each from h to a, XOR checksum) through the GATT callback. */
    void board(String... ranks) throws Exception {
        StringBuilder s = new StringBuilder("s");
        for (String r : ranks) s.append(new StringBuilder(r).reverse());
        int x = 0;
        for (char c : s.toString().toCharArray()) x ^= c;
        notify.setValue(s.append(String.format("%02X", x)).toString().getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(5);
    }

    /** Picks a viewer menu item, lets the board sync settle, and returns the screen it starts. */
    Intent menu(int id) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(8);
        assertTrue(controller.suspended);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freeAnalysisShowsBoardPositionWithEngineLineAndReturnsIt() throws Exception {
        Intent intent = menu(R.id.item_free_analysis);
        assertEquals(EboardFreeAnalysisActivity.class.getName(), intent.getComponent().getClassName());
        EboardFreeAnalysisActivity screen = Robolectric.buildActivity(EboardFreeAnalysisActivity.class, intent).setup().get();
        EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) screen.getSupportFragmentManager().findFragmentById(R.id.free_analysis);
        // 1. e4 played on the board: white moved, so black is to play
        board("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr");
        String fen = fragment.position.toFen();
        assertTrue(fen, fen.startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
        for (int i = 0; i < 50 && fragment.engineOutput.getText().length() == 0; i++) idle(2);
        assertTrue(fragment.engineOutput.getText().length() > 0); System.out.println("ENGINE[" + fragment.engineOutput.getText() + "]");
        // the game in the viewer did not follow the board meanwhile
        assertFalse(controller.game.toPgn().contains("e4"));
        screen.onSetPositionClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(fen, shadowOf(screen).getResultIntent().getAction());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertFalse(controller.suspended);
    }

    @Test
    public void positionSetUpOnBoardTakesSideToMoveFromFirstKingAndReturnsFen() throws Exception {
        Intent intent = menu(R.id.item_edit_position);
        assertEquals(EboardPositionEditorActivity.class.getName(), intent.getComponent().getClassName());
        EboardPositionEditorActivity screen = Robolectric.buildActivity(EboardPositionEditorActivity.class, intent).setup().get();
        EboardPositionEditorFragment fragment = (EboardPositionEditorFragment) screen.getSupportFragmentManager().findFragmentById(R.id.position_editor);
        // the board is cleared, then the black king is put back first, then the rest
        board("........", "........", "........", "........", "........", "........", "........", "........");
        board("........", "........", "........", "........", "........", "........", "........", "....k...");
        assertEquals(R.id.position_color_black, ((RadioGroup) screen.findViewById(R.id.to_play)).getCheckedRadioButtonId());
        // one king only is no legal position: it can't be set
        assertFalse(screen.findViewById(R.id.button_set_position).isEnabled());
        board("....K...", "........", "........", "........", "........", "........", "...Q....", "....k...");
        assertTrue(screen.findViewById(R.id.button_set_position).isEnabled());
        screen.findViewById(R.id.button_set_position).performClick();
        String fen = shadowOf(screen).getResultIntent().getAction();
        assertTrue(fen, fen.startsWith("4k3/3Q4/8/8/8/8/8/4K3 b"));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ChessGame game = (ChessGame) ((PgnViewerApplication) app).getCurrentGame().get();
        assertEquals(fen, game.getFen().get());
    }
}
