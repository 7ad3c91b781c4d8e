/*
 * Marker type for network messages; requires Java serialization.
 */
package bellevel.net;

import java.io.Serializable;

public interface NetworkMessage extends Serializable
{	
}
