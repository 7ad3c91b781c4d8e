/*
 * Archway cell built on a 3DS model that the class loads once into a shared template; each
 * instance keeps its own copy of that template and a flat list of the copy's shapes. Texturing and
 * colouring replace the appearance of every listed shape at once, whatever side is passed. Each
 * getJ3DGroup call wraps a fresh copy of the instance model, translated to the cell position,
 * together with any attached item nodes that have no parent. Loading reads the items through the
 * base class and then the texture parameters; saving writes one texture element per listed shape,
 * keyed by a one-bit side mask.
 */
package bellevel.labyrinth.cells;

import com.mnstarfire.loaders3d.Inspector3DS;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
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

public class CellArchwayConnection extends Cell {
  /**
   * Template filled by the static initializer; instances never put it into a scene, they only copy
   * it.
   */
  protected static TransformGroup MODEL = null;
  private TransformGroup view;
  /**
   * The position is kept in this field because setPosition and getPosition below use it instead of
   * the base class's, and build reads it from here.
   */
  private Tuple3i position;
  protected TransformGroup model; // model reference
  /**
   * Every Shape3D found under model, in depth-first order of getAllChildren; a shape's index in
   * this list is the side number used by getAppearance and saveToDOM.
   */
  private Vector shapes_vector = new Vector();
  
  static {
    // MODEL starts out null, so this body runs once, when the class initialises.
    if (MODEL == null) {
      // .3DS-Loader
      URL url = ClassLoader.getSystemResource("media/models/Simple_archway_connection.3DS");
      String sEncodedPath = url.getPath();
      // Percent escapes in the resource URL are decoded so the loader gets a plain file path.
      String sDecodedPath = URLDecoder.decode(sEncodedPath);

      Inspector3DS loader = null;

      try {
        loader = new Inspector3DS(sDecodedPath);
      } catch (Exception e) {
        e.printStackTrace();
        // the class cannot work without its model: its initialisation fails with this cause
        throw new ExceptionInInitializerError(e);
      }
      loader.setTextureLightingOn();
      loader.parseIt();
      MODEL = loader.getModel();
      
      Transform3D modelTransform = new Transform3D();
      // The loader's transform is read first so that setScale replaces only its scale and keeps
      // any rotation or translation it holds.
      MODEL.getTransform(modelTransform);
      // scale the model from inches to meters
      modelTransform.setScale(0.0254);
      MODEL.setTransform(modelTransform);
    }
  }
  
  
  /**
   * Constructor for CellArchwayConnection
   */
  public CellArchwayConnection() {
    super(true);
    // Copying the model also fills shapes_vector and gives every shape the dummy appearance, so
    // the cell can be drawn before any texture or colour is set.
    model = getNode();
  }
  
  /**
   * Constructor for CellArchwayConnection
   * 
   * @param pos
   *          position of the cell
   */
  public CellArchwayConnection(Tuple3i pos) {
    super(true);
    model = getNode();
    this.setPosition(pos);
  }
  
  public void setPosition(Tuple3i pos) {
    this.position = pos;
  }
  
  public Tuple3i getPosition() {
    return position;
  }
  
  /**
   * set the side-mask to draw the walls too
   * 
   * @param sideMask
   */
  public void setSideMask(int sideMask) {
  }
  
  public Node getJ3DGroup() {
    // The group is rebuilt on every call; later texture or colour changes reach only views built
    // afterwards, because the copy in an earlier view keeps the appearances it had when copied.
    build();
    return view;
  }
  
  private void build() {
    	Transform3D tr = new Transform3D();

        // transform
        if (position!=null)
        	tr.setTranslation( new Vector3f(position.x,position.y,position.z));
        
        // A null position leaves tr as the identity, so the copy sits at the origin; a position of
        // (2,0,3) moves it 2 along x and 3 along z.
        view = new TransformGroup(tr);
        // The copy shares its node components with model: a component already compiled into an
        // earlier view cannot be duplicated.
        view.addChild(model.cloneTree());

    
    if (hasItems()) {
    	Item[] items = this.getItems();
    	for (int i=0; i<items.length; i++) {
    		Node n = items[i].getNode();
    		// An item node still attached to an earlier view stays there.
    		if (n!=null && n.getParent()==null)
    			view.addChild(n);
    	}
    }

  }
  
