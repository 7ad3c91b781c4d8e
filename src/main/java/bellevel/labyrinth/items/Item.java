package bellevel.labyrinth.items;

import javax.media.j3d.Node;
import javax.vecmath.Color3f;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import bellevel.labyrinth.Labyrinth;
import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.pacman.Pacman;
import bellevel.util.Debug;
import bellevel.util.Identifiable;
import bellevel.util.LevelXmlSyntax;
import bellevel.util.XMLSerializeable;

/**
 * Basis class of all item-objects in the labyrinth.
 * provides a common interface to be extented by subclasses for real implementation
 *
 * current responsibilities:
 * <ul>
 * <li>handle cloning of each implementation</li>
 * <li>load and save an item from XML</li>
 * <li>hold a renderable java3d node (subgraph)</li>
 * </ul>
 *
 */
public class Item implements XMLSerializeable, Cloneable, Identifiable, MessageListener {

	protected ID m_oID;
	protected Labyrinth m_oLabyrinth = null;
	public static Color3f black = new Color3f(0,0,0);
	public static Color3f white = new Color3f(1,1,1);

	/**
	 * Every item gets its own ID at construction; messages are addressed by it.
	 */
	public Item() {
		createNewID();
	}

	/**
	 * @return true, if this Item is able to be taken under some conditions (the definition of the condition is up to each specific implemenation!)
	 */
	public boolean isTakable(){
		return false;
	}

	/**
	 * @return id asigned to tahis Item
	 * @see Identifiable#getID()
	 */
	public ID getID(){
		return m_oID;
	}

	/**
	 * @param oID new id to be assigned to this Item
	 * @see Identifiable#setID(ID)
	 */
	public void setID(ID oID){
		m_oID = oID;
	}

	/** simple mutator to comply with te JavaBeans standard */
	public void take(Pacman oPacman) {}

	/** simple mutator to comply with te JavaBeans standard */
	public void execute(Pacman oPacman) {}

	/**
	 * simple getter to comply with the JavaBeans standard
	 *
	 * Note: this method might be overwritten by some implementations to return the proper java3d subgraph.
	 * by default the method returns <code>null</code>
	 * @return null
	 */
	public Node getNode() {
		return null;
	}

	/**
	 * @return cloned instance
	 * @see Cloneable#clone
	 */
	public Object clone(){
		// Starts as this, so a failed clone hands back the original rather than null.
		Item oResult = this;
		try {
			oResult = (Item)super.clone();
			// The shallow copy would share m_oID; a fresh ID keeps messages for the original from
			// reaching the copy.
			oResult.createNewID();
		} catch (CloneNotSupportedException ex) {
			Debug.out(getClass().getName(), ex,Debug.LEVEL_CRITICAL);
		}
		return oResult;
	}

	/**
	 * Equality is by runtime class name only; two items of one class are equal whatever their ID
	 * or state.
	 */
	public boolean equals(Object obj){
		if( obj == null )
			return false;
		if( !obj.getClass().getName().equals(this.getClass().getName()) )
			return false;
        return true;
	}

	/**
	 * Equal items, those of one class, give the same hash code.
	 */
	public int hashCode(){
		return getClass().getName().hashCode();
	}

	public void loadFromDOM(Element oElement) {
	}

	public Element saveToDOM(Document oDoc) {
		// Only the tag and class name are written; loadFromDOM reads nothing back.
		Element oItemElement = oDoc.createElement(LevelXmlSyntax.TAG_ITEM);
		oItemElement.setAttribute(LevelXmlSyntax.ATTR_JAVACLASS,getClass().getName());
		return oItemElement;
	}

	private void createNewID(){
		m_oID = new ID();
	}

	public void getMessage(Message oMessage) {
	}

	public boolean isVisible(){
		return true;
	}

	public void setVisibility(boolean bVisibility){
	}

	public boolean isCoreItem(){
		return false;
	}

	public void setLabyrinth(Labyrinth oLabyrinth){
		m_oLabyrinth = oLabyrinth;
	}
}
