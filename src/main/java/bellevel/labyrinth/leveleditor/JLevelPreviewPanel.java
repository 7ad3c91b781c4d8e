/*
 * Shows a labyrinth level in a Java 3D canvas and lets the user walk a Pacman through it with a
 * camera placed on the Pacman's cell. init lays out one checkbox per floor, whose actions toggle
 * floor visibility in the Labyrinth, builds the universe, registers a Pacman under a new ID,
 * places it and the camera on the first walkable cell found from floor 1 up, and attaches the
 * level content and a key behavior. For each key, the nested behavior turns in 45-degree steps,
 * steps one cell or changes floor. It updates the Pacman's cell in the Labyrinth and the shared
 * camera TransformGroup together.
 */
package bellevel.labyrinth.leveleditor;

import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import bellevel.labyrinth.Labyrinth;
import bellevel.message.ID;
import bellevel.pacman.Pacman;

public class JLevelPreviewPanel extends Panel implements ActionListener,
															MouseListener,
															MouseMotionListener{
	
	/**
	 * Checked in the constructor after init: the DebugFrame is created only if this is true then,
	 * and debug() shows output only while this is true and that frame exists.
	 */
	protected boolean debug = false;
	protected DebugFrame debugFrame;

//==============================================================================
	public JLevelPreviewPanel(Labyrinth lab) {
		// lab must be set before init, which reads its size, registers the Pacman in it and asks
		// it for the content branch.
		this.lab = lab;

		// viewVector is declared at the end of the class, but its initializer runs before this
		// constructor body, so it already exists here. init moves the camera from (1,1,1) to the
		// first walkable cell it finds, where it also puts the Pacman.
		viewVector.setTranslation(new Vector3d(1,1,1));
		// init runs inside the constructor, so the scene graph has been added to the universe by
		// the time construction returns.
		init();
		if(debug)
			debugFrame = new DebugFrame("Levelpreview");
	}
	
	/**
	 * Sends any object to the debug frame and does nothing otherwise; the key behavior passes key
	 * codes, heading flags and Pacman positions through here.
	 */
	protected void debug(Object message){
		if(debug && debugFrame != null)
			debugFrame.setMessage(message);
	}

	/**
	 * Removes every Locale from the universe, which detaches the whole scene graph, key behavior
	 * included; simpleU is only assigned in init.
	 */
	public void destroy(){
		simpleU.removeAllLocales();
	}
	
	/**
	 * Dispatches on the action command. MouseNavigation resets the mouse navigation transform to
	 * identity, and any other command that is not a view command is taken as a floor index.
	 * Example: the checkbox labelled "2" sends "2", and floor 2 flips from visible to hidden or
	 * back.
	 */
	public void actionPerformed(ActionEvent ev){
		if(ev.getActionCommand().equals("EgoView") ||
			ev.getActionCommand().equals("ShoulderView") ||
				ev.getActionCommand().equals("BirdView")){
			
		}else{
			if(ev.getActionCommand().equals("MouseNavigation"))
				mouseNavigationTG.setTransform(new Transform3D());
			else{
				// A command that is not an integer makes parseInt throw NumberFormatException
				// here; the checkboxes built in init use their floor index as command, so their
				// commands always parse.
				int level = Integer.parseInt(ev.getActionCommand());
				// The toggle follows the Labyrinth's own visibility state, not the checkbox's
				// selected state, so a box and its floor agree only while both start in the same
				// state.
				if(lab.isFloorVisible(level)){
					lab.setFloorVisible(level, false);
				}else{
					lab.setFloorVisible(level, true);
				}
			}
		}
	}
	/**
	 * Influencing bounds for the lights built below: a sphere of radius 10 around the origin, so
	 * shapes outside it get no light from them.
	 */
	BoundingSphere boundingSphere = new BoundingSphere(
				new Point3d(0,0,0), 10);
	BranchGroup group;
  /**
   * Created in init around the Canvas3D; destroy removes its locales.
   */
  SimpleUniverse simpleU = null;
  BranchGroup root;
  /**
   * Reset to identity by every key press and by the MouseNavigation command; it needs its
   * transform capabilities, which init sets before the scene becomes live.
   */
  TransformGroup mouseNavigationTG;
  Labyrinth lab;
  /**
   * The Pacman lives in lab under this ID; the key behavior reads lab and this field directly to
   * look up and set the Pacman's cell.
   */
  ID idPac;
  
	private final void setRemoveable(Enumeration elements){
		while(elements.hasMoreElements()){
			Object obj = elements.nextElement();
			if(obj instanceof Group){
				Group tempGr = (Group)obj;
				tempGr.setCapability(Group.ALLOW_CHILDREN_READ);
				tempGr.setCapability(Group.ALLOW_CHILDREN_WRITE);
				tempGr.setCapability(Group.ALLOW_CHILDREN_EXTEND);
				setRemoveable(tempGr.getAllChildren());
			}
		}
	}
	/**
	 * The viewing platform's TransformGroup: init writes the start pose into it and the key
	 * behavior reads and rewrites it on every key press, so it is the camera pose shared by both.
	 */
	TransformGroup cameraPos;
	/**
	 * Builds the UI and the scene in a fixed order: floor checkboxes, canvas and universe, the
	 * Pacman and start pose, then the behavior and the level content, and finally adds root to the
	 * universe. Each run creates a new SimpleUniverse and a new Pacman ID.
	 */
	public void init() {
    setLayout(new BorderLayout());
    
    JPanel buttonPanel = new JPanel();
    // One checkbox per floor, indices 0 to getConstraints().y - 1; each uses its index as both
    // label and action command, which actionPerformed parses back into the floor number.
    for(int i=0; i<lab.getConstraints().y; i++){
    	JCheckBox floorButton = new JCheckBox(i+"");
    	floorButton.setSelected(true);
    	floorButton.setActionCommand(i+"");
    	floorButton.addActionListener(this);
    	buttonPanel.add(floorButton);
    }
    
     //EgoView
    JButton eButton = new JButton("EgoView");
    eButton.setActionCommand("EgoView");
    eButton.addActionListener(this);
  //ShoulderView
    JButton sButton = new JButton("ShoulderView");
    sButton.setActionCommand("ShoulderView");
    sButton.addActionListener(this);
    //MouseNavigation
    JButton bButton = new JButton("MouseNavigation");
    bButton.setActionCommand("MouseNavigation");
    bButton.addActionListener(this);

    add(buttonPanel, BorderLayout.SOUTH);
    
    GraphicsConfiguration config =
      SimpleUniverse.getPreferredConfiguration();

    // The canvas uses SimpleUniverse's preferred configuration; the key events the behavior wakes
    // on are the ones delivered to this canvas.
    Canvas3D canvas3D = new Canvas3D(config);
    add(canvas3D, BorderLayout.CENTER);
    simpleU = new SimpleUniverse(canvas3D);
    
    View vi = simpleU.getViewer().getView();
    // Geometry farther from the eye than the back clip distance of 20 is not drawn.
    vi.setBackClipDistance(20);

    // SimpleUniverse von Sun: position the ViewPlatform
    ViewingPlatform viewingPlatform = simpleU.getViewingPlatform();
    // Writing this TransformGroup moves and turns the viewer.
    cameraPos = viewingPlatform.getViewPlatformTransform();

    // root collects the key behavior, the mouse navigation group and the level content before
    // going live.
    root = new BranchGroup();
		mouseNavigationTG = new TransformGroup();
    
		// The Pacman is registered under this ID before any position is set for it; later position
		// reads and writes go through the same ID.
		idPac = new ID();
		lab.setPacman(idPac, new Pacman(idPac, lab));
		// y starts at 1, so floor 0 is never searched for the start cell.
		int x = 0, y = 1, z = 0;
		
		// Any exception in the search or placement is swallowed: the camera then keeps the viewing
		// platform's own transform, the Pacman may be left unplaced, and init goes on building the
		// scene.
		try{
			//erste begehbare Zelle suchen
			boolean searchPos = true;
			// All three loops test searchPos, so they stop right after the first walkable cell in
			// y, then x, then z order. Example: with (0,1,0) a wall and (0,1,1) walkable, the
			// loops end with x=1, y=2, z=2. If no cell is walkable the loops run to their limits
			// and the resulting start position is not a walkable cell.
			for ( ; y < lab.getConstraints().y && searchPos; y++) {
				for (x = 0; x < lab.getConstraints().x && searchPos; x++) {
					for (z = 0; z < lab.getConstraints().z && searchPos; z++) {
						if(lab.getCell(x, y, z).isWalkable()){
							searchPos = false;
						}
					}	
				}
			}
		// Each loop steps once more after the walkable cell is found, so Pacman and camera go
		// to (x-1, y-1, z-1).
		lab.setPacmanPos(idPac, x-1, y-1, z-1);
		viewVector.setTranslation(new Vector3d(x-1, y-1, z-1));
		Transform3D rotation = new Transform3D();
	    // Post-multiplying turns the camera half a turn about its own Y axis on that cell. The
	    // default view looks along -Z, so it now looks along +Z, which is the posZ heading the key
	    // behavior starts in.
	    rotation.rotY(Math.PI);
	    viewVector.mul(rotation);
		// The start pose is translation to the cell times rotY(PI), the same form keyPressed
		// rebuilds for the posZ heading, so the first key press continues from a matching pose.
		cameraPos.setTransform(viewVector);
		}catch(Exception e){
			
		}
		
		// The behavior gets the camera group and the mouse navigation group, and keeps this panel
		// to reach lab, idPac, mouseNavigationTG and debug.
		MyKeyNavigatorBehavior keyNavBeh = new MyKeyNavigatorBehavior(this, cameraPos, mouseNavigationTG);
       // Java 3D runs the behavior only while the viewer's activation region intersects this
       // sphere of radius 20 around the origin, so key handling stops once the camera gets too far
       // from it.
       keyNavBeh.setSchedulingBounds(new BoundingSphere(new Point3d(),
           20.0));
       root.addChild(keyNavBeh);
       // Capabilities must be set before root is compiled and made live; without them the
       // setTransform calls from actionPerformed and keyPressed throw CapabilityNotSetException.
       mouseNavigationTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
       mouseNavigationTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
       root.addChild(mouseNavigationTG);
		// The Labyrinth builds all level geometry; that branch is compiled on its own before it is
		// attached under root.
		BranchGroup contentBranch = lab.buildContentBranch();
    contentBranch.compile();
	root.addChild(contentBranch);
  
    root.compile();
    
    // Adding root to the universe makes the scene live, and Java 3D then calls the behavior's
    // initialize.
    simpleU.addBranchGraph(root);
	}
	
//Beleuchtungsfunktionen:------------------------------------------------------	
	public BranchGroup ambientLight(){
		BranchGroup bg = new BranchGroup();

    Light light = new AmbientLight(new Color3f(0.7f, 0.7f, 0.7f));
    light.setInfluencingBounds(boundingSphere);
    bg.addChild(light);
    
    bg.compile();
    return bg;
  }
	
	/**
	 * Like ambientLight, but with a grey directional light shining along the given vector; only
	 * its direction matters, as a directional light has no position.
	 */
	public BranchGroup directionalLight(Vector3f direction){
		BranchGroup bg = new BranchGroup();

		Light light = new DirectionalLight(
        new Color3f(0.7f, 0.7f, 0.7f),
        direction
        );
		
    light.setInfluencingBounds(boundingSphere);
    bg.addChild(light);
    
    bg.compile();
    return bg;
  }
//Mouse Events-----------------------------------------------------------------
	public void mouseMoved(MouseEvent ev) {
	
	}
	public void mouseDragged(MouseEvent ev) {
	}

	public void mouseClicked(MouseEvent ev) {
	}

	public void mousePressed(MouseEvent ev) {
		
	}

	public void mouseReleased(MouseEvent ev) {

	}

	public void mouseEntered(MouseEvent ev) {

	}

	public void mouseExited(MouseEvent ev) {

	}
	
	/**
	 * Keyboard navigation for Pacman and camera. The constructor sets only posZ, and each turn
	 * clears one flag and sets the next, so exactly one of the eight horizontal heading flags is
	 * true at a time; posY and negY are never set true here.
	 */
	static class MyKeyNavigatorBehavior extends Behavior {
     TransformGroup cameraPos, mouseNavigation;
     Transform3D rotPos;
     double rotPos2;
     boolean posZ, negZ, posX, negX, posY, negY, posZposX, posZnegX, negZposX, negZnegX;
     private final JLevelPreviewPanel preview;
     
     public MyKeyNavigatorBehavior(JLevelPreviewPanel preview, TransformGroup cameraPos, TransformGroup mouseNavigation) {
    	this.preview = preview;
    	rotPos = new Transform3D();
    	rotPos2 = Math.PI;
    	posZ = true;
    	negZ = false;
    	posX = false;
    	negX = false;
    	posY = false;
    	negY = false;
    	posZposX = false;
    	posZnegX = false;
    	negZposX = false;
    	negZnegX = false;
       this.cameraPos = cameraPos;
       this.mouseNavigation = mouseNavigation;
       rotPos.rotY(Math.PI);
     }

     /**
      * Called by Java 3D when the behavior becomes live; it arms the first wakeup on key presses.
      */
     public void initialize() {
       wakeupOn(new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED));
     }
    
     /**
      * Handles one wakeup: takes the first criterion and its first AWT event as a KeyEvent, runs
      * keyPressed with the key code and logs that code. Further events delivered in the same
      * wakeup are not handled.
      */
     public void processStimulus(Enumeration criteria) {
    	 Transform3D transe = new Transform3D();
         this.mouseNavigation.getTransform(transe);
         transe.setIdentity();	//transe-Matrix auf Einheitsmatrix setzen
         WakeupOnAWTEvent ev = (WakeupOnAWTEvent) criteria.nextElement();
         AWTEvent[] events = ev.getAWTEvent();
         KeyEvent evt = (KeyEvent) events[0];
         keyPressed(evt.getKeyCode());
         preview.debug(evt.getKeyCode()+"");
         
         // A Java 3D wakeup condition fires once, so re-arming here keeps later key presses
         // coming; without it only the first key would move the camera.
         wakeupOn(new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED));
     }
    
     /**
      * Turns or moves for one key code, starting from the Pacman's cell in the Labyrinth and the
      * camera's current transform in tr. Each move checks its target cells with isWalkable, sets
      * the Pacman's new cell and rebuilds tr as translation to that cell times a fixed rotY for
      * the heading, so the pose snaps back onto the grid. Keys not handled in the switch leave tr
      * as read.
      */
     public void keyPressed(int keyCode){
    	// Any mouse navigation offset is cleared before each key is handled.
    	preview.mouseNavigationTG.setTransform(new Transform3D());
     	Point3i pos = preview.lab.getPacmanPos(preview.idPac);
        Transform3D tr = new Transform3D();
        cameraPos.getTransform(tr);
        Transform3D rot = new Transform3D();
        // If any call in the switch throws, the exception is swallowed and cameraPos.setTransform
        // is skipped, leaving the camera where it was; each cell check runs before setPacmanPos,
        // so a throw from a check leaves the Pacman unmoved as well.
        try{
        switch(keyCode){
        case KeyEvent.VK_PAGE_UP:
        	// Floor changes keep the current x and z, and the cell one level up must be walkable.
        	// trans2 starts as the camera's current rotation, which a diagonal heading keeps; the
        	// four axis headings set theirs here.
        	if(preview.lab.getCell(pos.x, pos.y+1, pos.z).isWalkable()){
        		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y+1, pos.z);
        		Transform3D trans1 = new Transform3D();
        		trans1.setTranslation(new Vector3d(pos.x, pos.y+1, pos.z));
        		Transform3D trans2 = new Transform3D(tr);
        		trans2.setTranslation(new Vector3d());
        		if(posX){
        			trans2.rotY(-Math.PI/2);
        		}else if(posZ){
        			trans2.rotY(Math.PI);
        		}else if(negX){
        			trans2.rotY(Math.PI/2);
        		}else if(negZ){
        			trans2.rotY(2*Math.PI);
        		}
        		// Translation times rotation turns the camera about its own position on the new
        		// cell rather than about the origin.
        		trans1.mul(trans2);
        		tr = trans1;
        	}
        	break;
        // Mirror of PAGE_UP for the floor below, with the same heading-to-angle table.
        case KeyEvent.VK_PAGE_DOWN:
        	if(preview.lab.getCell(pos.x, pos.y-1, pos.z).isWalkable()){
        		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y-1, pos.z);
        		Transform3D trans1 = new Transform3D();
        		trans1.setTranslation(new Vector3d(pos.x, pos.y-1, pos.z));
        		Transform3D trans2 = new Transform3D(tr);
        		trans2.setTranslation(new Vector3d());
        		if(posX){
        			trans2.rotY(-Math.PI/2);
        		}else if(posZ){
        			trans2.rotY(Math.PI);
        		}else if(negX){
        			trans2.rotY(Math.PI/2);
        		}else if(negZ){
        			trans2.rotY(2*Math.PI);
        		}
        		trans1.mul(trans2);
        		tr = trans1;
        	}
        	break;
        // Turning does not move: the Pacman is set to its current cell and +PI/4 about the
        // camera's own Y axis is post-multiplied onto tr. The turn happens only while the current
        // cell is walkable.
        case KeyEvent.VK_LEFT:
        	if(preview.lab.getCell(pos.x, pos.y, pos.z).isWalkable()){
        		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z);
        		rot.rotY(Math.PI/4);
           	    tr.mul(rot);
           	    // Advances the heading one step round the cycle posZ, posZposX, posX, negZposX,
           	    // negZ, negZnegX, negX, posZnegX; eight presses bring it back to posZ after a full
           	    // turn. Example: from posZ, looking along +Z, one press gives posZposX, looking
           	    // along +X+Z.
           	    if(posZ){
           	    	posZ = false;
           	    	posZposX = true;
           	    }else if(posZposX){
           	    	posZposX = false;
           	    	posX = true;
           	    }else if(posX){
           	    	posX = false;
           	    	negZposX = true;
           	    }else if(negZposX){
           	    	negZposX = false;
           	    	negZ = true;
           	    }else if(negZ){
           	    	negZ = false;
           	    	negZnegX = true;
           	    }else if(negZnegX){
           	    	negZnegX = false;
           	    	negX = true;
           	    }else if (negX){
           	    	negX = false;
           	    	posZnegX = true;
           	    }else if (posZnegX){
           	    	posZnegX = false;
           	    	posZ = true;
           	    }
           	    preview.debug("posX: "+posX);
           	    preview.debug("posZ: "+posZ);
           	    preview.debug("negZ: "+negZ);
           	    preview.debug("negX: "+negX);
        	}
        	
           break;
        // Mirror of VK_LEFT: -PI/4 per press and the same cycle run backwards, so LEFT followed by
        // RIGHT restores both the flags and the rotation.
        case KeyEvent.VK_RIGHT:
        	if(preview.lab.getCell(pos.x, pos.y, pos.z).isWalkable()){
         		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z);
         		rot.rotY(-Math.PI/4);
            	    tr.mul(rot);
            	    if(posZ){
            	    	posZ = false;
            	    	posZnegX = true;
            	    }else if(posZnegX){
            	    	posZnegX = false;
            	    	negX = true;
            	    }else if(negX){
            	    	negX = false;
            	    	negZnegX = true;
            	    }else if(negZnegX){
            	    	negZnegX = false;
            	    	negZ = true;
            	    }else if(negZ){
            	    	negZ = false;
            	    	negZposX = true;
            	    }else if(negZposX){
            	    	negZposX = false;
            	    	posX = true;
            	    }else if (posX){
            	    	posX = false;
            	    	posZposX = true;
            	    }else if (posZposX){
            	    	posZposX = false;
            	    	posZ = true;
            	    }
            	    preview.debug("posX: "+posX);
            	    preview.debug("posZ: "+posZ);
            	    preview.debug("negZ: "+negZ);
            	    preview.debug("negX: "+negX);
         	}
        	   break;
        // Moves one cell forward along the heading. A rotY angle t makes the camera look along
        // (-sin t, 0, -cos t): PI gives +Z, 2*PI gives -Z, -PI/2 gives +X, PI/2 gives -X, and the
        // odd multiples of PI/4 give the diagonals, matching the turns made with LEFT and RIGHT.
        case KeyEvent.VK_UP:
        	// A blocked target cell leaves Pacman and tr unchanged; the break inside the branch
        	// ends the whole switch case.
        	if(posZ){
    	    	if(preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable()){
    	    		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z+1);
    	    		Transform3D trans1 = new Transform3D();
    	    		trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z+1));
    	    		Transform3D trans2 = new Transform3D();
    	    		trans2.rotY(Math.PI); 
    	    		trans1.mul(trans2);
    	 			tr = trans1;   
    	 		}
    	    	break;
        	}else if(negZ){
	    	    if(preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable()){
	    	    	preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z-1);
	    	    	Transform3D trans1 = new Transform3D();
	    	    	trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z-1));
	    	    	Transform3D trans2 = new Transform3D();
	    	    	trans2.rotY(2*Math.PI); 
	    	    	trans1.mul(trans2);
	    	 		tr = trans1;   
	    	    }
	    	    break;
        	}else if(posX){
	    	   if(preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){
	    		   preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z);
	    		   Transform3D trans1 = new Transform3D();
	    		   trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z));
	    		   Transform3D trans2 = new Transform3D();
	    		   trans2.rotY(-Math.PI/2); 
	    		   trans1.mul(trans2);
	    	 	   tr = trans1; 
	    	   }
	    	   break;
        	}else if(negX){
	    	   if(preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){
	    		   preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z);
	    		   Transform3D trans1 = new Transform3D();
	    		   trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z));
	    		   Transform3D trans2 = new Transform3D();
	    		   trans2.rotY(Math.PI/2); 
	    		   trans1.mul(trans2);
	    	 	   tr = trans1;      
	    	   }
	    	   break;
        	}else if(posZposX){
	        	// Diagonal step toward +X+Z. With both side cells and the corner cell walkable it
	        	// moves diagonally; with only the +X side open it slides along X, with only the +Z
	        	// side open it slides along Z. Both sides open but the corner blocked matches none
	        	// of the three and leaves the Pacman in place. Example: from (2,1,2) with (2,1,3)
	        	// a wall and (3,1,2) open it goes to (3,1,2).
	        	if(preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){
	           		preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z+1);
	           	    Transform3D trans1 = new Transform3D();
	           		trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z+1));
	           		Transform3D trans2 = new Transform3D();
	           		trans2.rotY(-3*Math.PI/4);
	           		trans1.mul(trans2);
	        		tr = trans1;
	           	}else if(!preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
	           		preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z);
	          		Transform3D trans1 = new Transform3D();
	           		trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z));
	           		Transform3D trans2 = new Transform3D();
	           		trans2.rotY(-3*Math.PI/4); 
	           		trans1.mul(trans2);
	        		tr = trans1;
	           	}else if (!preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable()){
	           		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z+1);
	            	Transform3D trans1 = new Transform3D();
	           		trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z+1));
	           		Transform3D trans2 = new Transform3D();
	           		trans2.rotY(-3*Math.PI/4);
	           		trans1.mul(trans2);
	        		tr = trans1;
	           	}
	           	break;
       	}else if(posZnegX){
       		// Same three cases for the +Z-X diagonal, checking the -X side cell, the +Z side cell
       		// and the corner between them.
       		if(preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z+1).isWalkable()){
           		preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z+1);
           	    Transform3D trans1 = new Transform3D();
           		trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z+1));
           		Transform3D trans2 = new Transform3D();
           		trans2.rotY(3*Math.PI/4);
           		trans1.mul(trans2);
        		tr = trans1;
           	}else if(!preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
           		preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z);
          		Transform3D trans1 = new Transform3D();
           		trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z));
           		Transform3D trans2 = new Transform3D();
           		trans2.rotY(3*Math.PI/4); 
           		trans1.mul(trans2);
        		tr = trans1;
           	}else if(!preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable()){	//hinterg. v. rechts
           		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z+1);
          		Transform3D trans1 = new Transform3D();
           		trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z+1));
           		Transform3D trans2 = new Transform3D();
           		trans2.rotY(3*Math.PI/4); 
           		trans1.mul(trans2);
        		tr = trans1;
           	}
           	break;
       	}else if(negZnegX){
       		// Same three cases for -X-Z, with the target cells at x-1 and z-1.
       		if(preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){
           		preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z-1);
           	    Transform3D trans1 = new Transform3D();
           		trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z-1));
           		Transform3D trans2 = new Transform3D();
           		trans2.rotY(Math.PI/4);
           		trans1.mul(trans2);
        		tr = trans1;
           	}else if(!preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
           		preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z);
          		Transform3D trans1 = new Transform3D();
           		trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z));
           		Transform3D trans2 = new Transform3D();
           		trans2.rotY(Math.PI/4); 
           		trans1.mul(trans2);
        		tr = trans1;
           	}else if(!preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable()){	//hinterg. v. rechts
           		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z-1);
          		Transform3D trans1 = new Transform3D();
           		trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z-1));
           		Transform3D trans2 = new Transform3D();
           		trans2.rotY(Math.PI/4); 
           		trans1.mul(trans2);
        		tr = trans1;
           	}
           	break;
       	}else if(negZposX){
	       	// Same three cases for +X-Z; this branch has no break of its own and ends at the
	       	// case's break below.
	       	if(preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z-1).isWalkable()){
	       		preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z-1);
		   	      Transform3D trans1 = new Transform3D();
		   	      trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z-1));
		   	      Transform3D trans2 = new Transform3D();
		   	      trans2.rotY(-Math.PI/4);
		   	      trans1.mul(trans2);
		  		  tr = trans1;
		   }else if(!preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
		   	      preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z);
		   		  Transform3D trans1 = new Transform3D();
		   	      trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z));
		   	      Transform3D trans2 = new Transform3D();
		   	      trans2.rotY(-Math.PI/4);
		   	      trans1.mul(trans2);
		  		  tr = trans1;
		   }else if (!preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable()){
		   	      preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z-1);
		   		  Transform3D trans1 = new Transform3D();
		   		  trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z-1));
				  Transform3D trans2 = new Transform3D();
		   	      trans2.rotY(-Math.PI/4);
		   	      trans1.mul(trans2);
		  		  tr = trans1;
		   }
       	}
        	   break;
        // Moves one cell backwards against the heading and keeps the camera facing the same way,
        // using the same angle per heading as VK_UP. Example: heading posX at (4,1,2) moves to
        // (3,1,2) with rotY(-PI/2), still looking along +X.
        case KeyEvent.VK_DOWN:
        	    if(negZ){
            	    	if(preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable()){
            	    		preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z+1);
            	    		Transform3D trans1 = new Transform3D();
            	    		trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z+1));
            	    		Transform3D trans2 = new Transform3D();
            	    		trans2.rotY(2*Math.PI); 
            	    		trans1.mul(trans2);
            	 			tr = trans1;   
            	 		}
            	    	break;
        	    }else if(posZ){
        	    	   if(preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable()){
        	    		   preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z-1);
        	    		   Transform3D trans1 = new Transform3D();
        	    		   trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z-1));
        	    		   Transform3D trans2 = new Transform3D();
        	    		   trans2.rotY(Math.PI); 
        	    		   trans1.mul(trans2);
        	    	 	   tr = trans1;
        	    	   }
        	    	   break;
            	    }else if(posX){
	    	    	if(preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){
		    	    	   preview.debug("Laufe in Richtung pos. X-Achse");
		    	    	   preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z);
		    	    	   Transform3D trans1 = new Transform3D();
		    	    	   trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z));
		    	    	   Transform3D trans2 = new Transform3D();
		    	    	   trans2.rotY(-Math.PI/2); 
		    	    	   trans1.mul(trans2);
		    	 		   tr = trans1;   
		    	 		   preview.debug(preview.lab.getPacmanPos(preview.idPac));
	    	    	}
	    	    	break;
	    	    }else if(negX){
		    	    	if(preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){
			    	    	   preview.debug("Laufe in Richtung neg. X-Achse");
			    	    	   preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z);
			    	    	   Transform3D trans1 = new Transform3D();
			    	    	   trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z));
			    	    	   Transform3D trans2 = new Transform3D();
			    	    	   trans2.rotY(Math.PI/2); 
			    	    	   trans1.mul(trans2);
			    	 		   tr = trans1;   
			    	 		   preview.debug(preview.lab.getPacmanPos(preview.idPac));
		    	    	}
		    	    	break;
		    	    }else if(posZposX){
	    	    	preview.debug("posZposX "+preview.lab.getPacmanPos(preview.idPac));
	    	    	// Backward diagonal steps mirror the forward ones: the three cases test the
	    	    	// side cells and corner behind the heading, here at x-1 and z-1, and a blocked
	    	    	// corner with both sides open again leaves the Pacman in place.
	    	    	if(preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){
	    	    		preview.debug("Rückwärts posZposX: ");
		    	      preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z-1);
		    	      Transform3D trans1 = new Transform3D();
		    	      trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z-1));
		    	      Transform3D trans2 = new Transform3D();
		    	      trans2.rotY(-3*Math.PI/4);
		    	      trans1.mul(trans2);
		     		  tr = trans1;
	    	    		preview.debug("posZposX "+preview.lab.getPacmanPos(preview.idPac));
		    	   }else if(!preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
		    	    	preview.debug("Rückwärts posZposX, parallel x-Achse: ");
		    	      	preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z);
		    	     	Transform3D trans1 = new Transform3D();
		    	      	trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z));
		    	      	Transform3D trans2 = new Transform3D();
		    	      	trans2.rotY(-3*Math.PI/4);
		    	      	trans1.mul(trans2);
		     		  	tr = trans1;
		     		  	preview.debug(preview.lab.getPacmanPos(preview.idPac));
		    	   }else if (!preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable()){
		    		  	preview.debug("Rückwärts posZposX, parallel z-Achse: ");
		    	      	preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z-1);
		    	      	Transform3D trans1 = new Transform3D();
		    	      	trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z-1));
		    	      	Transform3D trans2 = new Transform3D();
		    	      	trans2.rotY(-3*Math.PI/4);
		    	      	trans1.mul(trans2);
		    	      	tr = trans1;
		    	      	preview.debug(preview.lab.getPacmanPos(preview.idPac));
		    	   }
		    	   break;
		       }else if(posZnegX){
		       	// Behind a +Z-X heading lies +X-Z, so the cells at x+1 and z-1 are checked.
		       	if(preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z-1).isWalkable()){
		       		preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z-1);
			   	      Transform3D trans1 = new Transform3D();
			   	      trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z-1));
			   	      Transform3D trans2 = new Transform3D();
			   	      trans2.rotY(3*Math.PI/4);
			   	      trans1.mul(trans2);
			  		  tr = trans1;
			   }else if(!preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
			   	      preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z);
			   		  Transform3D trans1 = new Transform3D();
			   	      trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z));
			   	      Transform3D trans2 = new Transform3D();
			   	      trans2.rotY(3*Math.PI/4);
			   	      trans1.mul(trans2);
			  		  tr = trans1;
			   }else if (!preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z-1).isWalkable()){
			   	      preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z-1);
			   		  Transform3D trans1 = new Transform3D();
			   		  trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z-1));
					  Transform3D trans2 = new Transform3D();
			   	      trans2.rotY(3*Math.PI/4);
			   	      trans1.mul(trans2);
			  		  tr = trans1;
			   }
			   break;
		       }else if(negZnegX){
		       	// Behind a -X-Z heading lies +X+Z, so the cells at x+1 and z+1 are checked.
		       	if(preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){
		       		preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z+1);
			   	      Transform3D trans1 = new Transform3D();
			   	      trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z+1));
			   	      Transform3D trans2 = new Transform3D();
			   	      trans2.rotY(Math.PI/4);
			   	      trans1.mul(trans2);
			  		  tr = trans1;
			   }else if(!preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
			   	      preview.lab.setPacmanPos(preview.idPac, pos.x+1, pos.y, pos.z);
			   		  Transform3D trans1 = new Transform3D();
			   	      trans1.setTranslation(new Vector3d(pos.x+1, pos.y, pos.z));
			   	      Transform3D trans2 = new Transform3D();
			   	      trans2.rotY(Math.PI/4);
			   	      trans1.mul(trans2);
			  		  tr = trans1;
			   }else if (!preview.lab.getCell(pos.x+1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable()){
			   	      preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z+1);
			   		  Transform3D trans1 = new Transform3D();
			   		  trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z+1));
					  Transform3D trans2 = new Transform3D();
			   	      trans2.rotY(Math.PI/4);
			   	      trans1.mul(trans2);
			  		  tr = trans1;
			   }
			   break;
		       }else if(negZposX){
			       	// Behind a +X-Z heading lies -X+Z, so the cells at x-1 and z+1 are checked.
			       	if(preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z+1).isWalkable()){
			       		preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z+1);
				   	      Transform3D trans1 = new Transform3D();
				   	      trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z+1));
				   	      Transform3D trans2 = new Transform3D();
				   	      trans2.rotY(-Math.PI/4);
				   	      trans1.mul(trans2);
				  		  tr = trans1;
				   }else if(!preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable() && preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable()){	//hinterg. v. links
				   	      preview.lab.setPacmanPos(preview.idPac, pos.x-1, pos.y, pos.z);
				   		  Transform3D trans1 = new Transform3D();
				   	      trans1.setTranslation(new Vector3d(pos.x-1, pos.y, pos.z));
				   	      Transform3D trans2 = new Transform3D();
				   	      trans2.rotY(-Math.PI/4);
				   	      trans1.mul(trans2);
				  		  tr = trans1;
				   }else if (!preview.lab.getCell(pos.x-1, pos.y, pos.z).isWalkable() && preview.lab.getCell(pos.x, pos.y, pos.z+1).isWalkable()){
				   	      preview.lab.setPacmanPos(preview.idPac, pos.x, pos.y, pos.z+1);
				   		  Transform3D trans1 = new Transform3D();
				   		  trans1.setTranslation(new Vector3d(pos.x, pos.y, pos.z+1));
						  Transform3D trans2 = new Transform3D();
				   	      trans2.rotY(-Math.PI/4);
				   	      trans1.mul(trans2);
				  		  tr = trans1;
		       		}
		       	}
    	   break;
        }
        // Reached for every key that does not throw, including keys not in the switch, so tr is
        // written back even when nothing changed.
        cameraPos.setTransform(tr);
        }catch (Exception e){}
    }
   
  }  
	
//==============================================================================  
	Transform3D viewVector = new Transform3D();

	protected void finalize() {
		root = null;
	}
}
