/*
 * Callback for reported engine lines; EngineSession invokes it while holding its static LOCK.
 */
package unnamed;

import java.util.List;

/**
 * Receives the lines (EvaluationScore) an engine reports.
 */
public interface EngineInfoListener {
    void onEngineInfo(List lines);
}
