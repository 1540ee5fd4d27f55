/*
 * Filter that matches an element when it is its parent's only child, or its only child of a given
 * node name.
 */
package unnamed;

import java.util.List;

public final class OnlyOfTypeSelector implements Filter {
    public final boolean onlyOfType;
    public final String type;

    public OnlyOfTypeSelector(boolean onlyOfType, String type) {
        this.onlyOfType = onlyOfType;
        this.type = type;
    }

    @Override
    public final boolean matches(SvgReference obj) {
        String type2 = this.type;
        // With onlyOfType set and no type, the element's own node name is used. An element without
        // a parent always matches. Otherwise exactly one counted sibling is required, normally the
        // element itself.
        if (this.onlyOfType && type2 == null) {
            type2 = obj.getNodeName();
        }
        if (obj.parent == null) {
            return true;
        }
        int count = 0;
        for (Object element : (List) obj.parent.getElements()) {
            SvgReference svgReference = (SvgReference) element;
            if (type2 == null || svgReference.getNodeName().equals(type2)) {
                count++;
            }
        }
        if (count == 1) {
            return true;
        }
        return false;
    }

    public String toString() {
        if (this.onlyOfType) {
            return SerializationUtils.concatThreeStrings("only-of-type <", this.type, ">");
        }
        return "only-child";
    }
}
