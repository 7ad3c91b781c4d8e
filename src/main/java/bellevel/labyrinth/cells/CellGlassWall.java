/*
 * Models a labyrinth cell as six see-through square faces of a unit cube around the cell position,
 * each a Shape3D in sides, indexed 0 to 5 in the bit order of the SIDE_ constants. Textures and
 * colours arrive through setParameter, setTexture, setColor or loadFromDOM, and each call replaces
 * the appearance of all six faces at once; setTexture also keeps the texture name for
 * getParameter. getJ3DGroup builds a fresh translated TransformGroup on every call, rotating a
 * face into place for each side whose sideMask bit is clear and making it 70% transparent.
 * saveToDOM writes one texture element per face, which loadFromDOM reads back.
 */
package bellevel.labyrinth.cells;

import javax.media.j3d.Appearance;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Tuple3i;
import javax.vecmath.Vector3f;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import bellevel.labyrinth.P3DException;
import bellevel.util.Debug;
import bellevel.util.LevelXmlSyntax;
import bellevel.util.ResourceHandler;
import bellevel.util.XmlUtils;

/**
 * Eine WandScheibe aus Glas.
 */
public class CellGlassWall extends Cell {
    
	
	// view  
	private TransformGroup view;
	
    // position
    private Tuple3i position;
    
    // Bit-Maske, welche Seiten da sein sollen
    // Muster: Bits fuer unten, oben, hinten, links, vorne, rechts
    private int sideMask = 0;
    
    // die jeweilige Seite als Shape3D
    private Shape3D[] sides = new Shape3D[6];
    
    // die Textur-Ids der jeweiligen Seite
    private long[] texIds = new long[6];
    
    /**
     * Texture names by face index, returned by getParameter for texture1 to texture6; only
     * setTexture writes them, and it writes the same name into all six.
     */
    private java.lang.String[] m_sTextureTypeNames = new java.lang.String[6];
    
    // Seiten-Konstanten
    public static final int SIDE_RIGHT = 1;
    /**
     * Each constant is one bit, and its place in 64 + mask read as binary gives the face index:
     * RIGHT 1 is index 0, FRONT 2 index 1, LEFT 4 index 2, BACK 8 index 3, UP 16 index 4 and DOWN
     * 32 index 5.
     */
    public static final int SIDE_LEFT = 4;
    public static final int SIDE_FRONT = 2;
    public static final int SIDE_BACK = 8;
    public static final int SIDE_UP = 16;
    public static final int SIDE_DOWN = 32;
    /**
     * All six bits set: 1 + 2 + 4 + 8 + 16 + 32 = 63.
     */
    public static final int SIDES_ALL = 63;
    /**
     * The four side walls, 1 + 2 + 4 + 8 = 15, which is also the largest mask setSideMask accepts.
     */
    public static final int SIDES_LEVEL = 15;
    
    /**
     * The six faces are created before the parameters are registered, so every index exists for
     * setTexture and setColor; position stays null and the view is then not translated.
     */
    public CellGlassWall() {
    	super(false);

    	for(int i = 0; i < 6; i++)
    		sides[i] = getSide();
    	
    	this.initParameterHandling();
    }

    /**
     * Like the no-argument form, but the view is translated to pos; the reference is kept, not
     * copied.
     */
    public CellGlassWall(Tuple3i pos) {
    	super(false);

    	for(int i = 0; i < 6; i++)
    		sides[i] = getSide();
    	
    	this.setPosition(pos);
    	
    	this.initParameterHandling();
    }
    
    /**
     * Adds texture1 to texture6 in step to the three lists inherited from Cell, each with an empty
     * String as its type marker and the number in its description.
     */
    private void initParameterHandling() {
    	for(int i=1; i<=6; i++) {
			m_oParameterNames.add("texture" + (i));
			m_oParameterTypes.add(new java.lang.String());
			m_oParameterDescriptions.add("Typname von Textur #" + i);    		
    	}
    }
    
