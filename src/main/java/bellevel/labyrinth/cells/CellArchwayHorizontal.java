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

/**
 * Horizontal archway cell. It loads the same 3DS file as CellArchwayVertical and turns it a
 * quarter turn about the Y axis. This class keeps its own static MODEL, separate from the vertical
 * one.
 */
public class CellArchwayHorizontal extends Cell {
	/** Holds reference to the static 3D model. */
	/** setting static to false for every cell would allow to force cells to individual looks */
	protected static TransformGroup MODEL = null;

	private TransformGroup view;
	private Tuple3i position;
	protected TransformGroup model;
	private Vector shapes_vector = new Vector(); // to manage individual faces on the fly
	
	static {
		if ( MODEL == null ) {

			// The file name says vertical on purpose. The horizontal look comes only from the
			// rotation applied below.
			URL url = ClassLoader.getSystemResource("media/models/Simple_archway_vertical.3DS");
		
			String sEncodedPath = url.getPath();
		
			// Decodes escapes such as %20 back to spaces so the loader gets a usable file system
			// path.
			String sDecodedPath = URLDecoder.decode (sEncodedPath);
			
				Inspector3DS loader = null;
				try { 
					loader = new Inspector3DS(sDecodedPath);
				} catch(Exception e) {
					e.printStackTrace();
					// the class cannot work without its model: its initialisation fails with this cause
					throw new ExceptionInInitializerError(e);
				}
				loader.setTextureLightingOn();
				loader.parseIt();
				MODEL = loader.getModel();
	
		  Transform3D modelTransform = new Transform3D();
      // This read is discarded: rotY below resets the whole matrix to a pure rotation.
      MODEL.getTransform(modelTransform);
      // the vertical archway model turned by 90 degrees
      modelTransform.rotY(Math.PI / 2);
			// Must come after rotY, because rotY clears any earlier scale. setScale keeps the
			// rotation. Example: a 100-unit span in the model becomes 2.54 scene units.
			modelTransform.setScale( 0.0254 );
      MODEL.setTransform(modelTransform);
		}
	}

	/**
	 * Constructor
	 */
	public CellArchwayHorizontal() {
		super(true);
		// Each cell gets its own clone of the shared MODEL, so appearance changes never reach
		// other cells.
		model = getNode();
	}
	
	/**
	 * Constructor
	 * @param pos Position of this cell within the labyrinth
	 */
	public CellArchwayHorizontal(Tuple3i pos) {
		super(true);
		model = getNode();
		setPosition(pos);
	}
	
	
	//	getters & setters:
	/** Set position of this cell within the labyrinth. */
	public void setPosition(Tuple3i pos) {
		position = pos;
	}

	/** Get this cell's position within the labyrinth. */
	public Tuple3i getPosition() {
		return position;
	}

	/** this method has no effect on this cell */
	public void setSideMask ( int sideMask ) {
	}

	public Node getJ3DGroup() {
		/* creates a new TransformGroup object based on a copy of the model */
		build();
		return view;
	}
	
	private void build() {
		Transform3D tr = new Transform3D();
		// Translates by the integer grid position. With no position the archway stays at the
		// origin.
		if (this.position!=null)tr.setTranslation(new Vector3f( this.position.x, this.position.y, this.position.z));
		// Every call replaces view with a new group holding a fresh copy of model. The copy shares
		// its node components with model, since one compiled into an earlier view cannot be
		// duplicated.
		view = new TransformGroup(tr);
		view.addChild(model.cloneTree());
		
		// Attaching all items of this cell to the scene graph
		if ( this.hasItems() ) {
			Item[] items = this.getItems();
			for ( int i = 0; i < items.length; i++ ) {
				Node n = items[i].getNode();
				// Items without a scene node are skipped, and so are nodes still attached to an earlier
				// view.
				if (n != null && n.getParent() == null) view.addChild(n);
			}
		}
	}
	/** Sets a texture for this object */
	public void setTexture ( int side, String sTextureName, long texId ) throws Exception {

		// side and texId are ignored. One appearance is shared by every collected shape, so the
		// whole archway gets the same texture.
		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		Texture tex = oResourceHandler.getTexture ( sTextureName );
		Debug.out ( getClass().getName(), tex == null ? "texture "+sTextureName+" not available" : "texture "+sTextureName+" loaded", Debug.LEVEL_NOTICE );
		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_TEXTURE_READ);
		TextureAttributes texAttr = new TextureAttributes();
		texAttr.setTextureMode(TextureAttributes.MODULATE);
		app.setTextureAttributes(texAttr);
		app.setTexture(tex);
		app.setMaterial (new Material(white, black, white, white, 10.0f));

