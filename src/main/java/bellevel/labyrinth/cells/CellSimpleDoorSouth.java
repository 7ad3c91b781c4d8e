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
 * Lab cell whose content is a simple open door, loaded from a 3DS model.
 */
public class CellSimpleDoorSouth extends Cell {
    // shared model, loaded by Inspector3DS only once
    protected static TransformGroup MODEL = null;


    // J3D Node
    private TransformGroup view;

    // cell position
    private Tuple3i position;

    // J3D model node
    protected TransformGroup model;
    /**
     * Every Shape3D under this cell's copy of MODEL, in depth-first order. saveToDOM numbers sides
     * by this order, and getAppearance reads the first two entries.
     */
    private Vector shapes_vector = new Vector();

    // Class initialization : load model.
    static {
        // load model
        if (MODEL == null) {

            // Each door class has its own static MODEL, so this file is parsed once per class and
            // South keeps its own rotated copy. The resource is looked up on the system class
            // path.
            URL url = ClassLoader.getSystemResource("media/models/Simple_open_door.3DS");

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

            // set model transformation: rotation replaces the loaded transform, then scale
            Transform3D modelTransform = new Transform3D();
            MODEL.getTransform(modelTransform);
            // rotY overwrites the whole matrix, dropping any transform or scale from the loader,
            // so the scale must be set afterwards. -PI/2 is a quarter turn about Y, opposite to
            // the North class on the same file.
            modelTransform.rotY(-Math.PI / 2.0);
            // setScale keeps the rotation: a model 100 units wide ends up 2.54 units wide.
            modelTransform.setScale(0.0254);
            MODEL.setTransform(modelTransform);
        }
    }

    // public interface

    public CellSimpleDoorSouth() {
        super(true);
        // Shapes are collected once, here, so shapes_vector is filled before setTexture or
        // setColor can touch it.
        model = getNode();
    }