	/**
	 * Names match without case and other names go to Cell. texture1 to texture6 name different
	 * sides, but setTexture puts the texture on every face, so the last one set wins. A non-String
	 * value throws ClassCastException, which, like a P3DException, is only logged as a warning.
	 */
	public void setParameter(String sName, Object oValue) {
    	try {
			if(sName.equalsIgnoreCase("texture1")){
				setTexture(CellGlassWall.SIDE_RIGHT, (java.lang.String)oValue, 0);
			}else if(sName.equalsIgnoreCase("texture2")){
				setTexture(CellGlassWall.SIDE_FRONT, (java.lang.String)oValue, 0);
			}else if(sName.equalsIgnoreCase("texture3")){
				setTexture(CellGlassWall.SIDE_LEFT, (java.lang.String)oValue, 0);
			}else if(sName.equalsIgnoreCase("texture4")){
				setTexture(CellGlassWall.SIDE_BACK, (java.lang.String)oValue, 0);
			}else if(sName.equalsIgnoreCase("texture5")){
				setTexture(CellGlassWall.SIDE_UP, (java.lang.String)oValue, 0);
			}else if(sName.equalsIgnoreCase("texture6")){
				setTexture(CellGlassWall.SIDE_DOWN, (java.lang.String)oValue, 0);
			}else{
				super.setParameter(sName, oValue);
			}
			
		} catch (Exception oException) {
			Debug.out(this.getClass().getName(), oException, Debug.LEVEL_WARNING);
		}
    }
	
	/**
	 * Returns the name setTexture stored for index 0 to 5, or null if no texture was set; other
	 * names go to Cell.
	 */
	public Object getParameter(String sName) {
		if(sName.equalsIgnoreCase("texture1")){
			return m_sTextureTypeNames[0];
		}else if(sName.equalsIgnoreCase("texture2")){
			return m_sTextureTypeNames[1];
		}else if(sName.equalsIgnoreCase("texture3")){
			return m_sTextureTypeNames[2];
		}else if(sName.equalsIgnoreCase("texture4")){
			return m_sTextureTypeNames[3];
		}else if(sName.equalsIgnoreCase("texture5")){
			return m_sTextureTypeNames[4];
		}else if(sName.equalsIgnoreCase("texture6")){
			return m_sTextureTypeNames[5];
		}else{
			return super.getParameter(sName);
		}
	}

    
    public void setPosition(Tuple3i pos) {
    	position = pos;
    }

    public Tuple3i getPosition() {
    	return this.position;
    }

    /**
     * Only 0 to 15 passes, so the up and down bits can never be set and build always creates those
     * two faces; each set bit leaves its face out.
     */
    public void setSideMask(int sideMask) throws Exception {
        
        // Beim Setzen ueberpruefen, ob erlaubte sideMask angegeben wurde
        if (sideMask <= 15 && sideMask >= 0)
            this.sideMask = sideMask;
        else
            throw new P3DException("Unerlaubte sideMask in CellWall.getJ3DGroup() angegeben");
    }

    /**
     * Each call builds anew, so the returned group is a new node and groups returned earlier stay
     * where they were attached.
     */
    public Node getJ3DGroup() {
        this.build();
        return view;
    }

