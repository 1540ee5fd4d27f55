/*
 * Records item moves and changes as pending entries, and offsets each view so it starts where it
 * was last drawn. It ends animations for one holder or for all holders by snapping views to zero
 * translation and full alpha and reporting each holder finished. Pending lists hold work not yet
 * started; the nested lists and holder lists hold running work. isRunning is true while any of
 * them has an entry. resetAnimation always ends a holder's animations first, so a new request
 * never starts on top of stale offsets.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

/**
 * Item animator that keeps track of pending and running move, change, add and
 * remove animations of item holders.
 */
public final class MoveItemAnimator extends SimpleItemAnimator {
    /**
     * Shared by all instances and filled lazily by resetAnimation from a fresh ValueAnimator's
     * interpolator.
     */
    public static TimeInterpolator sDefaultInterpolator;
    public ArrayList<ItemHolder> pendingRemovals;
    public ArrayList<ItemHolder> pendingAdditions;
    public ArrayList<MoveInfo> pendingMoves;
    public ArrayList<ChangeInfo> pendingChanges;
    /**
     * Each inner list is one batch; endAnimation removes a batch once it has no entries left.
     */
    public ArrayList<ArrayList<ItemHolder>> additionAnimations;
    public ArrayList<ArrayList<MoveInfo>> moveAnimations;
    public ArrayList<ArrayList<ChangeInfo>> changeAnimations;
    public ArrayList<ItemHolder> removeAnimations;
    public ArrayList<ItemHolder> pendingRemoveAnimations;
    public ArrayList<ItemHolder> addAnimations;
    public ArrayList<ItemHolder> pendingMoveAnimations;
    public boolean dispatchRunning;

    /**
     * Cancels each holder's view property animator; the list itself is not changed.
     */
    public static void cancelAll(ArrayList<ItemHolder> viewHolders) {
        for (int i = viewHolders.size() - 1; i >= 0; i--) {
            viewHolders.get(i).itemView.animate().cancel();
        }
    }

    @Override
    public final boolean animateChange(ItemHolder oldHolder, ItemHolder newHolder,
            ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
        // When the new holder is ignored, the target is the old position, so only the old view's
        // current offset decides the movement.
        final int fromLeft = preInfo.left;
        final int fromTop = preInfo.top;
        final int toLeft;
        final int toTop;
        if (newHolder.shouldIgnore()) {
            toLeft = preInfo.left;
            toTop = preInfo.top;
        } else {
            toLeft = postInfo.left;
            toTop = postInfo.top;
        }
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        final View view = oldHolder.itemView;
        final float prevTranslationX = view.getTranslationX();
        final float prevTranslationY = view.getTranslationY();
        final float prevAlpha = view.getAlpha();
        // resetAnimation ends the old holder's animations, which may zero its translation and
        // restore alpha. The values read above are put back so the crossfade starts from what is
        // on screen.
        resetAnimation(oldHolder);
        view.setTranslationX(prevTranslationX);
        view.setTranslationY(prevTranslationY);
        view.setAlpha(prevAlpha);
        final View newView = newHolder.itemView;
        resetAnimation(newHolder);

        // The new view is pulled back to where the old one is drawn. For example, fromLeft 100,
        // toLeft 160 and prevTranslationX 10 give deltaX 50 and translationX -50, so it shows at
        // 110, which is 100 + 10.
        int deltaX = (int) (toLeft - fromLeft - prevTranslationX);
        int deltaY = (int) (toTop - fromTop - prevTranslationY);
        newView.setTranslationX(-deltaX);
        newView.setTranslationY(-deltaY);
        // The new view starts hidden; the pending change entry carries both holders and both
        // positions.
        newView.setAlpha(0);
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.oldHolder = oldHolder;
        changeInfo.newHolder = newHolder;
        changeInfo.fromX = fromLeft;
        changeInfo.fromY = fromTop;
        changeInfo.toX = toLeft;
        changeInfo.toY = toTop;
        pendingChanges.add(changeInfo);
        return true;
    }

