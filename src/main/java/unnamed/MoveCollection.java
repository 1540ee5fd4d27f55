package unnamed;

import androidx.constraintlayout.solver.ArrayRow;
import androidx.constraintlayout.solver.SolverVariable;

/**
 * A collection of SolverVariable entries, each paired with a float score. get and valueAt take an index.
 */
public interface MoveCollection {

    float scoreOf(SolverVariable variable);

    boolean contains(SolverVariable variable);

    void clear();

    int size();

    float adjustedScore(SolverVariable variable, boolean isPositive);

    SolverVariable get(int index);

    void put(SolverVariable variable, float score, boolean isPositive);

    float scoreOfMove(ArrayRow move, boolean isPositive);

    void setThreshold(float threshold);

    void add(SolverVariable variable, float value);

    void prune();

    float valueAt(int index);
}
