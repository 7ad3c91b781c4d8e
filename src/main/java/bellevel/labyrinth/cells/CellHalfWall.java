/*
 * Models a labyrinth cell as a flat slab, a Box 1 wide, 0.2 high and 1 deep lying at the bottom of
 * the unit cell. The single box is a template: setTexture, setColor and loadFromDOM replace its
 * one appearance and ignore any side, and getJ3DGroup wraps a clone of it in a new TransformGroup
 * at the cell position. saveToDOM writes the box texture as one texture element, which loadFromDOM
 * reads back.
 */
package bellevel.labyrinth.cells;

import com.sun.j3d.utils.geometry.Box;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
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
 * CellHalfWall ist eine flache Mauerplatte im unteren Teil der Zelle.<br>
 */
public class CellHalfWall extends Cell {
    
    
    // view  
    private TransformGroup view;
    
    // position
    private Tuple3i position;
    
    /**
     * Template for every view; clone gives each copied cell its own box.
     */
    protected Box box;
    

    public CellHalfWall() {
    	super(false);
    	box = getNode();
    }

    public CellHalfWall(Tuple3i pos) {
    	super(false);
    	box = getNode();
        this.setPosition(pos);
    }
    
    public void setPosition(Tuple3i pos) {
        position = pos;
    }

    public Tuple3i getPosition() {
		return this.position;
    }

	public void setSideMask(int sideMask) {
		
	}

    /**
     * Each call builds a new group around a new clone of box.
     */
    public Node getJ3DGroup() {
        build();
        return view;
    }

    private void build() {
        Transform3D tr = new Transform3D();
    	
    	if(position != null) {
        	// Lowered by 0.4 so the slab, 0.1 on either side of its centre, fills the bottom fifth
        	// of the cell: for y = 2 it spans 1.5 to 1.7.
        	tr.setTranslation(new Vector3f(position.x, position.y-0.4f, position.z));
    	}
    	
        // Cloning lets getJ3DGroup be called any number of times. The copy shares its appearance
        // with box, since one compiled into an earlier view cannot be duplicated. An appearance set
        // on box later only reaches views built afterwards.
        view = new TransformGroup(tr);
    	
        view.addChild(box.cloneTree());
        
    }

    
    /**
     * side and texId have no effect; the texture goes onto the whole box, and a missing texture is
     * only logged and leaves the appearance without one.
     */
    public void setTexture(int side, java.lang.String sTextureName, long texId) throws Exception {
    
        // hole die Textur aus dem ResourceHandler
        ResourceHandler oResourceHandler = ResourceHandler.getInstance();
        Texture tex = oResourceHandler.getTexture(sTextureName);
		java.lang.String sMessage = tex == null ? "texture " + sTextureName + " not available" : "texture " + sTextureName + " loaded"; 
		Debug.out(this.getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
		
        // diese Textur dann noch aufs Box legen
        Appearance app = new Appearance();
        // Read capability lets saveToDOM fetch the texture after the box is live or compiled.
        app.setCapability(Appearance.ALLOW_TEXTURE_READ);
        TextureAttributes texAttr = new TextureAttributes();
        // MODULATE multiplies the texture by the lit white material, so lighting still shades the
        // slab.
        texAttr.setTextureMode(TextureAttributes.MODULATE);
        app.setTextureAttributes(texAttr);
        app.setTexture(tex);
        app.setMaterial(new Material(white, black, white, white, 10));
        box.setAppearance(app);
    }
    
    /**
     * side has no effect; color sets the ambient and diffuse colour of one material on the whole
     * box, replacing any texture appearance.
     */
    public void setColor(int side, Color3f color) {
    
        Material material = new Material(color, black, color, white, 10);
		material.setCapability(Material.ALLOW_COMPONENT_READ);
        material.setLightingEnable(true);
        Appearance appearance = new Appearance();
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
        appearance.setMaterial(material);
        box.setAppearance(appearance);
        
    }
    
    
    private Box getNode() {
                
        // Box takes half extents, so 0.5, 0.1 and 0.5 give a 1 by 0.2 by 1 slab; the flags add
        // normals for lighting, texture coordinates for setTexture, and allow the appearance to be
        // replaced later.
        return new Box(0.5f, 0.1f, 0.5f, Box.GENERATE_NORMALS+Box.GENERATE_TEXTURE_COORDS+Box.ENABLE_APPEARANCE_MODIFY, null);
    }
    
    
    /**
     * One entry, because the box carries a single appearance for all its faces.
     */
    public Appearance[] getAppearance() {
        
        Appearance[] appearance = new Appearance[1];
        
        appearance[0] = box.getAppearance();
        
        return appearance;
    }
    
    
    /**
     * Each texture child replaces the box appearance, so the last one wins; the side attribute is
     * parsed but setTexture ignores it.
     */
    public void loadFromDOM(Element oElement) {
    	super.loadFromDOM(oElement);
    	
    	if(oElement == null)
    		return;
    	
    	ResourceHandler.getInstance();
    	
    	Element elParams = null;
    	if(oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS))
    		elParams = oElement;
    	else
    		elParams = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
    	
    	if(elParams != null && elParams.hasChildNodes()) {
    		NodeList oChildren = elParams.getChildNodes();
    		
    		for(int i=0; i < oChildren.getLength(); i++) {
    			org.w3c.dom.Node ndCurrent = oChildren.item(i);
    			
    			if(ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
    				&& ((Element)ndCurrent).getTagName().equals("texture")) {
    				// Seitenangabe als Zahl im Attribut "side"
    				int iSide = 0;
    				
    				try {
        				java.lang.String sSide = ((Element)ndCurrent).getAttribute("side");
        				if(sSide != null)
        					iSide = Integer.valueOf(sSide).intValue();
    				} catch(NumberFormatException nfe) {
    					Debug.out(this.getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
    				}
    				
    				Element elResLink = XmlUtils.getChildElement((Element)ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
    				java.lang.String sResName = "";
    				if(elResLink != null) {
    					sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
    					if(sResName.startsWith("#"))
    						sResName = sResName.substring(1);
    					
    					try {
    						setTexture(iSide, sResName, 0);
    					} catch(Exception ex) {
    						Debug.out(this.getClass().getName(), ex, Debug.LEVEL_WARNING);
    						Debug.out(this.getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Writes the single box texture as one texture element with side fixed at 4 and a link #name,
     * the name coming from ResourceHandler.
     */
    public Element saveToDOM(Document oDoc) {
    	Element oCell = super.saveToDOM(oDoc);
    	
    	Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
    	ResourceHandler oResourceHandler = ResourceHandler.getInstance();

    	// Logs the box, its appearance and its texture before the texture is registered.
    	Debug.out(this.getClass().getName(), "box == " + box);
    	Debug.out(this.getClass().getName(), "box.getAppearance() == " + box.getAppearance());
    	Debug.out(this.getClass().getName(), "box.getAppearance().getTexture() == " + box.getAppearance().getTexture());
		java.lang.String sTextureName = oResourceHandler.addTexture(box.getAppearance().getTexture());
		Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
		elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, "4");
		Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
		elResourceLink.setAttribute("xlink:type", "simple");
		elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#" + sTextureName);
		elTexture.appendChild(elResourceLink);
		
		elParams.appendChild(elTexture);
    	
    	oCell.appendChild(elParams);
    	
    	return oCell;
    }
    
    public Object clone() {
    	CellHalfWall cellHalfWall = (CellHalfWall)super.clone();
    	// its own box, which keeps the appearance of this cell until one is set anew
    	cellHalfWall.box = (Box) box.cloneTree();
    	
    	return cellHalfWall;
    }
    
}
