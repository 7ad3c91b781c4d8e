/*
 * Models a door cell. A 3DS door model is loaded once per class and scaled, and each instance gets
 * its own deep copy, whose shapes are collected into shapes_vector. setTexture and setColor put
 * one appearance on every collected shape. getJ3DGroup clones the instance's model into a
 * TransformGroup moved to the cell's position and adds the nodes of the cell's items. saveToDOM
 * writes one texture entry per shape, and loadFromDOM passes each entry back to setTexture.
 * Instances never change the static MODEL; they only copy it.
 */
package bellevel.labyrinth.cells;

import com.mnstarfire.loaders3d.Inspector3DS;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Tuple3i;
import javax.vecmath.Vector3f;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import bellevel.labyrinth.items.Item;
import bellevel.util.Debug;
import bellevel.util.LevelXmlSyntax;
import bellevel.util.ResourceHandler;
import bellevel.util.XmlUtils;

/**
 * stellt eine Tuer dar.
 * <br> 
 *@see bellevel.labyrinth.cells.Cell
 */
public class CellSimpleDoorEast extends Cell {
	
	/**
	 * Replaced on every getJ3DGroup call; only the most recently returned view is held.
	 */
	private TransformGroup view;

	/**
	 * Stays null after the no-argument constructor until setPosition is called; build then leaves
	 * the door at the origin.
	 */
	private Tuple3i position;
	

	/**
	 * This instance's own copy of MODEL, from which every view is cloned.
	 */
	protected TransformGroup model; 
	/**
	 * The Shape3D nodes of model in depth-first order; entry i is saved with side 1<<i.
	 */
	private Vector shapes_vector = new Vector();
	protected static TransformGroup MODEL = null;
	
	static {
		if(MODEL == null){
			// .3ds-Modell einbinden
			URL url = ClassLoader.getSystemResource("media/models/Simple_open_door.3DS");
			Inspector3DS loader = null;
			try{
				loader = new Inspector3DS(url.toURI().getPath());
			}catch(Exception e){
				e.printStackTrace();
				// the class cannot work without its model: its initialisation fails with this cause
				throw new ExceptionInInitializerError(e);
			}
			loader.setTextureLightingOn();
			loader.parseIt();
			
			MODEL = loader.getModel();
			Transform3D modelTransform = new Transform3D();
			MODEL.getTransform(modelTransform);			
			// setScale replaces only the scale of the model's own transform and keeps its loaded
			// rotation and translation; every copy taken in getNode inherits it.
			modelTransform.setScale(0.0254);
			MODEL.setTransform(modelTransform);
		}
		
	}
	
	public CellSimpleDoorEast(){
		super(true);
		model = getNode();
		
	}
	public CellSimpleDoorEast( Tuple3i pos ) {
		super( true );
		model = getNode();
		this.setPosition( pos ); 
	}
	
	/**
	 * Setzt die Position der Zelle im Netz.
	 * @param pos Koordinaten der Zelle
	 * @see Cell#setPosition(javax.vecmath.Tuple3i)	 
	 */
	
	public void setPosition(Tuple3i pos) {
		this.position = pos;
	}
	
	public Tuple3i getPosition() {
		return this.position;
	}
	
	public void setSideMask( int sideMask) {
		
	}
	
	/**
	 * Liefert die j3d-Darstellung der Zelle. Verwendet nur eine TransformGroup.
	 * @see Cell#getJ3DGroup()
	 */
	
	public Node getJ3DGroup() {
		this.build();
		return this.view;
	}
	