  /**
   * Neither side nor texId is read; one new appearance goes to every shape of this cell's model. A
   * missing texture is only logged, and the appearance is still applied with a null texture.
   */
  public void setTexture(int side, String sTextureName, long texId) throws Exception {
    
    ResourceHandler oResourceHandler = ResourceHandler.getInstance();
    Texture tex = oResourceHandler.getTexture(sTextureName);
    
    String sMessage = (tex==null) ? "texture "+sTextureName+" not available" : "texture "+sTextureName+" loaded" ;
    Debug.out(this.getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
    
    Appearance app = new Appearance();
    app.setCapability(Appearance.ALLOW_TEXTURE_READ);
    TextureAttributes texAttr = new TextureAttributes();
    // MODULATE multiplies the texels with the lit white material set below, so lighting still
    // shades the texture.
    texAttr.setTextureMode(TextureAttributes.MODULATE);
    app.setTextureAttributes(texAttr);
    app.setTexture(tex);
    app.setMaterial(new Material(white, black, white, white, 10.0f));
    
    for (int i=0; i<shapes_vector.size(); i++) {
      ((Shape3D)shapes_vector.get(i)).setAppearance(app);
    }
    
  }
  
  /**
   * set the color of a specific side
   * 
   * @param side
   *          the side to set the color for
   * @param color
   *          the color to set
   */
  public void setColor(int side, Color3f color) {

    // Ambient and diffuse take the given colour, with no emission, white specular and shininess
    // 10. The new appearance has no texture, so a later saveToDOM reads null textures.
    Material material = new Material(color, black, color, white, 10.0f);
    material.setCapability(Material.ALLOW_COMPONENT_READ);
    material.setLightingEnable(true);
    Appearance appearance = new Appearance();
    appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
    appearance.setMaterial(material);
    
    for (int i=0; i<shapes_vector.size(); i++) {
      ((Shape3D)shapes_vector.get(i)).setAppearance(appearance);
    }
  }
  
  // Create a TG containing a copy of the model.
  private TransformGroup getNode() {
    // Passing true forces node components such as geometry to be duplicated, so this copy shares
    // none of them with MODEL.
    TransformGroup tg = (TransformGroup) MODEL.cloneTree(true);
    
    getAllShapes(tg.getAllChildren());
        
    return tg;
  }

  public Appearance[] getAppearance() {
  	Appearance[] appearance = new Appearance[1];
  	for (int i=0; i<1; i++) {
  		// Only the first listed shape is read, so the model must hold at least one Shape3D or this
  		// indexing throws.
  		appearance[i] = ((Shape3D) shapes_vector.get(i)).getAppearance();
  	}
		return appearance;
	}



	public void removeAppearance(int side) {
		
	}

    
  public void setAppearance(int side, Appearance appearance) {
  	
	}



	/**
	 * Each shape gets the read capability so that its appearance stays readable once it is live or
	 * compiled. It then takes the shared dummy appearance and is appended to the list; groups are
	 * searched recursively.
	 */
	private void getAllShapes(Enumeration e) {
    while(e.hasMoreElements()) {
      Object o = e.nextElement();
      if(o instanceof Shape3D) {
        ((Shape3D)o).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        ((Shape3D)o).setAppearance(DUMMY_APPEARANCE);
        shapes_vector.add(o);
      }
      if(o instanceof Group) {
        Group g = (Group)o;
        getAllShapes(g.getAllChildren());
      }
    }
  }

  
  /* (non-Javadoc)
   * @see bellevel.util.XMLSerializeable#loadFromDOM(org.w3c.dom.Element)
   */
  public void loadFromDOM(Element oElement) {
    
  	// The base class adds the items from the items child, unless the game is multiplayer and this
  	// side is a client.
  	super.loadFromDOM(oElement);
  	
    if (oElement==null)
      return;
    
    ResourceHandler.getInstance();
    
    Element elParams = null;
    // Accepts either the params element itself or a cell element that contains it.
    if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS))
    	elParams = oElement;
    else
      elParams = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
      
