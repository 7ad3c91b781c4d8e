/*
 * Provides the abstract base for registries that map names to objects and back, and that can be
 * written to and read from a DOM tree. Two hashtables are kept in step: name to TypeHandlerItem,
 * and instance to name. addType and addInstance fill both, and reset empties both. saveToDOM
 * collects one element per item from the subclass's saveTypeElementToDOM. loadFromDOM passes each
 * matching element to loadTypeFromDOM.
 */
package bellevel.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TypeHandler implements XMLSerializeable
{
	private Hashtable m_oNameInstanceMapping;
	/**
	 * Hashtable accepts neither null keys nor null values, so an item whose instance is null
	 * cannot be stored.
	 */
	private Hashtable m_oInstanceNameMapping;
	/**
	 * Chooses how getTypeName searches: a hash lookup when true, a scan comparing with equals when
	 * false.
	 */
	private boolean m_bTypeIsShareable=true;
	private String m_sElementName;
	private String m_sElementsName;
	
	protected TypeHandler(boolean bTypeIsShareable, String sElementsName, String sElementName)
	{
		m_bTypeIsShareable=bTypeIsShareable;
		m_sElementsName=sElementsName;
		m_sElementName=sElementName;
		m_oNameInstanceMapping=new Hashtable();
		m_oInstanceNameMapping=new Hashtable();
	}
	
	protected void reset()
	{	m_oInstanceNameMapping.clear();
		m_oNameInstanceMapping.clear();		
	}
	
	/**
	 * Returns the existing name when the object is already registered; otherwise it registers the
	 * object under a generated name such as "java.lang.String_4". The counter behind that number
	 * is static, so it is shared by every handler.
	 */
	protected String addInstance(Object oObject)
	{	if(oObject==null)
		{	Debug.out(getClass().getName(), "cannot add null type!", Debug.LEVEL_WARNING);
			return "";
		}	
		
		String sTypeName=getTypeName(oObject);
		if(sTypeName==null)
		{	TypeHandlerItem oTypeHandlerItem=new TypeHandlerItem(oObject);
			sTypeName=oTypeHandlerItem.getName();
			// using name as key
			m_oNameInstanceMapping.put(sTypeName, oTypeHandlerItem);
			m_oInstanceNameMapping.put(oObject, oTypeHandlerItem.getName());
		}
		return sTypeName;
	}	
	
	protected void addInstance(Object oObject, String sName)
	{	TypeHandlerItem oTypeHandlerItem=new TypeHandlerItem(oObject, sName);
		addType(oTypeHandlerItem);	
	}	
		
	/**
	 * A null or empty item name is replaced by a generated one only in the two tables; the item
	 * itself keeps the name it was given. Reusing a name overwrites the earlier item in the name
	 * table.
	 */
	protected void addType(TypeHandlerItem oTypeHandlerItem)
	{
		String sName=oTypeHandlerItem.getName();
		if(sName==null)
			sName=TypeHandlerItem.createTypeName(oTypeHandlerItem.getInstance());
		else if(sName.equals(""))
			sName=TypeHandlerItem.createTypeName(oTypeHandlerItem.getInstance());
		// using name as key
		m_oNameInstanceMapping.put(sName, oTypeHandlerItem);
		m_oInstanceNameMapping.put(oTypeHandlerItem.getInstance(), sName);
	}
	
	// i loop with no knowledge of objects, just calling a method	
	public void loadFromDOM(Element oElement)
		throws XMLMissingAttributeException, ClassNotFoundException
	{
		// Matches elements with the item tag at any depth below oElement, in document order.
		NodeList oTypeElements=oElement.getElementsByTagName(m_sElementName);
		int iNumberOfTypes=oTypeElements.getLength();

		for(int iType=0; iType<iNumberOfTypes; iType++)
		{	Node oCurrentNode=oTypeElements.item(iType);
			if(oCurrentNode.getNodeType()==Node.ELEMENT_NODE)
			{	Element oCurrentType=(Element)oCurrentNode;
				// An exception from one item ends the loop, so later items are not loaded.
				loadTypeFromDOM(oCurrentType);	
			}
			else
			{
				Debug.out(getClass().getName(), "not an XML element!", Debug.LEVEL_CRITICAL);
			}
		}
	}

	protected abstract void loadTypeFromDOM(Element oElement)
	throws ClassNotFoundException, XMLMissingAttributeException;
	
	/**
	 * Returns the name found for the object, or null if it is not registered. In the scanning
	 * mode, the first match in Hashtable iteration order wins, and that order is unspecified.
	 */
	protected String getTypeName(Object oObject)
	{	String sResult=null;
		if(!m_bTypeIsShareable)
		{	
			Iterator oInstances=m_oNameInstanceMapping.entrySet().iterator();
			Map.Entry oResourceEntry;
		
			TypeHandlerItem oTypeHandlerItem;
				while(oInstances.hasNext())
			{	oResourceEntry=(Map.Entry)oInstances.next();
				oTypeHandlerItem=(TypeHandlerItem)oResourceEntry.getValue();
				if(oTypeHandlerItem.getInstance().equals(oObject))
				{	
					sResult=(String)oResourceEntry.getKey();
					break;
				}
			}			
		}
		else
			sResult=(String)m_oInstanceNameMapping.get(oObject);
		
		return sResult;
	}
	
	/**
	 * Items are written in Hashtable iteration order, not in the order they were added.
	 */
	public Element saveToDOM(Document oDocument)
	{	// create the dom tree
		Element oTypesElement=oDocument.createElement(m_sElementsName);
		Iterator oInstances=m_oNameInstanceMapping.entrySet().iterator();
		
		Map.Entry oResourceEntry;
		TypeHandlerItem oTypeHandlerItem;
		while(oInstances.hasNext())
		{	oResourceEntry=(Map.Entry)oInstances.next();
			oTypeHandlerItem=(TypeHandlerItem)oResourceEntry.getValue();
			
			Element oResourceElement=saveTypeElementToDOM(oTypeHandlerItem, oDocument);
			if(oResourceElement!=null)
				oTypesElement.appendChild(oResourceElement);		
		}
		
		return oTypesElement;
	}	
	
	protected abstract Element saveTypeElementToDOM(TypeHandlerItem oTypeHandlerItem, Document oDocument);
	
	/**
	 * Creates an instance of the specified class and returns the new object.
	 */
	protected Object createInstanceOf(Class oClass)
	{	
		// A null class yields null without any exception; failures in newInstance, such as no
		// accessible no-argument constructor, are logged as critical and also yield null.
		Object oObject=null;
		String sClassName=(oClass!=null) ? oClass.getName() : "null";
		try
		{	
			Debug.out(getClass().getName(), new StringBuffer("Creating instance of class '")
						.append(sClassName).append("'").toString());				
			
			if(oClass!=null)
				oObject=oClass.newInstance();
		}
		catch(Exception oException)
		{
			Debug.out(getClass().getName(), new StringBuffer("Error while creating instance of class '")
						.append(sClassName).append("'").toString(), Debug.LEVEL_CRITICAL);
		}
		return oObject;
	}
	
	/**
	 * Returns the instance registered under the specified name.
	 */
	protected Object getInstanceOf(String sName)
	{	TypeHandlerItem oTypeHandlerItem=(TypeHandlerItem)m_oNameInstanceMapping.get(sName);
		if(oTypeHandlerItem==null)
			return null;
		else
		{	oTypeHandlerItem=(TypeHandlerItem)oTypeHandlerItem.clone();
			return oTypeHandlerItem.getInstance();	
		}
	}
	
	protected Object getInstanceOf(String sName, Class oClass)
	{
		Object oResult=getInstanceOf(sName);
		// isInstance is false for null, so both an unknown name and a type mismatch give null.
		if(oClass.isInstance(oResult))
			return oResult;
		else
			return null;
	}
}
