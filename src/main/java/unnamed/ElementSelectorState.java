/*
 * Holds a tag name and four sets of names. The getters expose Set, while the setters require a
 * HashSet.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public interface ElementSelectorState {

    String getTagName();

    Set<String> getClassNames();

    Set<String> getAddedNames();

    Set<String> getRemovedNames();

    Set<String> getPendingNames();

    void setTagName(String str);

    void setClassNames(HashSet<String> hashSet);

    void setAddedNames(HashSet<String> hashSet);

    void setRemovedNames(HashSet<String> hashSet);

    void setPendingNames(HashSet<String> hashSet);
}
