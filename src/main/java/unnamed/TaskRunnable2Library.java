/*
 * Runs one of many small deferred UI tasks, picked by the byte tag given with the target object.
 * The tasks are: an edge auto-scroll that reposts itself each frame, bottom-sheet settling,
 * draining pending fragment actions or queued values, a pool cleanup loop, a dialog dismiss
 * callback, a drawer peek, a fade-out, a number-picker snap, batched RecyclerView item animations,
 * showing the soft keyboard, clicking an end icon and rebuilding a toolbar panel menu. Every
 * branch casts target to the one class it works on, so the tag and the target passed to the
 * constructor must match. No state is kept between runs beyond the fields of the target itself.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.widget.SearchView$SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import net.simonvt.widget.NumberPicker;

/**
 * The library branches of TaskRunnable2 (R8-merged runnables of RecyclerView, DrawerLayout, BottomSheet, LiveData,
 * Toolbar, SearchView and the simonvt NumberPicker), moved here as they stood. They reach non-public members of those
 * libraries, so this file stays outside the build (README, "Outside the build"); the app creates only kinds 0, 9, 13
 * and 14, which TaskRunnable2 keeps.
 */
final class TaskRunnable2Library implements Runnable {
    /**
     * Picks the branch in run; the target must be of the class that branch casts to, or the cast
     * throws ClassCastException.
     */
    public final byte type;
    public final Object target;

    TaskRunnable2Library(Object target, byte type) {
        this.target = target;
        this.type = type;
    }

    /**
     * Takes the pending value and resets it to EMPTY_PENDING while holding the queue's lock, then
     * dispatches after the lock is released, so other threads can post a new value while dispatch
     * runs.
     */
    private void drainPending() {
        Object localValue;
        synchronized (((PendingQueue) target).lock) {
            localValue = ((PendingQueue) target).pending;
            ((PendingQueue) target).pending = PendingQueue.EMPTY_PENDING;
        }
        ((PendingQueue) target).dispatch(localValue);
    }


