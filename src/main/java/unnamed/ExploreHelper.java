/*
 * Routes accessibility actions and focus queries for virtual child views to the ExploreHost it
 * wraps, which owns the focus ids, the host view and event sending. Integer.MIN_VALUE in
 * accessibilityFocusId or keyboardFocusId means no virtual view holds that focus. Input focus
 * actions are delegated to the host; accessibility focus is changed here, with the host view
 * invalidated and an event sent at each change.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ExploreHelper extends ContentHolder {
    public final ExploreHost host;

    public ExploreHelper(ExploreHost exploreHost) {
        super((byte) 4);
        this.host = exploreHost;
    }

    @Override
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle bundle) {
        View hostView = this.host.hostView;
        // -1 addresses the host view itself
        if (virtualViewId == -1) {
            return hostView.performAccessibilityAction(action, bundle);
        }
        // Actions: 1 ACTION_FOCUS, 2 ACTION_CLEAR_FOCUS, 64 ACTION_ACCESSIBILITY_FOCUS, 128
        // ACTION_CLEAR_ACCESSIBILITY_FOCUS; any other goes to performOtherAction.
        if (action != 1) {
            if (action != 2) {
                if (action != 64) {
                    if (action != 128) {
                        return this.host.performOtherAction(virtualViewId, action, bundle);
                    }
                    // Clearing succeeds only for the view that holds accessibility focus; 65536 is
                    // the accessibility-focus-cleared event type.
                    if (this.host.accessibilityFocusId == virtualViewId) {
                        this.host.accessibilityFocusId = Integer.MIN_VALUE;
                        hostView.invalidate();
                        this.host.sendEvent(virtualViewId, 65536);
                        return true;
                    }
                    return false;
                }
                AccessibilityManager accessibilityManager = this.host.accessibilityManager;
                // Focus is given only while touch exploration is on; otherwise, or when the view
                // already holds focus, the action returns false.
                if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                    int previousId = this.host.accessibilityFocusId;
                    if (previousId != virtualViewId) {
                        // The old holder is cleared and announced first, so at most one virtual
                        // view is focused; 32768 then announces the new focus.
                        if (previousId != Integer.MIN_VALUE) {
                            this.host.accessibilityFocusId = Integer.MIN_VALUE;
                            hostView.invalidate();
                            this.host.sendEvent(previousId, 65536);
                        }
                        this.host.accessibilityFocusId = virtualViewId;
                        hostView.invalidate();
                        this.host.sendEvent(virtualViewId, 32768);
                        return true;
                    }
                }
                return false;
            }
            return this.host.clearFocusVirtualView(virtualViewId);
        }
        return this.host.focusVirtualView(virtualViewId);
    }

    @Override
    public final AccessibilityNodeInfoCompat getFragmentAt(int virtualViewId) {
        // The node info the host builds is copied with obtain before wrapping.
        AccessibilityNodeInfo obtain = AccessibilityNodeInfo.obtain(this.host.createVirtualNode(virtualViewId).nodeInfo);
        return new AccessibilityNodeInfoCompat(obtain);
    }

    @Override
    public final AccessibilityNodeInfoCompat getFragmentOrNull(int focusType) {
        ExploreHost exploreHost = this.host;
        // Focus type 2 is FOCUS_ACCESSIBILITY; any other type reads the keyboard focus id.
        int i2 = focusType == 2 ? exploreHost.accessibilityFocusId : exploreHost.keyboardFocusId;
        if (i2 == Integer.MIN_VALUE) {
            return null;
        }
        return getFragmentAt(i2);
    }
}
