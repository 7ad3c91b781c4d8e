package bellevel.labyrinth;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import bellevel.Game;
import bellevel.camera.Camera;
import bellevel.labyrinth.cells.Cell;
import bellevel.labyrinth.cells.CellFloor;
import bellevel.labyrinth.cells.CellWall;
import bellevel.message.ID;
import bellevel.message.LabyrinthInfoContent;
import bellevel.message.Message;
import bellevel.message.MessageService;
import bellevel.monster.Monster;
import bellevel.pacman.Pacman;
import bellevel.util.CellHandler;
import bellevel.util.Debug;
import bellevel.util.GameFrame;
import bellevel.util.InvalidLevelFileException;
import bellevel.util.ItemHandler;
import bellevel.util.LevelMetaInfo;
import bellevel.util.LevelXmlSyntax;
import bellevel.util.ResourceHandler;
import bellevel.util.XmlUtils;

/**
 * This is the central data structure of the game.
 * It stores the labyrinth components, the monsters, and the players
 */
public class Labyrinth {
    
    /**
     * stores all the general cells of the labyrinth. Every cell knows it's position, so there
     * is no explicite position information.
     */
    private Cell labyrinth[][][];


    private String m_asCellTypes[][][];

    /**
     * stores the position of every monster. since this will change very often, it is stored in
     * an own container.
     */
    private LabyrinthContainer positionMonsters = new LabyrinthContainer("javax.vecmath.Point3i");

    /**
     * stores all monster objects. this will change seldom.
     */
    private LabyrinthContainer monsters = new LabyrinthContainer("bellevel.monster.Monster");

    /**
     * stores the position of every pacman. since this will change very often, it is stored in
     * an own container.
     */
    private LabyrinthContainer positionPacman = new LabyrinthContainer("javax.vecmath.Point3i");

    /**
     * stores all pacman objects. this will change seldom, only, if a new player enters the game.
     */
    private LabyrinthContainer pacman = new LabyrinthContainer("bellevel.pacman.Pacman");
    
    /**
     * stores all factory objects (BranchGroups) for the several pacmen.
     */
    private LabyrinthContainer pacmanBranchGroups = new LabyrinthContainer("javax.media.j3d.BranchGroup");
    
    /**
     * determines if pacman can fly. Will mainly be reset if the game is a 2D game.
     */
    private boolean m_bGravity = true;

    /**
     * this array contains the several switch groups for the panels. They will contain several versions
     * of the floor, depending on if the floor item has collected.
     */    
    private Switch[] floors;

    /**
     * stores the ID of the currently active Pacman.
     */    
    private ID m_idActivePacman;    
    
    /**
     * stores the meta-info of the currently loaded level.
     */
    private LevelMetaInfo m_oLevelMetaInfo = null;

    /**
     * stores the constraints of the labyrinth.
     */
    private Point3i m_p3iConstraints;

    /**
     * stores the instance of the overview window.
     */
    private Overview m_oOverview;

    /**
     * stores the instance of the mainframe.
     */
    private GameFrame m_oGameFrame;
    
    /**
     * stores the game object.
     */
    private Game m_oGame;
    
    /**
     * stores the group which holds all scene content. Will be initialized in buildContentBranch.
     */
    private BranchGroup contentBranch;

    /**
     * stores the current camera instance.
     */
    private Camera m_oCamera;

    /**
     * stores if all objects are to be represented as wireframe structures. (for debug reasons)
     */
    private boolean m_bWireFrameMode = false;

    /**
     * stores all start positions for the pacman group. includes positions from levelfile and
     * inserted positions during editing. a circular list.
     */
    private Vector m_vecPacmanStartPositions = null;

    /**
     * stores the index of the next pacman start position in the circular list.
     */
    private int m_iNextPacmanStartPosition = 0;

    /**
     * stores all start positions for the monster group. includes positions from levelfile and
     * inserted positions during editing. a circular list.
     */
    private Vector m_vecMonsterStartPositions = null;

    /**
     * stores the index of the next monster start position in the circular list.
     */
    private int m_iNextMonsterStartPosition = 0;

    /**
     * stores if the current game session is in multiplayer mode. for cell preview rendering
     * purposes.
     */    
    private boolean m_bMultiplayerGame = false;
    
    /**
     * stores how much players are involved on the current gamesession. for cell preview rendering
     * purposes.
     */    
    private int m_iNumberOfPlayers = 0;

    /**
     * stores if the current instance is a game server.
     */
    private boolean m_bWeAreServer = false;
    
    /**
     * determines if the game runs in demo mode.
     */
    private boolean m_bDemoMode = false;
    
    /**
     * stores the cumulated amount of score items that shall be collected. the game
     * is finished successfully if this amount has reached.
     */
    private long m_lScoreItemsMax = 0;
    
    /**
     * stores the total amount of collected items.
     */
    private long m_lScoreItemsCollected = 0;

    /**
     * creates a labyrinth without any cells.
     */
    public Labyrinth() {}

    /**
     * this constructor of the labyrinth creates a new labyrinth filled with floor cells.
     */
    public Labyrinth(int x, int y, int z) {
        //create an empty labyrinth
        this.labyrinth = new Cell [y] [x] [z];
        // Both arrays are indexed floor first, [y][x][z], although the constructor takes x, y, z.
        this.m_asCellTypes = new String [y] [x] [z];

        for (int yTmp = 0; yTmp < y; yTmp++) {
            for (int xTmp = 0; xTmp < x; xTmp++) {
                for (int zTmp = 0; zTmp < z; zTmp++) {
                    labyrinth[yTmp][xTmp][zTmp] = new CellFloor(new Point3i(xTmp, yTmp, zTmp));
                    // Cells made here have no named type, so their type names start empty.
                    // saveLevel fills in real names.
                    m_asCellTypes[yTmp][xTmp][zTmp] = "";
                }
            }
        }

        // Example: new Labyrinth(5, 3, 7) gives arrays of [3][5][7] and constraints (5, 3, 7).
        this.m_p3iConstraints = new Point3i(labyrinth[0].length, labyrinth.length, labyrinth[0][0].length);
    }

    /**
     * Replaces the cell at the given position with a fresh instance of the named type from the
     * cell handler, and records the type name. The position must lie inside the arrays.
     */
    public void setCell(String sCellType, Point3i position) {
        if(labyrinth != null) {
            // save changes on cell-level
            Cell cell = CellHandler.getInstance().getCellInstance(sCellType);
            cell.setPosition(position);
            labyrinth[position.y][position.x][position.z] = cell;
        }
        
        m_asCellTypes[position.y][position.x][position.z] = sCellType;
    }

    /**
     * returns the cell at the given position.
     */
    public Cell getCell(Point3i position) {
        return getCell(position.x, position.y, position.z);
    }

    /**
     * Coordinates outside the constraints, or a labyrinth without cells, yield a new CellWall at
     * that point, so callers see everything outside as wall. The wall is not stored; each call
     * returns a new instance.
     */
    public Cell getCell(int x, int y, int z) {
        if((labyrinth != null)
           && ((x >= 0) && (x < this.m_p3iConstraints.x)) && ((y >= 0) && (y< this.m_p3iConstraints.y)) && ((z >=0) && (z < this.m_p3iConstraints.z)))
        {
            return labyrinth[y][x][z];
        }
        else {
            return new CellWall(new Point3i(x,y,z));
        }        
    }

    /**
     * Container errors are only printed; the caller gets no signal that the pacman was not stored.
     */
    public void setPacman(ID id, Pacman pacman) {
        try {
            this.pacman.add(id, pacman);
        } catch (Exception e) {
            System.out.println("error:" + e.getMessage());
        }
    }

