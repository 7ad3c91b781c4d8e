package bellevel.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Statische Hilfsmethoden zum Lesen und Schreiben von DOM-Elementen der Leveldateien.
 * Fehlende Elemente werden ueber den Rueckgabewert gemeldet, nie ueber Exceptions.
 */
public final class XmlUtils
{
	/**
	 * Returns the first direct child element named sTagName, or null if there is none or
	 * oParent is null. Deeper elements are not searched.
	 */
	public static Element getChildElement(Element oParent, String sTagName)
	{
		if(oParent==null)
			return null;
		NodeList oChildren=oParent.getChildNodes();
		for(int i=0; i<oChildren.getLength(); i++)
		{	Node oNode=oChildren.item(i);
			if(oNode.getNodeType()==Node.ELEMENT_NODE && oNode.getNodeName().equals(sTagName))
				return (Element)oNode;
		}
		return null;
	}

	/**
	 * Returns the text (text and CDATA nodes) of the child element sTagName, untrimmed;
	 * "" if the parent or the child is missing.
	 */
	public static String getTextFromChildElement(Element oParent, String sTagName)
	{
		Element oChild=getChildElement(oParent, sTagName);
		StringBuffer oText=new StringBuffer();
		if(oChild!=null)
		{	NodeList oChildren=oChild.getChildNodes();
			for(int i=0; i<oChildren.getLength(); i++)
			{	Node oNode=oChildren.item(i);
				if(oNode.getNodeType()==Node.TEXT_NODE || oNode.getNodeType()==Node.CDATA_SECTION_NODE)
					oText.append(oNode.getNodeValue());
			}
		}
		return oText.toString();
	}

	/**
	 * Creates (but does not attach) an element sTagName holding sText; empty for null or "".
	 */
	public static Element createElementWithTextNode(Document oDoc, String sTagName, String sText)
	{
		Element oElement=oDoc.createElement(sTagName);
		if(sText!=null && sText.length()>0)
			oElement.appendChild(oDoc.createTextNode(sText));
		return oElement;
	}
}
