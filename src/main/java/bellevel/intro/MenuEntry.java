/*
 * Shared contract letting menu items supply a scene node, a copy and a lookup type.
 */
package bellevel.intro;

import javax.media.j3d.Node;

public interface MenuEntry
{
    public Node getNode();
    public Object cloneEntry();
    public Class getTyp();
}
