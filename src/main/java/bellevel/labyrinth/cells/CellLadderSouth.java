/*
 * Builds the scene-graph content and the level-XML form of a cell whose geometry is a 3DS model
 * from the classpath, turned by -PI/2 about the Y axis. The static initializer loads and orients
 * one class-wide model. Each constructor deep-copies that model into model and collects the copy's
 * shapes into shapes_vector, which setTexture, setColor, getAppearance and saveToDOM all read or
 * change. getJ3DGroup places a further copy of model, plus the nodes of the cell's items, under a
 * new group translated to the cell position. loadFromDOM and saveToDOM move the shapes' textures
 * to and from a params element through the shared ResourceHandler.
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

public class CellLadderSouth extends Cell {
  /*
   *  static properties
   */
  protected static TransformGroup MODEL = null;

  /*
   *  static initializer
   */
  static {
    // Runs once, when the class is initialised; afterwards MODEL is only read, as the source that
    // every instance copies.
    if (MODEL == null) {
      // A missing resource yields a null URL, and the NullPointerException this causes is caught
      // below like any other loading failure.
      URL url = ClassLoader.getSystemResource("media/models/Leiter_lowres_2.3DS");
      Inspector3DS loader = null;
      try {
        loader = new Inspector3DS(url.toURI().getPath());
      } catch (Exception e) {
        e.printStackTrace();
        // the class cannot work without its model: its initialisation fails with this cause
        throw new ExceptionInInitializerError(e);
      }

      loader.setTextureLightingOn();
      loader.parseIt();
      MODEL = loader.getModel();
      Transform3D modelTransform = new Transform3D();
      MODEL.getTransform(modelTransform);
      // rotY sets the matrix to a pure rotation of -PI/2 radians about Y, a quarter turn clockwise
      // seen from above. setScale then applies a uniform factor of 0.0254, so a model 100 units
      // tall ends up 2.54 units tall.
      modelTransform.rotY(-Math.PI/2);
      modelTransform.setScale(0.0254);
      MODEL.setTransform(modelTransform);
    }
  }

  /*
   *  instance properties
   */
  private TransformGroup view;
  /**
   * Grid position of the cell; while it is null, build leaves the view untranslated at the origin.
   */
  private Tuple3i position;
  /**
   * Per-cell deep copy of MODEL whose shapes are the ones listed in shapes_vector; build only
   * copies it, and it is never attached to a view itself.
   */
  protected TransformGroup model;
  
  /**
   * Every Shape3D in model, in depth-first order; the index of a shape is the side number that
   * saveToDOM writes for it.
   */
  private Vector shapes_vector = new Vector();


  /********************************************************
   *  
   *  Object
   * 
   ********************************************************/
  public CellLadderSouth() {
    super(true);
    // shapes_vector is already set here, because field initialisers run after super(true) returns
    // and before the rest of the constructor body.
    model = getNode();
  }

  public CellLadderSouth(Tuple3i pos) {
    super(true);
    model = getNode();
    setPosition(pos);
  }

  /**
   * Stores the reference as given; the translation is read from it only when build next runs.
   */
  public void setPosition(Tuple3i pos) {
    position = pos;
  }

  public Tuple3i getPosition() {
    return position;
  }

  public void setSideMask(int sideMask) {
  }

  /**
   * Each call discards the previous view and builds a new one, so callers get a different group
   * every time.
   */
  public Node getJ3DGroup() {
    build();
    return view;
  }

  private void build() {
    Transform3D tr = new Transform3D();
    // Integer coordinates become the translation directly: position (2, 0, 5) moves the view by
    // (2.0, 0.0, 5.0).
    if (position != null)
      tr.setTranslation(new Vector3f(position.x, position.y, position.z));
    // The model is cloned again, sharing its appearances (one compiled into an earlier view cannot
    // be duplicated). Changes made after this call replace the appearances of model only and do
    // not reach the returned group.
    view = new TransformGroup(tr);
    view.addChild(model.cloneTree());
    if (hasItems()) {
      Item[] items = getItems();
      for (int i = 0; i < items.length; i++) {
        // Item nodes are added as they are, not copied. Items without a node are skipped, and so
        // are nodes still attached to an earlier view.
        Node n = items[i].getNode();
        if (n != null && n.getParent() == null)
          view.addChild(n);
      }
    }
  }
  
  /**
   * side and texId are not used: one new Appearance goes on every shape, so the last call decides
   * the texture of the whole model. A texture the ResourceHandler cannot supply is only logged,
   * and the appearance then holds a null texture.
   */
  public void setTexture(int side, String sTextureName, long texId) throws Exception {
    ResourceHandler oResourceHandler = ResourceHandler.getInstance();
    Texture tex = oResourceHandler.getTexture(sTextureName);
    Debug.out(this.getClass().getName(), (tex == null ? ("texture " + sTextureName + " not available") : ("texture " + sTextureName + " loaded")), Debug.LEVEL_NOTICE);
    Appearance app = new Appearance();
    app.setCapability(Appearance.ALLOW_TEXTURE_READ);
    TextureAttributes texAttr = new TextureAttributes();
    // MODULATE multiplies each texel by the lit colour of the white material, so scene lighting
    // still shades the texture.
    texAttr.setTextureMode(TextureAttributes.MODULATE);
    app.setTextureAttributes(texAttr);
    app.setTexture(tex);    
    app.setMaterial(new Material(white, black, white, white, 10));
    for (int i = 0; i < shapes_vector.size(); i++) {
    	((Shape3D)shapes_vector.get(i)).setAppearance(app);
    }
  }
  
  /**
   * As in setTexture, side is ignored and one shared appearance without a texture goes on every
   * shape; ambient and diffuse are both color, specular is white, shininess is 10.
   */
  public void setColor(int side, Color3f color) {
    Material material = new Material(color, black, color, white, 10);
    material.setCapability(Material.ALLOW_COMPONENT_READ);
    material.setLightingEnable(true);
    Appearance appearance = new Appearance();
    appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
    appearance.setMaterial(material);
    for (int i = 0; i < shapes_vector.size(); i++) {
    	((Shape3D)shapes_vector.get(i)).setAppearance(appearance);
    }
  }

  
  private TransformGroup getNode() {
    // With forceDuplicate true the node components are copied as well, so this cell's geometry and
    // appearances are shared neither with MODEL nor with other cells.
    TransformGroup tg = (TransformGroup) MODEL.cloneTree(true);
    // setzt capabilities und appearance
    this.getAllShapes(tg.getAllChildren());
    return tg;
  }
  
  public Appearance[] getAppearance() {
	  Appearance[] appearance = new Appearance[1];
	  // Only the first shape is reported; after setTexture or setColor all shapes hold the same
	  // appearance. With no shapes, Vector.get(0) throws ArrayIndexOutOfBoundsException.
	  appearance[0] = ((Shape3D)shapes_vector.get(0)).getAppearance();
	  return appearance;
  }
  public void removeAppearance(int side) {
  }
  public void setAppearance(int side, Appearance appearance) {
  }
  
  /**
   * Recurses into every Group, so shapes nested at any depth are found; a Shape3D is a leaf, so at
   * most one branch applies to a node. Shapes are only appended, so each caller starts from an
   * empty vector.
   */
  private void getAllShapes(Enumeration e) {
	  while(e.hasMoreElements()) {
		  Object o = e.nextElement();
		  // The capability is set while the shape is not yet live, the only time Java 3D allows
		  // it, and cloneTree carries it into every copy.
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

  /********************************************************
   *  
   *  XmlSaveable
   * 
   ********************************************************/
  public void loadFromDOM(Element oElement) {
    
    // Called before the null check, so the base class sees a null element too.
    super.loadFromDOM(oElement);
    if (oElement == null) return;
    
    ResourceHandler.getInstance();
    
    // get params
    Element elParams = null;
    // Accepts either the params element itself or a cell element that contains one.
    if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS))
      elParams = oElement;
    else
      elParams = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
    
    if ((elParams != null) && (elParams.hasChildNodes())) {
      
      NodeList oChildren = elParams.getChildNodes();
      for (int i = 0; i < oChildren.getLength(); i++) {
        org.w3c.dom.Node ndCurrent = oChildren.item(i);
        if (ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
          // texture
          if (((Element) ndCurrent).getTagName().equals("texture")) {
            int iSide = 0;
            try {
              // DOM returns an empty string for an absent attribute, which makes the parse throw
              // NumberFormatException; iSide then stays 0.
              String sSide = ((Element) ndCurrent).getAttribute("side");
              if (sSide != null)
                iSide = new Integer(sSide).intValue();
            } catch (NumberFormatException ex) {
              Debug.out(this.getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
            }
            
            Element elResLink = XmlUtils.getChildElement((Element) ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
            String sResName = "";
            if (elResLink != null) {
              sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
              // A link such as "#wood" becomes the resource name "wood", undoing the prefix that
              // saveToDOM adds.
              if (sResName.startsWith("#")) sResName = sResName.substring(1);
              try {
                // Because setTexture covers all shapes, with several texture entries the last one
                // applied wins; a failure is logged and the loop continues.
                setTexture(iSide, sResName, 0L);
              } catch (Exception ex) {
                Debug.out(this.getClass().getName(), ex, Debug.LEVEL_WARNING);
                Debug.out(this.getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
              }
            }
          }
        }
      }
    }
  }
  
  
  public Element saveToDOM(Document oDoc) {
	  Element oCell = super.saveToDOM(oDoc);
	  
	  Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
	  ResourceHandler oResourceHandler = ResourceHandler.getInstance();
	  
	  // One texture element is written per shape, even when every shape shares the same texture.
	  for (int iSide = 0; iSide < shapes_vector.size(); iSide++) {  // iterate over the shapes
    	Debug.out(this.getClass().getName(), "shapes_vector.get("+iSide+") == "+shapes_vector.get(iSide));
        Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance() == "+((Shape3D)shapes_vector.get(iSide)).getAppearance());
        Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance().getTexture() == "+((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture());
    	String sTextureName = oResourceHandler.addTexture(((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture());
      Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
      // The side value is the bit for the shape index: shape 0 gives 1, shape 2 gives 4; Java
      // masks int shifts to five bits, so index 32 would give 1 again.
      elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, ""+(1<<iSide));  // bitweise fuer anzahl der seiten
      Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
      elResourceLink.setAttribute("xlink:type", "simple");
      elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#"+sTextureName);    // Ressourcenlink
      
      elTexture.appendChild(elResourceLink);
      elParams.appendChild(elTexture);
	  }
    
    oCell.appendChild(elParams);
    return oCell;
  }  

  /********************************************************
   * 
   * Cloneable
   * 
   ********************************************************/
  public Object clone() {
    // The copy gets its own model and shapes, which keep the appearances of this cell until
    // one is set anew, so texturing or colouring it changes no other cell.
    CellLadderSouth oCell = (CellLadderSouth) super.clone();
    // cloneTree without forceDuplicate makes new nodes, but node components whose duplicate flag
    // is off stay shared with this cell's model.
    oCell.model = (TransformGroup) model.cloneTree();
    // A fresh list is needed because getAllShapes only appends.
    oCell.shapes_vector = new Vector();
    oCell.getAllShapes(oCell.model.getAllChildren());
    return oCell;
  }
}
