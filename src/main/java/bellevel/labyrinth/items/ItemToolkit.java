package bellevel.labyrinth.items;

import com.sun.j3d.loaders.Scene;

import java.io.FileNotFoundException;
import java.util.Enumeration;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import ncsa.j3d.loaders.ModelLoader;

import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.message.MessageService;
import bellevel.pacman.Pacman;
import bellevel.util.Debug;

/** This class is responsible for the loading of models (VRML- and 3DS-Models), building a
 * correct view of these and also for the behaviour when send to
 * a user (Collectionable Items) or message-chains (SwitchableItems)
 *
 */
public class ItemToolkit extends Item implements MessageListener {

    private Scene sc;                   //The loaded scene
    /**
     * Indexes oItems and nRespawnTimes; build needs it in 0..14.
     */
    private int ItemID;                 //the ID of the Item, to be assigned at creation of an ItemToolkit
    private double Scale;               //a Scale-Factor in some circumstances, its for each Item different
    private Point3d ItemPosition;       //the x/y/z-Position in the table
    private boolean  m_bIsTaken;        //True, if this item was taken by a player
    private Switch m_oSW;               //Used to change a loaded item visible or invisible
    // for message passing
    private static MessageService m_oMessageService;
    //The Transformgroup for a loaded/created object, which will be get by the method getNode()
    TransformGroup nodeTG;
    //Ressourcen-Variablen für die einzelsnen Model.wrl
    private static String Ball = "models/ball.wrl";
    /**
     * oItems lists these paths by ItemID; the subclasses pass that index, so reordering changes
     * which model each one loads.
     */
    private static String AppleGrn = "models/apple-green.wrl";
    private static String AppleRed = "models/apple-red.wrl";
    private static String Pear = "models/pear.wrl";
    private static String Cherry = "models/cherry.wrl";
    private static String Banana = "models/banana.wrl";
    private static String Grape = "models/grape.wrl";
    private static String FirstAid = "models/first-aid.wrl";
    private static String PillBlu = "models/pill-blue.wrl";
    private static String PillGrn = "models/pill-green.wrl";
    private static String PillOrg = "models/pill-orange.wrl";
    private static String PillRed = "models/pill-red.wrl";
    private static String PillTrs = "models/pill-transp.wrl";
    private static String MachGun = "models/machinegun.3ds";
    private static String HandGun = "models/handgun.3ds";
    //Das Array mit den oben definierten Item-Pfaden, indiziert über die ItemID
    private static String[] oItems = {Ball, AppleGrn, AppleRed, Pear, Cherry,
                                      Banana, Grape, FirstAid, PillBlu, PillGrn,
                                      PillOrg, PillRed, PillTrs, MachGun, HandGun};
    //Array über die RespawnTime der Items in Millisekunden
    private static int[] nRespawnTimes = {0, 0, 0, 3000, 5000, 7000, 9000, 15000, 0, 30000, 0, 0, 0, 0, 0};

    public ItemToolkit(){
    	// The default item is the ball, placed at y -0.2 instead of the -0.4 used below.
    	this(0,new Point3d(0,-.2,0));
    }
    public ItemToolkit(int itemId){
    	this(itemId,new Point3d(0,-.4,0));
    }
    public ItemToolkit(int itemId,Point3d itemPosition){
        ItemID=itemId;
        ItemPosition=itemPosition;
        m_bIsTaken = false;
        
        // build creates m_oSW but returns before that if the model can't be loaded, so the model
        // must load here.
        build();

        // Child 1 holds the model; selecting it shows the item.
        m_oSW.setWhichChild(1);

    }
    /**
     * @return cloned instance
     * @see Cloneable#clone
     */
    public Object clone() {
        // Item.clone already assigns a new ID; the subgraph is copied because one node can't be
        // attached twice.
        ItemToolkit oResult = (ItemToolkit) super.clone();
        oResult.nodeTG=new TransformGroup();
        // Lets getSwitch and others enumerate the children once the node is live or compiled.
        oResult.nodeTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        oResult.nodeTG.addChild( nodeTG.cloneTree() );
        // Show and hide must act on the copy's own switch, not the original's.
        oResult.m_oSW = getSwitch(oResult.nodeTG);

        return oResult;
    }
    //true, if this item is visibly for human
    public boolean isVisible(){
       return !m_bIsTaken;
   }

