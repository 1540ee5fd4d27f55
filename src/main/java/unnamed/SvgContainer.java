/*
 * An SVG node that accepts child nodes and lists its elements.
 */
package unnamed;

import com.caverock.androidsvg.SVGParseException;

import java.util.List;

public interface SvgContainer {
    void addChild(SvgNode svgNode) throws SVGParseException;

    List getElements();
}
