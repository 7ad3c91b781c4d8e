/*
 * Models a labyrinth cell as a single cone with no walls, placed at its grid position. Each
 * instance builds one cone template. setTexture and setColor replace the template's appearance,
 * and getJ3DGroup wraps a fresh clone of it in a TransformGroup moved to the position. loadFromDOM
 * passes each texture entry of a params element to setTexture, and saveToDOM writes the template's
 * current texture back as one such entry, so texturing, saving and later views all work from that
 * one appearance.
 */
package bellevel.labyrinth.cells;

import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Primitive;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.SceneGraphObject;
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

import bellevel.util.Debug;
import bellevel.util.LevelXmlSyntax;
import bellevel.util.ResourceHandler;
import bellevel.util.XmlUtils;

/**
 * Einfache Zelle ohne Wände, die einen Kegel darstellt.
 * @see bellevel.labyrinth.cells.Cell
 */
public class CellSimpleCone extends Cell {
	
	/**
	 * Replaced on every getJ3DGroup call; only the most recently returned view is held.
	 */
	private TransformGroup view;
	
	/**
	 * Stays null after the no-argument constructor until setPosition is called; build then leaves
	 * the cone at the origin.
	 */
	private Tuple3i position;
	
	/**
	 * Template built during construction, before either constructor body runs.
	 */
	protected Cone cone = this.getNode();
	

	public CellSimpleCone(){
		super(false);
	}
	public CellSimpleCone(  Tuple3i pos ) {
		super( false );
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
	 * Each call makes a new TransformGroup, and grid coordinates become world units one to one, so
	 * position (2, 0, 3) puts the cone at (2.0, 0.0, 3.0).
	 */
	private void build(){
		Transform3D tr = new Transform3D();
		if (position!=null){
			tr.setTranslation(new Vector3f(position.x,position.y, position.z));
		}
		this.view = new TransformGroup(tr);
		// The returned subtree shares its appearance with the template, since one compiled into an
		// earlier view cannot be duplicated; setTexture and setColor give the template a new one.
		this.view.addChild(cone.cloneTree());		
	}

	/**
	 * Builds a fresh appearance on every call, so a colour set earlier by setColor is replaced. A
	 * texture that ResourceHandler cannot supply is only logged, and the appearance is then left
	 * without a texture.
	 */
	public void setTexture(int side, String sTextureName, long texId) throws Exception{
		ResourceHandler oResourceHandler=ResourceHandler.getInstance();		
		Texture tex= oResourceHandler.getTexture(sTextureName);
		String sMessage = (tex == null) ? "texture "+sTextureName+" not available" : "texture "+sTextureName+" loaded";
		Debug.out(this.getClass().getName(),sMessage,Debug.LEVEL_NOTICE);		
		Appearance app = new Appearance();
		// Texture read access lets saveToDOM fetch the texture back from the appearance.
		app.setCapability(Appearance.ALLOW_TEXTURE_READ);
		TextureAttributes texAttr = new TextureAttributes();
		// MODULATE multiplies the texture by the lit material colour, so lighting still shades the
		// textured cone.
		texAttr.setTextureMode( TextureAttributes.MODULATE );
		app.setTextureAttributes(texAttr);
		app.setTexture( tex );
		app.setMaterial(new Material(Cell.white,black,white,white,10.0f));
		this.cone.setAppearance(app);
	}

	/**
	 * Replaces the whole appearance, so a texture set by setTexture is dropped; the ambient and
	 * diffuse colours both take the given colour.
	 */
	public void setColor(int side, Color3f color) {		
		Material material = new Material(color,black,color,white,10.0f);
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setLightingEnable(true);
		Appearance appearance = new Appearance();
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);		
		appearance.setMaterial(material);
		this.cone.setAppearance(appearance);			
	}

	private Cone getNode(){
		// Normals are needed for lighting and texture coordinates for setTexture; the
		// appearance-modify flag lets setTexture and setColor replace the appearance later. A
		// radius of 0.3 and a height of 1.0 keep the cone within one grid unit.
		Cone cone=new Cone(0.3f, 1.0f, Cone.GENERATE_NORMALS+Cone.GENERATE_TEXTURE_COORDS+Cone.ENABLE_APPEARANCE_MODIFY, null);
		cone.setNumTriangles(5);
		return cone;
	}
	public Appearance[] getAppearance(){
		Appearance[] appearance=new Appearance[1];
		appearance[0]=cone.getAppearance();
		return appearance;
	}

	public  void loadFromDOM(Element oElement){
		super.loadFromDOM( oElement );		
		if (oElement==null) return;
		ResourceHandler.getInstance();
		Element elParams = null;
		// Accepts either the params element itself or a cell element holding one as a child;
		// without one, only the superclass data is loaded.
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
						// A missing or non-numeric side attribute makes the parse throw
						// NumberFormatException, which is logged and leaves the side at 0.
						int iSide = 0;						
						try{
							String sSide= ((Element)ndCurrent).getAttribute("side");		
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
							// saveToDOM writes links as "#name", so the leading hash is dropped:
							// "#wall" looks up "wall".
							if (sResName.startsWith("#"))
								sResName=sResName.substring(1);
							// A failure is only logged, so the remaining texture elements are
							// still processed, and a later one replaces the appearance an earlier
							// one set.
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
		
		Debug.out(this.getClass().getName(), "cone == " + cone);
		Debug.out(this.getClass().getName(), "cone.getAppearance() == " + cone.getAppearance());
		Debug.out(this.getClass().getName(), "cone.getAppearance().getTexture() == " + cone.getAppearance().getTexture());
		// Registers the template's current texture with ResourceHandler and links to the name it
		// returns, in the hashed form that loadFromDOM strips.
		String sTextureName = oResourceHandler.addTexture( cone.getAppearance().getTexture() );						
		Element elTexture = oDoc.createElement( LevelXmlSyntax.TAG_TEX );								
		elTexture.setAttribute( LevelXmlSyntax.ATTR_TEX_SIDE, "4");
		Element elResourceLink = oDoc.createElement( LevelXmlSyntax.TAG_RESOURCELINK );
		elResourceLink.setAttribute( "xlink:type", "simple");		
		elResourceLink.setAttribute( LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#"+sTextureName );
		elTexture.appendChild( elResourceLink );
		elParams.appendChild( elTexture );
		oCell.appendChild( elParams );
		return oCell;
	}

	public Object clone(){
		// its own cone, which keeps the appearance of this cell until one is set anew
		CellSimpleCone oCell = (CellSimpleCone) super.clone();
		oCell.cone = (Cone) cone.cloneTree();
		return oCell;
	}


}
