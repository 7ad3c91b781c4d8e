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
 * stellt eine Tuer dar.
 * <br> 
 *@see bellevel.labyrinth.cells.Cell
 */
public class CellSimpleDoor extends Cell {
	
	private TransformGroup view;
	private Tuple3i position;
	private Shape3D shape = null;
	private Vector shapes_vector = new Vector();
	protected BranchGroup bg;
	
	public CellSimpleDoor(){
		super(true);
		
		// The model is loaded from disk once per instance. Loading also fills shapes_vector, which
		// the field initialiser has already created by then.
		bg = this.getNode();
	}
	public CellSimpleDoor( Tuple3i pos ) {
		super( true );
		bg = this.getNode();
		this.setPosition( pos );   
	}
	
	/**
	 * Setzt die Position der Zelle im Netz.
	 * @param pos Koordinaten der Zelle
	 * @see Cell#setPosition(javax.vecmath.Tuple3i)	 
	 */
	
	public void setPosition(Tuple3i pos) {
		this.position = pos;
	}
	
	public void setSideMask( int sideMask) {
		
	}
	
	/**
	 * Liefert die j3d-Darstellung der Zelle. Verwendet nur eine TransformGroup.
	 * @see Cell#getJ3DGroup()
	 */
	
	public Node getJ3DGroup() {
		this.build();
		return this.view;
	}
	
	private void build(){
		Transform3D tr = new Transform3D();
		// The model is shrunk by a factor of 0.0254. The translation set next is applied after the
		// scale, so a position of (2,0,3) still moves the door by 2 and 3 whole units.
		tr.setScale(0.0254);
		if (position!=null){
			tr.setTranslation(new Vector3f(position.x,position.y, position.z));
		}
		this.view = new TransformGroup(tr);
		// A copy of bg, so that bg itself keeps no parent and the door can be shown again.
		this.view.addChild(bg.cloneTree());
	}
	
	/**
	 * Every shape gets the same Appearance object, so a later change to it shows on all shapes.
	 * The side is ignored.
	 */
	public void setTexture(int side, String sTextureName, long texId) throws Exception{
		ResourceHandler oResourceHandler=ResourceHandler.getInstance();
		Texture tex= oResourceHandler.getTexture(sTextureName);
		String sMessage = (tex == null) ? "texture "+sTextureName+" not available" : "texture "+sTextureName+" loaded";
		Debug.out(this.getClass().getName(),sMessage,Debug.LEVEL_NOTICE);
		Appearance app = new Appearance();
		TextureAttributes texAttr = new TextureAttributes();
		texAttr.setTextureMode( TextureAttributes.MODULATE );
		app.setTextureAttributes(texAttr);
		app.setTexture( tex );
		app.setMaterial(new Material(Cell.white,black,white,white,10.0f));
		for (int i = 0;i<shapes_vector.size();i++) {
			((Shape3D)shapes_vector.get(i)).setAppearance(app);
			
		}
	}
	
	public void setColor(int side, Color3f color) {
		Material material = new Material(new Color3f(0.0f,0.0f,0.0f),new Color3f(0.039166667f,0.060000002f,0.16666667f),new Color3f(0.235f,0.36f,1.0f),new Color3f(1.0f,1.0f,1.0f),128f);
		material.setAmbientColor(color);
		material.setLightingEnable(true);
		
	}
	
	private BranchGroup getNode(){
		// .3ds-Modell einbinden
		URL url = ClassLoader.getSystemResource("media/models/Simple_open_door.3DS");
		System.out.println(url.getPath());
		Inspector3DS loader = null;
		try{
			loader = new Inspector3DS(url.toURI().getPath());
		}catch(Exception e){
			e.printStackTrace();
			// the cell cannot work without its model: its construction fails with this cause
			throw new RuntimeException(e);
		}
		loader.setTextureLightingOn();
		loader.parseIt();
		
		BranchGroup bg = new BranchGroup();
		TransformGroup tg = loader.getModel();
		getAllShapes(tg.getAllChildren());
		
		// One Material is shared by all shapes. This assumes every shape from the loader already
		// carries an Appearance.
		Material material = new Material(new Color3f(0.0f,0.0f,0.0f),new Color3f(0.039166667f,0.060000002f,0.16666667f),new Color3f(0.235f,0.36f,1.0f),new Color3f(1.0f,1.0f,1.0f),128f);
		material.setLightingEnable(true);
		for (int i = 0;i<shapes_vector.size();i++) {
			Appearance app = ((Shape3D)shapes_vector.get(i)).getAppearance();
			app.setMaterial(material);
		}
		
		bg.addChild(tg);
		
		return bg;
	}
	public Appearance[] getAppearance(){
		Appearance[] appearance=new Appearance[ 1];
		
		for (int i = 0;i<1;i++) {
		}
		return appearance;
	}
	public void removeAppearance(int Side){
	}
	
	
	
	public void setAppearance(int side,Appearance appearance){
	}
	
	/**
	 * Walks the tree depth first and appends shapes in visiting order. That order fixes each
	 * shape's index in shapes_vector.
	 */
	private void getAllShapes(Enumeration e) {
		
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if( o instanceof Shape3D) {
				shapes_vector.add(o);
			}
			if(o instanceof Group){
				 Group g = (Group) o;
				 getAllShapes(g.getAllChildren());
			}
			
		}
	}

	/**
	 * The copy gets its own bg and shapes, which keep the appearances of this door until one is
	 * set anew, so texturing it changes no other door.
	 */
	public Object clone() {
		CellSimpleDoor oCell = (CellSimpleDoor) super.clone();
		oCell.bg = (BranchGroup) bg.cloneTree();
		oCell.shapes_vector = new Vector();
		oCell.getAllShapes(oCell.bg.getAllChildren());
		return oCell;
	}
}
