package bellevel.labyrinth.cells;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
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
 * CellFloor ist die begehbare Zelle ("Boden"): eine waagerechte Platte am Boden der Zelle
 * (lokal y = -0.5, von oben sichtbar) mit einer Textur, dazu die Items der Zelle.
 */
public class CellFloor extends Cell {

  /**
   * Template of the plate, never attached. Each clone gets its own copy, so texturing one cell
   * changes no other.
   */
  private Shape3D plate;

  public CellFloor() {
    super(true);
    this.plate = getPlate();
  }

  public CellFloor(Tuple3i pos) {
    this();
    this.setPosition(pos);
  }

  /**
   * Builds a new group on every call, translated to the cell position.
   */
  public Node getJ3DGroup() {
    Transform3D t = new Transform3D();
    Tuple3i position = getPosition();
    if (position != null)
      t.setTranslation(new Vector3f(position.x, position.y, position.z));
    TransformGroup view = new TransformGroup(t);

    // The template itself is never attached (a live node could not be copied any more); each
    // build gets a new shape with its geometry and appearance.
    view.addChild(new Shape3D(this.plate.getGeometry(), this.plate.getAppearance()));

    // The item nodes themselves are added, so that the item's switch hides the rendered node. A
    // node still attached to an earlier build stays there.
    Item[] aoItems = getItems();
    for (int i = 0; i < aoItems.length; i++) {
      Node n = aoItems[i].getNode();
      if (n != null && n.getParent() == null)
        view.addChild(n);
    }
    return view;
  }

  /**
   * side and texId are ignored: the floor has a single face. A missing texture is only logged.
   */
  public void setTexture(int side, String sTextureName, long texId) throws Exception {
    Texture tex = ResourceHandler.getInstance().getTexture(sTextureName);
    String sMessage = (tex == null) ? "texture " + sTextureName + " not available"
        : "texture " + sTextureName + " loaded";
    Debug.out(getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
    Appearance app = new Appearance();
    app.setCapability(Appearance.ALLOW_TEXTURE_READ);
    TextureAttributes texAttr = new TextureAttributes();
    texAttr.setTextureMode(TextureAttributes.MODULATE);
    app.setTextureAttributes(texAttr);
    app.setTexture(tex);
    app.setMaterial(new Material(Cell.white, Cell.black, Cell.white, Cell.white, 10.0f));
    this.plate.setAppearance(app);
  }

  /**
   * side is ignored. The new appearance has no texture.
   */
  public void setColor(int side, Color3f color) throws Exception {
    Appearance app = new Appearance();
    app.setCapability(Appearance.ALLOW_MATERIAL_READ);
    app.setCapability(Appearance.ALLOW_TEXTURE_READ);
    Material material = new Material(color, Cell.black, color, Cell.white, 10.0f);
    material.setCapability(Material.ALLOW_COMPONENT_READ);
    app.setMaterial(material);
    this.plate.setAppearance(app);
  }

  public Appearance[] getAppearance() {
    return new Appearance[] {this.plate.getAppearance()};
  }

  /**
   * Quad at y = -0.5 over the whole cell bottom, counter-clockwise seen from above.
   */
  private Shape3D getPlate() {
    QuadArray quad = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.NORMALS
        | GeometryArray.TEXTURE_COORDINATE_2);
    quad.setCoordinates(0, new Point3f[] {new Point3f(-0.5f, -0.5f, -0.5f),
        new Point3f(-0.5f, -0.5f, 0.5f), new Point3f(0.5f, -0.5f, 0.5f),
        new Point3f(0.5f, -0.5f, -0.5f)});
    quad.setTextureCoordinates(0, 0, new TexCoord2f[] {new TexCoord2f(0, 1),
        new TexCoord2f(0, 0), new TexCoord2f(1, 0), new TexCoord2f(1, 1)});
    Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
    quad.setNormals(0, new Vector3f[] {up, up, up, up});

    Shape3D shape = new Shape3D(quad);
    shape.setAppearance(Cell.DUMMY_APPEARANCE);
    shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
    return shape;
  }

  /**
   * Reads the items (Cell) and the texture of &lt;params&gt;&lt;texture&gt;&lt;rsrclink xlink:href="#NAME"/&gt;.
   */
  public void loadFromDOM(Element oElement) {
    super.loadFromDOM(oElement);

    if (oElement == null)
      return;

    Element elParams = null;
    if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS))
      elParams = oElement;
    else
      elParams = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);

    if (elParams == null)
      return;

    NodeList oChildren = elParams.getChildNodes();
    for (int i = 0; i < oChildren.getLength(); i++) {
      org.w3c.dom.Node ndCurrent = oChildren.item(i);
      if (ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
          && ((Element) ndCurrent).getTagName().equals(LevelXmlSyntax.TAG_TEX)) {
        Element elResLink = XmlUtils.getChildElement((Element) ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
        if (elResLink != null) {
          String sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
          if (sResName.startsWith("#"))
            sResName = sResName.substring(1);
          try {
            setTexture(CellWall.SIDE_DOWN, sResName, 0);
          } catch (Exception ex) {
            Debug.out(getClass().getName(), ex, Debug.LEVEL_WARNING);
          }
        }
      }
    }
  }

  /**
   * Writes the cell (Cell) and, if the plate is textured, its texture link.
   */
  public Element saveToDOM(Document oDoc) {
    Element oCell = super.saveToDOM(oDoc);
    Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);

    Texture oTexture = this.plate.getAppearance().getTexture();
    if (oTexture != null) {
      String sTextureName = ResourceHandler.getInstance().addTexture(oTexture);
      Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
      elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, String.valueOf(CellWall.SIDE_DOWN));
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
   * The copy gets its own plate (sharing geometry and appearance until one is set anew).
   */
  public Object clone() {
    CellFloor oCellFloor = (CellFloor) super.clone();
    oCellFloor.plate = (Shape3D) this.plate.cloneNode(false);
    return oCellFloor;
  }

  /**
   * Same class and items (Cell) and the same plate texture.
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Texture oOther = ((CellFloor) obj).plate.getAppearance().getTexture();
    Texture oOwn = this.plate.getAppearance().getTexture();
    return (oOwn == null) ? (oOther == null) : oOwn.equals(oOther);
  }
}
