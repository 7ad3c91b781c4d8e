/*
 * Shows a window model in a level cell, upright and without rotation. The model is loaded once
 * from a 3DS resource into the shared MODEL and scaled. Each instance holds its own forced clone
 * of MODEL in model, with that clone's Shape3D leaves listed in shapes_vector. setTexture and
 * setColor swap the appearance of every listed shape. getJ3DGroup wraps a fresh clone of model in
 * a translation to the grid position. loadFromDOM applies texture links read from a params
 * element, and saveToDOM writes one link per shape back through the ResourceHandler.
 */
package bellevel.labyrinth.cells;

import com.mnstarfire.loaders3d.Inspector3DS;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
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

import bellevel.util.Debug;
import bellevel.util.LevelXmlSyntax;
import bellevel.util.ResourceHandler;
import bellevel.util.XmlUtils;

public class CellSimpleWindowVertical extends Cell
{
	/**
	 * Loaded by the static block; instances clone it and never attach it directly.
	 */
	protected static TransformGroup MODEL = null;

	private TransformGroup view;
	private Tuple3i position;
	protected TransformGroup model;
	/**
	 * The shapes of this instance's model in depth-first order; a shape's index is its side in
	 * saveToDOM.
	 */
	private Vector shapes_vector = new Vector();

	static
	{
		if (MODEL == null)
		{
			//try to load 3ds model
			URL url = ClassLoader.getSystemResource("media/models/Simple_window.3DS");
			Inspector3DS loader = null;

			try
			{
				// A missing resource gives a null url, and that NullPointerException is caught
				// here too.
				loader = new Inspector3DS(url.toURI().getPath());
			} catch (Exception e)
			{
				e.printStackTrace();
				// the class cannot work without its model: its initialisation fails with this cause
				throw new ExceptionInInitializerError(e);
			}
			
			loader.setTextureLightingOn();
			loader.parseIt();

			MODEL = loader.getModel();
			
			//transform model (scale)
			Transform3D modelTransform = new Transform3D();
			MODEL.getTransform(modelTransform);
			// setScale changes only the scale, so any rotation and translation the loader put on
			// MODEL are kept.
			modelTransform.setScale(0.0254);
			MODEL.setTransform(modelTransform);
		}
	}

	public CellSimpleWindowVertical()
	{
		super(false);
		// getNode relies on MODEL, which the static block has already loaded, and on the field
		// initialiser of shapes_vector having run.
		model = getNode();
	}

	public CellSimpleWindowVertical(Tuple3i pos)
	{
		super(false);
		model = getNode();
		setPosition(pos);
	}

	public void setPosition(Tuple3i pos)
	{
		this.position = pos;
	}

	public Tuple3i getPosition()
	{
		return this.position;
	}

	public void setSideMask(int sideMask)
	{}

	public javax.media.j3d.Node getJ3DGroup()
	{
		// Every call replaces view with a newly built node.
		build();
		return view;
	}

	private void build()
	{
		//transform matrix
		Transform3D tr = new Transform3D();
		// A null position leaves the translation at zero; (1,3,0) would move the window 1 along x
		// and 3 along y.
		if (position != null)
			tr.setTranslation(new Vector3f(position.x, position.y, position.z));

		//apply transforms to view node
		view = new TransformGroup(tr);
		
		// The clone shares its appearances with model (one compiled into an earlier view cannot be
		// duplicated). setTexture or setColor replace the appearances of model, so they affect only
		// views built later.
		view.addChild(model.cloneTree());
	} 
	
	/**
	 * Builds one Appearance and sets it on all shapes; side and texId play no part. A texture name
	 * the ResourceHandler lacks yields null, which is logged as not available, and the shapes keep
	 * only the white material.
	 */
	public void setTexture(int side, String sTextureName, long texId) throws Exception
	{
		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		Texture tex = oResourceHandler.getTexture(sTextureName);
		String sMessage = (tex == null) ? "texture " + sTextureName + " not available" : "texture " + sTextureName + " loaded";
		Debug.out(getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
		//assign texture to node
		//put material
		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_TEXTURE_READ);

		//texture attributes
		TextureAttributes texAttr = new TextureAttributes();
		// MODULATE lets the white lit material shade the texture.
		texAttr.setTextureMode(TextureAttributes.MODULATE);
		app.setTextureAttributes(texAttr);

		app.setTexture(tex);
		app.setMaterial(new Material(white, black, white, white, 10));
		for (int i = 0; i < shapes_vector.size(); i++)
		{
			((Shape3D) shapes_vector.get(i)).setAppearance(app);
		}
	}
	
	public void setColor(int side, Color3f color)
	{
		// The same colour is used for ambient and diffuse light, with black emissive, white
		// specular and shininess 10, for every shape regardless of side.
		Material material = new Material(color, black, color, white, 10);
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setLightingEnable(true);

		Appearance appearance = new Appearance();
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
		appearance.setMaterial(material);

		for (int i = 0; i < shapes_vector.size(); i++)
		{
			((Shape3D) shapes_vector.get(i)).setAppearance(appearance);
		}
	}

