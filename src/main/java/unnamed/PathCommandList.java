/*
 * Holds a list of commands and a counter that nextBlock raises in steps of 1000. toString prints
 * each command followed by a space, then the counter in brackets, such as "[2000]" after two
 * nextBlock calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class PathCommandList {

    public ArrayList commands;
    public int counter;

    public PathCommandList() {
        this.commands = null;
        this.counter = 0;
    }

    public void nextBlock() {
        this.counter += 1000;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // commands starts as null, so it must be assigned before toString is called.
        Iterator it = commands.iterator();
        while (true) {
            if (!it.hasNext()) {
                s.append('[').append(counter).append(']');
                return s.toString();
            }
            s.append((com.caverock.androidsvg.d) it.next());
            s.append(' ');
        }
    }
}