    //true if your possible take this item
   public boolean isTakable(){
   	// IDs 0-7 and 11 are not takable; 8-10 and 12-14 are.
   	switch(ItemID){
   	case 0 : return false;
   	case 1 : return false;
   	case 2 : return false;
   	case 3 : return false;
   	case 4 : return false;
   	case 5 : return false;
   	case 6 : return false;
   	case 7 : return false;
   	case 11 : return false;
   	case 20 : return false;
   	default: return true;
   	}
   }

    /**
    * simple mutator to comply with the JavaBeans standard
    * (Collectionable for Pacman)
    *
    * hides this object; it becomes visible again after nRespawnTimes[ItemID] ms,
    * if that time is greater than 0 (see variable nRespawnTimes).
    *
    * @param oPacman inherit the players-object which should take the object
    */
    public void take(Pacman oPacman) {
        // Only hides; nothing is scored. Respawn time 0 keeps it hidden for good.
        if (isVisible())
            setVisible(false, nRespawnTimes[ItemID]);
    }

    /**
    * simple mutator to comply with the JavaBeans standard
    * (SwichableItem for Machines)
    *
    * the execute-method, if the ItemID is one of the following:
    *
    *<ul>
    *<li/>Colored Ball: get 5 Points, does not reappear.<br>
    *<li/>Green Apple: get 6 Points, does not reappear.<br>
    *<li/>Red Apple: get 7 Points, does not reappear.<br>
    *<li/>Pear: get 10 Points, reappears after 3sec.<br>
    *<li/> Cherry:  get 20 Points, reappears after 5sec.<br>
    *<li/> Banana: get 30 Points, reappears after 7sec.<br>
    *<li/> Grape: get 100 Points, reappears after 9sec.<br>
    *<li/> First Aid Box:  get 1 additional live, reappears after 15sec.<br>
    *<li/> Blue and Green Pill: the player becomes invincible for 30 sec.<br>
    *</ul>
    * @param oPacman inherit the players-object which should take the object
    */
   public void execute(Pacman oPacman) {
       // Takable IDs pass this check even while hidden.
       if (isVisible() || isTakable()) {
           switch (ItemID) {
               // Each case applies its effect, then hides with its own respawn time; IDs 10-14
               // have no effect.
               case 0: oPacman.setParameter("score", new Integer(5));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 1: oPacman.setParameter("score", new Integer(6));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 2: oPacman.setParameter("score", new Integer(7));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 3: oPacman.setParameter("score", new Integer(10));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 4: oPacman.setParameter("score", new Integer(20));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 5: oPacman.setParameter("score", new Integer(30));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 6: oPacman.setParameter("score", new Integer(100));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 7: oPacman.setParameter("lives", new Integer(1));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               case 8:
               // 8 falls through to 9; invincibility lasts 30000 ms whatever the respawn time (8:
               // 0, 9: 30000).
               case 9: sendInvincibility(oPacman.getID(), new Integer(30000));
                   setVisible(false, nRespawnTimes[ItemID]);
                   break;
               default: break;
           }
       }
   }

    // the node representing this item
    public Node getNode() {
      return nodeTG;
    }
    
    public Node getNode(boolean rebuild){
        if (rebuild) {
            build();
        }
        return nodeTG;
    }
    