    public Pacman getPacman(ID id) {
        return (Pacman) this.pacman.get(id);
    }
    
    public void setPacmanBranchGroup(ID id, BranchGroup bgPacman) {
        try {
            this.pacmanBranchGroups.add(id, bgPacman);
        } catch (Exception e) {
            System.out.println("error:" + e.getMessage());
        }
    }

    public BranchGroup getPacmanBranchGroup(ID id) {
        return (BranchGroup) this.pacmanBranchGroups.get(id);
    }

    /**
     * this method sets the ID of the current active pacman. This is important to decide, if a
     * game ending event occured on the own pacman.
     */
    public void setActivePacmanID(ID id) {
        this.m_idActivePacman = id;
    }

    /**
     * this method returns the ID of the current active pacman.
     */
    public ID getActivePacmanID() {
        return this.m_idActivePacman;
    }

    public void setMonster(ID id, Monster monster) {
        try {
            this.monsters.add(id, monster);
        } catch (Exception e) {
            System.out.println("error:" + e.getMessage());
        }
    }

    public Monster getMonster(ID id) {
        return (Monster) this.monsters.get(id);
    }

    /**
     * The position is checked first; a rejected one throws P3DException and nothing is stored. The
     * overview, if any, is redrawn after each move.
     */
    public void setPacmanPos(ID id, Point3i position) throws P3DException {
        checkPosition(position);
        this.positionPacman.add(id, position);

        if(m_oOverview != null) {
            m_oOverview.repaint();
        }
    }

    public void setPacmanPos(ID id, int x, int y, int z) throws P3DException {
        setPacmanPos(id, new Point3i(x, y, z));
    }

    public Point3i getPacmanPos(ID id) {
        return (Point3i) positionPacman.get(id);
    }
    
    /**
     * returnes the next available pacman start position.
     * returnes a Position() instance.
     */
    public Position getNextPacmanStartPosition(ID id) {
        // return start position with the correct index.
        Position oNewPosition = (Position)m_vecPacmanStartPositions.get(m_iNextPacmanStartPosition);
        
        // increment counter
        m_iNextPacmanStartPosition++;
        
        // restart counter if the number is too big.
        if(m_iNextPacmanStartPosition >= m_vecPacmanStartPositions.size()) {
            m_iNextPacmanStartPosition = 0;
        }
        
        // The list is walked round-robin: with three positions, successive calls return indices 0,
        // 1, 2, 0 and so on. At least one start position must exist before this is called.
        return oNewPosition;
    }

    /**
     * returnes the number of startpositions for pacmen defined in this level.
     */
    public int getPacmanDefinitionCount() {
        // 0 before any start position was loaded or added.
        return (m_vecPacmanStartPositions != null) ? m_vecPacmanStartPositions.size() : 0;
    }
    
    /**
     * adds a new pacman start position. takes Position() instance.
     */
    public void addPacmanStartPosition(Position oPosition) {
        // The vector is created lazily, so a labyrinth built by a constructor can collect
        // positions while editing.
        if(m_vecPacmanStartPositions == null) {
            m_vecPacmanStartPositions = new Vector();
        }
        m_vecPacmanStartPositions.add(oPosition);
    }
    
    /**
     * returns a vector with all monster start positions.
     */
    public Vector getAllMonsterStartPositions() {
        return m_vecMonsterStartPositions;
    }

    /**
     * returns a vector with all pacman start positions.
     */
    public Vector getAllPacmanStartPositions() {
        return m_vecPacmanStartPositions;
    }

    /**
     * deletes the pacman start position at the given point.
     */
    public void removePacmanStartPosition(Point3i point) {
        if(m_vecPacmanStartPositions != null) {
            // delete instances that are at the same position.
            for(int i = 0; i < m_vecPacmanStartPositions.size(); i++) {
                Position pos = (Position)m_vecPacmanStartPositions.get(i);
                
                if( (pos.getPosition().x == point.x) &&
                    (pos.getPosition().y == point.y) &&
                    (pos.getPosition().z == point.z)    ) {
                    
                    // Stepping i back after a removal re-examines the element that moved into slot
                    // i. Every position at that point is removed, duplicates included.
                    m_vecPacmanStartPositions.remove(i--);
                }
            }
        }
    }

    /**
     * deletes the monster start position at the given point.
     */
    public void removeMonsterStartPosition(Point3i point) {
        if(m_vecMonsterStartPositions != null) {
            // delete instances that are at the same position.
            for(int i = 0; i < m_vecMonsterStartPositions.size(); i++) {
                Position pos = (Position)m_vecMonsterStartPositions.get(i);
                
                if( (pos.getPosition().x == point.x) &&
                    (pos.getPosition().y == point.y) &&
                    (pos.getPosition().z == point.z)    ) {
                    
                    // As for pacmen, all matching positions are removed, duplicates included.
                    m_vecMonsterStartPositions.remove(i--);
                }
            }
        }
    }
    
    /**
     * returnes the next available monster start position.
     * returnes a Position() instance.
     */
    public Position getNextMonsterStartPosition(ID id) {
        // return monster start position with the correct index.
        Position oNewPosition = (Position)m_vecMonsterStartPositions.get(m_iNextMonsterStartPosition);
        
        // increment counter
        m_iNextMonsterStartPosition++;
        
        // restart counter if the number is too big.
        if(m_iNextMonsterStartPosition >= m_vecMonsterStartPositions.size()) {
            m_iNextMonsterStartPosition = 0;
        }
        
        return oNewPosition;
    }
    
    /**
     * returns the defined number of monster-start-positions.
     */
    public int getMonsterDefinitionCount() {
        return (m_vecMonsterStartPositions != null) ? m_vecMonsterStartPositions.size() : 0;
    }
    
    /**
     * adds a new monster start position to the vector. takes Position() instance.
     */
    public void addMonsterStartPosition(Position oPosition) {
        if(m_vecMonsterStartPositions == null) {
            m_vecMonsterStartPositions = new Vector();
        }
        m_vecMonsterStartPositions.add(oPosition);
    }

    public int getPacmanCount() {
        return this.pacman.count();
    }

    public ID [] getAllPacmanIds() {
        // Ids come from the position container, so a pacman appears here only after setPacmanPos
        // was called for it. getPacmanCount counts pacman objects instead.
        return this.positionPacman.getAllIds();
    }

    public void setMonsterPos(ID id, Point3i position) throws P3DException {
        checkPosition(position);
        positionMonsters.add(id, position);
        
        if(m_oOverview != null) {
            m_oOverview.repaint();
        }
    }

    public void setMonsterPos(ID id, int x, int y, int z) throws P3DException {
        setMonsterPos(id, new Point3i(x,y,z));
    }

    public Point3i getMonsterPos(ID id) {
           return (Point3i) positionMonsters.get(id);
    }

    public int getMonsterCount() {
        return this.monsters.count();
    }

    public ID [] getAllMonsterIds() {
        // Ids come from the position container, so a monster appears here only after setMonsterPos
        // was called for it.
        return this.positionMonsters.getAllIds();
    }
    
    /**
     * Object and position are removed together, so the id no longer appears in getAllMonsterIds.
     */
    public void removeMonster(ID id) {
        this.monsters.del(id);
        this.positionMonsters.del(id);
    }

    /**
     * deletes pacman with the given id from labyrinth.
     */
    public void removePacman(ID id) {
        // Removes the pacman object, its position and its branch group entry together.
        this.pacman.del(id);
        this.positionPacman.del(id);
        this.pacmanBranchGroups.del(id);
    }

