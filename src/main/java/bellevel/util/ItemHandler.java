package bellevel.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import bellevel.labyrinth.items.Item;
import bellevel.message.MessageService;

/**
 * verwaltet die Item-Typen eines Levels
 * 
 * -Singleton-
 */
public class ItemHandler extends TypeHandler
	implements XMLSerializeable
{
	/**
	 * Created on the first getInstance call; every later call returns this same handler, so all
	 * callers share one set of item types.
	 */
	private static ItemHandler m_oInstance = null;
	
	
	private ItemHandler()
	{
		super(false,LevelXmlSyntax.TAG_ITEMTYPES,LevelXmlSyntax.TAG_ITEMTYPE);
	}
	
	public void reset()
	{
		super.reset();
	}
	
	
	/*
	 * gibt es immer nur 1x
	 */
	public static ItemHandler getInstance()
	{
		if(m_oInstance == null)
		{
			m_oInstance = new ItemHandler();
		}
		return m_oInstance;
	}
	
	/**
	 * liefert den Typnamen des gegebenen Items
	 */
	public String getItemName(Item p_oItem)
	{
		return getTypeName(p_oItem);
	}
	
	/**
	 * liefert eine Instanz des Item-Typs p_sName
	 */
	public Item getItemInstance(String p_sName)
	{
		// Every instance handed out is already registered with the MessageService as a listener.
		Item oResult =(Item) getInstanceOf(p_sName);
		
		// als Messagelistener zum Messageservice registrieren
		MessageService.getInstance().addMessageListener(oResult);
		
		return oResult;
	}
	
	/**
	 * legt intern einen Item-Typ an, der das gegebene Item kapselt
	 * 
	 * @return name des neuen Item-Typs
	 */
	public String addItem(Item p_oItem)
	{
		// Pass the returned name to getItemInstance to get instances of this type.
		ItemHandlerItem oItemHandlerItem = new ItemHandlerItem(p_oItem);
						
		addType(oItemHandlerItem);
		
		return oItemHandlerItem.getName();
	}
	
	/*** DOM-Loading-Interface ***/
	
	/**
	 * legt das Element für einen Item-Typ an und gibt es zurück
	 */
	protected Element saveTypeElementToDOM(TypeHandlerItem p_oTypeHandlerItem, 
											Document p_oDocument)
	{
		Element oItemTypeElement = p_oDocument.createElement(LevelXmlSyntax.TAG_ITEMTYPE);

		oItemTypeElement.setAttribute(LevelXmlSyntax.ATTR_NAME,
			p_oTypeHandlerItem.getName());

		/*
		 * <item javaclass="...">
		 */

		Item oItem = (Item)p_oTypeHandlerItem.getInstance();
		// If the item writes no element, the type is saved without an <item> child, and
		// loadTypeFromDOM skips it when reading.
		Element oItemElement = oItem.saveToDOM(p_oDocument);

		if(oItemElement != null)
		{
			oItemTypeElement.appendChild(oItemElement);
		}

		return oItemTypeElement;
	}
	
	protected void loadTypeFromDOM(Element p_oTypeElement) throws ClassNotFoundException,XMLMissingAttributeException 
	{
		// CL besorgen um Klassen per Instanzbildung zu instanzieren

		ClassLoader oClassLoader = this.getClass().getClassLoader();

		String sCurName = p_oTypeElement.getAttribute(LevelXmlSyntax.ATTR_NAME);
		// getElementsByTagName searches all descendants, so an <item> nested deeper, for example
		// inside params, is counted too.
		NodeList oItemElements = p_oTypeElement.getElementsByTagName(LevelXmlSyntax.TAG_ITEM);

		// Zero or several items mean the type is logged and skipped, with no exception.
		if(oItemElements.getLength() != 1)
		{
			Debug.out(this.getClass().getName(), "needing 1 <"+LevelXmlSyntax.TAG_ITEM+"/> below <"+LevelXmlSyntax.TAG_ITEMTYPE+"/>!",Debug.LEVEL_CRITICAL);
			return;
		}

		Element oItemElement = (Element)oItemElements.item(0);
		
		String sCurJavaClass = oItemElement.getAttribute(LevelXmlSyntax.ATTR_JAVACLASS);

		// DOM returns "" for an absent attribute, so a missing or an empty name or javaclass both
		// throw.
		if(sCurName.equals("")) throw new XMLMissingAttributeException(LevelXmlSyntax.ATTR_NAME);
		if(sCurJavaClass.equals("")) throw new XMLMissingAttributeException(LevelXmlSyntax.ATTR_JAVACLASS);

		NodeList oParamsElements = oItemElement.getElementsByTagName(LevelXmlSyntax.TAG_PARAMS);

		Element oParamsElement = null;
		int iNumberOfParams = oParamsElements.getLength();
		// Params are applied only when there is exactly one <params>; with none or several the
		// item keeps its defaults.
		if(iNumberOfParams == 1)
		{
			oParamsElement = (Element)oParamsElements.item(0);
		}

		// ** Klassenname korrekt? wirft Exception, falls nicht
		Class oClass = null;

		try
		{
			// The class is loaded through this handler's class loader, so item classes must be
			// visible to it.
			oClass = oClassLoader.loadClass(sCurJavaClass);
		}
		catch(ClassNotFoundException oException)
		{
			Debug.out(this.getClass().getName(), "could not load class '"+sCurJavaClass+"'!",Debug.LEVEL_CRITICAL);
			throw oException;
		}

		// ** nur Item-Klassen zulassen

		if(!Item.class.isAssignableFrom(oClass))
		{
			Debug.out(this.getClass().getName(), "class '"+sCurJavaClass+"' is not an item!",Debug.LEVEL_CRITICAL);
			// A class that is not an Item is logged and skipped, while an unknown class throws.
			return;
		}

		// ** Instantziieren

		Object oObject = this.createInstanceOf(oClass);

		// ** Parameter setzen, falls welche angegeben

		if(oObject != null)
		{
			// If createInstanceOf yields null, nothing is registered. The cast below throws
			// ClassCastException if the item class is not XMLSerializeable.
			if(oParamsElement != null)
			{
				((XMLSerializeable)oObject).loadFromDOM(oParamsElement);
			}
			
			// ** als Item-Typ registrieren
			
			ItemHandlerItem oItemHandlerItem = new ItemHandlerItem(
				(Item)oObject,
				sCurName
				);

			// Registered under the name given in the file.
			this.addType(oItemHandlerItem);
		}

	}
}