    @Override
    public final void endAnimation(ItemHolder item) {
        // The view's animator is cancelled before any list is touched, so no update callback fires
        // while offsets are reset. Every list is walked backwards, so removing by index does not
        // skip entries.
        final View view = item.itemView;
        view.animate().cancel();
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchAnimationFinished(item);
                pendingMoves.remove(i);
            }
        }
        // Change entries only let go of this holder here; an entry is dropped once neither side
        // refers to a holder.
        endChangeAnimationIfNecessary(pendingChanges, item);
        if (pendingAdditions.remove(item)) {
            view.setAlpha(1);
            dispatchAnimationFinished(item);
        }
        if (pendingRemovals.remove(item)) {
            view.setAlpha(1);
            dispatchAnimationFinished(item);
        }
        for (int i = changeAnimations.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changeAnimations.get(i);
            endChangeAnimationIfNecessary(changes, item);
            if (changes.isEmpty()) {
                changeAnimations.remove(i);
            }
        }
        for (int i = moveAnimations.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = moveAnimations.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                if (moveInfo.holder == item) {
                    view.setTranslationY(0);
                    view.setTranslationX(0);
                    dispatchAnimationFinished(item);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        moveAnimations.remove(i);
                    }
                    // The break leaves only the inner loop. The outer loop goes on with the next
                    // lower batch, so index i stays valid even after a batch was removed.
                    break;
                }
            }
        }
        for (int i = additionAnimations.size() - 1; i >= 0; i--) {
            ArrayList<ItemHolder> additions = additionAnimations.get(i);
            if (additions.remove(item)) {
                view.setAlpha(1);
                dispatchAnimationFinished(item);
                if (additions.isEmpty()) {
                    additionAnimations.remove(i);
                }
            }
        }
        pendingRemoveAnimations.remove(item);
        removeAnimations.remove(item);
        pendingMoveAnimations.remove(item);
        addAnimations.remove(item);
        // Runs last, so listeners are considered only after this holder has left every list.
        dispatchFinishedWhenDone();
    }

    @Override
    public final void endAnimations() {
        final ArrayList<ItemHolder> additionsList = this.pendingAdditions;
        final ArrayList<ItemHolder> removalsList = this.pendingRemovals;
        final ArrayList<ItemHolder> moveAnimationsList = pendingMoveAnimations;
        final ArrayList<ArrayList<MoveInfo>> movesList = moveAnimations;
        final ArrayList<ArrayList<ItemHolder>> additionsList2 = additionAnimations;
        final ArrayList<ArrayList<ChangeInfo>> changesList = changeAnimations;
        // Pending work is finished first: moves snap to zero translation, and removals are
        // restored to full alpha.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchAnimationFinished(item.holder);
            pendingMoves.remove(i);
        }

        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ItemHolder item = additionsList.get(i);
            dispatchAnimationFinished(item);
            additionsList.remove(i);
        }
        for (int i = removalsList.size() - 1; i >= 0; i--) {
            ItemHolder item = removalsList.get(i);
            item.itemView.setAlpha(1);
            dispatchAnimationFinished(item);
            removalsList.remove(i);
        }

        // Each change entry ends both of its holders. The whole list is cleared afterwards instead
        // of removing entries one by one.
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo item = pendingChanges.get(i);
            if (item.oldHolder != null) {
                endChangeAnimation(item, item.oldHolder);
            }
            if (item.newHolder != null) {
                endChangeAnimation(item, item.newHolder);
            }
        }
        pendingChanges.clear();
        // Once the pending lists are empty, this returns early unless a running batch or holder
        // list still has entries.
        if (!isRunning()) {
            return;
        }

        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                View view = moveInfo.holder.itemView;
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchAnimationFinished(moveInfo.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    // A batch is removed by reference once its last entry is gone.
                    movesList.remove(moves);
                }
            }
        }
        for (int i = additionsList2.size() - 1; i >= 0; i--) {
            ArrayList<ItemHolder> additions = additionsList2.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                ItemHolder item = additions.get(j);
                View view = item.itemView;
                view.setAlpha(1);
                dispatchAnimationFinished(item);
                additions.remove(j);
                if (additions.isEmpty()) {
                    additionsList2.remove(additions);
                }
            }
        }
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesList.get(i);
            for (int j = changes.size() - 1; j >= 0; j--) {
                ChangeInfo change = changes.get(j);
                if (change.oldHolder != null) {
                    endChangeAnimation(change, change.oldHolder);
                }
                if (change.newHolder != null) {
                    endChangeAnimation(change, change.newHolder);
                }
                if (changes.isEmpty()) {
                    changesList.remove(changes);
                }
            }
        }
        // The four holder lists have their animators cancelled but are not cleared here.
        cancelAll(pendingRemoveAnimations);
        cancelAll(addAnimations);
        cancelAll(removeAnimations);
        cancelAll(moveAnimationsList);
        final ArrayList dispatchers = finishedListeners;
        if (dispatchers.size() <= 0) {
            dispatchers.clear();
            return;
        }
        dispatchers.get(0).getClass();
        Logger2.log();
    }

    @Override
    public final boolean isRunning() {
        // True while any of the eleven list fields has an entry; pending and running lists count
        // alike.
        return (!pendingRemovals.isEmpty()
                || !pendingChanges.isEmpty()
                || !pendingMoves.isEmpty()
                || !pendingAdditions.isEmpty()
                || !addAnimations.isEmpty()
                || !pendingRemoveAnimations.isEmpty()
                || !removeAnimations.isEmpty()
                || !pendingMoveAnimations.isEmpty()
                || !moveAnimations.isEmpty()
                || !additionAnimations.isEmpty()
                || !changeAnimations.isEmpty()
        );
    }

    /**
     * Performs the move animation.
     *
     * @return true if the animation is started, false if there is nothing to
     * animate
     */
    public final boolean animateMove(ItemHolder view, int fromX, int fromY, int toX, int toY) {
        final View itemView = view.itemView;
        // The current translation is added to the start, so a view caught mid-animation moves on
        // from where it is drawn. For example, fromX 100 with translationX -20 starts at 80.
        fromX += (int) itemView.getTranslationX();
        fromY += (int) view.itemView.getTranslationY();
        // Any earlier animation of this holder is ended before the new offsets are set.
        resetAnimation(view);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With no distance to cover, the holder is reported finished at once and nothing is
        // queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchAnimationFinished(view);
            return false;
        }
        // The view is shifted back by the delta so it stays in its old spot until the move plays.
        // For example, a move from 80 to 140 gives translationX -60.
        if (deltaX != 0) {
            itemView.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            itemView.setTranslationY(-deltaY);
        }
        MoveInfo moveInfo = new MoveInfo();
        moveInfo.holder = view;
        moveInfo.fromX = fromX;
        moveInfo.fromY = fromY;
        moveInfo.toX = toX;
        moveInfo.toY = toY;
        pendingMoves.add(moveInfo);
        return true;
    }

    public final void dispatchFinishedWhenDone() {
        // Does nothing while any list still has work.
        if (isRunning()) {
            return;
        }
        final ArrayList dispatchers = finishedListeners;
        if (dispatchers.size() <= 0) {
            dispatchers.clear();
            return;
        }
        dispatchers.get(0).getClass();
        Logger2.log();
    }

    public final void endChangeAnimationIfNecessary(ArrayList<ChangeInfo> changes, ItemHolder item) {
        // Walks backwards so removals keep lower indexes valid. An entry is dropped only when this
        // holder was the last one it still referred to.
        for (int i = changes.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = changes.get(i);
            if (endChangeAnimation(changeInfo, item) && changeInfo.oldHolder == null
                    && changeInfo.newHolder == null) {
                changes.remove(changeInfo);
            }
        }
    }

    public final boolean endChangeAnimation(ChangeInfo changeInfo, ItemHolder item) {
        // The new holder is checked first. The matching side is cleared, its view is reset to
        // alpha 1 and zero translation, and it is reported finished. When item is on neither side,
        // false is returned and nothing is touched.
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
        } else {
            return false;
        }
        View view = item.itemView;
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        dispatchAnimationFinished(item);
        return true;
    }

    public final void resetAnimation(ItemHolder holder) {
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        // The interpolator is set before endAnimation, so the next animation on this view uses the
        // default interpolator even if an earlier one set another.
        holder.itemView.animate().setInterpolator(sDefaultInterpolator);
        endAnimation(holder);
    }

}