    /**
     * Computed from the array sizes rather than the stored constraints. Returns (0, 0, 0) when no
     * cells exist.
     */
    public Point3i getConstraints() {
        // consistency check
        if(this.labyrinth != null) {
            //assuming: every floor has the same dimension
            return new Point3i(labyrinth[0].length, labyrinth.length, labyrinth[0][0].length);
        }
        else {
            return new Point3i(0,0,0);
        }
    }
    
    /**
     * this method sets the visibility of the specified floor by selecting the child of its switch.
     */
    public void setFloorVisible(int id, boolean state) {
        if(floors[id] != null) {
            // A floor whose switch has not been built is ignored. true selects child 0, the floor
            // contents; false selects the empty child 1.
            floors[id].setWhichChild(state ? 0 : 1);
        }
    }
    
    /**
     * returns if the given floor is displayed.
     */
    public boolean isFloorVisible(int id) {
        // Requires buildContentBranch to have run since the last load; the switch entry is read
        // without a null check.
        return (floors[id].getWhichChild() == 0);
    }
    
    /**
     * returns the number of floors.
     */
    public int getFloorCount() {
        // Floors run along the y axis.
        return this.m_p3iConstraints.y;
    }
    
    /**
     * returnes if the given level is played with a gravity in game. this is typically true, except
     * in 2d level.
     */
    public boolean hasGravity() {
        return m_bGravity;
    }
    
    /**
     * returns if the current game session is a multiplayer session.
     */
    public boolean isMultiplayerGame() {
        return m_bMultiplayerGame;
    }
    
    /**
     * returns if this client is a server or not.
     */
    public boolean isServer() {
        return m_bWeAreServer;
    }
    
    /**
     * sets the current game mode.
     */
    public void setGameMode(boolean bMultiplayerGame, int iNumberOfPlayers, boolean bWeAreServer, boolean bDemoMode) {
        // Must be called before loadLevel. The demo flag decides whether the first pacman is
        // created, and cells receive the multiplayer and server flags when they are read.
        m_bMultiplayerGame = bMultiplayerGame;
        m_iNumberOfPlayers = iNumberOfPlayers;
        m_bWeAreServer = bWeAreServer;
        m_bDemoMode = bDemoMode;
    }
    
    /**
     * stores the meta-info of the currently loaded level.
     */
    public void setLevelMetaInfo(LevelMetaInfo oLevelMetaInfo) {
        m_oLevelMetaInfo = oLevelMetaInfo;
    }
    
    /**
     * returns the meta-info of the currently loaded level.
     */    
    public LevelMetaInfo getLevelMetaInfo() {
        return m_oLevelMetaInfo;
    }

    /**
     * return the overview object
     */
    public Overview getOverview(){
        return m_oOverview;
    }

    /**
     * set the overview object
     */
    public void setOverview(Overview oOverview){
        m_oOverview = oOverview;
    }
    
    /**
     * returns the id of the score panel, to be able to send a notice.
     */
    public ID getPanelScoreID() {
        if(m_oGameFrame != null) {
            return m_oGameFrame.panelScore.getID();
        } else return null;
    }

    /**
     * returns the id of the inventory panel, to be able to send a notice.
     */
    public ID getPanelInventoryID() {
        if(m_oGameFrame != null) {
            return m_oGameFrame.panelInventory.getID();
        } else return null;
    }
    
    /**
     * stores that a score-collectable item was collected.
     */
    public void addCollectedItem(int iAmount) {
        // if a multiplayer game is running and we are not the server, the message is
        // not for us.
        if( (m_bWeAreServer == false) && (this.m_bMultiplayerGame == true) ) return;
        
        // In a multiplayer game only the server reaches this point and keeps the tally; clients
        // return above.
        m_lScoreItemsCollected += iAmount;
        
        //inform interested clients about the new item-count.
        try {
            // The message carries the number still missing, max minus collected; e.g. 40 and 38
            // give 2. It goes negative if more is collected than the level counted.
            LabyrinthInfoContent oLabyrinthInfoContent = new LabyrinthInfoContent(m_lScoreItemsMax - m_lScoreItemsCollected);
            Message oMessage = new Message(this.m_oGame.getID(), oLabyrinthInfoContent, MessageService.RECIPIENT_GAME); 
            MessageService.getInstance().sendMessage(oMessage, MessageService.SEND_ALL);
        } catch(Exception ex) {
            Debug.out(getClass().getName(), ex, Debug.LEVEL_WARNING);
        }
        
        // check, if all items have been collected. if yes, stop the game.
        if(m_lScoreItemsCollected >= m_lScoreItemsMax) {
            // A failed send is only logged, and the end check still runs. In a level with no score
            // items the maximum is 0, so the first collected item ends the game.
            endGame();
        }
    }
    
    /**
     * sets the game instance, which instantiated the labyrinth.
     */
    public void setGame(Game oGame) {
        m_oGame = oGame;
        // The game frame is read once here. The panel id getters return null until this is called,
        // or when the game has no frame.
        m_oGameFrame = oGame.getGameFrame();
    }
    
    /**
     * returns the game instance, that instantiated the labyrinth.
     */
    public Game getGame() {
        return m_oGame;
    }
    
    /**
     * returns the gameframe instance. if possibly no frame available, null is returned.
     */
    public GameFrame getGameFrame() {
        return m_oGameFrame;
    }

    /**
     * this method adds the current camera instance to the labyrinth.
     */
    public void setCamera(Camera oCamera) {
        m_oCamera = oCamera;
    }
    
    public Camera getCamera() {
        return m_oCamera;
    }
    
    /**
     * this method enables WireFrameMode of the labyrinth. must be called before buildContentBranch
     * method.
     */
    public void setWireFrameMode(boolean bWireFrameMode) {
        m_bWireFrameMode = bWireFrameMode;    
    }
    
    public boolean getWireFrameMode() {
        return m_bWireFrameMode;
    }
    
    public void endGame(ID oPacmanId, int iPacmanScore) {
        // Only an end event for the active pacman stops the game; events for other players are
        // ignored here. setActivePacmanID must have been called first.
        if(m_idActivePacman.equals(oPacmanId)) {
            m_oGame.stopGame();
        }
    }
    
    public void endGame() {
        // Stops the game unconditionally, as when all score items are collected.
        m_oGame.stopGame();
    }
    
    private void checkPosition(Point3i pos) throws P3DException {
        if(    pos.x < this.m_p3iConstraints.x && pos.x >= 0
            && pos.y < this.m_p3iConstraints.y && pos.y >= 0
            && pos.z < this.m_p3iConstraints.z && pos.z >= 0) {
            //everything ok.
        }
        else
            throw new P3DException("Illegal Placement: Position " + pos.toString() + " is not in the Labyrinth");
    }
    
    /**
     * Builds 22 lines in the y=0 plane from 44 vertices. Each of the 11 passes adds a line along x
     * at z=l and a line along z at x=l, for l = 0 to 10. Every line runs from -50 to 50.
     */
    private Shape3D createLineGrid() {
        //the method builds a simple two dimensional grid as background for the labyrinth
        LineArray landGeom = new LineArray(44, GeometryArray.COORDINATES |
        GeometryArray.COLOR_3);
        float l = 0.0f;
        
        for (int c = 0; c < 44; c+=4)
        {
            landGeom.setCoordinate(c+0, new Point3f(-50.0f, 0.0f, l));
            landGeom.setCoordinate(c+1, new Point3f(50.0f, 0.0f, l));
            landGeom.setCoordinate(c+2, new Point3f(l, 0.0f, -50.0f));
            landGeom.setCoordinate(c+3, new Point3f(l, 0.0f, 50.0f));
            l+=1.0f;
        }
          
        // The LineArray was created with COLOR_3, so every vertex needs a colour; all 44 get the
        // same blue.
        Color3f c = new Color3f(0.0f, 0.0f, 0.8f);
        for (int i = 0; i < 44; i++) {
            landGeom.setColor(i,c);
        }
        
        return new Shape3D(landGeom);
    }
   
