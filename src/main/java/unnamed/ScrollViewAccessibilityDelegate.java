/*
 * Customizes accessibility for a view according to the byte type fixed at construction. Type 4
 * makes a NestedScrollView report itself as a ScrollView in events and turns scroll actions into
 * page-sized moves. In node info, types 0 to 3 adjust the node the original delegate fills in.
 * Every other type, 4 included, adds the NestedScrollView's scroll state and actions. Each path
 * first lets the base or original delegate do its work and then changes the result.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.WeakHashMap;

public final class ScrollViewAccessibilityDelegate extends AccessibilityDelegateBase {
    public final byte type;

    public ScrollViewAccessibilityDelegate(byte t) {
        type = t;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (type) {
            // Marks the event scrollable only when the scroll range is positive; the max scroll Y
            // is the full range, while max scroll X is set to the current scroll X.
            case 4:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                accessibilityEvent.setClassName(ScrollView.class.getName());
                boolean canScroll = nestedScrollView.getScrollRange() > 0;
                accessibilityEvent.setScrollable(canScroll);
                accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
                accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
                break;
            default:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                break;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        byte type = this.type;
        View.AccessibilityDelegate delegate = this.originalDelegate;
        switch (type) {
            case 0:
                AccessibilityNodeInfo infoB = info.unwrapped;
                delegate.onInitializeAccessibilityNodeInfo(host, infoB);
                int[] iArr = DrawerLayout.C;
                WeakHashMap weakHashMap = ViewHelper.viewMap;
                int importantForAccessibility = host.getImportantForAccessibility();
                // Values 2 and 4 are View.IMPORTANT_FOR_ACCESSIBILITY_NO and
                // IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS; for either, the node is
                // detached from its parent.
                if (importantForAccessibility == 4 || importantForAccessibility == 2) {
                    infoB.setParent(null);
                    return;
                }
                return;
            case 1:
                AccessibilityNodeInfo infoB2 = info.unwrapped;
                delegate.onInitializeAccessibilityNodeInfo(host, infoB2);
                // Cases 1 and 3 both drop collection info, so the node carries no list or grid
                // structure.
                infoB2.setCollectionInfo(null);
                return;
            case 2:
                delegate.onInitializeAccessibilityNodeInfo(host, info.unwrapped);
                // Set on the wrapper after the original delegate runs, so it overrides whatever
                // that delegate set.
                info.setScrollable(false);
                return;
            case 3:
                AccessibilityNodeInfo infoB3 = info.unwrapped;
                delegate.onInitializeAccessibilityNodeInfo(host, infoB3);
                infoB3.setCollectionInfo(null);
                return;
            default:
                // The host must be a NestedScrollView, or the cast throws. With a scroll range of
                // 500, scrollY 0 adds only forward and down, scrollY 500 adds only backward and
                // up, and anything between adds all four. A disabled view or a range of 0 adds
                // none.
                delegate.onInitializeAccessibilityNodeInfo(host, info.unwrapped);
                NestedScrollView nestedScrollView = (NestedScrollView) host;
                info.setClassName(ScrollView.class.getName());
                if (nestedScrollView.isEnabled()) {
                    int i = nestedScrollView.getScrollRange();
                    if (i > 0) {
                        info.setScrollable(true);
                        if (nestedScrollView.getScrollY() > 0) {
                            info.addAction(NodeAction.SCROLL_BACKWARD);
                            info.addAction(NodeAction.SCROLL_UP);
                        }
                        if (nestedScrollView.getScrollY() < i) {
                            info.addAction(NodeAction.SCROLL_FORWARD);
                            info.addAction(NodeAction.SCROLL_DOWN);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        switch (type) {
            case 4:
                // If the base delegate handles the action, nothing else runs and true is returned.
                boolean superBoolean = super.performAccessibilityAction(view, i, bundle);
                boolean handled = true;
                if (!superBoolean) {
                    NestedScrollView nestedScrollView = (NestedScrollView) view;
                    scroll:
                    {
                        if (nestedScrollView.isEnabled()) {
                            int height = nestedScrollView.getHeight();
                            Rect other = new Rect();
                            // The page height is the visible part of the view when it is
                            // untransformed and at least partly on screen; otherwise it is the
                            // full height.
                            if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(other)) {
                                height = other.height();
                            }
                            // 4096 and 8192 are ACTION_SCROLL_FORWARD and ACTION_SCROLL_BACKWARD.
                            // Forward and scroll down share the code below, backward and scroll up
                            // use the next branch, and any other action returns false.
                            if (i != 4096) {
                                if (i == 8192 || i == android.R.id.accessibilityActionScrollUp) {
                                    // One page is the height less the vertical padding, clamped at
                                    // 0. With height 1000, padding 20 and 30 and scrollY 100, the
                                    // target is 0, a move of -100.
                                    int targetScrollY = Math.max(nestedScrollView.getScrollY() - (height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop()), 0);
                                    if (targetScrollY != nestedScrollView.getScrollY()) {
                                        // The offsets passed bring scrollX to 0 and scrollY to the
                                        // target; true is returned only when the target differs
                                        // from the current position.
                                        nestedScrollView.u(0 - nestedScrollView.getScrollX(), targetScrollY - nestedScrollView.getScrollY(), true);
                                        return handled;
                                    }
                                    break scroll;
                                }
                                if (i != android.R.id.accessibilityActionScrollDown) {
                                    break scroll;
                                }
                            }
                            // Clamped to the scroll range, so at the bottom the target equals
                            // scrollY and the action reports false.
                            int targetScrollY = Math.min(nestedScrollView.getScrollY() + (height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop()), nestedScrollView.getScrollRange());
                            if (targetScrollY != nestedScrollView.getScrollY()) {
                                nestedScrollView.u(0 - nestedScrollView.getScrollX(), targetScrollY - nestedScrollView.getScrollY(), true);
                                return handled;
                            }
                        }
                    }
                    // Reached when the view is disabled, already at an edge, or given an action
                    // this branch does not handle.
                    handled = false;
                }
                return handled;
            default:
                return super.performAccessibilityAction(view, i, bundle);
        }
    }
}