    //the build-procedure for creating a view in the table
    public void build() {
        // Each call replaces sc, nodeTG and m_oSW; later show and hide act on the newest tree
        // only.
        ModelLoader loader = new ModelLoader();

        try {
            // A FileNotFoundException is only logged; the null check below decides whether
            // building continues.
            sc = loader.load(oItems[ItemID]);

            Debug.out(getClass().getName(),"loading " + oItems[ItemID],Debug.LEVEL_NOTICE);
            } 
            catch (FileNotFoundException e) {
        
               Debug.out(getClass().getName(),e,Debug.LEVEL_WARNING);
            }
            if (sc ==null) {
               Debug.out(getClass().getName(),
                         "could not load item model " + oItems[ItemID] + "!",
                         Debug.LEVEL_WARNING);
               // On failure nodeTG and m_oSW keep their previous values, null on a first build.
               return;
            }
            
            Node loadedNode = sc.getSceneGroup();
        
        
        //create a TransformGroup to adapt the object-position in the table
        nodeTG = new TransformGroup();
        nodeTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

        TransformGroup oTG=new TransformGroup();
	    	oTG.addChild( loadedNode );
        
    	//Die Switch-Erzeugung, die sich um die Oberfläche kümmert

    	m_oSW=new Switch();
    	// Switch read and write let show and hide messages change the selected child while live;
    	// children read serves getSwitch.
    	m_oSW.setCapability(Switch.ALLOW_SWITCH_READ);
    	m_oSW.setCapability(Switch.ALLOW_SWITCH_WRITE);
    	m_oSW.setCapability(Switch.ALLOW_CHILDREN_READ);
    	
            // Child 0 empty means hidden and child 1 the model; getMessage relies on these
            // indices.
            m_oSW.addChild( new TransformGroup() );//Child 0
            m_oSW.addChild( oTG );//Child 1
            
    	//Push all part's together

    	nodeTG.addChild(m_oSW);
    	
    	
        //Die Rotationen und die Verschiebungen in den Nullpunkt setzen
        Transform3D nodePos=new Transform3D();
        // rotX overwrites the whole matrix, so it must come before setScale and setTranslation.
        nodePos.rotX(Math.PI*-0.5);

        //Switch-Case für das korrigieren der eigentlichen größe des Objektes
        switch(ItemID){
            // For example, a model 50 units wide ends up 1.0 wide at 0.020 and 0.75 at 0.015.
            case 2: Scale=0.010;//means scaling 1%-Red Apple
                break;
            case 4: Scale=0.015;//means scaling 1.5%-Cherry
                break;
            case 5: Scale=0.015;//means scaling 1.5%-Banana
                break;
            case 6: Scale=0.015;//means scaling 1.5%-Grape
                break;
            default: Scale=0.020;//means scaling 2%-Rest
                break;
        }

    	//uniscalieren
    	nodePos.setScale(Scale);
    	//verschieben
    	nodePos.setTranslation(new Vector3d(ItemPosition.x, ItemPosition.y, ItemPosition.z));

    	//den Berechneten Transformations-Block auf die oberste TG setzten
    	oTG.setTransform(nodePos);

        //A small Bounds for scalling the Lights on the Item, an ambient- and a directional light
        BoundingSphere Bounds= new BoundingSphere(ItemPosition,  2.0);

        // Both lights hang under oTG, the switched child, so they go dark with the hidden item.
        AmbientLight ambientLight = new AmbientLight (new Color3f(.5f,.5f,.5f));
        ambientLight.setInfluencingBounds(Bounds);
        // Direction follows the item position: at (0,-0.4,0) it is (-0.5,-0.9,0.5).
        DirectionalLight Directionallicht = new DirectionalLight(new Color3f (.7f, .7f, .7f),
        	    new Vector3f( new Vector3d( ItemPosition.x - 0.5,ItemPosition.y- 0.5,ItemPosition.z+0.5)));
        
        Directionallicht.setInfluencingBounds(Bounds);

        oTG.addChild(ambientLight);
        oTG.addChild(Directionallicht);
    }//End Build()

   
    /**
     * Content is matched ignoring case; anything but these two strings is ignored.
     */
    public void getMessage(Message oMessage) {
           Object oTemp=oMessage.getContent();
           if (oTemp instanceof String) {
               if ( ((String)oTemp).equalsIgnoreCase("showItem") ) {
                   m_oSW.setWhichChild(1);
                   m_bIsTaken = false;
               } else if ( ((String)oTemp).equalsIgnoreCase("hideItem") ) {
                   m_oSW.setWhichChild(0);
                   m_bIsTaken = true;
                   // Fires on every hideItem, so a repeated hide counts the core item again.
                   if (m_oLabyrinth != null && isCoreItem()) {
                      m_oLabyrinth.addCollectedItem(1);
                   }
               }
           }
    }

