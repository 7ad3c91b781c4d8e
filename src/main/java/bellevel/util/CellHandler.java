package bellevel.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import bellevel.labyrinth.cells.Cell;

/**
 * Klasse zur Verwaltung von &lt;Cell&gt;s. Instanzen von <CODE>Cell</CODE> k&ouml;nnen
 * hinzugef&uuml;gt und erzeugt werden.<BR>
 * Eine Instanz dieser Klasse k&ouml;nnen die Klassen erfragen, die eine bestimmte
 * Zelle im Labyrinth erzeugen wollen.
 * <p>
 * Eine Instanz bei der Klasse erfragen Sie mit
 * <pre>
 *  CellHandler oInstance = CellHandler.getInstance();
 * </pre>
 * Auch ist es m&ouml;glich, TypeHandler-Items mit einem bestimmten Namen zu
 * bef&uuml;llen und sie dann anhand dieses Namens zu erfragen:
 * <pre>
 *  Cell oInstance = (Cell) oHandler.getInstanceOf("My Empty Cell");
 * </pre>
 */
public class CellHandler
       extends TypeHandler
       implements XMLSerializeable
{
	/**
	 * Created lazily by the first getInstance call. reset keeps this same instance.
	 */
	private static CellHandler m_oInstance = null;
	
	/**
	 * Interner Konstruktor
	 */
	private CellHandler()
	{
		// "celltype" is also the element name written in saveTypeElementToDOM, so saved types can
		// be loaded back.
		super(false, "celltypes", "celltype");
	}   // Constructor
	
	/**
	 * Instanz erzeugen oder erfragen
	 */
	public static CellHandler getInstance()
	{
		if (m_oInstance==null)
			m_oInstance = new CellHandler();
		return m_oInstance;
	}   // getInstance
	
	/**
	 * Setzt den Handler zur&uuml;ck.
	 */
	public void reset()
	{
		super.reset();
	}   // reset
	
	/**
	 * Bestimmte Cell erfragen.
	 * @param sName Name der gew&uuml;nschten Cell
	 */
	public Cell getCellInstance(String sName)
	{
		return (Cell)getInstanceOf(sName);
	}   // getCellInstance
	
	/**
	 * Cell hinzuf&uuml;gen. Bereits vorhandene Instanzen werden nicht hinzugef&uuml;gt,
	 * es wird der Name des vorhandenen Eintrags geliefert.
	 * @param oCell Cell, die gespeichert werden soll
	 * @return Name, unter dem die Cell gespeichert wurde.
	 */
	public String addCell(Cell oCell)
	{
		return addCell(oCell, false);
	}   // addCell
	
	/**
	 * Cell hinzuf&uuml;gen. Bereits vorhandene Instanzen werden nicht hinzugef&uuml;gt,
	 * es wird der Name des vorhandenen Eintrags geliefert.
	 * @param oCell Cell, die gespeichert werden soll
	 * @param bDoEnforce Soll das Handlerelement auf jeden Fall hinzugef&uuml;gt werden
	 * (auch, wenn es bereits existiert?)
	 * @return Name, unter dem die Cell gespeichert wurde.
	 */
	public String addCell(Cell oCell, boolean bDoEnforce)
	{
		String sCellTypeName = null;
		// Alten Klassennamen (Zelltyp!) suchen
		if (!bDoEnforce)
			sCellTypeName = getTypeName(oCell);
		// Und falls dieser noch nicht gefunden wurde, mit eindeutigem Klassennamen
		// hinzuf&uuml;gen.
		if (sCellTypeName==null)
		{   // Hinzuf&uuml;gen
			CellHandlerItem oCellHandlerItem = new CellHandlerItem(oCell);
			addType(oCellHandlerItem);
			// Without a given name, the item creates its own name, which is read back after
			// adding.
			sCellTypeName = oCellHandlerItem.getName();
		}   // if
		return sCellTypeName;
	}   // addCell
	
	/**
	 * L&auml;dt einen Celltyp aus dem DOM.
	 */
	protected void loadTypeFromDOM(Element oCelltypeElement)
			throws ClassNotFoundException, XMLMissingAttributeException
	{
		ClassLoader oClassLoader = getClass().getClassLoader();
		Class oClass = null;
		
		String sCurName = oCelltypeElement.getAttribute("name");
		// getAttribute returns "" for an absent attribute, so this one test covers both a missing
		// and an empty name.
		if (sCurName.equals(""))
			throw new XMLMissingAttributeException("name");
		
		// Searches all descendants, not only direct children. Exactly one <cell> is accepted. Any
		// other count is logged and the type is skipped without an exception, unlike missing
		// attributes, which throw.
		NodeList oCellNodes = oCelltypeElement.getElementsByTagName("cell");
		int iCellNodes = oCellNodes.getLength();
		if (iCellNodes<1)
		{   // Kein <cell>-Element...
			Debug.out(getClass().getName(), "no <cell>-element found. cannot load celltype.", Debug.LEVEL_CRITICAL);
			return;
		}
		if (iCellNodes>1)
		{   // Mehr als ein <cell>-Element...
			Debug.out(getClass().getName(), new Integer(oCellNodes.getLength()).toString()+" <cell>-elements found. needing only one. cannot load celltype.", Debug.LEVEL_CRITICAL);
			return;
		}
		Element oCellElement = (Element)oCellNodes.item(0);
		
		String sCurJavaClass = oCellElement.getAttribute("javaclass");
		if (sCurJavaClass.equals(""))
			throw new XMLMissingAttributeException("javaclass");
		
		// Klasse laden
		try
		{
			// Uses this class's own loader to resolve the javaclass name.
			oClass = oClassLoader.loadClass(sCurJavaClass);
		} catch (ClassNotFoundException oException) {
			Debug.out(getClass().getName(), "could not load class '"+sCurJavaClass+"'!", Debug.LEVEL_CRITICAL);
			// Rethrown after logging, so the caller still sees the failure.
			throw oException;
		}   // try-catch
		
		// Instanz erzeugen
		Object oObject = createInstanceOf(oClass);
		// If no instance was created, the type is skipped.
		if (oObject!=null)
		{
			Debug.out(getClass().getName(), "loading parameters...", Debug.LEVEL_NOTICE);
			// Instanz mit entsprechenden Einstellungen f&uuml;llen
			((XMLSerializeable)oObject).loadFromDOM(oCellElement);
			
			// und in Liste einf&uuml;gen
			Debug.out(getClass().getName(), "Adding instance of class '"+sCurJavaClass+"' to repository.");
			
			// Stored under the name from the XML rather than a generated one, so names survive a
			// save and reload.
			CellHandlerItem oCellHandlerItem = new CellHandlerItem((Cell)oObject, sCurName);
			addType(oCellHandlerItem);
		}   // if
	}   // loadTypeFromDOM
	
	/**
	 * Speichern eines einzelnen Celltyps in ein DOM-Tree.
	 */
	protected Element saveTypeElementToDOM(TypeHandlerItem oTypeHandlerItem, Document oDocument)
	{
		// Celltype-Element erzeugen und Namen eintragen.
		Element oCelltypeElement = oDocument.createElement("celltype");
		oCelltypeElement.setAttribute("name", oTypeHandlerItem.getName());
		
		// Gespeichertes Cell-Objekt im DOM speichern
		Element oCellElement = ((Cell)oTypeHandlerItem.getInstance()).saveToDOM(oDocument);
		// Mirrors the input read by loadTypeFromDOM: one celltype element with a name and a single
		// cell child.
		oCelltypeElement.appendChild(oCellElement);
		
		return oCelltypeElement;
	}   // saveTypeElementToDOM
}   // CellHandler
