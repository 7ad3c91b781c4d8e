package bellevel.labyrinth.cells;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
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
 * One cell of the labyrinth drawn as a unit cube around its position. Each of the six faces is its
 * own Shape3D and can be hidden, textured or coloured on its own.
 */
public class CellWall extends Cell {
  
  private TransformGroup view;
  
  private Tuple3i position;
  
  /**
   * A set bit hides that face. setSideMask allows only 0 to 15, so the up and down faces are
   * always drawn.
   */
  private int sideMask = 0;
  
  /**
   * Index i in sides, texIds and m_sTextureTypeNames is the face of mask bit i: 0 right, 1 front,
   * 2 left, 3 back, 4 up, 5 down.
   */
  private Shape3D[] sides = new Shape3D[6];
  
  private long[] texIds = new long[6];
  
  private String[] m_sTextureTypeNames = new String[6];
  
  // some constants for value setting
  public static final int SIDE_RIGHT = 1;
  
  public static final int SIDE_LEFT = 4;
  
  public static final int SIDE_FRONT = 2;
  
  public static final int SIDE_BACK = 8;
  
  public static final int SIDE_UP = 16;
  
  public static final int SIDE_DOWN = 32;
  
  /**
   * 63 covers all six face bits; 15 covers only the four horizontal faces.
   */
  public static final int SIDES_ALL = 63;
  
  public static final int SIDES_LEVEL = 15;
  
  //*************************************************************************
  // Konstruktoren
  //*************************************************************************
  
  /**
   * Erzeugt ein neues CellWall-Objekt mit Dummy-Texturen und sideMask=0.
   */
  public CellWall() {
    super (false);
    
    // Each face needs its own Shape3D because a Java 3D node can have only one parent and each
    // face carries its own appearance.
    for (int i = 0; i < 6; i++)
      this.sides[i] = getSide();
    
    this.initParameterHandling();
  }
  
  /**
   * Erzeugt ein neues CellWall-Objekt an der angeforderten Position mit Dummy-
   * Texturen und sideMask=0.
   * @param pos  neue Position der Cell
   */
  public CellWall(Tuple3i pos) {
    super (false);
    
    for (int i = 0; i < 6; i++)
      this.sides[i] = getSide();
    
    this.setPosition(pos);
    
    this.initParameterHandling();
  }
  
  //*************************************************************************
  // Eigenschaften
  //*************************************************************************

  private void initParameterHandling() {
    // The three parameter lists are filled in parallel. textureN refers to face index N-1, the
    // same order that setParameter and getParameter use.
    for (int i = 1; i <= 6; i++) {
      m_oParameterNames.add("texture".concat(String.valueOf(i)));
      m_oParameterTypes.add(new String());
      m_oParameterDescriptions.add("Typname von Textur #".concat(String.valueOf(i)));
    }
  }

  public void setParameter(String sName, Object oValue) {
    try {
      if (sName.equalsIgnoreCase("texture1")) {
        this.setTexture(SIDE_RIGHT, (String)oValue, 0);
      } else if (sName.equalsIgnoreCase("texture2")) {
        this.setTexture(SIDE_FRONT, (String)oValue, 0);
      } else if (sName.equalsIgnoreCase("texture3")) {
        this.setTexture(SIDE_LEFT, (String)oValue, 0);
      } else if (sName.equalsIgnoreCase("texture4")) {
        this.setTexture(SIDE_BACK, (String)oValue, 0);
      } else if (sName.equalsIgnoreCase("texture5")) {
        this.setTexture(SIDE_UP, (String)oValue, 0);
      } else if (sName.equalsIgnoreCase("texture6")) {
        this.setTexture(SIDE_DOWN, (String)oValue, 0);
      } else {
        super.setParameter(sName, oValue);
      }
    } catch (Exception oException) {
      Debug.out(getClass().getName(), oException, Debug.LEVEL_WARNING);
    }
  }
  
  public Object getParameter(String sName) {
    if (sName.equalsIgnoreCase("texture1")) {
      return this.m_sTextureTypeNames[0];
    } else if (sName.equalsIgnoreCase("texture2")) {
      return this.m_sTextureTypeNames[1];
    } else if (sName.equalsIgnoreCase("texture3")) {
      return this.m_sTextureTypeNames[2];
    } else if (sName.equalsIgnoreCase("texture4")) {
      return this.m_sTextureTypeNames[3];
    } else if (sName.equalsIgnoreCase("texture5")) {
      return this.m_sTextureTypeNames[4];
    } else if (sName.equalsIgnoreCase("texture6")) {
      return this.m_sTextureTypeNames[5];
    }
    return super.getParameter(sName);
  }
  
