/*
 * Declares one accessor through which an object exposes its ID.
 */
package bellevel.util;

import bellevel.message.ID;

public interface Identifiable
{
	public ID getID();
}
