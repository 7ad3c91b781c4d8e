package bellevel.labyrinth.cells;

import com.mnstarfire.loaders3d.Inspector3DS;

import java.net.URL;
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

/**
 * Door cell drawn from a 3DS model that the class loads once. Each instance keeps its own deep
 * copy, and every Shape3D in that copy is gathered into shapes_vector so texture and colour can be
 * set per cell.
 */
public class CellSimpleDoorWest extends Cell {
  
    protected static TransformGroup MODEL = null;
    private TransformGroup view_ref; // this object's TransformGroup
    private Tuple3i position;
    protected TransformGroup model;
    private Vector shapes_vector = new Vector();
      
    static {
	if (MODEL == null) {
	    URL url = ClassLoader.getSystemResource("media/models/Simple_open_door.3DS");
	    Inspector3DS loader = null;
	    try {
		loader = new Inspector3DS(url.toURI().getPath());
	    }
	    catch (Exception e) {
		e.printStackTrace();
		// the class cannot work without its model: its initialisation fails with this cause
		throw new ExceptionInInitializerError(e);
	    }
	    loader.setTextureLightingOn();
	    loader.parseIt();
	    MODEL = loader.getModel();
	    Transform3D modelTransform = new Transform3D();
	    MODEL.getTransform(modelTransform);
	    // rotY resets the whole matrix to a pure rotation, so it must come before setScale.
	    // Setting the scale first would lose it.
	    modelTransform.rotY(Math.PI); // rotate from west to east
	    // A value in inches times 0.0254 gives meters, so 40 in becomes 1.016 m.
	    modelTransform.setScale(0.0254); // convert from inch to meter
	    MODEL.setTransform(modelTransform);
	}
    }

    public CellSimpleDoorWest() {
	super(true);
	// Cloning here fills shapes_vector, so setTexture and setColor have shapes to change as soon
	// as the constructor returns.
	model = getNode();
    }

    public CellSimpleDoorWest(Tuple3i pos) {
	super(true);
	model = getNode();
	setPosition(pos);
    }
    
    public void setPosition(Tuple3i pos) {
	position = pos;
    }
    
    public Tuple3i getPosition() {
	return position;
    }

    public void setSideMask(int sideMask) {
    }
  
    /**
     * Every call builds a new TransformGroup, and view_ref then points only at the latest one.
     */
    public Node getJ3DGroup() {
	build();
	return view_ref;
    }
  
    private void build() {
	Transform3D tr = new Transform3D();
	if (position != null)
	    tr.setTranslation(new Vector3f(position.x, position.y, position.z));
	view_ref = new TransformGroup(tr);
	// The copy shares its appearances with model (one compiled into an earlier view cannot be
	// duplicated). Texture and colour changes made after this call replace those of model only and
	// do not reach the returned group, so set them before calling getJ3DGroup.
	view_ref.addChild(model.cloneTree());

	if (hasItems()) {
	    Item [] items = getItems();
	    for (int i=0; i < items.length; i++) {
		Node n = items[i].getNode();
		// Items without a scene node are skipped, and so are nodes still attached to an earlier
		// view.
		if (n != null && n.getParent() == null)
		    view_ref.addChild(n);
	    }
	}
    }
  
