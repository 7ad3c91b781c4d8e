/*
 * Checked exception for a missing XML element, with the element name shown in angle brackets.
 */
package bellevel.util;

public class XMLMissingElementException extends Exception
{
	public XMLMissingElementException()
	{	
	}
	
	public XMLMissingElementException(String sElementName)
	{	
		super(new StringBuffer("missing XML element <").append(sElementName).append(">!").toString());
	}	
}
