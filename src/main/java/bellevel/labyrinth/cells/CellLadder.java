package bellevel.labyrinth.cells;

import com.mnstarfire.loaders3d.Inspector3DS;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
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

import bellevel.util.Debug;
import bellevel.util.ResourceHandler;

/**
 * Ladder cell built from a 3DS model. Every instance parses the model file again in its
 * constructor, so instances share no scene graph nodes.
 */
public class CellLadder extends Cell
{
	private TransformGroup view;
	private Tuple3i position;
	protected BranchGroup bg;
	
	private Shape3D shape = null;
	private Vector shapes_vector = new Vector();
	
	/**
	 * The model is loaded and every shape is collected before any position is known. The position
	 * only matters later, in build.
	 */
	public CellLadder()
	{
		super(true);
		bg = getNode();
	}
	
	public CellLadder(Tuple3i pos)
	{
		super(true);
		bg = getNode();
		setPosition(pos);
	}
	
	public void setPosition(Tuple3i pos)
	{
		this.position = pos;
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
	 * Scale and translation share one transform. The translation is not scaled: a model 100 units
	 * tall ends up 2.54 high, with its origin placed at position, e.g. (3, 0, 5). If position is
	 * null, the cell stays at the origin.
	 */
	private void build()
	{
		Transform3D tr = new Transform3D();
		
		tr.setScale(0.0254);
		if(position != null)
			tr.setTranslation(new Vector3f(position.x, position.y, position.z));
		
		view = new TransformGroup(tr);
		// A copy of bg, so that bg itself keeps no parent and the ladder can be shown again.
		view.addChild(bg.cloneTree());
	}
	
	/**
	 *	Setzt eine neue Textur f\u00fcr eine Seite der Zelle.
	 *	side: Nummer der Seite (1, 2, 4, 8, ... bzw. Labyrinth.SIDE_<...>)
	 *	sTextureName: Name der Textur im Resource-Handler (=> Name im XML-File)
	 */
	public void setTexture(int side, String sTextureName, long texId) throws Exception 
	{
		// side and texId are ignored; the texture goes onto every shape. A missing texture is only
		// logged, and the shapes then show just the material.
		ResourceHandler oResourceHandler = ResourceHandler.getInstance();
		Texture tex = oResourceHandler.getTexture(sTextureName);
		
		String sMessage = (tex == null ? 
							"texture " + sTextureName + " not available" : 
							"texture " + sTextureName + " loaded");
		Debug.out(this.getClass().getName(), sMessage, Debug.LEVEL_NOTICE);
		Appearance app = new Appearance();
		
		TextureAttributes texAttr = new TextureAttributes();
		// MODULATE multiplies the texture colour by the lit material colour, so the material set
		// below tints the texture.
		texAttr.setTextureMode(TextureAttributes.MODULATE);
		app.setTextureAttributes(texAttr);
		app.setTexture(tex);
		app.setMaterial(new Material(white, black, white, white, 10.0f));
		
		// All shapes share this one Appearance instance.
		for (int i = 0; i < shapes_vector.size(); i++)
		{
			((Shape3D)shapes_vector.get(i)).setAppearance(app);
		}
	}
	
	public void setColor(int side, Color3f color)
	{
		float shine = 128.0f;
		
		Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
		Color3f diffuse = new Color3f(0.23500000F, 0.36000001F, 1.0F);
		Color3f emission = new Color3f(0.039166667F, 0.060000002F, 0.16666667F);
		Color3f white = new Color3f(1.0f, 1.0f, 1.0f);
		
		Material material = new Material(black, emission, diffuse, white, shine);
		material.setAmbientColor(color);
		material.setLightingEnable(true);
	}
	
	/**
	 * The walk must fill shapes_vector before the material loop below. Otherwise the loop sees no
	 * shapes.
	 */
	private BranchGroup getNode()
	{
		URL url = ClassLoader.getSystemResource("media/models/Leiter_lowres.3DS");
		
		System.out.println(url.getPath());
		
		Inspector3DS loader = null;
		try{
			loader = new Inspector3DS(url.toURI().getPath());
		} catch(Exception e) {
			e.printStackTrace();
			// the cell cannot work without its model: its construction fails with this cause
			throw new RuntimeException(e);
		}
		
		loader.setTextureLightingOn();
		loader.parseIt();
		
		BranchGroup bg = new BranchGroup();
		
		TransformGroup tg = loader.getModel();
		
		getAllShapes(tg.getAllChildren());
		
		// Materialeigenschaften festlegen
		float shine = 128.0f;
		
		Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
		Color3f diffuse = new Color3f(0.23500000F, 0.36000001F, 1.0F);
		Color3f emission = new Color3f(0.039166667F, 0.060000002F, 0.16666667F);
		Color3f white = new Color3f(1.0f, 1.0f, 1.0f);
		
		// One Material instance is shared by every shape of this model. It replaces the material
		// the loader set but keeps each shape's other appearance settings.
		Material material = new Material(black, emission, diffuse, white, shine);
		material.setLightingEnable(true);
				
		
		for (int i = 0; i < shapes_vector.size(); i++)
		{
			Appearance app = ((Shape3D)shapes_vector.get(i)).getAppearance();
			app.setMaterial(material);
		}
		
		bg.addChild(tg);
		return bg;
	}
	
	//get array of size = 1 with appearance for each sub shape object
	public Appearance[] getAppearance()
	{
		// Only the first collected shape's appearance is returned. If the model has no shapes,
		// get(0) throws ArrayIndexOutOfBoundsException.
		Appearance[] appearance = new Appearance[1];
		
		for (int i = 0; i < 1; i++)
		{
			appearance[i] = ((Shape3D)shapes_vector.get(i)).getAppearance();
		}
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
	 * Depth-first walk that appends every Shape3D below the given children to shapes_vector, in
	 * scene graph order. Repeated calls append again; they do not reset the list.
	 */
	private void getAllShapes(Enumeration children)
	{
		while (children.hasMoreElements())
		{
			Object o = children.nextElement();
			if(o instanceof Shape3D)
			{
				shapes_vector.add(o);
			}
			if(o instanceof Group)
			{
				Group g = (Group)o;
				getAllShapes(g.getAllChildren());
			}
		}
		
	}
	
	/**
	 * The copy gets its own bg and shapes, which keep the appearances of this ladder until one
	 * is set anew, so texturing it changes no other ladder.
	 */
	public Object clone()
	{
		CellLadder oCell = (CellLadder) super.clone();
		oCell.bg = (BranchGroup) bg.cloneTree();
		oCell.shapes_vector = new Vector();
		oCell.getAllShapes(oCell.bg.getAllChildren());
		return oCell;
	}
}