    /**
     * side and texId are not used. Every collected shape gets the same appearance, even when the
     * texture lookup returned null.
     */
    public void setTexture(int side, String sTextureName, long texId) throws Exception {
	ResourceHandler oResourceHandler = ResourceHandler.getInstance();
	Texture tex = oResourceHandler.getTexture(sTextureName);
	String sMessage = (tex == null) ? "texture "+ sTextureName +" not available" : "texture "+ sTextureName +" loaded";
	Debug.out(getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
    
	Appearance app = new Appearance();
	app.setCapability(Appearance.ALLOW_TEXTURE_READ);
	TextureAttributes texAttr =	new TextureAttributes();
	texAttr.setTextureMode(TextureAttributes.MODULATE);
	app.setTextureAttributes(texAttr);
      
	app.setTexture(tex);
	app.setMaterial(new Material(white, black, white, white, 10.0f));
      
	for (int i=0; i < shapes_vector.size(); i++) {
	    ((Shape3D)shapes_vector.get(i)).setAppearance(app);
	}
    }
  
    public void setColor(int side, Color3f color) {
	Material material = new Material(color, black, color, white, 10.0f);
	material.setCapability(Material.ALLOW_COMPONENT_READ);
	material.setLightingEnable(true);
      
	Appearance appearance =	new Appearance();
	appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
	appearance.setMaterial(material);

	for (int i=0; i < shapes_vector.size(); i++) {
	    ((Shape3D)shapes_vector.get(i)).setAppearance(appearance);
	}
    }
  
    private TransformGroup getNode() {
	// The cast requires the root of the loaded model to be a TransformGroup.
	TransformGroup tg = (TransformGroup)(MODEL.cloneTree(true));
	getAllShapes(tg.getAllChildren());
	return tg;
    }

    /**
     * This needs at least two collected shapes, otherwise get throws.
     */
    public Appearance[] getAppearance() {
	Appearance [] appearance = new Appearance [2];
	for (int i=0; i < 2; i++) {
	    appearance[i] = ((Shape3D)shapes_vector.get(i)).getAppearance();
	}
	return appearance;
    }
  
    public void removeAppearance(int side) {
    }
  
    public void setAppearance(int side, Appearance appearance) {
    }
  
    /**
     * Walks the tree depth first. Every Shape3D found gets DUMMY_APPEARANCE, so each shape starts
     * with an appearance before any texture or colour is set.
     */
    private void getAllShapes(Enumeration e) {
	while(e.hasMoreElements()) {
	    Object o = e.nextElement();
	    if (o instanceof Shape3D) {
		((Shape3D)o).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		((Shape3D)o).setAppearance(DUMMY_APPEARANCE);
		shapes_vector.add(o);
	    }
	    if (o instanceof Group) {
		Group g = (Group)o;
		getAllShapes(g.getAllChildren());
	    }
	}
    }
    
    /**
     * Zum Laden von Zellen aus einer Leveldatei
     */
    public void loadFromDOM(Element oElement) {
      super.loadFromDOM(oElement);
      if (oElement == null)
      	 return;
      
      ResourceHandler.getInstance();
      // Daten der Zelle laden
      // Parameter suchen
      	Element elParams = null;
	// Accepts either the params element itself or a cell element that contains one.
	if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS))
	   elParams = oElement;
	else
	   elParams =
	      XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
	// Parameterliste abarbeiten
	if (elParams != null && elParams.hasChildNodes()) {
	   NodeList oChildren = elParams.getChildNodes();
	   for (int i=0; i < oChildren.getLength(); i++) {
	      org.w3c.dom.Node ndCurrent = oChildren.item(i);
	      if (ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
		 if (((Element) ndCurrent).getTagName().equals("texture")) {
		    // A missing side attribute comes back from DOM as an empty string. The parse then
		    // throws, a warning is logged and side stays 0.
		    int iSide = 0;
		    // side attribut auswerten
		    try {
		       String sSide = ((Element) ndCurrent).getAttribute("side");
		       if (sSide != null) {
		       	  iSide = (Integer.valueOf(sSide)).intValue();
		       }
		    } catch (NumberFormatException ex) {
		       Debug.out(getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
		    }
		    
		    // texture auswerten
		    Element elResLink =
		       XmlUtils.getChildElement((Element)ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
		    String sResName = "";
		    if (elResLink != null) {
		       // resource name auswerten
		       sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
		       // Strips the leading '#' that saveToDOM writes in front of the name.
		       if (sResName.startsWith("#"))
		       	  sResName = sResName.substring(1);
		       
		       // textur auf die resource zuweisen
		       try {
			  setTexture(iSide, sResName, 0);
		       } catch (Exception ex) {
			  Debug.out(getClass().getName(), ex, Debug.LEVEL_WARNING);
			  Debug.out(getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
		       }
		    }
		 }
	      }
	   }
	}

    } // loadFromDOM(oElement)
   
   /**
    * liefert ein Element mit dem Parametertag und enthaltenen details
    * zur eindeutigen Beschreibung der Zelle per Parameter
    * 
    * @param oDoc
    * @return Element
    */
   public Element saveToDOM(Document oDoc) {
      Element oCell = super.saveToDOM(oDoc);
      // Parameter
      Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
      // verwendete ResourceHandler-Instanz 
      ResourceHandler oResourceHandler = ResourceHandler.getInstance();
      // Writes one texture element per shape, with side as a bit value, so shape 2 is written as
      // "4". Loading passes that number to setTexture, which ignores it.
      for (int iSide = 0; iSide < shapes_vector.size(); iSide++) {
      	 Debug.out(getClass().getName(), "shapes_vector.get("+ iSide +") == "+ shapes_vector.get(iSide));
      	 Debug.out(getClass().getName(), "((Shape3D)shapes_vector.get("+ iSide +")).getAppearance() == "+ ((Shape3D)shapes_vector.get(iSide)).getAppearance());
      	 Debug.out(getClass().getName(), "((Shape3D)shapes_vector.get("+ iSide +")).getAppearance().getTexture() == "+ ((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture());
	 String sTextureName = oResourceHandler.addTexture(
	    ((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture());
	 // Element texture erzeugen
	 Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
	 // Attribut side setzen
	 elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, "" + (1 << iSide));
	 // Element resourcelink erstellen
	 Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
	 // Attribut type setzen
	 elResourceLink.setAttribute("xlink:type", "simple");
	 // Attribut href
	 elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#"+ sTextureName);
	 // resourcelink zu tex zufuegen 
	 elTexture.appendChild(elResourceLink);
	 
	 // tex an Parameterlist anhaengen
	 elParams.appendChild(elTexture);
      }
	  
      // Parameterliste an die Zelle anhaengen
      oCell.appendChild(elParams);
      
     return oCell;
   } // ~// saveToDOM() 
    
    public Object clone() {
        // The copy gets its own model and shapes, which keep the appearances of this cell until
        // one is set anew, so texturing or colouring it changes no other cell.
        CellSimpleDoorWest oCell = (CellSimpleDoorWest) super.clone();
        oCell.model = (TransformGroup) model.cloneTree();
        oCell.shapes_vector = new Vector();
        oCell.getAllShapes(oCell.model.getAllChildren());
        return oCell;
    }
}
