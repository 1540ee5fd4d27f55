package unnamed;

/**
 * A collection of ie0 entries, each paired with a float score. get and valueAt take an index.
 */
public interface MoveCollection {

    float scoreOf(ie0 variable);

    boolean contains(ie0 variable);

    void clear();

    int size();

    float adjustedScore(ie0 variable, boolean isPositive);

    ie0 get(int index);

    void put(ie0 variable, float score, boolean isPositive);

    float scoreOfMove(Move move, boolean isPositive);

    void setThreshold(float threshold);

    void add(ie0 variable, float value);

    void prune();

    float valueAt(int index);
}