    /**
     * Visibility only changes once the hideItem message is delivered, not within this call.
     */
    private void setVisible(boolean bIsVisible, int nRespawnTime) {
        // Looked up lazily once and shared by all items.
        if (m_oMessageService == null) {
            m_oMessageService = MessageService.getInstance();
        }
        try {
            m_oMessageService.sendMessage(new Message(m_oID, "hideItem",m_oID));
            // A respawn time of 0 schedules no showItem, so the item stays hidden.
            if(nRespawnTime>0) {
                m_oMessageService.sendDelayedMessage(new Message(m_oID, "showItem",m_oID),
                                                     nRespawnTime);
            }
        } catch (Exception ex) {
            Debug.out("ItemToolkit", "Error while sending Message", Debug.LEVEL_NOTICE);
            Debug.out(getClass().getName(), ex);
        }
    }

    /** just for debug-purposes: writes out all elements of a specified transform-group*/
    private static void dumpTransformGroup(TransformGroup oTG) {
        try {
            Enumeration oTemp = oTG.getAllChildren();
            while (oTemp.hasMoreElements()) {
                Object oNext=oTemp.nextElement();
                Debug.out("ItemToolkit", "next Element: " + oNext, Debug.LEVEL_NOTICE);
                if (oNext instanceof TransformGroup) {
                    dumpTransformGroup((TransformGroup)oNext);
                } else if (oNext instanceof Switch) {
                    Switch oSW=(Switch)oNext;
                    Enumeration oSwitchTemp = oSW.getAllChildren();
                    Debug.out("ItemToolkit", "selected Element: " + oSW.getWhichChild(), Debug.LEVEL_NOTICE);
                    while (oSwitchTemp.hasMoreElements()) {
                        Object oSwitchNext = oSwitchTemp.nextElement();
                        Debug.out("ItemToolkit", "next Switch Element: " + oSwitchNext, Debug.LEVEL_NOTICE);
                    }
                }
            }
        } catch (Exception ex) {
            Debug.out("ItemToolkit", "couldn't dump TransformGroup: " + oTG, Debug.LEVEL_NOTICE);
            Debug.out("ItemToolkit", ex);
        }
    }

    /** searches for the first Switch in a scenegraph!
     * @param oTG the top of the scenegraph to be searched
     * @return the first Switch found - if no Switch is found, an empty Switch is returned
     */
    private static Switch getSwitch(TransformGroup oTG){
        Enumeration oTemp = oTG.getAllChildren();
        while (oTemp.hasMoreElements()) {
            Object oNext=oTemp.nextElement();
            if (oNext instanceof TransformGroup) {
                return getSwitch((TransformGroup)oNext);
            } else if (oNext instanceof Switch) {
                return (Switch)oNext;
            }
        }
        // The fallback Switch is detached, so changing its child affects nothing on screen.
        return new Switch();
    }

    /**
    * simple mutator to comply with the JavaBeans standard
    *
    * the method returns true, if this item should be sent to the next level!
    * @return true, if ItemID ==0
    */
    public boolean isCoreItem() {
        // Only the ball counts; its hideItem adds to the labyrinth's collected count.
        return ItemID == 0;
    }

    private void sendInvincibility(ID oPacmanID,Integer oTimeOfInvincibility) {
        if (m_oMessageService == null) {
            m_oMessageService = MessageService.getInstance();
        }
        try {
            // The content is the Integer duration in ms, addressed to the pacman's ID.
            m_oMessageService.sendMessage(new Message(m_oID, oTimeOfInvincibility,oPacmanID));
        } catch (Exception ex) {
            Debug.out("ItemToolkit", "Error while sending Message", Debug.LEVEL_NOTICE);
            Debug.out(getClass().getName(), ex);
        }
    }
}