	private TransformGroup getNode()
	{
		//get model
		TransformGroup tg = (TransformGroup) MODEL.cloneTree(true);
		//get access to shapes
		getAllShapes(tg.getAllChildren());
		
		return tg;
	}
	
	public Appearance[] getAppearance()
	{
		//get shapes appearance
		Appearance[] appearance = new Appearance[1];
		// Returns a single entry, the first shape's appearance; get(0) throws
		// ArrayIndexOutOfBoundsException if the model has no shapes.
		for (int i = 0; i < 1; i++)
		{
			appearance[i] = ((Shape3D) shapes_vector.get(i)).getAppearance();
		}
		return appearance;
	}

	public void removeAppearance(int side)
	{}

	public void setAppearance(int side, Appearance appearance)
	{}

	/**
	 * Recurses depth-first through groups; shapes are leaves, so no node is both collected and
	 * descended into.
	 */
	private void getAllShapes(Enumeration e)
	{
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			//add all shapes to shapes_vector
			if (o instanceof Shape3D)
			{
				((Shape3D) o).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
				((Shape3D) o).setAppearance(DUMMY_APPEARANCE);
				shapes_vector.add(o);
			}
			//this child is a group, so process it
			if (o instanceof Group)
			{
				Group g = (Group) o;
				getAllShapes(g.getAllChildren());
			}
		}
	}

	public void loadFromDOM(Element oElement)
	{
		super.loadFromDOM(oElement);

		if (oElement == null)
			return;
		ResourceHandler.getInstance();

		Element elParams = null;
		// Accepts either the params element or an element containing it.
		if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS))
			// wir haben schon das params element
			elParams = oElement;
		else
		{
			elParams = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
		}

		if ((elParams != null) && (elParams.hasChildNodes()))
		{
			NodeList oChildren = elParams.getChildNodes();
			for (int i = 0; i < oChildren.getLength(); i++)
			{
				org.w3c.dom.Node ndCurrent = oChildren.item(i);
				if ((ndCurrent.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) && (((Element) ndCurrent).getTagName().equals("texture")))
				{
					//hole Side aus Tag
					int iSide = 0;
					try
					{
						// A missing side attribute reads as an empty string, which throws
						// NumberFormatException and leaves iSide at 0.
						String sSide = ((Element) ndCurrent).getAttribute("side");
						if (sSide != null)
							iSide = new Integer(sSide).intValue();
					} catch (NumberFormatException ex)
					{
						Debug.out(getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
					}

					//erzeuge Resource entsprechend der Definition
					Element elResLink = XmlUtils.getChildElement((Element) ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
					String sResName = "";
					if (elResLink != null)
					{
						sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
						//TODO: Parameter aufbereiten
						if (sResName.startsWith("#"))
							sResName = sResName.substring(1);

						try
						{
							// Each texture element covers the whole model, so with several
							// elements only the last one listed stays visible.
							setTexture(iSide, sResName, 0);
						} catch (Exception ex)
						{
							Debug.out(getClass().getName(), ex, Debug.LEVEL_WARNING);
							Debug.out(getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
						}
					}
				}
			}
		}

	}

	public Element saveToDOM(Document oDoc)
	{
		Element oCell = super.saveToDOM(oDoc);

		Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		// Shape i is written with side 1 << i, so the second shape (i = 1) gets 2. Its href is '#'
		// plus the name the ResourceHandler returns for its texture.
		for (int iSide = 0; iSide < shapes_vector.size(); iSide++)
		{
			Debug.out(getClass().getName(), "shapes_vector.get(" + iSide + ") == " + (shapes_vector.get(iSide)));
			Debug.out(getClass().getName(), "((Shape3D)shapes_vector.get(" + iSide + ")).getAppearance() == " + (((Shape3D) shapes_vector.get(iSide)).getAppearance()));
			Debug.out(getClass().getName(), "((Shape3D)shapes_vector.get(" + iSide + ")).getAppearance().getTexture() == " + (((Shape3D) shapes_vector.get(iSide)).getAppearance().getTexture()));
			String sTextureName = oResourceHandler.addTexture(((Shape3D) shapes_vector.get(iSide)).getAppearance().getTexture());

			//erzeuge Tag fuer jede Seite
			{
				Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
				//setze Attribute: Side (Binary)
				elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, "" + (1 << iSide));
				//erzeuge ResourceLink
				Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
				elResourceLink.setAttribute("xlink:type", "simple");
				elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, "#" + sTextureName);
				//erzeuge Kind
				elTexture.appendChild(elResourceLink);
				//zu params hinzufuegen
				elParams.appendChild(elTexture);
			}

		}
		oCell.appendChild(elParams);

		return oCell;
	}

	public Object clone()
	{
		// The copy gets its own model and shapes, which keep the appearances of this cell until
		// one is set anew, so texturing or colouring it changes no other cell.
		CellSimpleWindowVertical oCell = (CellSimpleWindowVertical) super.clone();
		// This cloneTree() keeps sharing node components, appearances included, with this cell's
		// model.
		oCell.model = (TransformGroup) model.cloneTree();
		oCell.shapes_vector = new Vector();
		// Fills the copy's own vector and sets each copied shape to DUMMY_APPEARANCE.
		oCell.getAllShapes(oCell.model.getAllChildren());
		return oCell;
	}

}
