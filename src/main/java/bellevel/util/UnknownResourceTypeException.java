/*
 * Checked exception for a resource whose type cannot be handled; the file-name and URL forms put
 * that location into the message.
 */
package bellevel.util;

import java.net.URL;

public class UnknownResourceTypeException extends Exception
{
	public UnknownResourceTypeException()
	{	
	}
	
	public UnknownResourceTypeException(String sFileName)
	{	
		super(new StringBuffer("unknown resource type at ").append(sFileName).append("!").toString());
	}

	public UnknownResourceTypeException(URL oURL)
	{	
		super(new StringBuffer("unknown resource type at ").append(oURL).append("!").toString());
	}	
}
