package bellevel.labyrinth.cells;

import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.vecmath.Color3f;
import javax.vecmath.Tuple3i;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.items.Item;
import bellevel.message.MessageService;
import bellevel.util.Debug;
import bellevel.util.Introspectable;
import bellevel.util.ItemHandler;
import bellevel.util.LevelXmlSyntax;
import bellevel.util.XMLSerializeable;
import bellevel.util.XmlUtils;

/**
 * Base for labyrinth cells. It holds the walkable flag, the position and the attached items, while
 * subclasses supply geometry, textures and colors.
 */
public abstract class Cell implements XMLSerializeable, Cloneable,
    Introspectable {
  private boolean walkable = false;
  protected Vector items;
  private Tuple3i position;
  
  protected String m_sTemplateType = "";
  protected Hashtable m_oParameterValues;
  protected Vector m_oParameterNames;
  protected Vector m_oParameterDescriptions;
  protected Vector m_oParameterTypes;
	
  public static Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
  public static Color3f white = new Color3f(1.0f, 1.0f, 1.0f);
  /**
   * This appearance is shared by every cell and assigned to newly loaded shapes before any texture
   * or color is set.
   */
  protected static final Appearance DUMMY_APPEARANCE = new Appearance();
  static {
    Material dummy_material = new Material(white, black, white, white, 10.0f);
    dummy_material.setCapability(Material.ALLOW_COMPONENT_READ);
    DUMMY_APPEARANCE.setCapability(Appearance.ALLOW_MATERIAL_READ);
    DUMMY_APPEARANCE.setCapability(Appearance.ALLOW_TEXTURE_READ);
    DUMMY_APPEARANCE.setMaterial(dummy_material);
  }
  
  private boolean m_bMultiplayerGame = false;
  
  private boolean m_bWeAreServer = false;
  
  /**
   * Constructor for Cell
   * 
   * @param walkable
   */
  public Cell(boolean walkable) {
    this.walkable = walkable;
    
    m_oParameterDescriptions = new Vector();
    m_oParameterNames = new Vector();
    m_oParameterTypes = new Vector();
    m_oParameterValues = new Hashtable();
    
    items = new Vector();
  }
  

  abstract public void setTexture(int side, String sTextureName, long texId) throws Exception;

  abstract public Appearance[] getAppearance();
  
  abstract public void setColor(int side, Color3f color) throws Exception;
  
  public void setParameter(String sName, Object oValue) {
  	// TODO: implement in children
  }
  
  public Object getParameter(String sName) {
  	// TODO: implement in children
  	return null;
  }
  
  public int getParameterCount() {
    return m_oParameterNames.size();
  }
  
  public String getParameterName(int iPos) {
    return (String) m_oParameterNames.get(iPos);
  }
  
  public String getParameterDescription(int iPos) {
    return (String) m_oParameterDescriptions.get(iPos);
  }
  
  public Object getParameterType(int iPos) {
    return m_oParameterTypes.get(iPos);
  }
  
  
  /**
   * Call this before loadFromDOM. Items are read from XML only in single-player games or on the
   * server.
   */
  public void setGameMode(boolean bMultiplayerGame, boolean bWeAreServer) {
  	m_bMultiplayerGame = bMultiplayerGame;
  	m_bWeAreServer = bWeAreServer;
  	// a client gets the items from the server (ItemInfoContent), not from the celltype template
  	if (m_bMultiplayerGame && !m_bWeAreServer) items = new Vector();
  }
  
  /**
   * Set Position
   * 
   * @param pos
   */
  public void setPosition(Tuple3i pos) {
    position = pos;
  }
  
  /**
   * Ask Position
   * 
   * @return the position
   */
  public Tuple3i getPosition() {
    return position;
  }
  
  /**
   * @return if the Cell is walkable
   */
  public boolean isWalkable() {
    return walkable;
  }
  
  /**
   * @return true if there are item(s) attached
   */
  public boolean hasItems() {
    return (getItemsCount() != 0);
  }
  
  /**
   * @return an array of attached items
   */
  public Item[] getItems() {
    // Returns a fresh array snapshot, whereas getItemsVector hands out the live vector.
    Item[] i = new Item[getItemsCount()];
    for (int n = 0; n < getItemsCount(); n++) {
      i[n] = (Item) items.elementAt(n);
    }
    return i;
  }
 
  /**
   * @return a vector of attached items
   */
  public Vector getItemsVector() {
    // Changes through this vector affect the cell. cloneItems replaces the vector, so references
    // obtained earlier stop tracking the cell.
    return items;
  }
  
  
  /**
   * Replaces the attached items by registered clones of them
   */
  public void cloneItems() {
  	// Each item is cloned and registered with MessageService so that the clone receives messages
  	// itself.
  	Vector vecItemsCloned = new Vector();
  	int iCount = items.size();
  	for (int i=0; i<iCount; i++) {
  		Item oItem = (Item) ((Item) items.get(i)).clone();
      MessageService.getInstance().addMessageListener(oItem);

  		vecItemsCloned.add(oItem);
  	}

  	// replace items-vector with clones
  	items = vecItemsCloned;
  }
  
  
  /**
   * add an Item to the Cell
   * @param item the item to add
   */
  public void addItem(Item item) {
  	// Null items are ignored.
  	if (item != null) {
      items.addElement(item);
  	}
  }
  
  
  /**
   * add an Item to the Cell
   * @param sItemName the item type to add
   */
  public void addItem(String sItemName) {
    items.addElement(ItemHandler.getInstance().getItemInstance(sItemName));
  }
  
  /**
   * Ask for the number of Items attached
   * @return the number of items
   */
  public int getItemsCount() {
    return items.size();
  }


  /**
   * @return the scoreItemsCount
   */
  public long getScoreItemsCount() {
  
  	long lScoreItemsCount = 0;
  
  	for (int i=0; i<items.size(); i++) {
  		if (((Item) items.get(i)).isCoreItem())
  			lScoreItemsCount++;
  	}
  	
    return lScoreItemsCount;
  }


  /**
   * Only items attached at this moment get the labyrinth. Items added later need another call.
   */
  public void setLabyrinth(Labyrinth oLabyrinth) {
    for (int i=0; i<items.size(); i++) {
      ((Item) items.get(i)).setLabyrinth(oLabyrinth);
    }
  }
  
  
  /**
   * Ask for an Item by position
   * 
   * @param itemNr
   * @return the Item
   */
  public Item getItem(int itemNr) {
    return (Item) items.elementAt(itemNr);
  }
  
  /**
   * Remove all the Items
   */
  public void removeAllItems() {
    items.removeAllElements();
  }
  
  /**
   * Remove the given Item
   */
  public void removeItem(Item item) {
    items.remove(item);
  }
  
  /**
   * Remove Item at Position <I>itemNr</I>
   */
  public void removeItem(int itemNr) {
    items.remove(itemNr);
  }
  
  /**
   * @return the Java3D node of the cell, null in this base class
   */
  public Node getJ3DGroup() {
    return null;
  }
  
  
  /* (non-Javadoc)
   * @see bellevel.util.XMLSerializeable#loadFromDOM(org.w3c.dom.Element)
   */
  public void loadFromDOM(Element oElement) {
  	
    // A null element leaves the cell unchanged.
    if (oElement==null)
      return;
    
    ItemHandler oItemHandler = ItemHandler.getInstance();

    // Multiplayer clients skip the item list entirely.
    if (!m_bMultiplayerGame || m_bWeAreServer) {
	    Element elItems = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_ITEMS);
	    if ((elItems != null) && (elItems.hasChildNodes())) {
	    	
	      NodeList oChildren = elItems.getChildNodes();
	      for(int i = 0; i < oChildren.getLength(); i++) {
	        org.w3c.dom.Node ndCurrent = oChildren.item(i);
	        //only accept element-nodes
	        if((ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) &&
	            ((Element) ndCurrent).getTagName().equals(LevelXmlSyntax.TAG_ITEM)) {
	          
	          String sItemType = ((Element) ndCurrent).getAttribute(LevelXmlSyntax.ATTR_TYPE);
	          
	          // DOM returns "" for a missing attribute, so untyped item elements are skipped.
	          // Unknown types are logged and skipped.
	          if (!sItemType.equals("")) {
	            Item oCurrentItem = oItemHandler.getItemInstance(sItemType);
	            if (oCurrentItem != null) {
	              addItem(oCurrentItem);
	            } else {
	              Debug.out(getClass().getName(), "could not instantiate item of type: "+sItemType, Debug.LEVEL_WARNING);
	            }
	          }
	        }
	      }
	    }
    }
    XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
  }

  /* (non-Javadoc)
   * @see bellevel.util.XMLSerializeable#saveToDOM(org.w3c.dom.Document)
   */
  public Element saveToDOM(Document oDoc) {
    // The concrete class name is stored so the cell can be recreated by class. The items element
    // is written only when there is at least one item.
    Element oCell = oDoc.createElement(LevelXmlSyntax.TAG_CELL);
    oCell.setAttribute(LevelXmlSyntax.ATTR_JAVACLASS, getClass().getName());
    
    int iItemsCount = items.size();
    if (iItemsCount>0) {

    	Element oItemsElement = oDoc.createElement(LevelXmlSyntax.TAG_ITEMS);
      oCell.appendChild(oItemsElement);
    	
    	for (int i=0; i<iItemsCount; i++) {
    		Item oItem = (Item) items.get(i);
    		// Registers the item with ItemHandler, and the returned name becomes the type
    		// attribute that loadFromDOM resolves.
    		String sItemName = ItemHandler.getInstance().addItem(oItem);
    			
    		Element oItemElement = oDoc.createElement(LevelXmlSyntax.TAG_ITEM);
    		oItemsElement.appendChild(oItemElement);
    		oItemElement.setAttribute(LevelXmlSyntax.ATTR_TYPE, sItemName);
    	}
    }
    
    return oCell;
  }
  
  /**
   * @return overridden clone() Method 
   * Bei Vererbung muss ggf. diese Funktion überschrieben werden 
   */
  public Object clone() {
    try {
    	// Object.clone copies fields by reference. cloneItems then gives the copy its own
    	// registered item clones, so the two cells never share item objects. Returns null if
    	// cloning fails.
    	Cell oCell = (Cell) super.clone();
    	oCell.cloneItems();
      return oCell;
    } catch (CloneNotSupportedException ex) {
    	Debug.out(getClass().getName(), ex, Debug.LEVEL_CRITICAL);
     return null; 
    }
  }

  
  /**
   * @return overridden equals() Method 
   * Bei Vererbung muss ggf. diese Funktion überschrieben werden 
   */
  public boolean equals(Object obj) {
  	
  	// Equality requires the same concrete class and the same number of items, each found in the
  	// other cell in any order. Walkable and position are not compared.
  	if( obj == null || !obj.getClass().getName().equals(getClass().getName()) )
  	  return false;
  	
  	Cell oCell = (Cell) obj;
  	
  	Vector vecObjItems = oCell.getItemsVector();
  	
  	if ( vecObjItems.size() != items.size() )
  	  return false;
  	
  	for (int i=0; i<items.size(); i++) {
  		Item oCurrentItem = (Item) items.get(i);
    		
  		if( !vecObjItems.contains(oCurrentItem) )
  			return false;
  			
  	}
    
  	return true;
  }
}
