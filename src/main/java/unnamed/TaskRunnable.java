package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.talviro.chess.eboard.chessnut.ChessnutType;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;
import com.talviro.util.Optional;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.Iterator;
import java.util.UUID;

public final class TaskRunnable implements Runnable{
    public final Object target;
    public final byte kind;

    public TaskRunnable(Object target, byte kind){
        this.kind = kind;
        this.target = target;
    }

    public TaskRunnable(BoardEventListener listener, String label){
        this.kind = 12;
        this.target = listener;
    }

    @Override
    public final void run() {
        switch(kind) {
        case 0: {
            final Activity activity = (Activity) target;
            if (!activity.isFinishing()) {
                // ActivityRecreator (its reflective relaunch for API 26/27 and the
                // lifecycle-callback dance) is internal to androidx.core: ActivityCompat.recreate
                // runs it.
                ActivityCompat.recreate(activity);
            }
            return;
        }

        case 1:
            ((CarouselLayoutManager)target).requestLayout();
            return;

        case 2: {
            final ChessLinkBoard chessLinkBoard = (ChessLinkBoard)target;
            Log.i("dd", "sendVersion");
            final BleConnection connection = chessLinkBoard.connection;
            final byte[] versionCmd  = new byte[]{'V'};
            final ByteBuffer allocate2 = ByteBuffer.allocate(3);
            allocate2.put(HexUtils.encodeByte(versionCmd[0]));
            for (final byte b3 : Integer.toHexString(versionCmd[0]).getBytes()) {
                allocate2.put(HexUtils.encodeByte(b3));
            }
            connection.write(allocate2.array());
            return;
        }

        case 3:
            AndroidHelpers.showAlertDialog((AppCompatActivity) ((ChessnutBoardDriver)target).context,
                    R.string.turn_off_chessnut_vision);
            return;

        case 4: {
            CommandTask CommandTask = (CommandTask) target;
            UUID SERVICE_UUID = EBoardController.serviceUuid;
            Log.i("", "requestBatteryStatus");
            EBoardController board = (EBoardController)CommandTask.owner;
            Optional chessnutType = board.chessnutType;
            BleConnection connection1 = board.connection;
            if (!chessnutType.isPresent() || board.chessnutType.get() == ChessnutType.CHESSNUT_REGULAR) {
                byte[] BATTERY_COMMAND  = new byte[]{};
                connection1.write(BATTERY_COMMAND);
            }
            if (!board.chessnutType.isPresent()) {
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException ex) {}
            }
            if (!board.chessnutType.isPresent() || board.chessnutType.get() == ChessnutType.CHESSNUT_MOVE) {
                byte[] BATTERY_COMMAND = new byte[]{};
                connection1.write(BATTERY_COMMAND);
            }
            return;
        }

        case 5:
            // StateToggle (an R8-renamed library class) is not identified; nothing in the app posts kind 5.
//            ((StateToggle)target).setActive(true);
            return;

        case 6:
            ((Activity)target).invalidateOptionsMenu();
            return;

        case 7: {
            // Owner.pendingAction (an R8-renamed library class) is not identified; nothing in the app posts kind 7.
//            Owner owner = (Owner)target;
//            Runnable mPresenterCreator = owner.pendingAction;
//            if (mPresenterCreator != null) {
//                mPresenterCreator.run();
//                owner.pendingAction = null;
//            }
            return;
        }
		case 8:
		    // ScheduledUpdate (an R8-renamed library class) is not identified; nothing in the app posts kind 8.
//            ScheduledUpdate.execute((ScheduledUpdate) target);
		    return;
		case 9: {
            LedBoardController controller = (LedBoardController)target;
            if (controller.connection != null) {
                Log.i(LedBoardController.TAG, "sendTrademark");
                controller.connection.write(new byte[] { 0x47 });
            }
            return;
        }
			case 10: {
            PegasusEngine bluetoothDeviceHandler = (PegasusEngine)target;
            Log.i("", "sendTrademark");
            BleConnection connection2 = bluetoothDeviceHandler.connection;
            if (connection2 != null) {
                connection2.write(new byte[]{0x47});
            }
            return;
        }
        case 11: {
            // material's DropdownMenuEndIconDelegate keeps these members private; nothing in the app posts kind 11.
//            final DoubleTapHandler listener = (DoubleTapHandler)target;
//            boolean popupShowing = listener.autoCompleteView.isPopupShowing();
//            listener.setIconChecked(popupShowing);
//            listener.popupShowing = popupShowing;
            return;
        }

        case 12:
            // BoardEventListener has no controller; nothing in the app posts kind 12.
//            ((BoardEventListener)target).controller.setBusy(false);
            return;

        case 13: {
            final EboardFreeAnalysisFragment eboardFreeAnalysisFragment = (EboardFreeAnalysisFragment)target;
            if (eboardFreeAnalysisFragment.increaseMultipvButton != null) {
                eboardFreeAnalysisFragment.increaseMultipvButton.hide();
            }
            if (eboardFreeAnalysisFragment.decreaseMultipvButton != null) {
                eboardFreeAnalysisFragment.decreaseMultipvButton.hide();
            }
            return;
        }

        case 14: {
            // emoji2's FontRequestMetadataLoader (lock, callback, fetchFont, cleanUp) is private to FontRequestEmojiCompatConfig; nothing in the app posts kind 14.
//            final FontMetadataLoader emojiCompat = (FontMetadataLoader)target;
//            synchronized (emojiCompat.lock) {
//                if (emojiCompat.callback == null) {
//                    return;
//                }
//            }
//            try {
//                final FontResult font = emojiCompat.fetchFont();
//                final int e = font.resultCode;
//                if (e == 2) {
//                    synchronized (emojiCompat.lock) {}
//                }
//                if (e != 0) {
//                    throw new RuntimeException("fetchFonts result is not OK. (" + e + ")");
//                }
//                EmojiRepository repository;
//                try {
//                    // reading the field loads the trace helper class
//                    Method traceMethod = TraceUtils.traceMethod;
//                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
//                    Context context = emojiCompat.context;
//                    Typeface typeface = TypefaceFactory.instance.createFromFonts(context, new FontResult[]{font}, 0);
//                    MappedByteBuffer buffer = BufferUtils.mapFile(emojiCompat.context, font.uri);
//                    if (buffer == null || typeface == null) {
//                        throw new RuntimeException("Unable to open file.");
//                    }
//                    try {
//                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
//                        EmojiMetadata metadata = FragmentUtils.readMetadata(buffer);
//                        repository = new EmojiRepository(typeface, metadata);
//                    } finally {
//                        Trace.endSection();
//                    }
//                } finally {
//                    Trace.endSection();
//                }
//                synchronized (emojiCompat.lock) {
//                    FragmentUtils callback = emojiCompat.callback;
//                    if (callback != null) {
//                        callback.onLoaded(repository);
//                    }
//                }
//                emojiCompat.cleanUp();
//            } catch (Throwable t) {
//                synchronized (emojiCompat.lock) {
//                    FragmentUtils callback = emojiCompat.callback;
//                    if (callback != null) {
//                        callback.onFailed(t);
//                    }
//                }
//                emojiCompat.cleanUp();
//            }
            return;
        }

        case 15: {
            // Fragment's saved state and its SavedStateRegistryController internals are package-private; nothing in the app posts kind 15.
//            final BaseFragment baseFragment = (BaseFragment)target;
//            final Bundle savedState = baseFragment.savedState;
//            final StateRegistryImpl b_2 = (StateRegistryImpl) baseFragment.savedStateOwner.registryController.impl;
//            final LifecycleHolder a6 = b_2.owner;
//            if (!b_2.attached) {
//                b_2.performAttach();
//            }
//            if (a6.getLifecycleRegistry().state.compareTo(Lifecycle.State.STARTED) >= 0) {
//                ArgumentChecker.illegalState(a6.getLifecycleRegistry().state, "performRestore cannot be called when owner is ");
//            }
//            else if (!b_2.restored) {
//                Bundle bundle = null;
//                if (savedState != null && savedState.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) {
//                    bundle = FragmentUtils.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState);
//                }
//                b_2.restoredState = bundle;
//                b_2.restored = true;
//                baseFragment.savedState = null;
//            }
//            else {
//                Logger2.report("SavedStateRegistry was already restored.");
//            }
            return;
        }

        case 16: {
            // FragmentManager's attach listeners are private; nothing in the app posts kind 16.
//            final Iterator iterator = ((FragmentRegistry)target).listeners.iterator();
//            if (iterator.hasNext()) {
//                iterator.next().getClass();
//                Logger2.report();
//            }
            return;
        }

        case 17: {
            final BleConnection connection3 = ((IChessOneController)target).connection;
            try {
                final String s3 = "";
                Log.i(s3, "sendBoardUpdates");
                connection3.write(s3.getBytes());
                Thread.sleep(20L);
                Log.i(s3, "sendBoard");
                connection3.write(s3.getBytes());
            }
            catch (InterruptedException ex2) {
                ex2.printStackTrace();
            }
            return;
        }

        case 18: {
            final CommandTask commandTask = (CommandTask)target;
            UUID SERVICE_UUID = IChessOneController.SERVICE_UUID;
            Log.i("", "requestBatteryStatus");
            ((IChessOneController)commandTask.owner).connection.write("".getBytes());
            return;
        }

        case 19: {
            final CommandTask commandTask2 = (CommandTask) target;
            CommandQueue commandQueue = (CommandQueue) commandTask2.owner;
            ((BoardEventListener)commandQueue.listener).onMove((ChessMove)commandQueue.move);
            return;
        }

        case 20: {
            // ProcessLifecycleOwner's counters and dispatch are package-private (lifecycle-process); nothing in the app posts kind 20.
//            final AppLifecycleHolder lifecycleCompatRegistry = (AppLifecycleHolder)target;
//            LifecycleStateRegistry mRegistry = lifecycleCompatRegistry.registry;
//            if (lifecycleCompatRegistry.resumedCount == 0) {
//                lifecycleCompatRegistry.pauseSent = true;
//                mRegistry.handleEvent(Lifecycle.Event.ON_PAUSE);
//            }
//            int b = lifecycleCompatRegistry.startedCount;
//            if (b == 0 && lifecycleCompatRegistry.pauseSent) {
//                mRegistry.handleEvent(Lifecycle.Event.ON_STOP);
//                lifecycleCompatRegistry.stopSent = true;
//            }
            return;
        }

        case 21:
            // DeferredTask (an R8-renamed library class) is not identified; nothing in the app posts kind 21.
//            ((DeferredTask)target).perform();
            return;

        case 22: {
            // SideSheetBehavior's StateSettlingTracker and ViewDragHelper are private; nothing in the app posts kind 22.
//            SettleTracker sideSheetBackHelper = (SettleTracker)target;
//            sideSheetBackHelper.posted = false;
//            SideSheetBehavior e2 = (SideSheetBehavior)sideSheetBackHelper.behavior;
//            DragHelper i = e2.i;
//            if (i != null && i.continueSettling()) {
//                sideSheetBackHelper.settleTo(sideSheetBackHelper.targetState);
//            }
//            else if (e2.h == 2) {
//                e2.s(sideSheetBackHelper.targetState);
//            }
            return;
        }

        case 23: {
            TextInputLayout textInputLayout = (TextInputLayout)target;
            textInputLayout.getEditText().requestLayout();
            return;
        }

        default: {
            View mView = (View)target;
            Context mContext = mView.getContext();
            Object inputMethodManager = null;
            if (Build.VERSION.SDK_INT >= 23) {
                inputMethodManager  = mContext.getSystemService(InputMethodManager.class);
            } else {
                String mSystemService;
                if (Build.VERSION.SDK_INT >= 23) {
                    mSystemService = mContext.getSystemServiceName(InputMethodManager.class);
                } else {
                    mSystemService = ContextCompat.getSystemServiceName(mContext, InputMethodManager.class);
                }
                if (mSystemService != null) {
                    inputMethodManager = mContext.getSystemService(mSystemService);
                }
            }
            ((InputMethodManager) inputMethodManager).showSoftInput(mView,InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        }
    }
}
