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
 * Ladder cell whose model file is parsed once per class, in the static block. Each instance then
 * works on its own deep copy of that model.
 */
public class CellLadderEast extends Cell
{
	private TransformGroup view;
	private Tuple3i position;
	protected static TransformGroup MODEL = null;
	protected TransformGroup model;
	
	private Vector shapes_vector = new Vector();
	
	/**
	 * Runs once when the class is initialised. MODEL is the template every constructor clones, so
	 * it is never placed in a scene itself.
	 */
	static
	{
		if (MODEL == null)
		{
			URL url = ClassLoader.getSystemResource("media/models/Leiter_lowres_2.3DS");
			Inspector3DS loader = null;
			try
			{
				loader = new Inspector3DS(url.toURI().getPath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// the class cannot work without its model: its initialisation fails with this cause
				throw new ExceptionInInitializerError(e);
			}
	
			loader.setTextureLightingOn();
			loader.parseIt();
			MODEL = loader.getModel();
			Transform3D modelTransform = new Transform3D();
			MODEL.getTransform(modelTransform);
			// setScale changes only the scale part, so any rotation or translation the loader put
			// on the model's root is kept.
			modelTransform.setScale(0.0254);
			MODEL.setTransform(modelTransform);
		}
	}
	
	public CellLadderEast()
	{
		super(true);
		// getNode fills shapes_vector with the shapes of this instance's copy. Texture, colour and
		// save all act on those shapes.
		model = getNode();
	}
	
	public CellLadderEast(Tuple3i pos)
	{
		super(true);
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
	{
	}
	
	public Node getJ3DGroup()
	{
		build();
		return view;
	}
	
	/**
	 * The copy shares its node components such as Appearance with model, since one compiled into
	 * an earlier view cannot be duplicated. Textures or colours set after this call replace the
	 * appearances of model only, so they do not reach the returned view, and each call returns a new
	 * subtree. If position is null, the cell stays at the origin.
	 */
	private void build()
	{
		Transform3D tr = new Transform3D();
		
		if(position != null)
			tr.setTranslation(new Vector3f(position.x, position.y, position.z));
		
		view = new TransformGroup(tr);
		view.addChild(model.cloneTree());
		
		//add items if we have some
		if(hasItems()==true)
		{
			Item [] aoItems=getItems();
			for(int iCntItm=0;iCntItm<aoItems.length;iCntItm++)
			{
				Node item=aoItems[iCntItm].getNode();
				// an item node still attached to an earlier view stays there
				if(item!=null && item.getParent()==null)
				{
					view.addChild(item);
				}
			}
		}
	}
	
	/**
	 *	Setzt eine neue Textur f\u00fcr eine Seite der Zelle.
	 *	side: Nummer der Seite (1, 2, 4, 8, ... bzw. Labyrinth.SIDE_<...>)
	 *	sTextureName: Name der Textur im Resource-Handler (=> Name im XML-File)
	 */
	public void setTexture(int side, String sTextureName, long texId) throws Exception 
	{
		// side and texId are ignored; the texture goes onto every collected shape. Several texture
		// entries therefore overwrite each other, and the last one wins. A missing texture is only
		// logged.
		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		Texture tex = oResourceHandler.getTexture(sTextureName);
		
		String sMessage = (tex == null ? 
							"texture " + sTextureName + " not available" : 
							"texture " + sTextureName + " loaded");
		Debug.out(this.getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
		Appearance app = new Appearance();
		app.setCapability(Appearance.ALLOW_TEXTURE_READ);
		
		TextureAttributes texAttr = new TextureAttributes();
		// MODULATE multiplies the texture colour by the lit material colour.
		texAttr.setTextureMode(TextureAttributes.MODULATE);
		app.setTextureAttributes(texAttr);
		app.setTexture(tex);
		app.setMaterial(new Material(white, black, white, white, 10.0f));
		
		for (int i = 0; i < shapes_vector.size(); i++)
		{
			((Shape3D)shapes_vector.get(i)).setAppearance(app);
		}
	}
	
	public void setColor(int side, Color3f color)
	{
		// The Material constructor's first arguments are the ambient and the emissive colour, then
		// the diffuse one, so color sets the ambient and the diffuse term, with shininess 10. side is
		// ignored, and every shape gets the same Appearance.
		Material material = new Material(color, black, color, white, 10.0f);
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setLightingEnable(true);
		Appearance appearance = new Appearance();
		appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
		appearance.setMaterial(material);
		for (int i = 0; i < shapes_vector.size(); i++)
		{
			((Shape3D)shapes_vector.get(i)).setAppearance(appearance);
		}
	}
	
	/**
	 * The clone leaves the shared MODEL's shapes untouched, because getAllShapes swaps appearances
	 * only on this copy.
	 */
	private TransformGroup getNode()
	{
		TransformGroup tg = (TransformGroup)MODEL.cloneTree(true);
		
		getAllShapes(tg.getAllChildren());
		
		return tg;
	}
	
	//get array of size = 1 with appearance for each sub shape object
	public Appearance[] getAppearance()
	{
		Appearance[] appearance = new Appearance[1];
		
		// Only the first shape's appearance is returned. If the model has no shapes, get(0) throws
		// ArrayIndexOutOfBoundsException.
		appearance[0] = ((Shape3D)shapes_vector.get(0)).getAppearance();
		
		return appearance;
	}
	// remove appearanceof cell side
	public void removeAppearance(int side)
	{
	}
	// set appearance of cell side
	public void setAppearance(int side, Appearance appearance)
	{
	}
	
	/**
	 * The capability is set while the copy is not yet live, when Java 3D still allows capability
	 * changes. DUMMY_APPEARANCE then replaces the appearance that came from the loader.
	 */
	private void getAllShapes(Enumeration children)
	{
		while (children.hasMoreElements())
		{
			Object o = children.nextElement();
			
			if(o instanceof Shape3D)
			{
				((Shape3D)o).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
				((Shape3D)o).setAppearance(Cell.DUMMY_APPEARANCE);
				shapes_vector.add(o);
			}
			if(o instanceof Group)
			{
				Group g = (Group)o;
				getAllShapes(g.getAllChildren());
			}
			
		}
		
	}
	
	public void loadFromDOM(Element oElement)
	{
		//first call super-class to read common issues
		super.loadFromDOM(oElement);
		
		//if no element specified do nothig
		if (oElement == null) return;
		ResourceHandler.getInstance();
		//get textures
		Element elParams = null;
		// Accepts either the params element itself or a cell element that contains one.
		if (oElement.getTagName().equals(LevelXmlSyntax.TAG_PARAMS) == true)
			elParams = oElement;
		else
			elParams = XmlUtils.getChildElement(oElement, LevelXmlSyntax.TAG_PARAMS);
		if (elParams != null && elParams.hasChildNodes())
		{
			NodeList oChildren = elParams.getChildNodes();
			for (int i=0; i<oChildren.getLength(); i++)
			{
				org.w3c.dom.Node ndCurrent = oChildren.item(i);
				
				//skip non element-nodes
				if (ndCurrent.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) continue;

				String sName = ((Element)ndCurrent).getTagName();
				if (sName.equals("texture") == true)
				{
					int iSide = 0;
					
					try
					{
						// An absent attribute comes back from DOM as an empty string, which throws
						// NumberFormatException here. A warning is logged and iSide stays 0.
						String sSide = ((Element)ndCurrent).getAttribute("side");
						if (sSide != null)
							iSide = new Integer(sSide).intValue();
					}
					catch (java.lang.NumberFormatException ex)
					{
						Debug.out(this.getClass().getName(), "keine Zahl vorgefunden", Debug.LEVEL_WARNING);
					}
					
					Element elResLink = XmlUtils.getChildElement((Element)ndCurrent, LevelXmlSyntax.TAG_RESOURCELINK);
					String sResName = "";
					if (elResLink != null)
					{
						sResName = elResLink.getAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF);
						// A leading "#" marks a local reference; the name without it is the
						// ResourceHandler key.
						if (sResName.startsWith("#"))
							sResName = sResName.substring(1);
						try
						{
							setTexture(iSide, sResName, 0L);
						}
						catch (Exception ex)
						{
							Debug.out(this.getClass().getName(), ex, Debug.LEVEL_WARNING);
							Debug.out(this.getClass().getName(), "error assigning texture", Debug.LEVEL_WARNING);
						}
					}
				}

			}//end for
		}
	}
	
	/**
	 * Writes one texture entry per collected shape, registering each texture with ResourceHandler
	 * to get the name used in the link.
	 */
	public Element saveToDOM(Document oDoc)
	{
		Element oCell = super.saveToDOM(oDoc);
		
		Element elParams = oDoc.createElement(LevelXmlSyntax.TAG_PARAMS);
		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		
		//saving a texture for each side 
		for (int iSide = 0; iSide < shapes_vector.size(); iSide++)
		{
			Debug.out(this.getClass().getName(), "shapes_vector.get(" 
					+ iSide + ") == " 
					+ shapes_vector.get(iSide));
			Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get(" 
					+ iSide + ")).getAppearance() == " 
					+ ((Shape3D)shapes_vector.get(iSide)).getAppearance());
			Debug.out(this.getClass().getName(), "((Shape3D)shapes_vector.get(" 
					+ iSide + ")).getAppearance().getTexture() == " 
					+ ((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture());
			
			String sTextureName = oResourceHandler.addTexture(
					((Shape3D)shapes_vector.get(iSide)).getAppearance().getTexture());
			
			//in each params node for each texture
			Element elTexture = oDoc.createElement(LevelXmlSyntax.TAG_TEX);
			// The shape index becomes a side bit: 0 becomes 1, 1 becomes 2, 2 becomes 4. Java
			// masks int shift counts to five bits, so index 32 would give 1 again.
			elTexture.setAttribute(LevelXmlSyntax.ATTR_TEX_SIDE, "" + (1 << iSide));
			
			Element elResourceLink = oDoc.createElement(LevelXmlSyntax.TAG_RESOURCELINK);
			elResourceLink.setAttribute("xlink:type", "simple");
			elResourceLink.setAttribute(LevelXmlSyntax.ATTR_RESOURCELINK_HREF, 
					"#" + sTextureName);
			
			elTexture.appendChild(elResourceLink);
			elParams.appendChild(elTexture);
		}
		oCell.appendChild(elParams);
		return oCell;
	}

	public Object clone()
	{
		// The copy gets its own model and shapes, which keep the appearances of this cell until
		// one is set anew, so texturing or colouring it changes no other cell.
		CellLadderEast oCell = (CellLadderEast) super.clone();
		oCell.model = (TransformGroup) model.cloneTree();
		oCell.shapes_vector = new Vector();
		oCell.getAllShapes(oCell.model.getAllChildren());
		return oCell;
	}
}