		// Only shapes of model change. A view already built keeps its own copies, so call this
		// before getJ3DGroup.
		for (int i = 0; i < shapes_vector.size(); i++) ((Shape3D)shapes_vector.get(i)).setAppearance(app);
	} // setTexture(int, String, long)


	/** Sets a plain color for this object */
	public void setColor ( int side, Color3f color ) {
		
		// As with setTexture, side is ignored and every shape gets the same color.
		Material material = new Material (color, black, color, white, 10.0f);
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setLightingEnable(true);
		
		Appearance appearance = new Appearance();
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
		appearance.setMaterial(material);
		
		for (int i = 0; i < shapes_vector.size(); i++) ((Shape3D)shapes_vector.get(i)).setAppearance(appearance);
	} // setColor(int, Color3f)

	private TransformGroup getNode() {
		// Clones the shared model and fills shapes_vector with the clone's shapes, each reset to
		// DUMMY_APPEARANCE.
		TransformGroup tg = (TransformGroup)MODEL.cloneTree(true);
		getAllShapes(tg.getAllChildren());
		return tg;
	}

	public Appearance[] getAppearance() {
		Appearance appearance[] = new Appearance[1];
		// Always exactly one entry, taken from the first collected shape.
		for (int i = 0; i < appearance.length; i++) appearance[i] = ((Shape3D)shapes_vector.get(i)).getAppearance();
		return appearance;
	}

	public void removeAppearance(int side) {};	
	
	public void setAppearance(int side, Appearance appearance){};	
	
	private void getAllShapes(Enumeration e){

		Object o;
		while (e.hasMoreElements()) {
			// Shapes are collected depth first. saveToDOM uses this order as the side index.
			o = e.nextElement();
			if (o instanceof Shape3D){
				((Shape3D)o).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
				((Shape3D)o).setAppearance(DUMMY_APPEARANCE);
				shapes_vector.add(o);
			}
				
			if (o instanceof Group) {
				Group g = (Group)o;
				getAllShapes(g.getAllChildren());
			}
		}
		return;
	}

	/** 
	 * Loads a cell's data from a DOM element.
	 * Searches for cell parameters subelement and loads the textures
	 * from their to real values.
	 * {@link #setTexture(int, String, long)}
	 */
	public void loadFromDOM (Element oElement) {
		super.loadFromDOM(oElement);
		// The superclass still receives a null element. Only the texture handling is skipped.
		if ( oElement == null ) return;
		ResourceHandler.getInstance();

		// first, find the cell parameters element, if existant
		Element elParams = null;
		if ( oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS) ) {
			elParams = oElement;
		}
		else {
			elParams = XmlUtils.getChildElement ( oElement, LevelXmlSyntax.TAG_PARAMS );
		}
		//now we've got the cell parameters element.
		//enum all parameters:
		if ( elParams != null && elParams.hasChildNodes() ) {
			NodeList oChildren = elParams.getChildNodes();
			for ( int i = 0; i < oChildren.getLength(); i++ ) {
				org.w3c.dom.Node ndCurrent = oChildren.item(i);
				if ( ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && ( (Element) ndCurrent ).getTagName().equals("texture") ) {
					// we've found a texture!
					int iSide = 0; // first find the side this texture is supposed to be placed on
					try { 
						// A missing attribute comes back as an empty string, which throws
						// NumberFormatException, so the side stays 0.
						String sSide = ( (Element) ndCurrent ).getAttribute("side");
						if ( sSide != null ) {
							iSide = new Integer( sSide ).intValue();
						}
					} catch ( NumberFormatException ex ) {
						Debug.out (getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
					}
					// now find the associated resource
					Element elResLink = XmlUtils.getChildElement( (Element)ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK );
					String sResName    = "";
					if ( elResLink != null ) {
						// and set the texture.
						sResName = elResLink.getAttribute ( LevelXmlSyntax.ATTR_RESOURCELINK_HREF );
						// Strips the leading '#' that saveToDOM writes in front of the name.
						if ( sResName.startsWith ( "#" ) ) sResName = sResName.substring(1);
						try {
							// Each texture element repaints all shapes, so the last one in
							// document order wins.
							this.setTexture (iSide,sResName , 0 );
						} catch (Exception ex) {
							Debug.out (getClass().getName(), ex, Debug.LEVEL_WARNING);
							Debug.out (getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
						}
					} // if
				} // if
			} // for i
		} // if elParams
	} // loadFromDOM

	/**
	 * Saves a cell's data to a DOM element.
	 * Searches for cell parameters and saves the textures to one of {@link bellevel.util.ResourceHandler}.
	 * <br />
	 */
	public Element saveToDOM (Document oDoc) {
		Element oCell = super.saveToDOM(oDoc);

		// now save the cell's parameters:
		Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);

		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		/*
		 * for side = all sides, go through "shapes_vector" list and check if the "appearance" contains texture information.
		 * if yes this texture is going to be added to the list of saved texture resources.
		 */
	
		for ( int iSide = 0; iSide < this.shapes_vector.size(); iSide++ ) {
			   Debug.out (getClass().getName(), "shapes_vector.get("+iSide+") == " + this.shapes_vector.get(iSide));
			   Debug.out (getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance() == " + ((Shape3D)this.shapes_vector.get(iSide)).getAppearance());
			   Debug.out (getClass().getName(), "((Shape3D)shapes_vector.get("+iSide+")).getAppearance().getTexture() == " + ((Shape3D)this.shapes_vector.get(iSide)).getAppearance().getTexture());
			   // Writes one texture element per shape. The side attribute is 1 << index, so shape
			   // 2 is written as "4". Past index 31 the shift wraps: index 32 gives 1 again.
			   String sTextureName = oResourceHandler.addTexture ( ((Shape3D)this.shapes_vector.get(iSide)).getAppearance().getTexture() );
				// create texture element
				Element elTexture = oDoc.createElement ( LevelXmlSyntax.TAG_TEX );
				// add attribute:
				elTexture.setAttribute (LevelXmlSyntax.ATTR_TEX_SIDE, ""+(1 << iSide));
				// create resource link:
				Element elResourceLink = oDoc.createElement ( LevelXmlSyntax.TAG_RESOURCELINK );
				elResourceLink.setAttribute ( "xlink:type", "simple" );
				// The '#' prefix is removed again by loadFromDOM.
				elResourceLink.setAttribute ( LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#" + sTextureName );
				elTexture.appendChild ( elResourceLink );
				// and finally add the texture element to the parameters element
				elParams.appendChild ( elTexture );
			
		}
		// now intert the parameters to the cell element:
		oCell.appendChild ( elParams );
		return oCell;
	} // saveToDOM

	/** implementation of Object.clone. */
	public Object clone (  ) {
		// The copy gets its own model and shapes, which keep the appearances of this cell until
		// one is set anew, so texturing or colouring it changes no other cell.
		CellArchwayHorizontal oCell = (CellArchwayHorizontal) super.clone();
		oCell.model = (TransformGroup) model.cloneTree();
		oCell.shapes_vector = new Vector();
		oCell.getAllShapes(oCell.model.getAllChildren());
		return oCell;
	}
	
} // class