  /**
   * Setzt die neue Position der Cell im Labyrinth (Zaehlweise beginnt bei '0')
   * @param pos  neue Position der Cell
   */
  public void setPosition(Tuple3i pos) {
    this.position = pos;
  }
  
  /**
   * Gibt die aktuelle Position der Cell im Labyrinth zurueck (Zaehlweise
   * beginnt bei '0')
   * @return    aktuelle Position der Cell
   */
  public Tuple3i getPosition() {
    return this.position;
  }
  
  /**
   * Setzt die aktuelle sideMask dieser CellWall (0 bis 15): Das Integer-Argument
   * ist eine Maske mit den Bits 1, 2, 4, 8 fuer die Seiten right, front, left
   * und back. Seiten, deren Bit gesetzt ist, werden nicht gezeichnet.
   * @param sideMask
   * @throws Exception
   */
  public void setSideMask(int sideMask) throws Exception {
    if (sideMask <= 15 && sideMask >= 0) {
      this.sideMask = sideMask;
    } else {
      throw new P3DException("Unerlaubte sideMask in CellWall.getJ3DGroup() angegeben");
    }
  }
  
  /**
   * Gibt die TransformGroup zurueck, die den View der Zelle zu sehen gibt
   * @return javax.media.j3d.TransformGroup
   */
  public Node getJ3DGroup() {
    // The group is rebuilt on every call, so mask, texture or position changes made since the last
    // call are included.
    this.build();
    
    return this.view;
  }
  
  /**
   * Erzeugt die Shape3D's fuer die sides der Wall, die gerendert werden sollen.
   */
  private void build() {
    Transform3D t = new Transform3D();
    if (this.position != null)
      t.setTranslation(new Vector3f(this.position.x, this.position.y,
          this.position.z));
    
    this.view = new TransformGroup(t);
    
    // Rotationen der rechten Seite fuer die sechs Wandseiten
    AxisAngle4f[] rotations = {new AxisAngle4f(0, 0, 0, 0),
        new AxisAngle4f(0, 1, 0, 1.570796f),
        new AxisAngle4f(0, 1, 0, 3.141593f),
        new AxisAngle4f(0, 1, 0, 4.712389f),
        new AxisAngle4f(0, 0, 1, 1.570796f),
        new AxisAngle4f(0, 0, 1, 4.712389f)};
    
    // Adding 0x40 always gives a 7-character string, so character 6-i is bit i for masks up to 63.
    // For example, mask 5 gives "1000101": right and left are hidden, and front, back, up and down
    // are drawn.
    String sideBits = Integer.toBinaryString(0x40 + this.sideMask);
    
    t = new Transform3D();
    
    // Seiten rechts, vorne, links, hinten, oben, unten
    for (int i = 0; i < 6; i++)
      // nur Seiten zeichnen, deren Bit in der sideMask "0" ist
      if (sideBits.substring(6 - i, 7 - i).equals("0")) {
        // The face is modelled on the right (+x). Rotations 1 to 3 about y move it to front (-z),
        // left (-x) and back (+z). Rotations 4 and 5 about z move it to up (+y) and down (-y).
        t.setRotation(rotations[i]);
        TransformGroup trGroup = new TransformGroup(t);
        // A face still attached to the group from an earlier build cannot be added again, so a
        // copy with its geometry and appearance is added instead (a live or compiled face cannot
        // be cloned).
        if (this.sides[i].getParent() != null)
          trGroup.addChild(new Shape3D(this.sides[i].getGeometry(), this.sides[i].getAppearance()));
        else
          trGroup.addChild(this.sides[i]);
        this.view.addChild(trGroup);
      }
  }
  
