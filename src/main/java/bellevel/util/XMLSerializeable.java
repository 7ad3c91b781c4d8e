/*
 * Contract for objects that read their state from a DOM element and write it into a document.
 */
package bellevel.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface XMLSerializeable
{
	public void loadFromDOM(Element oElement)
		throws XMLMissingAttributeException, ClassNotFoundException;
	public Element saveToDOM(Document oDocument);
}
