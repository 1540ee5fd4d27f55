/*
 * Holds the layout state of one chain of constraint widgets: its head, direction, RTL flag, the
 * widgets it spans and flags for each layout pass.
 */
package unnamed;

import java.util.ArrayList;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

public final class ChainInfo
{
	public final ConstraintWidget head;
	public final boolean horizontal;
	public final boolean rtl;
	public int widgetCount, visibleCount;
	public ArrayList widgets;
	public ConstraintWidget firstWidget, lastWidget;
	public ConstraintWidget firstMatch, lastMatch;
	public ConstraintWidget firstVisible, lastVisible;
	public boolean changed, laidOut, measured, validated;
	public float weight = 0.0F;

	public ChainInfo(ConstraintWidget wrapper, int dir, boolean rtl)
	{
		head = wrapper;
		// Any nonzero dir marks the chain horizontal; only 0 gives a vertical chain.
		horizontal = (dir != 0);
		this.rtl = rtl;
	}
}