  /**
   * Setzt die mit den Bits der Seitenmaske bezeichneten Seiten auf die
   * uebergebene Textur.
   * @throws P3DException
   * @param side Maske der zu setzenden Seiten
   * @param sTextureName Name der Textur
   * @param texId Id der Textur
   */
  public void setTexture(int side, String sTextureName, long texId)
      throws Exception {
    if (side <= 0x40 && side >= 0) {
      // Appearance fuer Wandseite erzeugen
      ResourceHandler oResourceHandler = ResourceHandler.getInstance();
      Texture tex = oResourceHandler.getTexture(sTextureName);
      // A missing texture is only logged. The face still gets the new appearance with a null
      // texture and shows its material alone.
      String sMessage = (tex == null) ? "texture " + sTextureName
          + " not available" : 
            "texture " + sTextureName + " loaded";
      Debug.out(getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
      Appearance app = new Appearance();
      // saveToDOM and equals read the texture back, which needs this capability once the shape is
      // live.
      app.setCapability(Appearance.ALLOW_TEXTURE_READ);
      TextureAttributes texAttr = new TextureAttributes();
      // MODULATE multiplies the texture by the lit material colour, so lighting still shades
      // textured walls.
      texAttr.setTextureMode(TextureAttributes.MODULATE);
      app.setTextureAttributes(texAttr);
      app.setTexture(tex);
      app.setMaterial(new Material(Cell.white, Cell.black, Cell.white,
          Cell.white, 10.0f));
      
      // Wandseiten für Textur setzen
      String sideBits = Integer.toBinaryString(0x40 + side);
      // One Appearance is shared by every face selected in the mask. A mask of 0 changes no face.
      for (int i = 0; i < 6; i++) {
        if (sideBits.substring(6 - i, 7 - i).equals("1")) {
          this.sides[i].setAppearance(app);
          this.texIds[i] = texId;
          this.m_sTextureTypeNames[i] = sTextureName;
        }
      }
    } else
      throw new P3DException("Unerlaubte Seite in CellWall.setTexture() "
          + "angegeben");
  }
  
  /**
   * Only the material changes; texIds and texture names are left as they were. A face coloured
   * this way has no texture, so saveToDOM writes nothing for it.
   */
  public void setColor(int side, Color3f color) throws Exception {
    if (side <= 0x40 && side >= 0) {
      Appearance app = new Appearance();
      app.setCapability(Appearance.ALLOW_MATERIAL_READ);
      Material material = new Material(color, Cell.black, color, Cell.white, 10.0f);
      material.setCapability(Material.ALLOW_COMPONENT_READ);
      app.setMaterial(material);
      
      String sideBits = Integer.toBinaryString(0x40 + side);
      for (int i = 0; i < 6; i++)
        if (sideBits.substring(6 - i, 7 - i).equals("1"))
          this.sides[i].setAppearance(app);
    } else
      throw new P3DException("Unerlaubte Seite in CellWall.setColor() "
          + "angegeben");
  }
  
  /**
   * Erzeugt das Shape3D einer Seite des Wuerfels, die gerendert werden soll.
   * Die Geometrie liegt rechts; die uebrigen Seiten werden ueber Rotationen
   * ermittelt.
   * @return Shape3D der Seite
   */
  private Shape3D getSide() {
    // Four vertices and four indices make exactly one quad.
    IndexedQuadArray quadArray = new IndexedQuadArray(4, GeometryArray.COORDINATES
        | GeometryArray.NORMALS | GeometryArray.TEXTURE_COORDINATE_2, 4);
    
    // The points run counter-clockwise when seen from +x, so the front of the face points out of
    // the cube.
    Point3f[] sideCoordinates = {new Point3f(0.5f, -0.5f, -0.5f),
        new Point3f(0.5f, 0.5f, -0.5f), new Point3f(0.5f, 0.5f, 0.5f),
        new Point3f(0.5f, -0.5f, 0.5f)};
    
    TexCoord2f[] texCoord = {new TexCoord2f(0, 0), new TexCoord2f(0, 1),
        new TexCoord2f(1, 1), new TexCoord2f(1, 0)};
    
    Vector3f[] normals = {(new Vector3f(1.0f, 0.0f, 0.0f))};
    
    int[] coordIndices = {0, 1, 2, 3};
    
    // The reversed order gives vertex 0 (bottom right seen from outside) the coordinate (1,0) and
    // vertex 2 (top left) the coordinate (0,1), so the texture appears upright and not mirrored.
    int[] texIndices = {3, 2, 1, 0};
    
    int[] normalIndices = {0, 0, 0, 0};
    
    quadArray.setCoordinates(0, sideCoordinates);
    quadArray.setCoordinateIndices(0, coordIndices);
    
    quadArray.setTextureCoordinates(0, 0, texCoord);
    quadArray.setTextureCoordinateIndices(0, 0, texIndices);
    
    quadArray.setNormals(0, normals);
    quadArray.setNormalIndices(0, normalIndices);
    
    Shape3D shape = new Shape3D(quadArray);
    shape.setAppearance(Cell.DUMMY_APPEARANCE);
    // getAppearance, saveToDOM and equals read the appearance, which needs this capability on a
    // live shape.
    shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
    
    return shape;
  }
  
  public Appearance[] getAppearance() {
    Appearance[] appearance = new Appearance[6];
    for (int i = 0; i < 6; i++)
      appearance[i] = this.sides[i].getAppearance();
    
    return appearance;
  }
  
  public void loadFromDOM(Element oElement) {
    super.loadFromDOM(oElement);
    
    if (oElement == null)
      return;
    
    // Child Elements nach Elementen mit dem Tagnamen 'texture' durchsuchen
    ResourceHandler.getInstance();
    Element elParams = null;
    // Either the params element itself or a cell element that contains it may be passed in.
    if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS)) { 
      elParams = oElement;
    } else {
      elParams = XmlUtils.getChildElement(
          oElement, LevelXmlSyntax.TAG_PARAMS);
    }
    if (elParams != null && elParams.hasChildNodes()) {
      NodeList oChildren = elParams.getChildNodes();
      for (int i = 0; i < oChildren.getLength(); i++) {
        org.w3c.dom.Node ndCurrent = oChildren.item(i);
        if (ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
          if (((Element) ndCurrent).getTagName().equals("texture")) {
            int iSide = 0;
            try {
              // DOM returns "" for a missing attribute. That fails to parse, iSide stays 0, and
              // setTexture then sets no face.
              String sSide = ((Element) ndCurrent).getAttribute("side");
              if (sSide != null) {
                iSide = new Integer(sSide).intValue();
              }
            } catch (java.lang.NumberFormatException ex) {
              Debug.out (getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
            }
            
            Element elResLink = XmlUtils.getChildElement(
                (Element)ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
            String sResName = "";
            
            if (elResLink != null) {
              sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
              // saveToDOM writes the href as "#" followed by the name; the name alone is the
              // resource key.
              if (sResName.startsWith("#")) {
                sResName = sResName.substring(1);
              }
              
              try {
                this.setTexture(iSide, sResName, 0l);
              } catch (Exception ex) {
                Debug.out(getClass().getName(), ex, Debug.LEVEL_WARNING);
                Debug.out(getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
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
    
    // Texturresourcen hinzufügen
    ResourceHandler oResourceHandler = ResourceHandler.getInstance();
    for (int iSide = 0; iSide < 6; iSide++) {
      Debug.out(getClass().getName(), "sides[".concat(String.valueOf(iSide))
                                               .concat("] == ")
                                               .concat(String.valueOf(this.sides[iSide])));
      Debug.out(getClass().getName(), "sides[".concat(String.valueOf(iSide))
                                               .concat("].getAppearance() == ")
                                               .concat(String.valueOf(this.sides[iSide].getAppearance())));
      Debug.out(getClass().getName(), "sides[".concat(String.valueOf(iSide))
                                               .concat("].getAppearance().getTexture() == ")
                                               .concat(String.valueOf(this.sides[iSide].getAppearance().getTexture())));
      // Only faces with a texture are written. The dummy appearance and coloured faces produce no
      // element.
      Texture oTexture = this.sides[iSide].getAppearance().getTexture();
      
      if (oTexture != null) {
        // Bei Bedarf Textur dem ResourceHandler bekannt machen 
        String sTextureName = oResourceHandler.addTexture (oTexture);
        
        // Element Texture mit Attribut Side erzeugen
        Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
        elResourceLink.setAttribute("xlink:type", "simple");
        elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF,
            "#".concat(String.valueOf(sTextureName)));
        Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
        // The side is written as a one-bit mask, e.g. iSide 3 gives "8" (back). loadFromDOM passes
        // it straight to setTexture as a mask.
        elTexture.setAttribute (LevelXmlSyntax.ATTR_TEX_SIDE,
            "".concat(String.valueOf(1 << iSide)));
        
        // ResourceLink Element als Subelement einfügen
        elTexture.appendChild(elResourceLink);
        
        // Texture-Element hinzufügen
        elParams.appendChild(elTexture);
      }
    }
    oCell.appendChild(elParams);
    
    return oCell;
  }
  
  /**
   * The copy gets its own faces (sharing geometry and appearance until one is set anew) and texture
   * lists, so texturing or colouring it changes no other cell.
   */
  public Object clone() {
    CellWall oCellWall = (CellWall) super.clone();
    oCellWall.sides = new Shape3D[6];
    for (int i = 0; i < 6; i++)
      oCellWall.sides[i] = (Shape3D) this.sides[i].cloneNode(false);
    oCellWall.texIds = this.texIds.clone();
    oCellWall.m_sTextureTypeNames = this.m_sTextureTypeNames.clone();
    return oCellWall;
  }
  
  /**
   * Faces are compared only by appearance presence and texture; materials, and so colours, are
   * ignored.
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    
    CellWall oCellWall = (CellWall)obj;
    Appearance[] aoAppearance = oCellWall.getAppearance();
    
    for (int iSide = 0; iSide < 6; iSide++)
      if (aoAppearance[iSide] == null) {
        if (this.sides[iSide].getAppearance() != null)
          return false;
        
      } else {
        if (this.sides[iSide].getAppearance() == null)
          return false;
        else if (aoAppearance[iSide].getTexture() == null) {
          if (this.sides[iSide].getAppearance().getTexture() != null)
            return false;
        } else if (this.sides[iSide].getAppearance().getTexture() == null)
          return false;
        else if (!aoAppearance[iSide].getTexture().equals(this.sides[iSide].getAppearance().getTexture()))
          return false;
      }
    
    return true;
  }
}
