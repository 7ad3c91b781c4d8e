package bellevel.labyrinth.cells;

import com.sun.j3d.utils.geometry.Cylinder;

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
 * Pillar cell made of a single Cylinder of radius 0.3 and height 1.0, with no items and no model
 * file.
 */
public class CellSimplePillar extends Cell {
  
    private TransformGroup view_ref; // this object's TransformGroup
    private Tuple3i position;
    protected Cylinder cylinder;

    public CellSimplePillar() {
	super(false);
        cylinder = getNode();
    }

    public CellSimplePillar(Tuple3i pos) {
	super(false);
        cylinder = getNode();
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
  
    public Node getJ3DGroup() {
	build();
	return view_ref;
    }
  
    private void build() {
	Transform3D tr = new Transform3D();
	if (position != null)
	    tr.setTranslation(new Vector3f(position.x, position.y, position.z));
	view_ref = new TransformGroup(tr);
        // The copy takes the appearance at build time, sharing it (one compiled into an earlier
        // view cannot be duplicated). Call setTexture or setColor before getJ3DGroup for the change
        // to show.
        view_ref.addChild(cylinder.cloneTree());
    }
  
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
      
        // On a primitive this sets the same appearance on the body and both caps, so side is
        // ignored.
        cylinder.setAppearance(app);
    }
  
    /**
     * side is ignored. Lighting is turned on so the diffuse colour shows under scene lights.
     */
    public void setColor(int side, Color3f color) {
	Material material = new Material(color, black, color, white, 10.0f);
	material.setCapability(Material.ALLOW_COMPONENT_READ);
	material.setLightingEnable(true);
      
	Appearance appearance =	new Appearance();
	appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
	appearance.setMaterial(material);

        cylinder.setAppearance(appearance);
    }
  
    private Cylinder getNode() {
        // a Pillar of length 1m and diameter of approx. 60cm
        Cylinder cylinder = new Cylinder(0.3f, 1.0f, Cylinder.GENERATE_NORMALS+Cylinder.GENERATE_TEXTURE_COORDS+Cylinder.ENABLE_APPEARANCE_MODIFY, null);
        // use 5 triangles
        cylinder.setNumTriangles(5);
        return cylinder;
    }

    public Appearance[] getAppearance() {
	// there is only one shape, the Pillar
	Appearance [] appearance = new Appearance [1];
	// The single entry stands for the whole cylinder.
	appearance[0] = cylinder.getAppearance();
	return appearance;
    }
  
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
		    // A missing side attribute comes back as an empty string. The parse then throws, a
		    // warning is logged and side stays 0, which setTexture ignores anyway.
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
		       // Strips the leading '#' that saveToDOM adds to the href.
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
      Debug.out(getClass().getName(), "cylinder == "+ cylinder);
      Debug.out(getClass().getName(), "cylinder.getAppearance() == "+ cylinder.getAppearance());
      Debug.out(getClass().getName(), "cylinder.getAppearance().getTexture() == "+ cylinder.getAppearance().getTexture());
      // The returned name is what the href points to, so loading can find the same texture again.
      String sTextureName = oResourceHandler.addTexture(cylinder.getAppearance().getTexture());
      // Element texture erzeugen
      Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
      // Attribut side setzen
      elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, "4");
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

      // Parameterliste an die Zelle anhaengen
      oCell.appendChild(elParams);
      
     return oCell;
   } // ~// saveToDOM() 
    
    public Object clone() {
        CellSimplePillar cellSimplePillar = (CellSimplePillar)super.clone();
        // its own cylinder, which keeps the appearance of this cell until one is set anew
        cellSimplePillar.cylinder = (Cylinder) cylinder.cloneTree();
        return cellSimplePillar;
    }
}
