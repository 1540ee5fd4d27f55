/*
 * Finds how far a chain of linked runs reaches by walking dependency lists recursively.
 * earliestPosition takes the minimum, and latestPosition the maximum, of every position reachable
 * from a start. Each step adds the dependent's offset f. Dependents with the same d as the current
 * run are skipped, and a run whose d is a c returns its position unchanged.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.analyzer.a;
import androidx.constraintlayout.solver.widgets.analyzer.c;
import androidx.constraintlayout.solver.widgets.analyzer.f;

import java.util.ArrayList;

public final class DimensionPathSolver {

    public f container;
    public ArrayList runs;

    public static long earliestPosition(a run, long position) {
        f container = run.d;
        ArrayList dependencies = run.k;
        if (container instanceof c) {
            return position;
        }
        int size = dependencies.size();
        long earliest = position;
        for (int i = 0; i < size; i++) {
            Dependency dependency = (Dependency) dependencies.get(i);
            if ((dependency instanceof a) && ((a) dependency).d != container) {
                earliest = Math.min(earliest, earliestPosition((a) dependency, ((a) dependency).f + position));
            }
        }
        // When the run is its owner's i, the walk also moves to h at position minus j(). That
        // start, less h's offset, is a further candidate.
        if (run == container.i) {
            long startEdge = position - container.j();
            return Math.min(Math.min(earliest, earliestPosition(container.h, startEdge)), startEdge - container.h.f);
        }
        return earliest;
    }

    public static long latestPosition(a run, long position) {
        f container = run.d;
        ArrayList dependencies = run.k;
        if (container instanceof c) {
            return position;
        }
        int size = dependencies.size();
        long latest = position;
        for (int i = 0; i < size; i++) {
            Dependency dependency = (Dependency) dependencies.get(i);
            if ((dependency instanceof a) && ((a) dependency).d != container) {
                latest = Math.max(latest, latestPosition((a) dependency, ((a) dependency).f + position));
            }
        }
        if (run == container.h) {
            long startEdge = container.j() + position;
            return Math.max(Math.max(latest, latestPosition(container.i, startEdge)), startEdge - container.i.f);
        }
        return latest;
    }
}
