/*
 * Adds solver constraints for child widgets in one of three wrap modes and measures children
 * through a Measurer taken from the parent. With wrapMode 0 the first entry of helperWidgets
 * applies its constraints as the last entry. With 1 every entry does, and only the final entry is
 * flagged. With 2 the widgets in rowWidgets are chained on the x and z anchors and those in
 * columnWidgets on y and A, and each grid cell is pinned to its matching widgets. resolveWidth and
 * resolveHeight turn a MATCH_CONSTRAINT dimension into a size and call measure when a fractional
 * size changes it.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget$DimensionBehaviour;

import java.util.ArrayList;

public final class ConstraintGridLayout extends mt {

    public int bottomInset;
    /**
     * A single MeasureSpec is reused for every measure call, so its fields hold only the latest
     * request and result.
     */
    public MeasureSpec measure;
    /**
     * When this is null, measure fills it from the parent J and keeps it for later calls.
     */
    public Measurer measurer;
    public int firstColumnWeight;
    public int lastColumnWeight;
    public float horizontalWeight;
    public float lastRowWeight;
    public float firstRowWeight;
    public float verticalBias;
    public float horizontalBias;
    public int leftInset;
    public int leftMargin;
    public int leftPadding;
    public int topInset;
    public int rightMargin;
    public int topPadding;
    public int rightInset;
    public int columnSpacing;
    public int rowSpacing;
    public int horizontalGap;
    public int verticalGap;
    public int verticalOffset;
    public int horizontalOffset;
    public int rowCount;
    public int widthSpacing;
    public int orientation;
    /**
     * In mode 2, index 0 bounds the loop over rowWidgets and index 1 bounds the loop over
     * columnWidgets; mode 2 adds nothing while this is null.
     */
    public int[] dimensionCounts;
    public int wrapMode;
    public int rtlFlag;
    public boolean needsLayout;
    public ConstraintWidget[] columnWidgets;
    public ConstraintWidget[] rowWidgets;
    public int gridSize;
    public ArrayList helperWidgets;
    /**
     * At the start of mode 2, only the first gridSize entries get t() called; the cell pass reads
     * any index below the array length.
     */
    public ConstraintWidget[] gridWidgets;
    public float verticalWeight;

    @Override
    public final void a(LinearSystem linearSystem) {
        ArrayList list = this.helperWidgets;
        // The superclass constraints are added first, and this class then adds its own on top of
        // them.
        super.a(linearSystem);
        boolean isRtl = false;
        // RTL comes from the parent J; with no parent the layout is treated as left-to-right.
        ConstraintParent toplevelLayout = this.J;
        if (toplevelLayout != null) {
            isRtl = toplevelLayout.rtl;
        }
        // wrapMode 0 and 1 hand the work to helperWidgets and 2 builds the grid; any other value
        // adds nothing beyond the superclass constraints.
        int i = this.wrapMode;
        if (i != 0) {
            if (i != 1) {
                // The whole grid pass is skipped unless dimensionCounts, rowWidgets and
                // columnWidgets all exist.
                if (i == 2 && this.dimensionCounts != null && this.rowWidgets != null && this.columnWidgets != null) {
                    for (int index = 0; index < this.gridSize; index++) {
                        this.gridWidgets[index].t();
                    }
                    int[] counts = this.dimensionCounts;
                    int validColumnCount = counts[0];
                    int validRowCount = counts[1];
                    ConstraintWidget srcWidget = null;
                    for (int col = 0; col < validColumnCount; col++) {
                        // RTL reverses the visiting order. With 3 columns, col 0 reads
                        // rowWidgets[2] and col 2 reads rowWidgets[0], so the chain still starts
                        // at the widget visited first.
                        int index = isRtl ? validColumnCount - col - 1 : col;
                        ConstraintWidget colWidget = this.rowWidgets[index];
                        if (colWidget != null) {
                            Anchor startAnchor = colWidget.x;
                            // A widget whose W is 8 is left out of the chain and srcWidget stays
                            // put, so the next accepted widget links to the last accepted one.
                            if (colWidget.W != 8) {
                                // Only the widget at col 0 attaches to this layout's x anchor with
                                // leftMargin. It also carries firstColumnWeight in Y and
                                // horizontalBias in T for the chain.
                                if (col == 0) {
                                    colWidget.d(startAnchor, x, this.leftMargin);
                                    colWidget.Y = this.firstColumnWeight;
                                    colWidget.T = this.horizontalBias;
                                }
                                // The widget at the last position closes the chain on this
                                // layout's z anchor with rightMargin; with a single column, both
                                // this branch and the col 0 branch apply to the same widget.
                                if (col == validColumnCount - 1) {
                                    colWidget.d(colWidget.z, z, this.rightMargin);
                                }
                                // Each later widget links both ways: its x goes to the previous
                                // widget's z with horizontalGap, and the previous z goes back to
                                // this x with 0.
                                if (col > 0) {
                                    colWidget.d(startAnchor, srcWidget.z, this.horizontalGap);
                                    srcWidget.d(srcWidget.z, startAnchor, 0);
                                }
                                srcWidget = colWidget;
                            }
                        }
                    }
                    // Rows are chained the same way on y and A, using horizontalOffset at the
                    // start, verticalOffset at the end and verticalGap between; row 0 stores
                    // lastColumnWeight in Z and verticalBias in U.
                    for (int row = 0; row < validRowCount; row++) {
                        ConstraintWidget rowWidget = this.columnWidgets[row];
                        if (rowWidget != null) {
                            Anchor topAnchor = rowWidget.y;
                            if (rowWidget.W != 8) {
                                if (row == 0) {
                                    rowWidget.d(topAnchor, y, this.horizontalOffset);
                                    rowWidget.Z = this.lastColumnWeight;
                                    rowWidget.U = this.verticalBias;
                                }
                                if (row == validRowCount - 1) {
                                    rowWidget.d(rowWidget.A, A, this.verticalOffset);
                                }
                                if (row > 0) {
                                    rowWidget.d(topAnchor, srcWidget.A, this.verticalGap);
                                    srcWidget.d(srcWidget.A, topAnchor, 0);
                                }
                                srcWidget = rowWidget;
                            }
                        }
                    }
                    for (int col = 0; col < validColumnCount; col++) {
                        for (int row = 0; row < validRowCount; row++) {
                            // Cells are read row-major by default. With 3 columns, col 1 row 2
                            // maps to 2*3+1 = 7. Orientation 1 switches to column-major, so with 4
                            // rows the same cell maps to 1*4+2 = 6.
                            int cellIndex = row * validColumnCount + col;
                            if (this.orientation == 1) {
                                cellIndex = col * validRowCount + row;
                            }
                            ConstraintWidget[] cells = this.gridWidgets;
                            // An index past the end of gridWidgets is skipped, so a grid larger
                            // than the cell array leaves its trailing slots without a cell.
                            if (cellIndex < cells.length) {
                                ConstraintWidget cellWidget = cells[cellIndex];
                                if (cellWidget != null && cellWidget.W != 8) {
                                    ConstraintWidget columnWidget = this.rowWidgets[col];
                                    ConstraintWidget rowWidget = this.columnWidgets[row];
                                    // A cell that is itself the chained widget is not tied to
                                    // itself. Other cells take x and z from rowWidgets[col] and y
                                    // and A from columnWidgets[row], all with zero margin.
                                    if (cellWidget != columnWidget) {
                                        cellWidget.d(cellWidget.x, columnWidget.x, 0);
                                        cellWidget.d(cellWidget.z, columnWidget.z, 0);
                                    }
                                    if (cellWidget != rowWidget) {
                                        cellWidget.d(cellWidget.y, rowWidget.y, 0);
                                        cellWidget.d(cellWidget.A, rowWidget.A, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Each helper receives its index and the RTL flag, and only the final one is told
                // it is last.
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    ((LayoutListener) list.get(index)).applyConstraints(index, isRtl, index == size - 1);
                }
            }
        } else if (list.size() > 0) {
            ((LayoutListener) list.get(0)).applyConstraints(0, isRtl, true);
        }
        // Cleared after every mode, including when nothing was added.
        this.needsLayout = false;
    }

    @Override
    public final void B() {
        for (int j = 0; j < e0; ++j) {
            ConstraintWidget widget = d0[j];
        }
    }

    /**
     * Resolves size i for the side governed by I[1] and k_2. It returns 0 for a null widget or for
     * k_2 0, r times i for k_2 2, M times l() rounded for k_2 3, and i() otherwise. For example, r
     * 0.5 with i 400 gives 200.
     */
    public final int resolveWidth(ConstraintWidget w, int i) {
        if (w == null) {
            return 0;
        } else if (w.I[1] == ConstraintWidget$DimensionBehaviour.MATCH_CONSTRAINT) {
            if (w.k_2 == 0) {
                i = 0;
            } else if (w.k_2 == 2) {
                i = (int) (w.r * ((float) i));
                if (i != w.i()) {
                    // measure runs only when the fractional size differs from i(). The new value
                    // goes in as a FIXED verticalDimension, while I[0] and l() pass through
                    // unchanged on the horizontal side.
                    this.measure(w, w.I[0], w.l(), ConstraintWidget$DimensionBehaviour.FIXED, i);
                }
            } else if (w.k_2 == 1) {
                i = w.i();
            } else if (w.k_2 == 3) {
                // Adding 0.5 before the int cast rounds half up: M 1.5 with l() 101 gives 151.5 +
                // 0.5 = 152.
                i = (int) (w.M * (float) w.l() + 0.5f);
            } else {
                i = w.i();
            }
        } else {
            i = w.i();
        }
        return i;
    }

    /**
     * Mirrors resolveWidth, with I[0], j and the fraction o, and with i() and l() swapped.
     */
    public final int resolveHeight(ConstraintWidget w, int i) {
        if (w == null) {
            return 0;
        }
        if (w.I[0] == ConstraintWidget$DimensionBehaviour.MATCH_CONSTRAINT) {
            int j = w.j;
            if (w.j == 0) {
                i = 0;
            } else if (w.j == 2) {
                i = (int) (w.o * ((float) i));
                if (i != w.l()) {
                    ConstraintWidget$DimensionBehaviour text = w.I[1];
                    j = w.i();
                    // Here the new value goes in as a FIXED horizontalDimension, while I[1] and
                    // i() stay on the vertical side.
                    this.measure(w, ConstraintWidget$DimensionBehaviour.FIXED, i, text, j);
                }
            } else if (w.j == 1) {
                i = w.l();
            } else if (w.j == 3) {
                i = (int) (w.M * (float) w.i() + 0.5f);
            } else {
                i = w.l();
            }
        } else {
            i = w.l();
        }
        return i;
    }

    /**
     * Writes both behaviours and dimensions into the shared MeasureSpec and runs the measurer. It
     * then passes measuredWidth to y(), measuredHeight to v(), and the baseline to w and Q.
     */
    public final void measure(ConstraintWidget widget, ConstraintWidget$DimensionBehaviour horizontalBehavior, int horizontalDimension, ConstraintWidget$DimensionBehaviour verticalBehavior, int verticalDimension) {
        MeasureSpec widgetSize = this.measure;

        Measurer measurer;
        // take the measurer from the parent while none is set
        while (true) {
            measurer = this.measurer;
            if (measurer != null) {
                break;
            }

            // The loop runs at most twice: after a parent measurer is copied, the next pass finds
            // it and breaks, and with no parent measurer the loop exits with measurer still null.
            ConstraintParent parent = J;
            if (parent == null || parent.measurer == null) {
                break;
            }
            this.measurer = parent.measurer;
        }

        widgetSize.horizontalBehavior = horizontalBehavior;
        widgetSize.verticalBehavior = verticalBehavior;
        widgetSize.horizontalDimension = horizontalDimension;
        widgetSize.verticalDimension = verticalDimension;
        measurer.measure(widget, widgetSize);
        widget.y(widgetSize.measuredWidth);
        widget.v(widgetSize.measuredHeight);
        widget.w = widgetSize.measuredHasBaseline;
        widget.Q = widgetSize.measuredBaseline;
        // w ends up true only when Q is positive, which replaces the measuredHasBaseline value
        // written just before.
        widget.w = widget.Q > 0 ? true : false;
    }
}
