/*
 * Checked exception naming, in its message, an XML attribute that is required but absent or
 * unusable.
 */
package bellevel.util;

public class XMLMissingAttributeException extends Exception
{
	public XMLMissingAttributeException()
	{	
	}
	
	public XMLMissingAttributeException(String sAttributeName)
	{	
		super(new StringBuffer("missing XML attribute '").append(sAttributeName).append("'!").toString());
	}	
}