    private void build() {
        // The view carries the cell translation for all faces; without a position the cell sits at
        // the origin.
        Transform3D tr = new Transform3D();
        if (this.position != null)
        	tr.setTranslation(new Vector3f(this.position.x, this.position.y, this.position.z));
    	view = new TransformGroup(tr);
    	
        // Turns that carry the +x face from getSide to each index: about y by 90, 180 and 270
        // degrees for indices 1 to 3, and about z by 90 degrees for up (normal +y) and by 270
        // degrees for down (normal -y); index 0 has angle 0.
        AxisAngle4f[] rotationen = {new AxisAngle4f(0, 0, 0, 0),
                                    new AxisAngle4f(0, 1, 0, 1.570796f),
                                    new AxisAngle4f(0, 1, 0, 3.141593f),
                                    new AxisAngle4f(0, 1, 0, 4.712389f),
                                    new AxisAngle4f(0, 0, 1, 1.570796f),
                                    new AxisAngle4f(0, 0, 1, 4.712389f)};

        
        // Seiten, deren Bit in der sideMask nicht gesetzt ist, werden erzeugt
        String sideBits = Integer.toBinaryString(64 + sideMask);
        // A fresh transform, so the face rotations do not repeat the translation view already
        // applies; it is reused for every face, and setRotation replaces the previous rotation
        // each time.
        tr = new Transform3D();
        for(int i=0;i<6;i++) {
        
            // Character 6-i of the seven-character string is bit i. For sideMask 5 the string is
            // 1000101, so indices 0 and 2 are skipped and 1, 3, 4 and 5 are built.
            if(sideBits.substring(6-i,7-i).equals("0")) {
                tr.setRotation(rotationen[i]);
                TransformGroup trGr = new TransformGroup(tr);
                
                // A scene-graph node can have only one parent. After the first build the side is
                // already attached, so a copy with its geometry and appearance is added instead (a
                // live or compiled side cannot be cloned).
                if(sides[i].getParent() != null) {
            		Shape3D shape = new Shape3D(sides[i].getGeometry(), sides[i].getAppearance());
            		// In Java 3D a transparency of 0.7 means the face is 70% see-through. An
            		// appearance made transparent by the earlier build may be live by now and keeps it.
            		Appearance appearance = shape.getAppearance();
            		if(appearance != null && appearance.getTransparencyAttributes() == null)
            			appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST,0.7f));
            		trGr.addChild(shape);
                } else {
            		// On the first build the face itself is attached, and its appearance is made
            		// transparent before it goes live.
            		Appearance appearance = sides[i].getAppearance();
            		if(appearance != null)
            			appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST,0.7f));
            		trGr.addChild(sides[i]);
                }
                
                view.addChild(trGr);
            }
        }
        
    }
    
    /**
     * Any side from 0 to 64 passes and is then widened to SIDES_ALL, so every face gets the same
     * new Appearance, texId and name; a side outside that range throws P3DException before
     * anything changes.
     */
    public void setTexture(int side, java.lang.String sTextureName, long texId) throws Exception {
    
        // Beim Setzen ueberpruefen, ob erlaubte Seite angegeben wurde;
        // die Textur wird danach immer auf alle Seiten gelegt
        if (side <= 64 && side >= 0)
            side = SIDES_ALL;
        else
            throw new P3DException("Unerlaubte Seite in CellWall.setTexture() angegeben");
            
        // hole die Textur aus dem ResourceHandler
        ResourceHandler oResourceHandler = ResourceHandler.getInstance();
        // A missing texture gives null, which is only logged; the appearance is still applied,
        // without a texture.
        Texture tex = oResourceHandler.getTexture(sTextureName);
		String sMessage = tex == null ? "texture " + sTextureName + " not available" : "texture " + sTextureName + " loaded"; 
		Debug.out(this.getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
		
        // diese Textur dann noch aufs Shape3D legen
        Appearance app = new Appearance();
        // Read capability lets saveToDOM and equals fetch the texture once the appearance is live
        // or compiled.
        app.setCapability(Appearance.ALLOW_TEXTURE_READ);
        TextureAttributes texAttr = new TextureAttributes();
        // MODULATE multiplies the texture by the lit white material, so lighting still shades the
        // face.
        texAttr.setTextureMode(TextureAttributes.MODULATE);
        app.setTextureAttributes(texAttr);
        app.setTexture(tex);
        app.setMaterial(new Material(white, black, white, white, 10));
        // 64 + 63 gives 1111111, so the loop below reaches all six indices.
        String sideBits = Integer.toBinaryString(64 + side);
        
        for(int i=0;i<6;i++)
            if(sideBits.substring(6-i,7-i).equals("1")) {
            	sides[i].setAppearance(app);
            	texIds[i] = texId;
            	m_sTextureTypeNames[i] = sTextureName;
            }
    }
    
    /**
     * side is overwritten with SIDES_ALL before the check, so the check always passes and the
     * argument has no effect. Every face gets one shared appearance whose ambient and diffuse
     * colour is color, and texIds and texture names stay as they were.
     */
    public void setColor(int side, Color3f color) throws Exception {
    
        side = SIDES_ALL;
        // Beim Setzen ueberpruefen, ob erlaubte Seite angegeben wurde
        if (side <= 64 && side >= 0) {
            side = SIDES_ALL;
        }else{
            throw new P3DException("Unerlaubte Seite in CellWall.setColor() angegeben");
        }

        Appearance app = new Appearance();
		// Read capabilities keep the material and its colours readable after the appearance is
		// live.
		app.setCapability(Appearance.ALLOW_MATERIAL_READ);
        Material material = new Material(color, black, color, white, 10);
        material.setCapability(Material.ALLOW_COMPONENT_READ);
        material.setLightingEnable(true);
        app.setMaterial(material);
        String sideBits = Integer.toBinaryString(64 + side);
        
        for(int i=0;i<6;i++)
            if(sideBits.substring(6-i,7-i).equals("1"))
               sides[i].setAppearance(app);       
    }
    
    
    /**
     * Builds one quad of the unit cell at x = 0.5, spanning -0.5 to 0.5 in y and z, with the
     * single normal +x; build rotates it onto the other sides.
     */
    private Shape3D getSide() {
                
        IndexedQuadArray side = new IndexedQuadArray(4,
                                                     IndexedQuadArray.COORDINATES |
                                                     IndexedQuadArray.TEXTURE_COORDINATE_2 |
                                                     IndexedQuadArray.NORMALS ,
                                                     4);
        
        
        // Seiten-Parameter, hier fuer rechte Seite
        
        Point3f[] sideCoordinates = {new Point3f(0.5f,-0.5f,-0.5f),
                                     new Point3f(0.5f,0.5f,-0.5f),
                                     new Point3f(0.5f,0.5f,0.5f),
                                     new Point3f(0.5f,-0.5f,0.5f)};
        
        TexCoord2f[] texCoord = { new TexCoord2f(0,0),
                                  new TexCoord2f(0,1),
                                  new TexCoord2f(1,1),
                                  new TexCoord2f(1,0)};
        
        Vector3f[] normals = { new Vector3f(1,0,0)};
        
        // The texture indices run backwards, so vertex 0 at y -0.5, z -0.5 gets (1,0) and vertex 2
        // at y 0.5, z 0.5 gets (0,1): u falls as z rises, and v follows y.
        int[] CoordIndices = {0,1,2,3},
                      texIndices = {3,2,1,0},
                      normalsIndicies = {0,0,0,0};
        
        side.setCoordinates(0,sideCoordinates);
        side.setCoordinateIndices(0,CoordIndices);
        side.setTextureCoordinates(0,0,texCoord);
        side.setTextureCoordinateIndices(0,0,texIndices);
        side.setNormals(0,normals);
        side.setNormalIndices(0,normalsIndicies);
        Shape3D shape = new Shape3D(side);
        // An appearance of its own, like DUMMY_APPEARANCE: build makes it transparent, which on the
        // shared one would reach every untextured face of the level, or fail once that is live.
        Appearance appearance = new Appearance();
        appearance.setMaterial(new Material(white, black, white, white, 10));
        shape.setAppearance(appearance);
        // Lets build, getAppearance, saveToDOM and equals read the appearance after the shape is
        // live or compiled.
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        
        return shape;
    }
    
    
    
    /**
     * Returns the six appearance references by face index, not copies; faces textured or coloured
     * by one call share a single object.
     */
    public Appearance[] getAppearance() {
        
        Appearance[] appearance = new Appearance[6];
        
        for(int i=0;i<6;i++)
            appearance[i] = sides[i].getAppearance();
        
        return appearance;
    }
    
    /**
     * Takes either the params element itself or a cell element holding one, and passes the link of
     * each texture child to setTexture.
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
        				// A missing attribute gives an empty string, whose NumberFormatException
        				// leaves iSide at 0. The side matters only for its range, because
        				// setTexture covers every face, so the last texture element wins.
        				String sSide = ((Element)ndCurrent).getAttribute("side");
        				if(sSide != null)
        					iSide = Integer.valueOf(sSide).intValue();
    				} catch(NumberFormatException nfe) {
    					Debug.out(this.getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
    				}
    				
    				Element elResLink = XmlUtils.getChildElement((Element)ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
    				java.lang.String sResName = "";
    				if(elResLink != null) {
    					sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
    					// Strips the # that saveToDOM writes before the resource name.
    					if(sResName.startsWith("#"))
    						sResName = sResName.substring(1);
    					
    					try {
    						// A side outside 0 to 64 makes setTexture throw; this is only logged,
    						// and the texture is skipped.
    						setTexture(iSide, sResName, 0);
    					} catch(Exception ex) {
    						Debug.out(this.getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * After what Cell writes, appends one texture element per face, with side 0 to 5 and a link
     * #name; the name comes from registering that face's texture with ResourceHandler.
     */
    public Element saveToDOM(Document oDoc) {
    	Element oCell = super.saveToDOM(oDoc);
    	
    	Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
    	ResourceHandler oResourceHandler = ResourceHandler.getInstance();
    	for(int iSide = 0; iSide < 6; iSide++) {
			java.lang.String sTextureName = oResourceHandler.addTexture(sides[iSide].getAppearance().getTexture());
			Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
			elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, "" + iSide);
			Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
			elResourceLink.setAttribute("xlink:type", "simple");
			elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#" + sTextureName);
			elTexture.appendChild(elResourceLink);
			
			elParams.appendChild(elTexture);
    	}
    	
    	oCell.appendChild(elParams);
    	
    	return oCell;
    }
    
    /**
     * The copy gets its own sides (sharing geometry and appearance until one is set anew) and
     * texture lists, so texturing or colouring it changes no other cell.
     */
    public Object clone() {
    	CellGlassWall oCellWall = (CellGlassWall) super.clone();
    	oCellWall.sides = new Shape3D[6];
    	for(int i = 0; i < 6; i++)
    		oCellWall.sides[i] = (Shape3D) sides[i].cloneNode(false);
    	oCellWall.texIds = texIds.clone();
    	oCellWall.m_sTextureTypeNames = m_sTextureTypeNames.clone();
    	return oCellWall;
    }    
    
    /**
     * Once Cell agrees, compares each face: both appearances null, or both without texture, or
     * textures equal by Texture.equals. Materials and transparency are not compared, so untextured
     * faces of different colours count as equal.
     */
    public boolean equals(Object obj) {
    	if(!(super.equals(obj)))
    		return false;
    	
    	CellGlassWall oCellWall = (CellGlassWall)obj;
    	
    	Appearance[] aoAppearance = oCellWall.getAppearance();
    	for(int iSide = 0; iSide < 6; iSide++) {
    		if(aoAppearance[iSide] == null) {
	    		if(!(this.sides[iSide].getAppearance() == null))
	    			return false;
    		} else {
    			if(this.sides[iSide].getAppearance() == null)
	    			return false;
	    		
	    		if(aoAppearance[iSide].getTexture() == null) {
	    			if(!(this.sides[iSide].getAppearance().getTexture() == null))
	    				return false;
	    		} else {
		    		if(this.sides[iSide].getAppearance().getTexture() == null)
		    			return false;
		    		
	    			if(!(aoAppearance[iSide].getTexture().equals(this.sides[iSide].getAppearance().getTexture())))
	    				return false;
	    		}
    		}
    	}
    	
    	return true;
    }    
    
}