    public CellSimpleDoorSouth(Tuple3i pos) {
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

    public Node getJ3DGroup() {
        // A new view is built on every call. Appearance changes made later appear only in the next
        // returned view.
        build();
        return view;
    }

    // refresh the model

    private void build() {
        // translation
        Transform3D tr = new Transform3D();
        if (position != null) {
            // Cells sit one unit apart: position (1, 0, 4) becomes translation (1.0, 0.0, 4.0).
            // Without a position the view stays at the origin.
            tr.setTranslation(new Vector3f(position.x, position.y, position.z));
        }
        view = new TransformGroup(tr);

        // Cloning keeps model itself without a parent, so getJ3DGroup can be called more than
        // once. The copy shares its node components with model, since one compiled into an
        // earlier view cannot be duplicated.
        view.addChild(model.cloneTree());
        // add items
        if (hasItems()) {
            Item[] items = getItems();
            for (int i = 0; i < items.length; i++) {
                Node n = items[i].getNode();
                // a node still attached to an earlier view stays there
                if (n != null && n.getParent() == null) {
                    view.addChild(n);
                }
            }
        }

    }

    /**
     * side and texId are not used; the texture goes onto every collected shape. A missing texture
     * only logs a notice and leaves the appearance untextured.
     */
    public void setTexture(int side, String sTextureName, long texId) throws Exception {
        ResourceHandler oResourceHandler = ResourceHandler.getInstance();
        Texture tex = oResourceHandler.getTexture(sTextureName);
        String sMessage = (tex == null ? ("texture " + sTextureName + " not available") : ("texture " + sTextureName + " loaded"));
        Debug.out(getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
        Appearance app = new Appearance();
        app.setCapability(Appearance.ALLOW_TEXTURE_READ);
        // set texture attributes
        TextureAttributes texAttr = new TextureAttributes();
        // MODULATE multiplies texel colors by the lit material color, so lighting still shades the
        // door.
        texAttr.setTextureMode(TextureAttributes.MODULATE);
        // set appearance
        app.setTextureAttributes(texAttr);
        app.setTexture(tex);
        app.setMaterial(new Material(white, black, white, white, 10.0f));

        for (int i = 0; i < shapes_vector.size(); i++) {
            ((Shape3D) shapes_vector.get(i)).setAppearance(app);
        }

    }

    /**
     * side is not used. Every shape gets a new untextured appearance, dropping any earlier
     * texture. The color is the ambient and the diffuse term.
     */
    public void setColor(int side, Color3f color) {
        Material material = new Material(color, black, color, white, 10.0f);
        material.setCapability(Material.ALLOW_COMPONENT_READ);
        material.setLightingEnable(true);
        Appearance appearance = new Appearance();
        appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
        appearance.setMaterial(material);
        for (int i = 0; i < shapes_vector.size(); i++) {
            ((Shape3D) shapes_vector.get(i)).setAppearance(appearance);
        }

    }

    // private

    private TransformGroup getNode() {
        // Each cell works on its own deep copy, so appearances set on its shapes do not reach the
        // shared MODEL or other cells.
        TransformGroup tg = (TransformGroup) MODEL.cloneTree(true);
        getAllShapes(tg.getAllChildren());
        return tg;
    }

    public Appearance[] getAppearance() {
        // Needs at least two collected shapes; with fewer, Vector.get throws
        // ArrayIndexOutOfBoundsException.
        Appearance[] appearance = new Appearance[2];
        for (int i = 0; i < 2; i++)
            appearance[i] = ((Shape3D) shapes_vector.get(i)).getAppearance();

        return appearance;
    }

    public void removeAppearance(int side) {
    }

    public void setAppearance(int side, Appearance appearance) {
    }

    /**
     * Depth-first walk that descends into groups. Each shape gets DUMMY_APPEARANCE in place of the
     * one from the 3DS file until setTexture or setColor replaces it.
     */
    private void getAllShapes(Enumeration e) {
        while (e.hasMoreElements()) {
            Object o = e.nextElement();

            if (o instanceof Shape3D) {
                ((Shape3D) o).setCapability(Shape3D.ALLOW_APPEARANCE_READ);

                ((Shape3D) o).setAppearance(this.DUMMY_APPEARANCE);
                shapes_vector.add(o);
            }

            if (o instanceof Group) {
                Group g = (Group) o;
                getAllShapes(g.getAllChildren());
            }

        }
    }

    /**
     * Loads the cell data, including textures, from the given DOM element.
     * @param oElement This Element provides access to all information the DOM-Cell has.
     */
    public void loadFromDOM(Element oElement) {
        super.loadFromDOM(oElement);
        if (oElement == null) {
            return;
        }

        // Attributes like Color, Texture... will be loaded here
        ResourceHandler.getInstance();

        Element elParams = null;
        // Accepts either the params element itself or a cell element holding it as a child.
        if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS)) {
            elParams = oElement;
        } else {
            elParams = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
        }

        if (elParams != null && elParams.hasChildNodes()) {
            NodeList oChildren = elParams.getChildNodes();
            for (int i = 0; i < oChildren.getLength(); i++) {
                org.w3c.dom.Node ndCurrent = oChildren.item(i);
                if (ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    if (((Element) ndCurrent).getTagName().equals("texture")) {
                        int iSide = 0;
                        try {
                            // DOM returns an empty string for a missing attribute, so parsing
                            // fails and iSide stays 0.
                            String sSide = ((Element) ndCurrent).getAttribute("side");
                            if (sSide != null) {
                                iSide = new Integer(sSide).intValue();
                            }
                        } catch (java.lang.NumberFormatException ex) {
                            Debug.out(getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
                        }
                        // Texturname interessiert uns

                        Element elResLink = XmlUtils.getChildElement((Element) ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);

                        String sResName = "";
                        if (elResLink != null) {
                            sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
                            // Saved links carry a leading '#': "#wall" is looked up as "wall".
                            if (sResName.startsWith("#")) {
                                sResName = sResName.substring(1);
                            }

                            try {
                                // setTexture covers all shapes, so each texture element overwrites
                                // the previous one and the last in document order wins. Failures
                                // are logged and loading continues.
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
    }

    /**
     * Adds all relevant data, like textures, of the cell to a direkt child
     * Element of the markup.
     * @return Returns all information of a cell as child nodes to the given
     * Element given
     * @param oDoc the root-document used to add information
     */
    public Element saveToDOM(Document oDoc) {

        Element oCell = super.saveToDOM(oDoc);
        Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
        // Add attributes to created Element here
        ResourceHandler oResourceHandler = ResourceHandler.getInstance();

        String sTextureName = "";
        Element elTexture = null;
        Element elResourceLink = null;

        for (int iSide = 0; iSide < shapes_vector.size(); iSide++) {
            Debug.out(getClass().getName(), "shapes_vector.get(" + iSide + ") == " + (shapes_vector.get(iSide)));
            Debug.out(getClass().getName(), "((Shape3D)shapes_vector.get(" + iSide + ")).getAppearance() == " + (((Shape3D) shapes_vector.get(iSide)).getAppearance()));
            Debug.out(getClass().getName(), "((Shape3D)shapes_vector.get(" + iSide + ")).getAppearance().getTexture() == " + (((Shape3D) shapes_vector.get(iSide)).getAppearance().getTexture()));

            sTextureName = oResourceHandler.addTexture(((Shape3D) shapes_vector.get(iSide)).getAppearance().getTexture());
            elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
            // The side is written as a bit: shape 0 gives "1", shape 3 gives "8". Java masks the
            // shift count, so index 32 would write "1" again.
            elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, "" + (1 << iSide));

            elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
            elResourceLink.setAttribute("xlink:type", "simple");
            // loadFromDOM strips this '#' again.
            elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#" + sTextureName);

            elTexture.appendChild(elResourceLink);
            elParams.appendChild(elTexture);
        }

        oCell.appendChild(elParams);
        return oCell;
    }

    public Object clone() {
        // The copy gets its own model and shapes, which keep the appearances of this cell until
        // one is set anew, so texturing or colouring it changes no other cell.
        CellSimpleDoorSouth oCell = (CellSimpleDoorSouth) super.clone();
        oCell.model = (TransformGroup) model.cloneTree();
        oCell.shapes_vector = new Vector();
        oCell.getAllShapes(oCell.model.getAllChildren());
        return oCell;
    }


}