    if((elParams != null) &&
       (elParams.hasChildNodes())) {
      NodeList oChildren = elParams.getChildNodes();
      for(int i = 0; i < oChildren.getLength(); i++) {
        org.w3c.dom.Node ndCurrent = oChildren.item(i);
        //only accept element-nodes
        if((ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) &&
            ((Element) ndCurrent).getTagName().equals("texture")) {

          int iSide = 0;
          try {
            String sSide = ((Element) ndCurrent).getAttribute("side");
            if (sSide != null) {
              // A missing or non-numeric side is logged and leaves iSide at 0; the value is only
              // handed to setTexture, which does not read it.
              iSide = new Integer(sSide.toString()).intValue();
            }
          } catch (NumberFormatException ex) {
            Debug.out(this.getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
          }
          

          Element elResLink = XmlUtils.getChildElement((Element) ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
          String sResName = "";
          if (elResLink!=null) {
            sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
            
            // extract fragment-ID

            if (sResName.startsWith("#")) {
              // The fragment marker is dropped, so "#wood" becomes "wood".
              sResName = sResName.substring(1);
            }

            try {
              setTexture(iSide, sResName, 0);
            } catch (Exception ex) {
              Debug.out(this.getClass().getName(), ex, Debug.LEVEL_WARNING);
              Debug.out(this.getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
            }
            
          }

        }
      }
    }

  }

  /* (non-Javadoc)
   * @see bellevel.util.XMLSerializeable#saveToDOM(org.w3c.dom.Document)
   */
  public Element saveToDOM(Document oDoc) {
    Element oCell = super.saveToDOM(oDoc);
    Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
    ResourceHandler oResourceHandler = ResourceHandler.getInstance();
    
		// One texture element per listed shape, in shapes_vector order.
		for (int iSide = 0; iSide < shapes_vector.size(); iSide++) {
    	Debug.out(this.getClass().getName(), "shapes_vector.get("+iSide+") == "+shapes_vector.get(iSide));
    	Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance() == "+((Shape3D) shapes_vector.get(iSide)).getAppearance());
    	Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance().getTexture() == "+((Shape3D) shapes_vector.get(iSide)).getAppearance().getTexture());
			// addTexture registers the texture and returns the name written into the fragment
			// link.
			String sTextureName = oResourceHandler.addTexture(((Shape3D) shapes_vector.get(iSide)).getAppearance().getTexture());
					
      Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);

      // The side is written as a one-bit mask, so shape 0 gives 1 and shape 2 gives 4.
      elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, ""+(1<<iSide));
        
      Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
      elResourceLink.setAttribute("xlink:type", "simple");
      // loadFromDOM strips this "#" prefix again when reading.
      elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#"+sTextureName);
      
      elTexture.appendChild(elResourceLink);
      
      elParams.appendChild(elTexture);
    }

    oCell.appendChild(elParams);
    
    return oCell;
    
  }
  
  
  public Object clone() {
  	// The copy gets its own model and shapes, which keep the appearances of this cell until
  	// one is set anew, so texturing or colouring it changes no other cell.
  	CellArchwayConnection oCell = (CellArchwayConnection) super.clone();
  	// The base clone copies fields shallowly, so the copy points to this cell's model, view and
  	// position object until they are reassigned. cloneTree() without forcing shares node
  	// components such as geometry with this model.
  	oCell.model = (TransformGroup) model.cloneTree();
  	oCell.shapes_vector = new Vector();
  	// Collecting the shapes also gives each copied shape the shared dummy appearance, so the copy
  	// starts without this cell's texture or colour.
  	oCell.getAllShapes(oCell.model.getAllChildren());
  	return oCell;
  }

}