    /**
     * Builds the outline of a unit cube centred on (x, y, z) from 40 vertices, i.e. 20 line
     * segments. These are the 12 edges plus crossing diagonals on the two z faces and the two x
     * faces. The top and bottom faces get no diagonals.
     */
    private Shape3D createWireCube(int x, int y, int z) {
        //the method creates a 3d structure of 6 quads, in the position x, y, z
        //the structure is representet by a simple LineArray.
        LineArray landGeom =  new LineArray(40, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        float fX = x;
        float fY = y;
        float fZ = z;
        
        landGeom.setCoordinate(0,  new Point3f(-0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(1,  new Point3f(0.5f+fX, -0.5f+fY, -0.5f+fZ));

        landGeom.setCoordinate(2,  new Point3f(-0.5f+fX, 0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(3,  new Point3f(0.5f+fX, 0.5f+fY, -0.5f+fZ));
        
        landGeom.setCoordinate(4,  new Point3f(-0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(5,  new Point3f(-0.5f+fX, 0.5f+fY, -0.5f+fZ));

        landGeom.setCoordinate(6,  new Point3f(0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(7,  new Point3f(0.5f+fX, 0.5f+fY, -0.5f+fZ));


        landGeom.setCoordinate(8,  new Point3f(-0.5f+fX, -0.5f+fY, 0.5f+fZ));
        landGeom.setCoordinate(9,  new Point3f(0.5f+fX, -0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(10,  new Point3f(-0.5f+fX, 0.5f+fY, 0.5f+fZ));
        landGeom.setCoordinate(11,  new Point3f(0.5f+fX, 0.5f+fY, 0.5f+fZ));
        
        landGeom.setCoordinate(12,  new Point3f(-0.5f+fX, -0.5f+fY, 0.5f+fZ));
        landGeom.setCoordinate(13,  new Point3f(-0.5f+fX, 0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(14,  new Point3f(0.5f+fX, -0.5f+fY, 0.5f+fZ));
        landGeom.setCoordinate(15,  new Point3f(0.5f+fX, 0.5f+fY, 0.5f+fZ));


        landGeom.setCoordinate(16,  new Point3f(-0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(17,  new Point3f(-0.5f+fX, -0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(18,  new Point3f(0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(19,  new Point3f(0.5f+fX, -0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(20,  new Point3f(-0.5f+fX, 0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(21,  new Point3f(-0.5f+fX, 0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(22,  new Point3f(0.5f+fX, 0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(23,  new Point3f(0.5f+fX, 0.5f+fY, 0.5f+fZ));

        // From here on each vertex pair is a face diagonal rather than an edge.
        landGeom.setCoordinate(24,  new Point3f(-0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(25,  new Point3f(0.5f+fX, 0.5f+fY, -0.5f+fZ));

        landGeom.setCoordinate(26,  new Point3f(-0.5f+fX, 0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(27,  new Point3f(0.5f+fX, -0.5f+fY, -0.5f+fZ));

        landGeom.setCoordinate(28,  new Point3f(-0.5f+fX, -0.5f+fY, 0.5f+fZ));
        landGeom.setCoordinate(29,  new Point3f(0.5f+fX, 0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(30,  new Point3f(-0.5f+fX, 0.5f+fY, 0.5f+fZ));
        landGeom.setCoordinate(31,  new Point3f(0.5f+fX, -0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(32,  new Point3f(0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(33,  new Point3f(0.5f+fX, 0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(34,  new Point3f(0.5f+fX, 0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(35,  new Point3f(0.5f+fX, -0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(36,  new Point3f(-0.5f+fX, -0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(37,  new Point3f(-0.5f+fX, 0.5f+fY, 0.5f+fZ));

        landGeom.setCoordinate(38,  new Point3f(-0.5f+fX, 0.5f+fY, -0.5f+fZ));
        landGeom.setCoordinate(39,  new Point3f(-0.5f+fX, -0.5f+fY, 0.5f+fZ));
        
        Color3f c = new Color3f(0.0f, 0.0f, 0.8f);
        for (int i = 0; i < 40; i++) {
            landGeom.setColor(i, c);
        }
        
        return new Shape3D(landGeom);
    }

    public BranchGroup buildContentBranch() {
        this.contentBranch = new BranchGroup();
        // A new switch array sized to the number of floors is made on every build. setFloorVisible
        // and isFloorVisible index it by floor number.
        this.floors = new Switch[this.m_p3iConstraints.y];
        
        Transform3D trTmp = new Transform3D();

        //the arrays are used to calculate the positions of the neigbours
        int [] dx = new int [] {1, 0, -1, 0};
        int [] dz = new int [] {0, -1, 0, 1};
        int [] bitmask = new int [] {1, 2, 4, 8};
        
        for(int y = 0; y < this.m_p3iConstraints.y; y++) {
            floors[y] = new Switch(0); //every floor has a switch to hide it, if the items are collected

            // Capabilities are set before the switch is attached and compiled, because Java 3D
            // rejects capability changes on live or compiled nodes. setFloorVisible changes the
            // selected child later.
            floors[y].setCapability(Switch.ALLOW_SWITCH_WRITE);
            floors[y].setCapability(Switch.ALLOW_SWITCH_READ);
            
            TransformGroup trGr = new TransformGroup();
            
            // Wireframe mode keeps walkable cells as they are and draws every other cell as a wire
            // cube at its grid position. The flag therefore has to be set before this method runs.
            if(m_bWireFrameMode == true) {
                for(int x = 0; x < this.m_p3iConstraints.x; x++) {
                    for(int z = 0; z < this.m_p3iConstraints.z; z++) {
                        if(labyrinth[y][x][z].isWalkable() == true) {
                            trGr.addChild(labyrinth[y][x][z].getJ3DGroup());
                        }
                        else {
                            trGr.addChild(createWireCube(x, y, z));
                        }
                    }
                }
            }
            else {
                //adding the floor to transformgroup.
                for(int x = 0; x < this.m_p3iConstraints.x; x++) {
                    for(int z = 0; z < this.m_p3iConstraints.z; z++) {
                        // A null cell, left by a floor with too few cells, is logged and skipped
                        // so the rest of the floor is still built.
                        if(labyrinth[y][x][z] != null) {
                            trGr.addChild(labyrinth[y][x][z].getJ3DGroup());
                        }
                        else {
                            Debug.out(getClass().getName(), "cell is null at (" + new Integer(y).toString() + "," + new Integer(x).toString() + "," + new Integer(z).toString() + ")", Debug.LEVEL_CRITICAL);
                        }
                    }
                }
            }
            
            this.floors[y].addChild(trGr);
            // Child 1 is an empty slot. setFloorVisible(id, false) selects it, which hides the
            // whole floor without taking it out of the scene graph.
            this.floors[y].addChild(null);//this object is a switch and one position is kept for alternative view, if the collectable items are collected
            
            this.contentBranch.addChild(floors[y]);
        }
        
        //create the lighting for the navigation
        AmbientLight ambientLight = new AmbientLight(new Color3f(0.5f, 0.5f, 0.5f));
        // The light is centred on the middle of the labyrinth using integer division, e.g. 15
        // columns give x=7. Its radius is fixed at 100 units.
        ambientLight.setInfluencingBounds(new BoundingSphere(
                            new Point3d(this.m_p3iConstraints.x/2, this.m_p3iConstraints.y/2, this.m_p3iConstraints.z/2),
                            100));
        this.contentBranch.addChild(ambientLight);

        // compile() comes last. After it, the structure can only be changed through capabilities
        // granted earlier.
        this.contentBranch.compile();

        return this.contentBranch;
    }
    
    /**
     * loads a level from XML from the given adress, checks if the level is valid and inserts
     * all data into labyrinth.
     * @param urlLevel the urls String-representation contains the resource to be loaded.
     */
    public void loadLevel(URL urlLevel) throws IOException, InvalidLevelFileException {
        try {
            // After loading, floors is reset to an array of nulls sized for the new level.
            // buildContentBranch must run before floor visibility is used again. An IOException
            // from opening the stream is logged and passed on to the caller.
            loadLevel(urlLevel.openStream());
            
            // after loading, floors-array musst be reinitialized
            this.floors = new Switch[this.m_p3iConstraints.y];
        }
        catch(IOException ex) {
            Debug.out(getClass().getName(), ex, Debug.LEVEL_CRITICAL);
            throw ex;
        }
    }
    
    /**
     * loads a level directly from the document inputsource.
     */
    public void loadLevel(InputStream oLevelStream) throws InvalidLevelFileException {
        // give default values that will work. they will be overridden with the read values.
        int iMaxX = 10;
        int iMaxY = 10;
        int iMaxZ = 10;
        
        try {
            Debug.out(getClass().getName(), "loading level: " + oLevelStream.toString(), Debug.LEVEL_NOTICE);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities from level files.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(oLevelStream);

            // normalize text representation
            doc.getDocumentElement().normalize();

            // load default tags
            Element elDoc = doc.getDocumentElement();

            // load meta-info element and give to the class object.
            Element elCommon = XmlUtils.getChildElement(elDoc, LevelXmlSyntax.TAG_COMMON);
            m_oLevelMetaInfo = new LevelMetaInfo();
            m_oLevelMetaInfo.loadFromDOM(elCommon);
            Debug.out(getClass().getName(), "title of level: " + m_oLevelMetaInfo.getTitle().toString(), Debug.LEVEL_NOTICE);


            // load resource- and type-informations 
            Element elResources = XmlUtils.getChildElement(elDoc, LevelXmlSyntax.TAG_RESOURCES);
            // Resources, item types and cell types go into their shared handlers before the
            // structure is read. Each cell below is created by getCellInstance from its type name.
            ResourceHandler oResourceHandler = ResourceHandler.getInstance();
            oResourceHandler.loadFromDOM(elResources);

            Element elItemTypes = XmlUtils.getChildElement(elDoc, LevelXmlSyntax.TAG_ITEMTYPES);
            ItemHandler oItemHandler = ItemHandler.getInstance();
            oItemHandler.loadFromDOM(elItemTypes);

            Element elCellTypes = XmlUtils.getChildElement(elDoc, LevelXmlSyntax.TAG_CELLTYPES);
            CellHandler oCellHandler = CellHandler.getInstance();
            oCellHandler.loadFromDOM(elCellTypes);


            // analyze level structure and fill is with the objects of the labyrinth.
            Element elLevelStructure = XmlUtils.getChildElement(elDoc, LevelXmlSyntax.TAG_LEVELSTRUCTURE);
            if(elLevelStructure == null) {
                throw new InvalidLevelFileException("mandatory tag for the level structure is missing.");
            }
            
            
            //load gravity-attribute of the level.
            String sGravity = elLevelStructure.getAttribute(LevelXmlSyntax.ATTR_GRAVITY);
            // Only the exact value "0" turns gravity off. Anything else keeps it on, including the
            // empty string DOM returns for a missing attribute. saveLevel writes 1 or 0.
            if(sGravity != null) {
                if(sGravity.equals("0"))
                    m_bGravity = false;
                else
                    m_bGravity = true;
            }
            // if attribute not found, use gravity mode.
            else {
                this.m_bGravity = true;
            }
            

            // first run through floorlist for getting the number floors and getting
            // the constraints of the labyrinth.
            Element elFloors = XmlUtils.getChildElement(elLevelStructure, LevelXmlSyntax.TAG_FLOORS);
            NodeList oFloors = elFloors.getElementsByTagName(LevelXmlSyntax.TAG_FLOOR);
            // The floor count is the number of floor elements. The x and z sizes come from
            // attributes of the floors element.
            iMaxY = oFloors.getLength();
            if(iMaxY < 1) {
                throw new InvalidLevelFileException("level must contain at least one floor.");
            }

            // the constraints are given in attributes of the floors-tag.
            iMaxZ = 0;
            iMaxX = 0;

            // A missing or non-numeric cols or rows attribute ends the load with
            // InvalidLevelFileException.
            try {
                String sCols = elFloors.getAttribute(LevelXmlSyntax.ATTR_COLS);
                iMaxX = (new Integer(sCols)).intValue();

                String sRows = elFloors.getAttribute(LevelXmlSyntax.ATTR_ROWS);
                iMaxZ = (new Integer(sRows)).intValue();
                
                Debug.out(getClass().toString(), "constraints of the loaded level are: MaxY="+ iMaxY +", MaxZ=" + iMaxZ + ", MaxX=" + iMaxX + "", Debug.LEVEL_NOTICE);
            }
            catch(Exception ex) {
                throw new InvalidLevelFileException("could not read level constraints.");
            }

            // make sure that the labyrinth exists with the values we found out.
            labyrinth = new Cell [iMaxY] [iMaxX] [iMaxZ];

            // The cell arrays and constraints are replaced before any cell is read, so a later
            // failure leaves them sized for the new level.
            this.m_asCellTypes = new String [iMaxY] [iMaxX] [iMaxZ];
            
            // Constraints are stored as (x, y, z) = (cols, floors, rows), even though the arrays
            // are indexed [y][x][z].
            this.m_p3iConstraints = new Point3i(labyrinth[0].length, labyrinth.length, labyrinth[0][0].length);

            //score-item counter must start with 0.
            m_lScoreItemsMax = 0;
            m_lScoreItemsCollected = 0;
            
            // Second run through the floorlist to get the cells.
            if(oFloors.getLength() > 0) {
                for(int iFloorCounter = 0; iFloorCounter < oFloors.getLength(); iFloorCounter++) {
                    Element elCurrentFloor = (Element)oFloors.item(iFloorCounter);
                    
                    NodeList oCells = elCurrentFloor.getElementsByTagName(LevelXmlSyntax.TAG_CELL);

                    // Cells of a floor are read with z varying fastest and x advancing after the
                    // last z, where z is the cell counter modulo the rows value. With rows=4,
                    // cells 0 to 3 land at x=0, z=0..3 and cell 4 at x=1, z=0. A floor with more
                    // than cols*rows cells runs past the array and ends as
                    // InvalidLevelFileException. A floor with fewer cells leaves null entries,
                    // which buildContentBranch logs and skips.
                    int x = 0;

                    if(oCells.getLength() > 0) {
                        for(int iCellCounter = 0; iCellCounter < oCells.getLength(); iCellCounter++) {
                            Element elCurrentCell = (Element)oCells.item(iCellCounter);

                            String sID = elCurrentCell.getAttribute(LevelXmlSyntax.ATTR_ID);
                            String sType = elCurrentCell.getAttribute(LevelXmlSyntax.ATTR_TYPE);

                            //y is the number of the floor element. 
                            int y = iFloorCounter;
                            //the iMaxZ is necessary, because only the labyrinth structure ends after one floor.
                            int z = iCellCounter % iMaxZ;

                            Cell oCell = oCellHandler.getCellInstance(sType);

                            // An unknown type name aborts the load; no placeholder cell is used.
                            if(oCell == null) {
                                Debug.out(getClass().getName(), "celltype was not found in cell repository.", Debug.LEVEL_CRITICAL);
                                throw new InvalidLevelFileException();
                            }

                            //inform cell, in what mode the game is running, so that it can act in the necessary mode
                            oCell.setPosition(new Point3i(x,y,z));
                            // Position and game mode are set before loadFromDOM, so the cell knows
                            // both while reading its own data. For the mode to be right,
                            // setGameMode on the labyrinth must be called before loading.
                            oCell.setGameMode(m_bMultiplayerGame, m_bWeAreServer);
                            //create the cell instance from xml data
                            oCell.loadFromDOM(elCurrentCell);

                            // check if the cell contains itemss. the maximum score that can be reached is the
                            // cumulated value of all score items in the level.
                            m_lScoreItemsMax += oCell.getScoreItemsCount();
                            
                            // insert the cell into labyrinth.
                            oCell.setLabyrinth(this);
                            labyrinth[y][x][z] = oCell;
                            m_asCellTypes[y][x][z] = sType;

                            // x moves to the next column only after the last z of the current one
                            // has been filled.
                            if(z >= (iMaxZ-1)) {
                                ++x;
                            }
                        }// end ofcell iteration
                    }
                    else {
                        // A floor element without any cell is rejected.
                        Debug.out(getClass().getName(), "empty floor found. There must be cells in labyrinth floors.", Debug.LEVEL_CRITICAL);
                        throw new InvalidLevelFileException();
                    }
                }
            }
            Debug.out(getClass().getName(), "score items found: " + m_lScoreItemsMax, Debug.LEVEL_NOTICE);
            
            // load pacman tag with information.
            Element elPacmans = XmlUtils.getChildElement(elLevelStructure, LevelXmlSyntax.TAG_PACMANS);            
            NodeList oPacmans = elPacmans.getElementsByTagName(LevelXmlSyntax.TAG_PACMAN);
            // The start list is rebuilt from the file, discarding earlier positions, including
            // ones added while editing.
            m_vecPacmanStartPositions = new Vector();

            if(oPacmans.getLength() <= 0) {
                throw new InvalidLevelFileException("at least one pacman-tag has to be defined in level.");
            }

            //load predefined pacman start position.
            for(int iCurrentPacmanNo=0; iCurrentPacmanNo < oPacmans.getLength(); iCurrentPacmanNo++) {
                Element elCurrentPacman = (Element)oPacmans.item(iCurrentPacmanNo);

                if( elCurrentPacman != null ) {
                    Position oPosition = null;

                    // get start position data from the XML file.
                    Point3i oStartPosition = null;

                    Vector3d oLineOfSight = null;
                    Element elStartPosition = XmlUtils.getChildElement(elCurrentPacman, LevelXmlSyntax.TAG_STARTPOSITION);

                    int iX = 0;
                    int iY = 0;
                    int iZ = 0;

                    if(elStartPosition != null) {
                        try {
                            String sX = elStartPosition.getAttribute(LevelXmlSyntax.ATTR_X);
                            if(sX != null) {
                                iX = (new Integer(sX)).intValue();
                            }

                            String sY = elStartPosition.getAttribute(LevelXmlSyntax.ATTR_Y);
                            if(sY != null) {
                                iY = (new Integer(sY)).intValue();
                            }

                            String sZ = elStartPosition.getAttribute(LevelXmlSyntax.ATTR_Z);
                            if(sZ != null) {
                                iZ = (new Integer(sZ)).intValue();
                            }

                            //save coordinates of the start position in the labyrinth
                            oStartPosition = new Point3i(iX, iY, iZ);


                            Debug.out(getClass().getName(), "pacman " + iCurrentPacmanNo + " has startposition: x=" + iX + "  y=" + iY + "  z=" + iZ, Debug.LEVEL_NOTICE);
                        }
                        catch(NumberFormatException ex) {
                            Debug.out(getClass().getName(), "keine Zahlen in den x/y/z-Attributen vorgefunden.", Debug.LEVEL_WARNING);
                        }
                    }

                    Element elLineOfSight = XmlUtils.getChildElement(elCurrentPacman, LevelXmlSyntax.TAG_LINEOFSIGHT);

                    double dLosX = 0;
                    double dLosY = 0;
                    double dLosZ = 1;

                    if(elLineOfSight != null) {
                        try {
                            String sX = elLineOfSight.getAttribute(LevelXmlSyntax.ATTR_X);
                            if(sX != null) {
                                dLosX = (new Double(sX)).doubleValue();
                            }

                            String sY = elLineOfSight.getAttribute(LevelXmlSyntax.ATTR_Y);
                            if(sY != null) {
                                dLosY = (new Double(sY)).doubleValue();
                            }

                            String sZ = elLineOfSight.getAttribute(LevelXmlSyntax.ATTR_Z);
                            if(sZ != null) {
                                dLosZ = (new Double(sZ)).doubleValue();
                            }

                            oLineOfSight = new Vector3d(dLosX, dLosY, dLosZ);


                            Debug.out(getClass().getName(), "pacman " + iCurrentPacmanNo + " has lineofsight: x=" + dLosX + "  y=" + dLosY + "  z=" + dLosZ, Debug.LEVEL_NOTICE);
                        }
                        catch(NumberFormatException ex) {
                            Debug.out(getClass().getName(), "keine Zahlen in den x/y/z-Attributen vorgefunden.", Debug.LEVEL_WARNING);
                        }
                    }

                    // A pacman is added to the start list only when both its start position and
                    // its line of sight parsed. getAttribute returns an empty string for an absent
                    // attribute, which fails to parse. So a missing or non-numeric coordinate
                    // leaves the element out of the list.
                    if((oLineOfSight != null) && (oStartPosition != null)) {                    
                        oPosition = new Position(oStartPosition, oLineOfSight);
                        m_vecPacmanStartPositions.add(oPosition);
                    }
                    
                    //in demo mode, the first pacman is added as named pacman to start the game with.
                    if( m_bDemoMode && (iCurrentPacmanNo == 0) ) {
                        // Only in demo mode, and only for the first pacman tag, a pacman is
                        // created from the demomode/meta child and made the active pacman.
                        Element elDemoMode = XmlUtils.getChildElement(elCurrentPacman, "demomode");
                        Element elMeta = XmlUtils.getChildElement(elDemoMode, "meta");
                        
                        String sPacmanModel = elMeta.getAttribute("pacmanmodel");
                            
                        // create and add the pacman named and local model.
                        Pacman oPacman = new Pacman(this, sPacmanModel, true);
                        setPacman(oPacman.getID(), oPacman);
                        setActivePacmanID(oPacman.getID());
                        // if no start position was read for this pacman, the next available start position is taken.
                        if(oPosition == null) {
                            // Taking the next position advances the round-robin counter. The
                            // counter is set back to 0 after the loop, so later players still
                            // start from the first position.
                            oPosition = getNextPacmanStartPosition(oPacman.getID());
                        }
                        oPacman.setLineOfSight(oPosition.getLineOfSight());
                        oPacman.setPacmanPos(oPosition.getPosition());
                        // save position in labyrinth.
                        setPacmanPos(oPacman.getID(), oPosition.getPosition());
                        
                        oPacman.loadFromDOM(elDemoMode);
                    }
                }
            }

            //if no pacman position is found, then stop process and throw exception, since game for example could not be started later.
            if(m_vecPacmanStartPositions.size() <= 0) {
                // Pacman tags may exist while none yields a usable position, so the list is
                // checked again after parsing.
                throw new InvalidLevelFileException("at least one pacman has to be available in level.");
            }

            // the counter for the next pacman, always beginning with the first one.
            m_iNextPacmanStartPosition = 0;

            Element elMonsters = XmlUtils.getChildElement(elLevelStructure, LevelXmlSyntax.TAG_MONSTERS);
            NodeList oMonsters = elMonsters.getElementsByTagName(LevelXmlSyntax.TAG_MONSTER);
            
            // Unlike pacmen, a level may define no monsters; the list is then empty but not null.
            m_vecMonsterStartPositions = new Vector();

            if(oMonsters.getLength() > 0) {
                for(int iCurrentMonsterNo=0; iCurrentMonsterNo < oMonsters.getLength(); iCurrentMonsterNo++) {
                    Element elCurrentMonster = (Element)oMonsters.item(iCurrentMonsterNo);

                    if( elCurrentMonster != null ) {
                        Position oPosition = null;

                        Point3i oStartPosition = null;
                        Element elStartPosition = XmlUtils.getChildElement(elCurrentMonster, LevelXmlSyntax.TAG_STARTPOSITION);

                        //give default values for the case there are no values in the file.
                        int iX = 0;
                        int iY = 0;
                        int iZ = 0;
                        
                        if(elStartPosition != null) {
                            try {
                                String sX = elStartPosition.getAttribute(LevelXmlSyntax.ATTR_X);
                                if(sX != null) {
                                    iX = (new Integer(sX)).intValue();
                                }

                                String sY = elStartPosition.getAttribute(LevelXmlSyntax.ATTR_Y);
                                if(sY != null) {
                                    iY = (new Integer(sY)).intValue();
                                }

                                String sZ = elStartPosition.getAttribute(LevelXmlSyntax.ATTR_Z);
                                if(sZ != null) {
                                    iZ = (new Integer(sZ)).intValue();
                                }

                                //save coordinates of the start position in the labyrinth
                                oStartPosition = new Point3i(iX, iY, iZ);

                                Debug.out(getClass().getName(), "monster " + iCurrentMonsterNo + " has startposition: x=" + iX + "  y=" + iY + "  z=" + iZ, Debug.LEVEL_NOTICE);
                            }
                            catch(NumberFormatException ex) {
                                Debug.out(getClass().getName(), "keine Zahlen in den x/y/z-Attributen vorgefunden.", Debug.LEVEL_WARNING);
                            }
                        }

                        if(oStartPosition != null) {
                            // Monsters get a zero line of sight. saveLevel writes it out, but this
                            // loader never reads a monster's line of sight.
                            oPosition = new Position(oStartPosition, new Vector3d(0.0,0.0,0.0));
                            m_vecMonsterStartPositions.add(oPosition);
                        }
                    }
                }
            }

        } catch (SAXParseException err) {
            Debug.out(getClass().getName(), "** Parsing error" + ", line " + err.getLineNumber() + ", uri " + err.getSystemId () , Debug.LEVEL_CRITICAL);
            Debug.out(getClass().getName(), "" + err.getMessage(), Debug.LEVEL_CRITICAL);
            throw new InvalidLevelFileException();
        } catch (SAXException e) {
            Exception x = e.getException();
            ((x == null) ? e : x).printStackTrace ();
            throw new InvalidLevelFileException();
        } catch (Throwable t) {
            t.printStackTrace ();
            // Every failure in the try block ends up here or in the two SAX handlers above. That
            // includes the InvalidLevelFileExceptions thrown with a message earlier in this
            // method. In each case a new InvalidLevelFileException without that message is thrown.
            // Fields already replaced before the failure keep their new values: cell arrays,
            // constraints, meta info, start lists and score counters.
            throw new InvalidLevelFileException();
        }
        
        Debug.out(getClass().getName(), "level loaded successfully.", Debug.LEVEL_NOTICE);
    }
    
    /**
     * creates a new XML-file from the current levelobject. Firstly, it iterates through the
     * lables and creates a celltype-index. For every real celltype, only one instance exists in 
     * the XML-Specification. The instances in the levelstructure reference in there objectmodel to
     * that celltypes. then, the resources are listed, which are referenced by some celltypes and 
     * items. Both lists are only created, if their objects have existing.
     */
    public void saveLevel(String sLevelFileName) throws Exception {
        // Failures are printed and passed on, so the caller can tell that the file was not written.
        try {
            // initialize. create xml document object and fill it with the xml-classes.
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            
            // add the mandatory elements to the xml document.
            Element elGameLevel = doc.createElement(LevelXmlSyntax.TAG_GAMELEVEL);
            doc.appendChild(elGameLevel);
            elGameLevel.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
            
            // get instances, since they might be needed in the single creation methods and the
            // instanciation could use much time.
            CellHandler oCellHandler = CellHandler.getInstance();
            
            // **************************************************************
            // create the common information about the level.
            // if the meta-info is set, uses them. otherwise creates a new empty instance.
            // **************************************************************
            
            Element elLevelMetaInfo = null;
            
            // Without loaded meta info an empty LevelMetaInfo is written, so the common section is
            // always present.
            if(m_oLevelMetaInfo != null) {
                elLevelMetaInfo = m_oLevelMetaInfo.saveToDOM(doc);
            }
            else {
                LevelMetaInfo oLevelMetaInfo = new LevelMetaInfo();
                elLevelMetaInfo = oLevelMetaInfo.saveToDOM(doc);
            }

            elGameLevel.appendChild(elLevelMetaInfo);
            
            // **************************************************************
            // create the level structure elements.
            // **************************************************************
            
            Element elLevelStructure = doc.createElement(LevelXmlSyntax.TAG_LEVELSTRUCTURE);

            elLevelStructure.setAttribute(LevelXmlSyntax.ATTR_GRAVITY, ""+((m_bGravity == true) ? 1 : 0));
            
            elGameLevel.appendChild(elLevelStructure);
            
            // **************************************************************
            // creation of leveltype-levelstructure-tags.
            // **************************************************************

            // get pacman-information from the Vector.
            Element oPacmansElement = doc.createElement(LevelXmlSyntax.TAG_PACMANS);
            elLevelStructure.appendChild(oPacmansElement);
            
            // thows all pacman-start-positions as tag
            int iPacmanCount = m_vecPacmanStartPositions.size();
            // Both start lists must exist at this point. They are created by loadLevel or by the
            // add methods.
            for(int i=0; i < iPacmanCount; i++) {
                Position oPosition = (Position)m_vecPacmanStartPositions.get(i);
                
                // creates a pacman element and adds it to the xml doc.
                Element oPacmanElement = doc.createElement(LevelXmlSyntax.TAG_PACMAN);
                oPacmansElement.appendChild(oPacmanElement);

                // creates a position element and inserts it into the pacman tag.
                Point3i oPoint = oPosition.getPosition();
                Element oPositionElement = doc.createElement(LevelXmlSyntax.TAG_STARTPOSITION);
                oPacmanElement.appendChild(oPositionElement);
                oPositionElement.setAttribute(LevelXmlSyntax.ATTR_X, Integer.toString(oPoint.x));
                oPositionElement.setAttribute(LevelXmlSyntax.ATTR_Y, Integer.toString(oPoint.y));
                oPositionElement.setAttribute(LevelXmlSyntax.ATTR_Z, Integer.toString(oPoint.z));

                // insert a definition of the line of sight in the start position.
                Element oSightlineElement = doc.createElement(LevelXmlSyntax.TAG_LINEOFSIGHT);
                oPacmanElement.appendChild(oSightlineElement);
                Vector3d oSightline = oPosition.getLineOfSight();
                oSightlineElement.setAttribute(LevelXmlSyntax.ATTR_X, Double.toString(oSightline.x));
                oSightlineElement.setAttribute(LevelXmlSyntax.ATTR_Y, Double.toString(oSightline.y));
                oSightlineElement.setAttribute(LevelXmlSyntax.ATTR_Z, Double.toString(oSightline.z));
               
                //only the first pacman instance is saved with the model of the active pacman. the other
                //pacmen are only saved by their start position.
                if(i == 0) {
                    //if the active pacman is still null, skip this.
                    ID idActivePacman = getActivePacmanID();
                    // Only the first pacman element carries a model, that of the active pacman. It
                    // is written only when the active id and its pacman object both exist.
                    if(idActivePacman != null) {
                        //if the active pacman ID and the saved pacman is not null, append directly.
                        Pacman oActivePacman = getPacman(getActivePacmanID());
                        if(oActivePacman != null) {
                            oPacmanElement.appendChild(getPacman(getActivePacmanID()).saveToDOM(doc));
                        }
                    }
                }
            }

            // creates the structure for all the monsters.
            Element oMonstersElement = doc.createElement(LevelXmlSyntax.TAG_MONSTERS);
            elLevelStructure.appendChild(oMonstersElement);

            //creates for every monster the list of necessary elments.
            int iMonsterCount = m_vecMonsterStartPositions.size();
            // Monsters are written with a line of sight too, although loadLevel does not read it
            // for monsters.
            for(int i=0; i < iMonsterCount; i++) {
                Position oPosition = (Position)m_vecMonsterStartPositions.get(i);
                
                // creates a monster element and adds it to the xml doc.
                Element oMonsterElement = doc.createElement(LevelXmlSyntax.TAG_MONSTER);
                oMonstersElement.appendChild(oMonsterElement);

                // creates a position element and inserts it into the monster tag.
                Point3i oPoint = oPosition.getPosition();
                Element oPositionElement = doc.createElement(LevelXmlSyntax.TAG_STARTPOSITION);
                oMonsterElement.appendChild(oPositionElement);
                oPositionElement.setAttribute(LevelXmlSyntax.ATTR_X, Integer.toString(oPoint.x));
                oPositionElement.setAttribute(LevelXmlSyntax.ATTR_Y, Integer.toString(oPoint.y));
                oPositionElement.setAttribute(LevelXmlSyntax.ATTR_Z, Integer.toString(oPoint.z));

                // insert a definition of the line of sight in the start position.
                Element oSightlineElement = doc.createElement(LevelXmlSyntax.TAG_LINEOFSIGHT);
                oMonsterElement.appendChild(oSightlineElement);
                Vector3d oSightline = oPosition.getLineOfSight();
                oSightlineElement.setAttribute(LevelXmlSyntax.ATTR_X, Double.toString(oSightline.x));
                oSightlineElement.setAttribute(LevelXmlSyntax.ATTR_Y, Double.toString(oSightline.y));
                oSightlineElement.setAttribute(LevelXmlSyntax.ATTR_Z, Double.toString(oSightline.z));
            }

            // **************************************************************
            // create and add the floors+cell information to the levelstructure.
            // **************************************************************
            
            Element elFloors = doc.createElement(LevelXmlSyntax.TAG_FLOORS);

            elLevelStructure.appendChild(elFloors);

            // **************************************************************
            // Create the celltypes and attach the level structure to xml doc.
            // **************************************************************

            int iMaxY = this.m_p3iConstraints.y;
            int iMaxX = this.m_p3iConstraints.x;
            int iMaxZ = this.m_p3iConstraints.z;
            
            Debug.out(getClass().getName(), "iMaxY = " + iMaxY + ", iMaxX = " + iMaxX + ", iMaxZ = " + iMaxZ, Debug.LEVEL_NOTICE);

            // cols carries the x size and rows the z size, matching how loadLevel reads them back.
            // The floor count is given only by the number of floor elements.
            elFloors.setAttribute(LevelXmlSyntax.ATTR_COLS, "" + iMaxX);
            elFloors.setAttribute(LevelXmlSyntax.ATTR_ROWS, "" + iMaxZ);

            //currently generating element for every floor, so that we can have more than one floorelement
            Element elCurrentFloor = null;
            Element elCell = null;
            Cell oCell = null;

            //reset all the handler components (celltypes, items) to remove the objects from last named level.
            oCellHandler.reset();
            // Both handlers are cleared first, so types and items of an earlier level are not
            // written out. After saving they hold only what this level uses.
            ItemHandler.getInstance().reset();

            //First loop to iterate through the celltypes and register the cellinstances with the
            //instance of the celltype.
            for(int iY = 0; iY < iMaxY; iY++) {
                elCurrentFloor = doc.createElement(LevelXmlSyntax.TAG_FLOOR);

                for(int iX = 0; iX < iMaxX; iX++) {
                    for(int iZ = 0; iZ < iMaxZ; iZ++) {
                        // Cells are written y, then x, then z, the order loadLevel expects when it
                        // derives z from the cell counter.
                        oCell = labyrinth[iY][iX][iZ];

                        // addCell registers the cell with the freshly reset handler and returns
                        // its type name. The written celltypes list therefore holds only types
                        // still in use, and m_asCellTypes is brought in line with the saved names.
                        String sCellTypeName = oCellHandler.addCell(oCell);
                        m_asCellTypes[iY][iX][iZ] = sCellTypeName;

                        elCell = doc.createElement(LevelXmlSyntax.TAG_CELL);
                        elCell.setAttribute(LevelXmlSyntax.ATTR_TYPE, sCellTypeName);

                        elCurrentFloor.appendChild(elCell);
                    }
                }

                //create a comment for the next generated floor.
                Comment cmCurrentFloor = doc.createComment(" cells for floor " +iY+ " ");
                // A comment precedes each floor element. The loader counts only floor elements, so
                // the comments do not shift floor numbers.
                elFloors.appendChild(cmCurrentFloor);
                elFloors.appendChild(elCurrentFloor);
            }

            //Generating the celltypes-tags for xml specification.
            Element elCellTypes = oCellHandler.saveToDOM(doc);
            // The type, item and resource lists are appended only when their handler produced an
            // element.
            if(elCellTypes != null) {
                elGameLevel.appendChild(elCellTypes);
            }
            
            // **************************************************************
            // create the itemtype-tags through the saving process.
            // **************************************************************

            ItemHandler oItemHandler = ItemHandler.getInstance();
            Element elItemTypes = oItemHandler.saveToDOM(doc);
            
            if(elItemTypes != null) {
                elGameLevel.appendChild(elItemTypes);
            }

            // **************************************************************
            // Create the ressourcelist with address strings from resource handler.
            // **************************************************************

            ResourceHandler oResourceHandler = ResourceHandler.getInstance();
            Element elResources = oResourceHandler.saveToDOM(doc);
            
            if(elResources != null) {
                elGameLevel.appendChild(elResources);
            }

            //create the new xml file.
            try {
                // UTF-8, the encoding the loader's XML parser assumes for a declaration without one.
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(sLevelFileName, StandardCharsets.UTF_8)));
                
                // The XML declaration is written by hand in front of the root element's text.
                out.print("<?xml version=\"1.0\"?>");

                javax.xml.transform.Transformer oTransformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
                oTransformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
                oTransformer.transform(new javax.xml.transform.dom.DOMSource(elGameLevel), new javax.xml.transform.stream.StreamResult(out));

                out.close();
            }
            catch(IOException ex) {
                // A write failure is logged and thrown.
                Debug.out(getClass().getName(), "+ cannot save level to url: " + ex, Debug.LEVEL_CRITICAL);
                throw ex;
            }
        } catch(Throwable t) {
            t.printStackTrace();
            throw t;
        }
    }

}