	/**
	 * Grid coordinates become world units one to one, so position (1, 0, 4) puts the door at (1.0,
	 * 0.0, 4.0).
	 */
	private void build(){
		Transform3D tr = new Transform3D();
		if (position!=null){
			tr.setTranslation(new Vector3f(position.x,position.y, position.z));
		}		
		this.view = new TransformGroup(tr);
		// This clones model once more, sharing its appearances (one compiled into an earlier view
		// cannot be duplicated). Later changes to shapes_vector replace the appearances of model only
		// and do not reach views already returned.
		this.view.addChild(model.cloneTree());
		
		if( hasItems() ){
			Item[] items = getItems();
			for( int i=0; i<items.length; i++ ){
				Node n = items[i].getNode();
				// a node still attached to an earlier view stays there
				if( n!=null && n.getParent()==null ){
					this.view.addChild( n );				
				}
			}
		}
	}
	/**
	 * One appearance object is shared by all shapes, so every part of the door gets the same
	 * texture. A texture that ResourceHandler cannot supply is only logged, and the shapes are
	 * then left without a texture.
	 */
	public void setTexture(int side, String sTextureName, long texId) throws Exception{
		ResourceHandler oResourceHandler=ResourceHandler.getInstance();
		Texture tex= oResourceHandler.getTexture(sTextureName);
		String sMessage = (tex == null) ? "texture "+sTextureName+" not available" : "texture "+sTextureName+" loaded";
		Debug.out(this.getClass().getName(),sMessage,Debug.LEVEL_NOTICE);
		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_TEXTURE_READ);
		TextureAttributes texAttr = new TextureAttributes();
		texAttr.setTextureMode( TextureAttributes.MODULATE );
		app.setTextureAttributes(texAttr);
		app.setTexture( tex );
		app.setMaterial(new Material(Cell.white,black,white,white,10.0f));
		for (int i = 0;i<shapes_vector.size();i++) {
			((Shape3D)shapes_vector.get(i)).setAppearance(app);
		}
	}
	
	/**
	 * Replaces each shape's whole appearance, so a texture set by setTexture is dropped; the
	 * ambient and diffuse colours both take the given colour.
	 */
	public void setColor(int side, Color3f color) {		
		Material material = new Material(color,black,color,white,10.0f);
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setLightingEnable(true);
		Appearance appearance = new Appearance();
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);		
		appearance.setMaterial(material);
		for(int i =0;i<shapes_vector.size();i++){			
			((Shape3D)shapes_vector.get(i)).setAppearance(appearance);
		}
		
	}
	
	private TransformGroup getNode(){
		// With forceDuplicate set, node components are copied too, so this copy shares no geometry
		// or appearance objects with MODEL; getAllShapes then gives each shape DUMMY_APPEARANCE
		// and records it.
		TransformGroup tg = (TransformGroup)MODEL.cloneTree(true);
		getAllShapes(tg.getAllChildren());
		return tg;
	}
	/**
	 * Reads only the first two collected shapes, by their position in shapes_vector.
	 */
	public Appearance[] getAppearance(){
		Appearance[] appearance=new Appearance[2];
		for(int i =0;i<2;i++){
			appearance[i] = ((Shape3D)shapes_vector.get(i)).getAppearance();
		}
		return appearance;
	}
	public void removeAppearance(int Side){
	}
	
	
	
	public void setAppearance(int side,Appearance appearance){

	}
	
	/**
	 * Appends without clearing, so each call must start from a vector that holds no shapes of
	 * another tree. Read access lets getAppearance and saveToDOM read each shape's appearance
	 * back.
	 */
	private void getAllShapes(Enumeration e) {
		
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if( o instanceof Shape3D) {
				((Shape3D)o).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
				((Shape3D)o).setAppearance(DUMMY_APPEARANCE);
				shapes_vector.add(o);
			}
			if(o instanceof Group){
				 Group g = (Group) o;
				 getAllShapes(g.getAllChildren());
			}
			
		}
	}
	
	/**
	 * Each texture element is applied to every shape, whatever its side, so when several entries
	 * are loaded the last one that resolves decides the texture of the whole door.
	 */
	public  void loadFromDOM(Element oElement){
			
		super.loadFromDOM(oElement);
		if (oElement==null) return;
		ResourceHandler.getInstance();
		Element elParams = null;
		if( oElement.getTagName().equals( LevelXmlSyntax.TAG_PARAMS) )
			elParams = oElement;
		else
			elParams = XmlUtils.getChildElement( oElement, LevelXmlSyntax.TAG_PARAMS ); 
		if( elParams!=null && elParams.hasChildNodes() ){		
			NodeList oChildren = elParams.getChildNodes();
			for( int i = 0; i<oChildren.getLength(); i++ ){
				org.w3c.dom.Node ndCurrent = oChildren.item(i);
				if( ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE ){	
					if( ((Element) ndCurrent).getTagName().equals("texture")){	
						int iSide = 0;						
						try{
							String sSide= ((Element)ndCurrent).getAttribute("side");		
							// A missing or non-numeric side attribute makes the parse throw
							// NumberFormatException, which is logged and leaves the side at 0.
							if (sSide != null)
								iSide = new Integer(sSide).intValue();
						}catch(NumberFormatException ex){
							Debug.out(this.getClass().getName(),"keine Zahl vorgefunden",Debug.LEVEL_WARNING);
						}						
						String sResName = "";
						Element elResLink = XmlUtils.getChildElement( (Element)ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);						
						if (elResLink != null){
							long texId=0;						
							sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
							// saveToDOM writes links as "#name", so "#wood" looks up "wood".
							if (sResName.startsWith("#"))
								sResName=sResName.substring(1);
							try {
								setTexture(iSide,sResName,texId);
							} catch (Exception ex) {
								Debug.out(this.getClass().getName(), ex, Debug.LEVEL_WARNING);							
								Debug.out(this.getClass().getName(),"error assigning texture", Debug.LEVEL_WARNING);
							}							
						}
					}
				}
			}			
		}		
			
	}
	public Element saveToDOM( Document oDoc ){
		
		Element oCell = super.saveToDOM( oDoc );				
		Element elParams = oDoc.createElement( LevelXmlSyntax.TAG_PARAMS );
		
		
		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		// One entry per collected shape: with three shapes, the sides written are 1, 2 and 4.
		for( int iSide=0; iSide<shapes_vector.size(); iSide++ ){
			Debug.out(this.getClass().getName(), "shapes_vector.get("+iSide+") == " + shapes_vector.get(iSide));
			Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance() == " + ((Shape3D)shapes_vector.get(iSide)).getAppearance());
			Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance().getTexture() == " + ((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture());
			// Registers the shape's current texture with ResourceHandler and links to the name it
			// returns.
			String sTextureName = oResourceHandler.addTexture( ((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture() );						
			Element elTexture = oDoc.createElement( LevelXmlSyntax.TAG_TEX );								
			elTexture.setAttribute( LevelXmlSyntax.ATTR_TEX_SIDE, ""+(1<<iSide) );
			Element elResourceLink = oDoc.createElement( LevelXmlSyntax.TAG_RESOURCELINK );
			elResourceLink.setAttribute( "xlink:type", "simple");		
			elResourceLink.setAttribute( LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#"+sTextureName );
			elTexture.appendChild( elResourceLink );
			elParams.appendChild( elTexture );
		}
		oCell.appendChild( elParams );
		return oCell;
		
	}
		
public Object clone(){
	// The copy gets its own model and shapes, which keep the appearances of this cell until
	// one is set anew, so texturing or colouring it changes no other cell.
	CellSimpleDoorEast oCell = (CellSimpleDoorEast) super.clone();
	oCell.model = (TransformGroup) model.cloneTree();
	// getAllShapes appends, so the copy gets an empty vector of its own before its shapes are
	// collected.
	oCell.shapes_vector = new Vector();
	oCell.getAllShapes(oCell.model.getAllChildren());
	return oCell;
}


}