    @Override
    public void run() {
        // Tags without a case of their own, including 0, 9, 13 and 14, fall through to the default
        // branch.
        switch (type) {
            case 0x1:
            {
                // Edge auto-scroll: each frame scrolls the list by a delta taken from the envelope
                // and reposts itself until the release has run out or the scroller cannot
                // continue.
                AutoScroller scroller = (AutoScroller) target;
                Controller controller2 = scroller.controller;

                Envelope envelope = scroller.envelope;
                if (scroller.running) {
                    // On the first frame the envelope starts now, release start is set to -1 (not
                    // released) and holdEndTime is set to now, so the first delta is measured from
                    // this frame.
                    if (scroller.firstFrame) {
                        scroller.firstFrame = false;
                        long currentAnimationTimeMillis = envelope.startTime = AnimationUtils.currentAnimationTimeMillis();
                        envelope.releaseStartTime = -1L;
                        envelope.holdEndTime = currentAnimationTimeMillis;
                        envelope.releaseLevel = 0.5f;
                    }

                    // Stopping only clears running and does not repost, which ends the frame loop.
                    if (envelope.releaseStartTime > 0L && AnimationUtils.currentAnimationTimeMillis() > envelope.releaseStartTime + envelope.releaseDuration || !scroller.canContinue()) {
                        scroller.running = false;
                    } else {
                        // A single ACTION_CANCEL event (action 3) is sent to the controller so
                        // that any touch gesture it is tracking is dropped before the scroll
                        // begins.
                        if (scroller.needsCancel) {
                            scroller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent ev = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            controller2.onTouchEvent(ev);
                            ev.recycle();
                        }

                        if (envelope.holdEndTime != 0L) {
                            long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                            float level = envelope.getLevelAt(currentAnimationTimeMillis);
                            long elapsedTime = currentAnimationTimeMillis - envelope.holdEndTime;
                            envelope.holdEndTime = currentAnimationTimeMillis;
                            // The factor 4L - 4L² is 0 at levels 0 and 1 and reaches 1 at level
                            // 0.5. Example: 16 ms elapsed, level 0.25 and peakLevel 10 give 16 *
                            // 0.75 * 10 = 120 pixels; level 0.5 gives 160.
                            int delta = (int) (elapsedTime * (level * 4.0f + -4.0f * level * level) * envelope.peakLevel);

                            scroller.scroller.scrollListBy(delta);

                            // Schedules this same runnable for the next animation frame, which
                            // keeps the scroll loop going.
                            controller2.postOnAnimation(this);

                        } else {
                            // A holdEndTime of 0 means the envelope was never started, so this
                            // frame logs a warning and does not repost.
                            Logger2.warn("Cannot compute scroll delta before calling start()");
                        }
                    }
                }

                break;
            }
            case 0x2:
            {
                // Clears the scheduled flag first so a new settle can be posted. A drag helper
                // that is still settling is driven on toward targetState; otherwise, while the
                // behavior's L field is 2, D is called with targetState.
                SheetSettler settler = (SheetSettler) target;
                settler.scheduled = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) settler.sheet;
                DragHelper helper = behavior.M;
                if (helper != null && helper.isSettling()) {
                    settler.settle(settler.targetState);
                } else if (behavior.L == 2) {
                    behavior.D(settler.targetState);
                }
            }
            break;
            case 0x3:
            {
                // Runs the host's pending fragment actions. Only the two exceptions matched here
                // by their exact message text are swallowed; any other exception is rethrown.
                try {
                    FragmentHost.execPendingActions((FragmentHost) target);
                } catch (IllegalStateException e) {
                    boolean minus3 = TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState");
                    if (!minus3) {
                        throw e;
                    }
                } catch (NullPointerException e2) {
                    String minus4 = "Attempt to invoke virtual method \'android.os.Handler android.app.FragmentHostCallback.getHandler()\' on a null object reference";
                    boolean minus2 = TextUtils.equals(e2.getMessage(), minus4);
                    if (!minus2) {
                        throw e2;
                    }
                }

                break;
            }
            case 0x4:
            {
                // Repeats cleanup until it reports nothing left, waiting the returned nanoseconds in between.
                while (true) {
                    long result = ((PoolCleaner) target).cleanup(System.nanoTime());
                    if (result == -1L) {
                        break;
                    }
                    if (result > 0L) {
                        // Splits the wait into milliseconds and leftover nanoseconds for
                        // Object.wait(long, int). Example: 2,500,000 ns gives 2 ms plus 500,000
                        // ns. A result of 0 loops again at once, without waiting.
                        long millis = result / 1000000L;
                        long nanos2 = result - 1000000L * millis;
                        PoolCleaner pool = (PoolCleaner) target;
                        // wait must be called while holding the pool's monitor, or it throws
                        // IllegalMonitorStateException. An interrupt is swallowed and the loop
                        // carries on.
                        synchronized (pool) {
                            try {
                                ((PoolCleaner) target).wait(millis, (int) nanos2);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }

                break;
            }
            case 0x5:
            {
                // Passes the stored dialog to the stored dismiss listener.
                DismissDispatcher dispatcher = (DismissDispatcher) target;
                (dispatcher.listener).onDismiss(dispatcher.dialog);
                break;
            }
            case 0x6:
            {
                // Marks the drawable as running and invalidates it so that it draws again.
                AnimatedDrawable drawable = (AnimatedDrawable) target;
                drawable.setRunning(true);
                drawable.invalidateSelf();
                break;
            }
            case 0x7:
            {
                // Drawer peek: slides the drawer on one edge inward so that only edgeSize pixels
                // show. An edge value of 3 is handled as the left-to-right case.
                DrawerSlide slide = (DrawerSlide) target;
                DrawerLayout drawer = slide.drawer;
                int edgeSize = slide.dragger.edgeSize;

                byte nextState = slide.edge;
                boolean leftToRight = nextState == 3;

                View drawerView;
                int newVisibleLeft;
                if (leftToRight) {
                    drawerView = drawer.d(3);
                    // Left case: a drawer 300 wide with edgeSize 20 moves to left -280, which
                    // leaves 20 pixels on screen. Right case: in a layout 1080 wide the drawer
                    // moves to left 1060.
                    newVisibleLeft = (drawerView != null ? -drawerView.getWidth() : 0) + edgeSize;
                } else {
                    drawerView = drawer.d(5);
                    newVisibleLeft = drawer.getWidth() - edgeSize;
                }

                // Slides only when the drawer is still further out than the peek position and g
                // returns 0 for it; otherwise this run does nothing.
                if (drawerView != null && (leftToRight && drawerView.getLeft() < newVisibleLeft || !leftToRight && drawerView.getLeft() > newVisibleLeft)
                        && drawer.g(drawerView) == 0) {
                    DrawerParams lp = (DrawerParams) drawerView.getLayoutParams();
                    int targetTop = drawerView.getTop();
                    slide.dragger.slideViewTo(drawerView, newVisibleLeft, targetTop);
                    lp.isPeeking = true;
                    drawer.invalidate();

                    // The child found for the opposite edge value is passed to b.
                    View edgeView = drawer.d(nextState == 3 ? 5 : 3);
                    if (edgeView != null) {
                        drawer.b(edgeView);
                    }

                    // The q flag ensures the children get ACTION_CANCEL only once. Each child
                    // receives the same cancel event, which is recycled afterwards.
                    if (!drawer.q) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent focus = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);

                        int count = drawer.getChildCount();
                        int j = 0;
                        while (j < count) {
                            drawer.getChildAt(j).dispatchTouchEvent(focus);
                            j += 1;
                        }

                        focus.recycle();
                        drawer.q = true;
                    }
                }

                break;
            }
            case 0x8:
            {
                // Clears the pending action before refreshing the drawable state, so the refresh
                // sees no action waiting.
                Controller controller3 = (Controller) target;
                controller3.pendingAction = null;
                controller3.drawableStateChanged();
                break;
            }
            case 0xa:
            {
                // Fade-out: in state 1 the running animator is cancelled first, state 2 fades out
                // directly, and any other state leaves the animation alone.
                FadeAnimation animation = (FadeAnimation) target;
                ValueAnimator animator = animation.animator;
                byte currentState2 = animation.state;

                if (currentState2 != 1) {
                    if (currentState2 != 2) {
                        break;
                    }
                } else {
                    animator.cancel();
                }
                animation.state = 3;
                // Fades from the current animated value down to 0 over 500 ms, so a half-finished
                // fade-in turns around without a jump; state 3 marks the fade-out as running.
                animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0F);
                animator.setDuration(500L);
                animator.start();

                break;
            }
            case 0xb:
            {
                BaseFragment fragment = (BaseFragment) target;
                // Applies the fragment's pending update only when one is stored.
                if (fragment.pendingUpdate != null) {
                    fragment.applyPendingUpdate();
                }
                break;
            }
            case 0xc:
            {
                FragmentOpsManager manager = (FragmentOpsManager) target;
                // Runs the manager's pending operations, passing true.
                manager.runPending(true);
                break;
            }
            case 0xf:
            {
                FocusHolder holder = (FocusHolder) target;
                ViewGroup group = holder.group;
                // Reports the group itself as an available focusable view.
                group.focusableViewAvailable(group);
                break;
            }
            case 0x10:
                drainPending();
                break;
            case 0x11:
            {
                // Snap: x is reset to 0 first. Equal t and u call o and then l(T); otherwise the
                // difference t - u is animated through w over 800 ms.
                NumberPicker thiz = (NumberPicker) target;
                thiz.x = 0L;
                int firstPos = thiz.t;
                int lastPos = thiz.u;
                if (firstPos == lastPos) {
                    thiz.o();
                    thiz.l(thiz.T);
                } else {
                    int diff = firstPos - lastPos;
                    int overallDiff = diff;
                    int threshold = thiz.s;
                    // True when the difference is more than half of s, in which case the scroll
                    // goes the other way by adding or subtracting s. Example: s 60, t 100, u 55
                    // give a difference of 45, which is more than 30, so it becomes 45 - 60 = -15.
                    boolean isSmallerThanThreshold = Math.abs(diff) > threshold / 2;
                    if (isSmallerThanThreshold) {
                        int snapCorrection = diff > 0 ? -threshold : threshold;
                        overallDiff += snapCorrection;
                    }
                    int duration = 800;
                    thiz.w.b(overallDiff, duration);
                    thiz.invalidate();
                }

                break;
            }
            case 0x12:
            {
                // Starts the item animator's batched animations. Items in pendingAdditions fade to
                // alpha 0 first, and the moves, changes and pendingRemovals lists wait for those
                // fades.
                RecyclerView recycler = (RecyclerView) target;
                ItemAnimatorBase itemAnimator = recycler.J;

                if (itemAnimator != null) {
                    MoveItemAnimator moveItemAnimator = (MoveItemAnimator) itemAnimator;
                    long removeDuration = moveItemAnimator.removeDuration;
                    boolean hasPendingAdditions = !moveItemAnimator.pendingAdditions.isEmpty();
                    boolean hasPendingMoves = !moveItemAnimator.pendingMoves.isEmpty();
                    boolean hasPendingChanges = !moveItemAnimator.pendingChanges.isEmpty();
                    boolean hasPendingRemovals = !moveItemAnimator.pendingRemovals.isEmpty();

                    if (hasPendingAdditions || hasPendingMoves || hasPendingRemovals || hasPendingChanges) {
                        // Each holder is recorded in addAnimations before its fade starts. The
                        // listener receives the holder, animator and view so that it can finish
                        // the item.
                        ArrayList additions = moveItemAnimator.pendingAdditions;
                        int i = 0;
                        int additionsSize = additions.size();
                        while (i < additionsSize) {
                            Object item = additions.get(i);
                            i += 1;
                            ItemHolder holder = (ItemHolder) item;
                            View view = holder.itemView;
                            ViewPropertyAnimator animation = view.animate();
                            moveItemAnimator.addAnimations.add(holder);
                            animation.setDuration(removeDuration)
                                    .alpha(0.0f)
                                    .setListener(new RemoveAnimationListener(moveItemAnimator, holder, animation, view))
                                    .start();
                        }
                        additions.clear();

                        if (hasPendingMoves) {
                            ArrayList movesToAnimate = new ArrayList();
                            // The pending list is copied into a new batch before it is cleared, so
                            // pending entries queued later are not mixed into the batch already
                            // started.
                            movesToAnimate.addAll(moveItemAnimator.pendingMoves);
                            moveItemAnimator.moveAnimations.add(movesToAnimate);
                            moveItemAnimator.pendingMoves.clear();
                            Runnable startMovesPending = new AnimationStarter(moveItemAnimator, movesToAnimate, (byte) 0);

                            if (hasPendingAdditions) {
                                // The list is not empty because hasPendingMoves was true, so
                                // get(0) is safe; its view only serves to post the delayed start.
                                MoveInfo moveInfo = (MoveInfo) movesToAnimate.get(0);
                                ItemHolder holder4 = moveInfo.holder;
                                holder4.itemView.postOnAnimationDelayed(startMovesPending, removeDuration);
                            } else {
                                startMovesPending.run();
                            }
                        }

                        if (hasPendingChanges) {
                            ArrayList changesToAnimate = new ArrayList();
                            changesToAnimate.addAll(moveItemAnimator.pendingChanges);
                            moveItemAnimator.changeAnimations.add(changesToAnimate);
                            moveItemAnimator.pendingChanges.clear();
                            Runnable startChangesPending = new AnimationStarter(moveItemAnimator, changesToAnimate, (byte) 1);

                            if (hasPendingAdditions) {
                                // The same delay applies to changes: they start after the fades of
                                // pendingAdditions if that list had entries.
                                ChangeInfo changeInfo = (ChangeInfo) changesToAnimate.get(0);
                                ItemHolder holder3 = changeInfo.oldHolder;
                                holder3.itemView.postOnAnimationDelayed(startChangesPending, removeDuration);
                            } else {
                                startChangesPending.run();
                            }
                        }

                        if (hasPendingRemovals) {
                            ArrayList removalsToAnimate = new ArrayList();
                            removalsToAnimate.addAll(moveItemAnimator.pendingRemovals);
                            moveItemAnimator.additionAnimations.add(removalsToAnimate);
                            moveItemAnimator.pendingRemovals.clear();

                            Runnable startRemovalsPending = new AnimationStarter(moveItemAnimator, removalsToAnimate, (byte) 2);

                            // Starts at once only when nothing else is pending. Otherwise it waits
                            // for the fades plus the longer of the move and change durations.
                            // Example: 120 ms for fades, moves of 250 and changes of 200 give 370
                            // ms.
                            if (!hasPendingAdditions && !hasPendingMoves && !hasPendingChanges) {
                                startRemovalsPending.run();
                            } else {
                                long delay = hasPendingAdditions ? removeDuration : 0L;
                                long maxDuration = Math.max(hasPendingMoves ? moveItemAnimator.moveDuration : 0L,
                                        hasPendingChanges ? moveItemAnimator.changeDuration : 0L);
                                long totalDuration = maxDuration + delay;

                                // first item of removals list
                                ItemHolder vh = (ItemHolder) removalsToAnimate.get(0);
                                View itemView = vh.itemView;
                                itemView.postOnAnimationDelayed(startRemovalsPending, totalDuration);
                            }
                        }
                    }
                }

                // k0 is cleared on every path, including when the recycler has no item animator.
                recycler.k0 = false;
                break;
            }
            case 0x13:
            {
                SearchView$SearchAutoComplete autoComplete = (SearchView$SearchAutoComplete) target;
                // The keyboard is requested only while f is set, and f is then cleared, so a
                // single request results in one showSoftInput call.
                if (autoComplete.f) {
                    android.content.Context ctx = autoComplete.getContext();
                    String inputMethodSvc = "input_method";
                    Object serviceObj = ctx.getSystemService(inputMethodSvc);
                    InputMethodManager imm = (InputMethodManager) serviceObj;
                    int flags = 0;
                    imm.showSoftInput(autoComplete, flags);
                    autoComplete.f = false;
                }
                break;
            }
            case 0x14:
            {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) target;
                // Calls the layout manager's D0.
                layoutManager.D0();
                break;
            }
            case 0x15:
            {
                TextInputLayout layout = (TextInputLayout) target;
                // Clicks the end icon, then jumps its drawables to their current state so the
                // press feedback does not stay in an in-between frame.
                View endIconView = layout.c.g;
                endIconView.performClick();
                endIconView.jumpDrawablesToCurrentState();
                break;
            }
            case 0x16:
            {
                Toolbar toolbar = (Toolbar) target;
                toolbar.v();
                break;
            }
            case 0x17:
            {
                // Rebuilds the panel menu through the window callback. Menus of type PanelMenu
                // stop dispatching item changes during the rebuild and, because of the finally
                // block, always start dispatching again, even when a callback throws.
                ToolbarMenuHost bar = (ToolbarMenuHost) target;
                Window.Callback callback = bar.windowCallback;
                Menu menu = bar.ensureMenu();
                PanelMenu mb;
                if (menu instanceof PanelMenu) {
                    mb = (PanelMenu) menu;
                } else {
                    mb = null;
                }

                if (mb != null) {
                    mb.stopDispatchingItemsChanged();
                }

                try {
                    menu.clear();
                    // If either onCreatePanelMenu or onPreparePanel returns false, the menu is
                    // cleared again and ends up empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    if (mb != null) {
                        mb.startDispatchingItemsChanged();
                    }
                }

                break;
            }
            // Any tag not matched above treats target as a DragHelper and sets its state to 0.
            default:
                ((DragHelper) target).setState(0);
                break;
        }
    }
}
