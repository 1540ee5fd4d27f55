package unnamed;

import java.util.Collections;
import java.util.List;

/** SVG node type "stop".
 */
public final class StopNode extends SvgReference implements SvgContainer {
    public Float offset;

    @Override
    public String getNodeName() {
        return "stop";
    }

    @Override
    public List getElements() {
        // Always empty, because addChild discards every child.
        return Collections.emptyList();
    }

    @Override
    public void addChild(SvgNode elem) {
        // Do nothing. The 'stop' element cannot have children.
    }
}
