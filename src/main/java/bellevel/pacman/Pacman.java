package bellevel.pacman;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.Position;
import bellevel.labyrinth.cells.Cell;
import bellevel.labyrinth.items.Item;
import bellevel.message.FallingContent;
import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.message.MessageService;
import bellevel.message.MovementMessage;
import bellevel.message.ScoreUpdateContent;
import bellevel.pacman.animation.PacImage;
import bellevel.pacman.animation.PacmanObjTrans;
import bellevel.pacman.animation.pacimage2version;
import bellevel.pacman.maintenance.Admin;
import bellevel.pacman.maintenance.ItemValue;
import bellevel.pacman.sound.PacmanSound;
import bellevel.util.Debug;
import bellevel.util.Identifiable;
import bellevel.util.Introspectable;
import bellevel.util.XMLSerializeable;

/**
 * A pacman inside the labyrinth: its model, movement, score and inventory.
 */
public class Pacman implements MessageListener, Identifiable, XMLSerializeable, Introspectable {
    //
    // Globals
    //
    /**
     * A unique id for this pacman.
     */
    private ID m_oID;

    /**
     * The messagequeue used for movement with animation.
     */
    private Vector m_oMassageQueue;

    /**
     * The root TransformGroup of this pacman.
     */
    private TransformGroup m_oPacmanGroup;

    /**
     * Child 0 holds the light, child 1 the model; see setVisible.
     */
    private Switch m_oSW;

    /**
     * The position (int, labyrinth cordinates) inside the 3D Scene.
     */
    private Point3i m_oCurrentPos;

    /**
     * The physical position of the pacman (interpolated).
     */
    private Point3d m_oRealPos;

    /**
     * The current line of sight (1,0,0), (0,1,0) or (0,0,1)
     */
    private Vector3d m_oCurrentLineOfSight;

    /**
     * The real line of sight (rounding errors).
     */
    private Vector3d m_oRealLineOfSight;

    /**
     * For sending messages (monster death), etc.
     */
    private MessageService m_oMessageService;

    /**
     * For transformations.
     */
    private PacManMovement m_oMoves;

    /**
     * For some reference to answer questions like: Are there walls near?
     */
    private Labyrinth m_oLabyrinth = null;

    /**
     * A list of names (Strings) for the parameters this Pacman is accepting.
     */
    private Vector m_oParameterNames;

    /**
     * A list of short descriptions the parameters this Pacman is accepting.
     */
    private Vector m_oParameterDescritpions;

    /**
     * A list of the Types for the parameters.
     */
    private Vector m_oParameterTypes;

    /**
     * Used for score and inventory.
     */
    private Admin m_oMaintenance;

    /**
     * The sound subsystem.
     */
    private PacmanSound m_oSound;

    /**
     * Indicates if we need to build the 3d representation.
     */
    private boolean m_bdoTransform = true;

    /**
     * Has the Pacman initial movement already been done?
     */
    private boolean m_bMovementStarted = false;

    /**
     * The current operation for the animation thread.
     */
    private Message m_oCurrentOp;

    /**
     * The move we are currently making.
     */
    private MovementMessage m_oMove = null;

    /**
     * Remaining ticks of the current movement or rotation.
     */
    private int m_nNumberLeft;


    /**
     * Indicates how many loops we are away from a fix logic position to
     * determine collisions. this is for collision detection during the
     * movement in the labyrinth.
     */
    private int m_nStep;


    /**
     * Tells how many animation loops we need for the movement (from one grid to
     * the next).
     */
    private int m_nMovementCost = 60;

    /**
     * Tells how many animation loops we need for a 90 degree turn.
     */
    private int m_nRotationCost = 30;

    /**
     * Index of the current pacman model.
     */
    private int m_nCurrentModel;

    /**
     * The ID of the scoremessage pannel.
     */
    private ID m_oScoreID = null;

    /**
     * The ID of the inventorypanel.
     */
    private ID m_oInventoryID = null;

    /**
     * The different visual representations.
     */
    private Vector m_oPacmanModels;

    /**
     * Set when the labyrinth has no gravity.
     */
    private boolean m_bIgnoreGravity = true;

    /**
     * The start- and endpoint for movement.
     */
    private Point3d m_oStartPostition = null;

    /**
     * Logical target cell of the current move; m_oStartPostition is where its interpolation
     * starts.
     */
    private Point3i m_oEndPosition = null;

    /**
     * Has the initial viewing direction been set?
     */
    private boolean m_bIsInitialized = false;

    /**
     * The initial viewing direction. If it is not correct now, we perform a
     * series of rotation messages to use the same code at Inizialisation
     * time and game runtime.
     */
    private Vector3d m_oInitialLineOfSight;

    /**
     * Indicates if this Pacman is the driving engine.
     * <p/>
     * Only the master instance takes items, slays monsters and
     * propagates its moves.
     */
    private boolean m_bIsMaster;

    /**
     * The modelfiles for Pacman.
     */
    private static java.util.Vector m_oModels = null;

    /**
     * The description for the pacman models.
     */
    private static java.util.Vector m_oModelDescriptions = null;

    /**
     * Saves the remaining loops we are death.
     */
    private int m_nDeathCount = 0;

    /**
     * The currenlty selected Model.
     */
    private String m_sSelectedModel = "Moriya";

    /**
     * Indicates whether the input comes from a demo file.
     */
    private boolean m_bIsDemoMode = false;

    /**
     * We always store all the moves we send trough the care of this pacman. This
     * is used for recorder functionality.
     */
    private Vector m_oMadeMoves = new Vector();

    //
    // Constructor
    //
    /**
     * Standard constructor for Testing.
     */
    public Pacman() {
        // This constructor leaves m_oLabyrinth null and gravity ignored, so no panel IDs are
        // known. makeLoop reads the labyrinth and needs one of the other constructors.
        m_oID = new ID();

        m_oInitialLineOfSight = new Vector3d(0, 0, -1);

        // preparing the queue for massages
        m_oMassageQueue = new Vector();

        // making sure we have a messageservice
        m_oMessageService = MessageService.getInstance();

        // refreshing available models file ...
        getModelList();

        m_oPacmanGroup = createPacMan("Moriya");

        //link to brain
        m_oMaintenance = new Admin(this);

        m_oSW.setWhichChild(1);

        m_bdoTransform = true;
        m_bIsMaster = true;
        m_bIsInitialized = false;
        m_oMoves = new PacManMovement(m_oPacmanGroup);

        // adding parameters
        initParameters();

        // sending initial score update message
        sendScoreMessage();
    }

    /**
     * Standard constructor for the use inside of Labyrinth.
     *
     * @param oLabyrinth The Labyrinth we are in. Used for collision and score
     */
    public Pacman(Labyrinth oLabyrinth) {
        // Uses the "Moriya" description and plays friendly.
        this(oLabyrinth, "Moriya", true);
    }

    /**
     * Constructor for a non-master (remote) instance of Pacman.
     *
     * @param oID        The id of the controlled pacman
     * @param oLabyrinth The Labyrinth we are in. Used for collision and score
     */
    public Pacman(ID oID, Labyrinth oLabyrinth) {
        this(oID, oLabyrinth, "Moriya", true);
    }

    /**
     * Standard constructor to create a master Pacman.
     *
     * @param oLabyrinth   The Labyrinth we are in. Used for collision and score.
     * @param sPacmanModel The description of the visual representation to use.
     * @param isFriendly   Whether this pacman plays friendly.
     */
    public Pacman(Labyrinth oLabyrinth, String sPacmanModel, boolean isFriendly) {
        m_oID = new ID();

        // The labyrinth must not be null; its panel IDs are read right away.
        m_oLabyrinth = oLabyrinth;
        m_oScoreID = m_oLabyrinth.getPanelScoreID();
        m_oInventoryID = m_oLabyrinth.getPanelInventoryID();
        m_oInitialLineOfSight = new Vector3d(0, 0, -1);

        // preparing the queue for massages
        m_oMassageQueue = new Vector();

        // making sure we have a messageservice
        m_oMessageService = MessageService.getInstance();

        // refreshing available models file ...
        getModelList();

        // The description is mapped to its model name by index. An unknown description gives -1
        // and falls back to "Moriya".
        int nModelIndex = m_oModelDescriptions.indexOf(sPacmanModel);
        m_sSelectedModel = nModelIndex >= 0 ? (String) m_oModels.get(nModelIndex) : null;

        if (m_sSelectedModel == null || m_sSelectedModel.equals(""))
            m_sSelectedModel = "Moriya";

        // Built from the model name. Afterwards m_sSelectedModel holds the description again,
        // which saveToDOM writes and getParameter("modelname") returns.
        m_oPacmanGroup = createPacMan(m_sSelectedModel);

        //reset to what we were given
        m_sSelectedModel = sPacmanModel;

        //link to brain
        m_oMaintenance = new Admin(this);

        // m_oSW exists only after createPacMan, so this must follow it.
        m_oSW.setWhichChild(1);

        // Gravity applies only when the labyrinth has it. The default constructor keeps
        // m_bIgnoreGravity true.
        m_bIgnoreGravity = !oLabyrinth.hasGravity();
        m_bdoTransform = true;
        m_bIsMaster = true;
        m_bIsInitialized = false;

        // set all other paramenters ...
        m_oMaintenance.setFriendly(isFriendly);

        // PacManMovement works on the finished group, so it is created after createPacMan.
        m_oMoves = new PacManMovement(m_oPacmanGroup);

        // adding parameters
        initParameters();

        // sending initial score update message
        sendScoreMessage();
    }

    /**
     * Remote pacman.
     *
     * @param oID          The id of the targetet pacman (the one to be controlled)
     * @param oLabyrinth   The actual maze, needed for score recording, stuff
     * @param sPacmanModel The description of the model to be used
     * @param isFriendly   Whether this pacman plays friendly.
     */
    public Pacman(ID oID, Labyrinth oLabyrinth, String sPacmanModel, boolean isFriendly) {
        // Uses the given ID instead of creating a new one.
        m_oID = oID;
        m_oLabyrinth = oLabyrinth;
        m_oScoreID = m_oLabyrinth.getPanelScoreID();
        m_oInventoryID = m_oLabyrinth.getPanelInventoryID();
        m_oInitialLineOfSight = new Vector3d(0, 0, -1);

        // preparing the queue for massages
        m_oMassageQueue = new Vector();

        // making sure we have a messageservice
        m_oMessageService = MessageService.getInstance();

        // refreshing available models file ...
        getModelList();

        // The description is mapped to its model name by index. An unknown description gives -1
        // and falls back to "Moriya".
        int nModelIndex = m_oModelDescriptions.indexOf(sPacmanModel);
        m_sSelectedModel = nModelIndex >= 0 ? (String) m_oModels.get(nModelIndex) : null;

        if (m_sSelectedModel == null || m_sSelectedModel.equals(""))
            m_sSelectedModel = "Moriya";

        // Built from the model name. Afterwards m_sSelectedModel holds the description again.
        m_oPacmanGroup = createPacMan(m_sSelectedModel);

        //reset to what we were given
        m_sSelectedModel = sPacmanModel;

        //link to brain
        m_oMaintenance = new Admin(this);

        m_oSW.setWhichChild(1);

        m_bIgnoreGravity = !oLabyrinth.hasGravity();
        m_bdoTransform = true;
        // A non-master doesn't propagate or record messages, take items, slay monsters, or send a
        // score update when it dies.
        m_bIsMaster = false;
        m_bIsInitialized = false;

        // set all other paramenters ...
        m_oMaintenance.setFriendly(isFriendly);

        m_oMoves = new PacManMovement(m_oPacmanGroup);

        // adding parameters
        initParameters();

        // no initial score update: the score panel shows the local pacman, not this remote one
    }

    /**
     * The three lists are parallel by index. The types are sample values whose class gives the
     * parameter type. setParameter accepts more names than are listed here.
     */
    private void initParameters() {
        // adding parameters
        m_oParameterNames = new Vector();
        m_oParameterTypes = new Vector();
        m_oParameterDescritpions = new Vector();

        m_oParameterNames.add("score");
        m_oParameterTypes.add(new Integer(0));
        m_oParameterDescritpions.add("add a basis score ... ");

        m_oParameterNames.add("name");
        m_oParameterTypes.add(new String());
        m_oParameterDescritpions.add("select a name for the pacman");

        m_oParameterNames.add("friendly");
        m_oParameterTypes.add(new Boolean(true));
        m_oParameterDescritpions.add("indicates whether to play friendly or not");
    }

    //
    // Public instance methods
    //
    /**
     * Queues a message for this pacman.
     * <p/>
     * A master instance outside of demomode drops all queued movement
     * messages before adding the new one.
     *
     * @param oMessage The Message.
     */
    public void getMessage(Message oMessage) {
        // For a master outside demo mode at most one movement is ever pending. Demo playback and
        // non-master instances keep every message in arrival order.
        if ((true == m_bIsMaster) && !m_bIsDemoMode) {
            // Well ... this is our master instance, so we crop out
            // any queued movement messages
            Vector oNewMessageQueue = new Vector();

            for (Iterator i = m_oMassageQueue.iterator(); i.hasNext();) {
                Message oTempMessage = (Message) i.next();
                Object oTemp = oTempMessage.getContent();

                // Falls are queued wrapped in FallingContent, so they are not MovementMessage
                // instances and survive this cropping. Only pending player moves are dropped, and
                // the newest message is always kept.
                if (oTemp instanceof MovementMessage) {
                    // ignoring
                } else {
                    // keep all other messages
                    oNewMessageQueue.add(oTempMessage);
                }
            }
            oNewMessageQueue.add(oMessage);
            m_oMassageQueue = oNewMessageQueue;
        } else {
            m_oMassageQueue.add(oMessage);
        }
    }

    /**
     * Handles movements, rotations and control messages for the given
     * number of ticks.
     * <p/>
     * Handled contents: MovementMessage and FallingContent (move, rotate),
     * Integer (invincibility) and String (control commands).
     *
     * @param nTicks How many ticks (animations) to do.
     */
    public void makeLoop(int nTicks) {
        int nTickAmount = nTicks;

        boolean bRunAgain = true;

        // While the death countdown runs no messages are handled at all. It drops by nTicks per
        // call, so the 1000 set on death lasts 100 calls of 10 ticks. The call that brings it to
        // zero or below only respawns and moves nothing either.
        if (m_nDeathCount > 0) {
            m_nDeathCount = m_nDeathCount - nTickAmount;
            bRunAgain = false;

            if (m_nDeathCount <= 0) {
                // Respawn order: position and view first, then the death animation, then
                // invincibility of 15 through Admin. The master also checks for monsters on the
                // start cell.
                setNewStartPoint();
                showDeathAnimation();
                m_oMaintenance.setInvincible(15);
                if (m_bIsMaster) //also delete monsters around ...
                    slayMonster();
            }
        }

        //check for changes in Modes (invincible, speed)
        m_oMaintenance.checkModes();

        // Each pass either advances the current move or rotation, or starts the next queued
        // message. A rotation uses one tick per pass, a movement as many as it can. The loop stops
        // once one tick or fewer is left, so a call with nTicks of 1 or less handles one step at
        // most.
        while (bRunAgain) // while there are ticks and messages remaining, we go ahead
        {
            // do we currently handle messages?
            if (m_oMove != null) {
                // do we handle rotations?
                if (m_oMove.getAction().equalsIgnoreCase("rotate")) {
                    handleRotation(m_oMove);
                    nTickAmount--;
                } else // we handle only rotations and movements
                {
                    nTickAmount = nTickAmount - handleMovement(m_oMove, nTickAmount);
                }

                // check if we have ticks left
                if (nTickAmount <= 1)
                    bRunAgain = false;
            } else // do we got messages?
            {
                // With an empty queue the pacman rests and takes items on every call. A fall
                // queued by doFall is handled from the next call on, because this call returns
                // right away.
                if (m_oMassageQueue.isEmpty()) {
                    if (m_bIgnoreGravity == false) {
                        doFall();
                    }
                    // check for items to take
                    Cell oCell = m_oLabyrinth.getCell(m_oCurrentPos);

                    if (true == m_bIsMaster) {
                        doTakeFrom(oCell);
                        //also delete monsters around ...
                        slayMonster();
                    }
                    return;
                } // fetching new messages
                else {
                    // The head message is removed at the end of this pass whatever its type. A
                    // move or rotation it starts goes on through m_oMove in later passes and
                    // calls, and the next message is fetched only once m_oMove is null. The start
                    // cell comes from the labyrinth, not from m_oCurrentPos.
                    Point3i oStartPos = m_oLabyrinth.getPacmanPos(m_oID);

                    // msg inspection
                    m_oCurrentOp = (Message) m_oMassageQueue.get(0);

                    // the master propagates the current message and records it
                    if (true == m_bIsMaster) {
                        // The master sends a copy addressed to its own ID and records it in
                        // m_oMadeMoves for saveToDOM. Every fetched message is recorded, falls and
                        // invincibility values included. If sending throws, the message is only
                        // logged, not recorded, and is still handled locally.
                        try {
                            Message oTempMessage = new Message(m_oID, m_oCurrentOp.getContent(), m_oID);
                            m_oMessageService.sendMessage(oTempMessage, MessageService.SEND_NETWORK);
                            m_oMadeMoves.add(oTempMessage);
                        } catch (Exception ex) {
                            Debug.out(this.getClass().getName(), "Error propagating message to myself",
                                      Debug.LEVEL_NOTICE);
                            Debug.out(this.getClass().getName(), ex);
                        }
                    }
                    Object oContent = m_oCurrentOp.getContent();

                    // (de-)normal moves
                    if ((oContent instanceof MovementMessage) || (oContent instanceof FallingContent)) {
                        if (oContent instanceof MovementMessage) {
                            m_oMove = (MovementMessage) oContent;
                        } else if (oContent instanceof FallingContent) {
                            m_oMove = ((FallingContent) oContent).getMove();
                        }

                        // handle moves
                        if (m_oMove.getAction().equalsIgnoreCase("move")) {
                            m_oEndPosition = getNextPosition(oStartPos, m_oMove.getDirection());

                            Cell oTemp = m_oLabyrinth.getCell(m_oEndPosition);

                            // A blocked move plays sound 0 and ends at once without using ticks.
                            // The master still checks for monsters on its cell.
                            if (oTemp.isWalkable()) {
                                if (m_oMove.isFast()) {
                                    // With the default cost of 60, a normal move runs 60 ticks and
                                    // switches to the new cell once 30 are left. A fast one runs
                                    // 30 ticks and switches at 15. The divisions are integer, so
                                    // an odd cost is rounded down before Math.ceil sees it (45
                                    // gives 22).
                                    m_nNumberLeft = (int) Math.ceil(m_nMovementCost / 2);
                                    m_nStep = (int) Math.ceil(m_nMovementCost / 4);
                                } else {
                                    m_nNumberLeft = m_nMovementCost;
                                    m_nStep = (int) Math.ceil(m_nMovementCost / 2);
                                }
                                // Interpolation starts at the start cell's integer coordinates,
                                // not at m_oRealPos.
                                m_oStartPostition = convertToPoint(oStartPos);
                                m_oSound.playSound(1);
                            } else {
                                m_oCurrentOp = null;
                                m_oMove = null;
                                m_oSound.playSound(0);
                                if (m_bIgnoreGravity == false)
                                    doFall();

                                if (true == m_bIsMaster)
                                    slayMonster();
                            }
                        } else // not "move" - so "rotate"
                        {
                            // Per-tick angle: with the rotation cost of 30, each tick turns by PI
                            // / 60, so 30 ticks add up to PI / 2, one 90 degree turn.
                            m_oMoves.setRotateX((Math.PI) / (2 * m_nRotationCost));
                            m_oMoves.setRotateY((Math.PI) / (2 * m_nRotationCost));
                            m_oMoves.setRotateZ((Math.PI) / (2 * m_nRotationCost));

                            m_oSound.playSound(1);
                            boolean bRight = false;

                            // To rotate, we always need to translate the
                            // destination direction into rotation around
                            // y-axis (external) and whether this rotation is
                            // positiv or negativ

                            if (m_oMove.getDirection().equalsIgnoreCase("left")) {
                                // Left and right only choose the sign of the turn. Any other
                                // direction keeps false, and getNextLineOfSight decides the target
                                // vector.
                                bRight = false;
                            } else if (m_oMove.getDirection().equalsIgnoreCase("right")) {
                                bRight = true;
                            }

                            // set to number of ticks needed for a 90d turn
                            m_nNumberLeft = m_nRotationCost;

                            m_oMoves.setLineOfSightRotation(getLineOfSight(),
                                                            getNextLineOfSight(getLineOfSight(), m_oMove.getDirection()),
                                                            bRight);
                        }
                    } else if (oContent instanceof Integer) {
                        // An Integer content is an invincibility value handed to setParameter.
                        setParameter("invincible", (Integer) oContent);
                    } else if (oContent instanceof String) {
                        // Control commands are obeyed only by the master. The die, endGame,
                        // hidePacman and showPacman commands below are handled by every instance.
                        if (true == m_bIsMaster) {
                            if (((String) oContent).equalsIgnoreCase("info")) {
                                Debug.out(this.getClass().getName(),
                                          ".makeLoop: LOS: " + m_oCurrentLineOfSight + "\n POS: " + m_oCurrentPos +
                                                  "\n realPos: " + m_oRealPos + "\n other: " +
                                                  m_oMaintenance,
                                          Debug.LEVEL_NOTICE);
                                Cell oCellTemp = m_oLabyrinth.getCell(m_oCurrentPos);

                                Debug.out(this.getClass().getName(), "CurrentCell.hasitems(): " +
                                        oCellTemp.hasItems() + "\n items: " + oCellTemp.getItemsVector(),
                                          Debug.LEVEL_NOTICE);
                            } else if (((String) oContent).equalsIgnoreCase("select next model")) {
                                // With the light at child 0 and the single model at child 1, this
                                // toggles between the model and light only: (1 + 1) % 2 = 0.
                                m_oSW.setWhichChild((m_oSW.getWhichChild() + 1) % m_oSW.numChildren());
                            } else if (((String) oContent).equalsIgnoreCase("last item")) {
                                m_oMaintenance.InventoryLast();
                                sendInventoryMessage();
                            } else if (((String) oContent).equalsIgnoreCase("next item")) {
                                m_oMaintenance.InventoryNext();
                                sendInventoryMessage();
                            } else if (((String) oContent).equalsIgnoreCase("use item")) {
                                m_oMaintenance.ItemUse();
                                sendInventoryMessage();
                                sendScoreMessage();
                            } else if (((String) oContent).equalsIgnoreCase("kill Pacman")) {
                                Debug.out(this.getClass().getName(), "pacman death animation called",
                                          Debug.LEVEL_NOTICE);
                                showDeathAnimation();
                            } else if (((String) oContent).equalsIgnoreCase("request_score_content_message")) {
                                sendGameScoreMessage();
                            } else if (((String) oContent).equalsIgnoreCase("request_score_content_message_and_quit")) {
                                sendGameScoreMessage();
                                m_oLabyrinth.endGame(m_oID, m_oMaintenance.getPoints().intValue());
                            }
                        }
                        // we must receive die even when we are not the master,
                        // cause the client may have died using Remote control.
                        if (((String) oContent).equalsIgnoreCase("die")) {
                            Debug.out(this.getClass().getName(), "die message received from " +
                                    m_oCurrentOp.getSender() + " actual DeathCount: " + m_nDeathCount + " bool: " +
                                    (m_nDeathCount <= 0));

                            // A die is ignored while invincible or while the death countdown runs,
                            // so repeated die messages during one death take effect only once.
                            if (!m_oMaintenance.isInvincible() && m_nDeathCount <= 0) {
                                boolean bAnotherLifeLeft = m_oMaintenance.gotAnotherLife();

                                // The game ends only for a single player with no life left. In a
                                // multiplayer game the pacman always respawns after the countdown.
                                if (!bAnotherLifeLeft && !m_oLabyrinth.isMultiplayerGame()) {
                                    m_oMaintenance.die();
                                    showDeathAnimation();
                                    m_oLabyrinth.endGame(m_oID, m_oMaintenance.getPoints().intValue());
                                } else {
                                    // 1000 ticks of countdown, consumed by makeLoop before the
                                    // respawn. Only the master shakes the camera and records the
                                    // death in Admin on this path.
                                    m_nDeathCount = 1000;
                                    if (true == m_bIsMaster) {
                                        // make the camera shake
                                        try {
                                            m_oLabyrinth.getCamera().SetQuake(100, 5, 5, 5, .7, 1, 1.5);
                                        } catch (Exception ex) {
                                            Debug.out(this.getClass().getName(), "couldn't start quake");
                                        }
                                        m_oMaintenance.die();
                                        sendScoreMessage();   // erst nach die(): sonst zeigt das Panel ein Leben zu viel
                                    }
                                    showDeathAnimation();
                                }
                            }
                        } else if (((String) oContent).equalsIgnoreCase("endGame")) {
                            Debug.out(this.getClass().getName(), "game ended");
                            // In demo mode the program exits here and endGame is never reached.
                            if (m_bIsDemoMode)
                                System.exit(0);

                            m_oLabyrinth.endGame(m_oID, m_oMaintenance.getPoints().intValue());
                        } else if (((String) oContent).equalsIgnoreCase("hidePacman")) {
                            Debug.out(this.getClass().getName(), "hidePacman");
                            setVisible(false);
                        } else if (((String) oContent).equalsIgnoreCase("showPacman")) {
                            Debug.out(this.getClass().getName(), "showPacman");
                            setVisible(true);
                        }
                        // String commands finish within this pass and use no movement ticks.
                        m_oCurrentOp = null;
                        m_oMove = null;
                    }
                }
                // we have fetched the last message
                m_oMassageQueue.remove(0);

                //only one tick left/used
                if (nTickAmount <= 1)
                    bRunAgain = false;
            }
        } // end while(bRunAgain)
    }

    /**
     * Shows the model (child 1) or only the light child (child 0).
     */
    public void setVisible(boolean bIsVisible) {
        if (bIsVisible)
            m_oSW.setWhichChild(1);
        else
            m_oSW.setWhichChild(0);
    }

    /**
     * Returns the root node of this Pacman.
     *
     * @return A TransformGroup with transformation and appearance of the Pacman.
     */
    public Node getJ3DNode() {
        return m_oPacmanGroup;
    }

    /**
     * Sets the Pacman to a new position.
     *
     * @param oPoint Position to set.
     */
    public void setPacmanPos(Point3i oPoint) {
        m_oCurrentPos = oPoint;

        // Both positions jump to the cell without interpolation.
        m_oRealPos = new Point3d(oPoint.x, oPoint.y, oPoint.z);
        m_oMoves.initialTransformation(new Vector3d(m_oCurrentPos.x, m_oCurrentPos.y, m_oCurrentPos.z), 1.0);

    }

    /**
     * Moves the Pacman to a moving position.
     * <p/>
     * This method is public for the use inside Labyrinth
     *
     * @param oPoint Position to set.
     */
    public void movePacman(Point3d oPoint) {
        // Only the visual transform moves; m_oCurrentPos and m_oRealPos stay unchanged.
        m_oMoves.setPosition(new Vector3d(oPoint.x, oPoint.y, oPoint.z));
    }

    /**
     * Sets the Pacman to a new position.
     *
     * @param nX x coordinate
     * @param nY y coordinate
     * @param nZ z coordinate
     */
    public void setPacmanPos(int nX, int nY, int nZ) {
        this.setPacmanPos(new Point3i(nX, nY, nZ));
    }

    /**
     * Returns the current position of the pacman.
     *
     * @return The position
     */
    public Point3i getPacmanPos() {
        return m_oCurrentPos;
    }

    /**
     * Returns the real position of the pacman.
     *
     * @return The pacman real position
     */
    public Point3d getRealPacmanPos() {
        return m_oRealPos;
    }

    /**
     * Returns the current IDEAL line of sight of the pacman.
     * <p/>
     * .getRealLineOfSight() might differ!
     *
     * @return The pacman current line of sight.
     */
    public Vector3d getLineOfSight() {
        return m_oCurrentLineOfSight;
    }

    /**
     * Returns the actual line of sight of the pacman.
     *
     * @return The pacman current line of sight.
     */
    public Vector3d getRealLineOfSight() {
        return m_oRealLineOfSight;
    }


    /**
     * Sets the Pacmans new line of sight fo calculating the movement.
     * <p/>
     * This method is public for the use inside Labyrinth
     */
    public void setLineOfSight(Vector3d oCurrentLineOfSight) {
        // is this our very first run?
        // => turn from standard viewing direction to what we
        //    really want to see
        if (m_bIsInitialized == false) {
            // The model is turned only on the first call, or after setNewStartPoint clears
            // m_bIsInitialized. Later calls just store the vector.
            boolean bVectorReached = m_oInitialLineOfSight.equals(oCurrentLineOfSight);

            // sanity check: is the new vector of lenght 1?
            if ((Math.abs(Math.floor(oCurrentLineOfSight.x)) + Math.abs(Math.floor(oCurrentLineOfSight.y)) +
                    Math.abs(Math.floor(oCurrentLineOfSight.z))) != 1) {
                // The check sums the absolute floors of the components: (0,0,-1) gives 1 and
                // passes, (1,1,0) gives 2 and is refused. A refused vector still marks the pacman
                // as initialized but leaves the line of sight unchanged.
                Debug.out(this.getClass().getName(), "the new Line of Sight: " + oCurrentLineOfSight +
                        " is not valid. won't rotate.", Debug.LEVEL_WARNING);
                m_bIsInitialized = true;
                return;
            }

            MovementMessage oInitialMove = new MovementMessage("rotate", "left");
            m_oMoves.setRotateX((Math.PI) / 2);
            m_oMoves.setRotateY((Math.PI) / 2);
            m_oMoves.setRotateZ((Math.PI) / 2);
            Vector3d oNewVector = m_oInitialLineOfSight;

            // do rotations to the left while we don't have the wanted viewingdir
            while (bVectorReached == false) {
                // Each pass turns 90 degrees left and applies it at once with the full PI / 2
                // angle set above. From (0,0,-1), facing (1,0,0) takes three turns: (-1,0,0),
                // (0,0,1), (1,0,0). Only the four horizontal unit vectors are reached this way.
                oNewVector = getLeftVector(oNewVector);
                m_oMoves.setLineOfSightRotation(m_oInitialLineOfSight,
                                                oNewVector,
                                                false);
                // since we know that we need to rotate, proces it here
                m_oMoves.processMessage(oInitialMove);

                bVectorReached = oNewVector.equals(oCurrentLineOfSight);
            }
            // we're done, let the loop know we have a valid
            // initial viewing dir now.
            m_bIsInitialized = true;
            // Ideal and real line of sight start out equal.
            m_oCurrentLineOfSight = oCurrentLineOfSight;
            m_oRealLineOfSight = oCurrentLineOfSight;
        } else {
            // we don't need to make any rotations: set everything
            m_oCurrentLineOfSight = oCurrentLineOfSight;

            if (m_oRealLineOfSight == null)
                m_oRealLineOfSight = oCurrentLineOfSight;
        }
    }

    public boolean isInvincible() {
        return m_oMaintenance.isInvincible();
    }

    //
    // Private instance methods
    //
    private TransformGroup createPacMan(String sPacmanModel) {
        // Builds a new switch, model list and sound node and stores them in m_oSW, m_oPacmanModels
        // and m_oSound. Any call, including getModelPreview and the "model" parameter, therefore
        // replaces what setVisible, the death animations and playSound act on. Child 0 of the
        // switch is always the light, child 1 the single model.
        m_oPacmanGroup = null;

        // switching between models
        m_oSW = new Switch();
        m_oSW.setCapability(Switch.ALLOW_SWITCH_READ);
        m_oSW.setCapability(Switch.ALLOW_SWITCH_WRITE);
        m_oSW.setCapability(Switch.ALLOW_CHILDREN_READ);
        m_oSW.setCapability(Switch.ALLOW_CHILDREN_WRITE);

        // lights are always active
        m_oSW.addChild(new PacmanObjTrans("light"));

        Debug.out(this.getClass().getName(), "createPacMan: created swith");

        // building the apropriate model internally
        m_oPacmanModels = new java.util.Vector();

        // Three names select built-in models, ignoring case. Every other string is handed to
        // PacmanObjTrans as a model name or file path, the way getModelList stores them.
        if (sPacmanModel.equalsIgnoreCase("PacImage")) {
            TransformGroup oModel1 = new PacImage();
            m_oPacmanModels.add(oModel1);
            m_oSW.addChild(oModel1);
        } else if (sPacmanModel.equalsIgnoreCase("PacImageVersion2")) {
            TransformGroup oModel2 = new pacimage2version(new Color3f(.7f, .5f, 0f));
            m_oPacmanModels.add(oModel2);
            m_oSW.addChild(oModel2);
        } else if (sPacmanModel.equalsIgnoreCase("standard")) {
            TransformGroup oModel3 = new PacmanObjTrans();
            m_oPacmanModels.add(oModel3);
            m_oSW.addChild(oModel3);
        } else // a model file
        {
            TransformGroup oModel4 = new PacmanObjTrans(sPacmanModel);
            m_oPacmanModels.add(oModel4);
            m_oSW.addChild(oModel4);
        }
        m_oSW.setWhichChild(1);
        Debug.out(this.getClass().getName(), "createPacMan: added Models: " + m_oPacmanModels.size());

        TransformGroup oTG = new TransformGroup();
        oTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        oTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

        oTG.addChild(m_oSW);

        try {
            // adding the sound system
            Vector oSoundVector = new Vector();
            // The order of this list fixes the playSound indices used elsewhere: 0 for a blocked
            // move, 1 when a move or turn starts, 2 on entering a cell, 3 for a taken item, 4 for
            // an executed one. The URLs are relative to the working directory.
            oSoundVector.add(new URL("file:./media/sound/ALAdmin.wav"));
            oSoundVector.add(new URL("file:./media/sound/flesh1.wav"));
            oSoundVector.add(new URL("file:./media/sound/flesh2.wav"));
            oSoundVector.add(new URL("file:./media/sound/s_health.au"));
            oSoundVector.add(new URL("file:./media/sound/energy.au"));

            m_oSound = new PacmanSound(oSoundVector);

            oTG.addChild(m_oSound);
        } catch (Exception ex) {
            // If building the sound fails, the group is returned without a sound node.
            Debug.out(this.getClass().getName(), "Couldn't add sound", Debug.LEVEL_WARNING);
            Debug.out(this.getClass().getName(), ex, Debug.LEVEL_WARNING);
        }
        Debug.out(this.getClass().getName(), "createPacMan: added sound");
        Debug.out(this.getClass().getName(), "createPacMan: final tg: " + oTG);

        return oTG;
    }

    /**
     * Gets the unique ID of this Pacman.
     *
     * @return The unique ID of the Pacman.
     */
    public ID getID() {
        return m_oID;
    }


    /**
     * Creates a preview of the given model.
     *
     * @param sPacmanModel The model we want to use.
     * @return The TG with the chosen model.
     */
    public TransformGroup getModelPreview(String sPacmanModel) {
        // This replaces this pacman's switch, model list and sound reference, as createPacMan does
        // on every call.
        return createPacMan(sPacmanModel);
    }

    /**
     * Return a list of available pacman models.
     * <p/>
     * Only models whose files are readable are listed.
     *
     * @return The descriptions of the available models
     */
    public static java.util.Vector getModelList() {
        // The lists are static and built only on the first call, so files that become readable
        // later are never listed. m_oModels and m_oModelDescriptions are parallel by index, which
        // the constructors rely on to map a description to a model.
        if (m_oModelDescriptions != null && m_oModels != null) { // no need for relisting all this ...
            return m_oModelDescriptions;
        }

        m_oModelDescriptions = new Vector();
        m_oModels = new Vector();

        // The primitive model needs no file, so the list is never empty.
        m_oModels.add("PacImageVersion2");
        m_oModelDescriptions.add("J3D Primitiv Pacman");

        try {
            // Paths are relative to the working directory. Only files readable at the time of the
            // first call are offered.
            File oFile = new File("./models/pacman/body.wrl");

            if (oFile.canRead()) {
                m_oModels.add("standard");
                m_oModelDescriptions.add("Standard Pacman");
            }

            oFile = new File("./models/pacman/body_blue.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_blue.wrl");
                m_oModelDescriptions.add("Standard Pacman (blue)");
            }

            oFile = new File("./models/pacman/body_red.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_red.wrl");
                m_oModelDescriptions.add("Standard Pacman (red)");
            }
            oFile = new File("./models/pacman/body_green.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_green.wrl");
                m_oModelDescriptions.add("Standard Pacman (green)");
            }


            oFile = new File("./models/pacman/body_s.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_s.wrl");
                m_oModelDescriptions.add("Samurai Pacman");
            }

            oFile = new File("./models/pacman/body_s_blue.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_s_blue.wrl");
                m_oModelDescriptions.add("Samurai Pacman (blue)");
            }

            oFile = new File("./models/pacman/body_s_green.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_s_green.wrl");
                m_oModelDescriptions.add("Samurai Pacman (green)");
            }


            oFile = new File("./models/pacman/body_s_red.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_s_red.wrl");
                m_oModelDescriptions.add("Samurai Pacman (red)");
            }

            oFile = new File("./models/pacman/body_s_low.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_s_low.wrl");
                m_oModelDescriptions.add("Samurai Pacman (lowres)");
            }


            oFile = new File("./models/pacman/body_m.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_m.wrl");
                m_oModelDescriptions.add("Mafia Pacman");
            }

            oFile = new File("./models/pacman/body_m_blue.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_m_blue.wrl");
                m_oModelDescriptions.add("Mafia Pacman (blue)");
            }

            oFile = new File("./models/pacman/body_m_green.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_m_green.wrl");
                m_oModelDescriptions.add("Mafia Pacman (green)");
            }


            oFile = new File("./models/pacman/body_m_red.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_m_red.wrl");
                m_oModelDescriptions.add("Mafia Pacman (red)");
            }

            oFile = new File("./models/pacman/body_m_low.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_m_low.wrl");
                m_oModelDescriptions.add("Mafia Pacman (lowres)");
            }


            oFile = new File("./models/pacman/body_b.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_b.wrl");
                m_oModelDescriptions.add("Female Pacman");
            }

            oFile = new File("./models/pacman/body_b_blue.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_b_blue.wrl");
                m_oModelDescriptions.add("Female Pacman (blue)");
            }

            oFile = new File("./models/pacman/body_b_green.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_b_green.wrl");
                m_oModelDescriptions.add("Female Pacman (green)");
            }


            oFile = new File("./models/pacman/body_b_red.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_b_red.wrl");
                m_oModelDescriptions.add("Female Pacman (red)");
            }

            oFile = new File("./models/pacman/body_b_low.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_b_low.wrl");
                m_oModelDescriptions.add("Female Pacman (lowres)");
            }


            oFile = new File("./models/pacman/body_k.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_k.wrl");
                m_oModelDescriptions.add("Army Pacman");
            }

            oFile = new File("./models/pacman/body_k_blue.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_k_blue.wrl");
                m_oModelDescriptions.add("Army Pacman (blue)");
            }

            oFile = new File("./models/pacman/body_k_green.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_k_green.wrl");
                m_oModelDescriptions.add("Army Pacman (green)");
            }


            oFile = new File("./models/pacman/body_k_red.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_k_red.wrl");
                m_oModelDescriptions.add("Army Pacman (red)");
            }

            oFile = new File("./models/pacman/body_k_low.wrl");

            if (oFile.canRead()) {
                m_oModels.add("./models/pacman/body_k_low.wrl");
                m_oModelDescriptions.add("Army Pacman (lowres)");
            }

            oFile = new File("./models/pacman/Moriya/kopf.wrl");

            if (oFile.canRead()) {
                // Checked by one of its files but listed under its bare name, which createPacMan
                // hands to PacmanObjTrans.
                m_oModels.add("Moriya");
                m_oModelDescriptions.add("Moriya");
            }

        } catch (Exception ex) {
            Debug.out("Pacman", "Error while initializing models:");
            Debug.out("Pacman", ex);
        }
        return m_oModelDescriptions;
    }

    /**
     * Loads a recorded demo from the DOM element and queues its messages.
     * <p/>
     * This switches the pacman into demomode.
     *
     * @param oElement the Element with the Data to be loaded.
     * @see XMLSerializeable
     */
    public void loadFromDOM(Element oElement) {
        // A null element is only logged. A non-null one always switches demo mode on, even with no
        // messages.
        if (oElement != null) {

            // there's only one tag
            Element oModel = (Element) oElement.getElementsByTagName("meta").item(0);
            // Only the first meta element is read.
            String sModel = oModel.getAttribute("pacmanmodel");

            Debug.out(this.getClass().getName(), "model to select: " + sModel);

            // The stored description replaces m_sSelectedModel, but the model already built stays.
            m_sSelectedModel = sModel;

            // Finds message elements at any depth, in document order.
            NodeList oMessageList = oElement.getElementsByTagName("message");
            // Demo mode must be on before anything is queued. A master outside demo mode drops
            // every queued movement message in getMessage, so only the last recorded move would
            // remain.
            setDemoMode(true);

            if (oMessageList.getLength() > 0) {
                for (int i = 0; i < oMessageList.getLength(); i++) {
                    Element oMessage = (Element) oMessageList.item(i);

                    // parsing element
                    if (oMessage != null) {
                        String sMessageType = oMessage.getAttribute("type");
                        String sMessageValue = oMessage.getAttribute("value");
                        // normal messages: rotate, move
                        if (sMessageType.equalsIgnoreCase("move") ||
                                sMessageType.equalsIgnoreCase("rotate")) {
                            // Only move and rotate become movements, always at normal speed. Every
                            // other type is queued as a String command and its value is ignored.
                            getMessage(new Message(m_oID, new MovementMessage(sMessageType, sMessageValue, false), m_oID));
                        } else
                            getMessage(new Message(m_oID, sMessageType, m_oID));

                        Debug.out(this.getClass().getName(), "found: type: " + sMessageType + " value: " + sMessageValue);
                    }
                }
                // a list of its own: makeLoop records each message of the demo again as it is played
                m_oMadeMoves = new Vector();
            }
        } else {
            Debug.out(this.getClass().getName(), "the given demofile contained no entries.");
        }
    }

    /**
     * Saves the recorded moves to a DOM element.
     * <p/>
     * The format is the one read by loadFromDOM(): a "demomode" element
     * containing a "meta" element and a "messages" element with one
     * "message" element (attributes type and value) per recorded message.
     *
     * @return the generated DOM element.
     */
    public Element saveToDOM(Document oDoc) {
        Element oDemo = oDoc.createElement("demomode");

        Element oMeta = oDoc.createElement("meta");
        oMeta.setAttribute("pacmanmodel", m_sSelectedModel);
        oMeta.setAttribute("author", m_oMaintenance.getName());
        oMeta.setAttribute("recorddate", (new Date()).toString());
        oMeta.setAttribute("title", "dunno ... maybe this attribut isn't needed after all");

        Element oMessages = oDoc.createElement("messages");

        for (int i = 0; i < m_oMadeMoves.size(); i++) {
            Object oContent = ((Message) m_oMadeMoves.get(i)).getContent();
            Element oMessage = oDoc.createElement("message");

            // Only moves and String commands are written. Falls and invincibility values in
            // m_oMadeMoves are skipped. No speed is stored, so loadFromDOM replays every move at
            // normal speed.
            if (oContent instanceof MovementMessage) {
                oMessage.setAttribute("type", ((MovementMessage) oContent).getAction());
                oMessage.setAttribute("value", ((MovementMessage) oContent).getDirection());
                oMessages.appendChild(oMessage);
            } else if (oContent instanceof String) { // a control command

                oMessage.setAttribute("type", (String) oContent);
                // Commands carry no value; a single space fills the attribute.
                oMessage.setAttribute("value", " ");
                oMessages.appendChild(oMessage);
            }
        }

        oDemo.appendChild(oMeta);
        oDemo.appendChild(oMessages);

        return oDemo;
    }


    /**
     * Returns the position where the current pacman would go if we would
     * move him into the given direction, relative to the current line of sight.
     * <p/>
     * This is used to find out whether the move would collide with a wall.
     *
     * @param ocurrentPos The PACMANs current position.
     * @param sDirection  The direction to walk.
     * @return the next position
     */
    private Point3i getNextPosition(Point3i ocurrentPos, String sDirection) {
        // to avoid confusion and NullPointerExceptions
        Point3i oNextPoint = new Point3i(ocurrentPos);

        if (sDirection.equalsIgnoreCase("forward")) {
            // Forward adds the ideal line of sight: facing (0,0,-1), a move from (2,0,5) ends at
            // (2,0,4). The int casts truncate, so the line of sight must hold exact unit values.
            oNextPoint.x = ocurrentPos.x + (int) m_oCurrentLineOfSight.x;
            oNextPoint.y = ocurrentPos.y + (int) m_oCurrentLineOfSight.y;
            oNextPoint.z = ocurrentPos.z + (int) m_oCurrentLineOfSight.z;
        } else if (sDirection.equalsIgnoreCase("back")) {
            oNextPoint.x = ocurrentPos.x - (int) m_oCurrentLineOfSight.x;
            oNextPoint.y = ocurrentPos.y - (int) m_oCurrentLineOfSight.y;
            oNextPoint.z = ocurrentPos.z - (int) m_oCurrentLineOfSight.z;
        } else if (sDirection.equalsIgnoreCase("left")) {
            // Left and right step sideways along the line of sight turned 90 degrees about y.
            // Facing (0,0,-1), left goes to x - 1 and right to x + 1, matching getLeftVector and
            // getRightVector. The y term is zero for a horizontal line of sight.
            oNextPoint.x = ocurrentPos.x + (int) m_oCurrentLineOfSight.z;
            oNextPoint.y = ocurrentPos.y + (int) m_oCurrentLineOfSight.y;
            oNextPoint.z = ocurrentPos.z - (int) m_oCurrentLineOfSight.x;
        } else if (sDirection.equalsIgnoreCase("right")) {
            oNextPoint.x = ocurrentPos.x - (int) m_oCurrentLineOfSight.z;
            oNextPoint.y = ocurrentPos.y - (int) m_oCurrentLineOfSight.y;
            oNextPoint.z = ocurrentPos.z + (int) m_oCurrentLineOfSight.x;
        } else if (sDirection.equalsIgnoreCase("up")) {
            // Up and down ignore the line of sight and change y by one. An unknown direction
            // returns a copy of the current position.
            oNextPoint.x = ocurrentPos.x;
            oNextPoint.y = ocurrentPos.y + 1;
            oNextPoint.z = ocurrentPos.z;
        } else if (sDirection.equalsIgnoreCase("down")) {
            oNextPoint.x = ocurrentPos.x;
            oNextPoint.y = ocurrentPos.y - 1;
            oNextPoint.z = ocurrentPos.z;
        }
        return oNextPoint;
    }


    /**
     * Returns the vector the current pacman would look at after
     * rotating into sDirection.
     *
     * @param ocurrentLineOfSight The line of sight to change (probably m_oCurrentLineOfSight)
     * @param sDirection          The direction to turn
     * @return the next LineOfSight if the user would execute the turn
     */
    private Vector3d getNextLineOfSight(Vector3d ocurrentLineOfSight, String sDirection) {
        // Up and down keep the line of sight, and any other unknown direction gives the zero
        // vector.
        Vector3d oNextLineOfSight = new Vector3d();

        if (sDirection.equalsIgnoreCase("up")) {
            oNextLineOfSight = ocurrentLineOfSight;
        } else if (sDirection.equalsIgnoreCase("down")) {
            oNextLineOfSight = ocurrentLineOfSight;
        } else if (sDirection.equalsIgnoreCase("left")) {
            oNextLineOfSight = getLeftVector(ocurrentLineOfSight);
        } else if (sDirection.equalsIgnoreCase("right")) {
            oNextLineOfSight = getRightVector(ocurrentLineOfSight);
        }

        return oNextLineOfSight;
    }

    private Vector3d getLeftVector(Vector3d oVec) {
        Vector3d oLeft = new Vector3d();

        // The comparisons are exact. Only the four horizontal unit vectors turn; any other input,
        // a vertical one included, yields the zero vector. Left turns cycle (1,0,0), (0,0,-1),
        // (-1,0,0), (0,0,1).
        if ((oVec.x == 1) && (oVec.y == 0) && (oVec.z == 0)) // 0 grad
        {
            oLeft = new Vector3d(0, 0, -1); // goto 90
        } else if ((oVec.x == 0) && (oVec.y == 0) && (oVec.z == -1)) // 90
        {
            oLeft = new Vector3d(-1, 0, 0); // goto 180
        } else if ((oVec.x == -1) && (oVec.y == 0) && (oVec.z == 0)) // 180
        {
            oLeft = new Vector3d(0, 0, 1); // goto 270
        } else if ((oVec.x == 0) && (oVec.y == 0) && (oVec.z == 1)) // 270
        {
            oLeft = new Vector3d(1, 0, 0); // goto 0
        }

        return oLeft;
    }

    private Vector3d getRightVector(Vector3d oVec) {
        Vector3d oRight = new Vector3d();

        // Right turns run the other way: (1,0,0), (0,0,1), (-1,0,0), (0,0,-1). Any other input
        // gives the zero vector.
        if ((oVec.x == 1) && (oVec.y == 0) && (oVec.z == 0)) {
            oRight = new Vector3d(0, 0, 1);
        } else if ((oVec.x == 0) && (oVec.y == 0) && (oVec.z == 1)) {
            oRight = new Vector3d(-1, 0, 0);
        } else if ((oVec.x == -1) && (oVec.y == 0) && (oVec.z == 0)) {
            oRight = new Vector3d(0, 0, -1);
        } else if ((oVec.x == 0) && (oVec.y == 0) && (oVec.z == -1)) {
            oRight = new Vector3d(1, 0, 0);
        }

        return oRight;
    }

    /**
     * Make this Pacman change some behaviour.
     *
     * @param sParametername  The internal name of the Parameter ("score", "lives", "invincible", "name", "friendly", "model").
     * @param oParametervalue The value to be set.
     */
    public void setParameter(String sParametername, Object oParametervalue) {
        // Names match ignoring case; an unknown name changes nothing.
        if (sParametername.equalsIgnoreCase("score")) {
            if (oParametervalue instanceof Integer) {
                m_oMaintenance.setPoints(((Integer) oParametervalue));
            } else if (oParametervalue instanceof ItemValue) {
                // An ItemValue must hold an Integer; the cast throws otherwise.
                m_oMaintenance.setPoints(((Integer) ((ItemValue) oParametervalue).getValue()));
            }
        } else if (sParametername.equalsIgnoreCase("lives")) {
            if (oParametervalue instanceof Integer) {
                m_oMaintenance.addLives(((Integer) oParametervalue));
            } else if (oParametervalue instanceof ItemValue) {
                m_oMaintenance.addLives(((Integer) ((ItemValue) oParametervalue).getValue()));
            }
        } else if (sParametername.equalsIgnoreCase("invincible")) {
            if (oParametervalue instanceof Integer) {
                Debug.out(this.getClass().getName(), "enabling invicibility for: " +
                        ((Integer) oParametervalue).intValue());

                m_oMaintenance.setInvincible(((Integer) oParametervalue).intValue());
            } else if (oParametervalue instanceof ItemValue) {
                Debug.out(this.getClass().getName(), "enabling invicibility for: " +
                        ((Integer) ((ItemValue) oParametervalue).getValue()).intValue());

                m_oMaintenance.setInvincible(((Integer) ((ItemValue) oParametervalue).getValue()).intValue());
            }
        } else if (sParametername.equalsIgnoreCase("name")) {
            // "name" needs a String and "friendly" a Boolean; other types throw
            // ClassCastException.
            m_oMaintenance.setName((String) oParametervalue);
        } else if (sParametername.equalsIgnoreCase("friendly")) {
            m_oMaintenance.setFriendly(((Boolean) oParametervalue).booleanValue());
        } else if (sParametername.equalsIgnoreCase("model")) {
            this.createPacMan((String) oParametervalue);
        }
    }

    /**
     * Returns the value of a parameter of this instance.
     *
     * @param sParameterName The name of the parameter.
     * @return The value, or a plain Object for unknown names.
     */
    public Object getParameter(String sParameterName) {
        // Unknown names get a fresh plain Object, never null. The model is read as "modelname",
        // not as "model" as in setParameter.
        Object oResult = new Object();

        if (sParameterName.equalsIgnoreCase("score")) {
            return m_oMaintenance.getPoints();
        } else if (sParameterName.equalsIgnoreCase("name")) {
            return m_oMaintenance.getName();
        } else if (sParameterName.equalsIgnoreCase("friendly")) {
            return new Boolean(m_oMaintenance.isFriendly());
        } else if (sParameterName.equalsIgnoreCase("modelname")) {
            return m_sSelectedModel;
        }

        return oResult;
    }

    /**
     * Returns the number of the available parameters.
     */
    public int getParameterCount() {
        return m_oParameterNames.size();
    }

    /**
     * Returns the name of the Parameter.
     */
    public String getParameterName(int nPosition) {
        return (String) m_oParameterNames.get(nPosition);
    }

    /**
     * Returns the type of the Parameter.
     */
    public Object getParameterType(int nPosition) {
        return m_oParameterTypes.get(nPosition);
    }

    /**
     * Sets the cost for moving from one grid to another.
     *
     * @param nCost cost in number of frames to do at max 1 grid forward
     */
    public void setMovementCost(int nCost) {
        // Must be positive, since interpolation divides by it. A new value sets the length and
        // step point of the next move started. A running move still reads it for interpolation.
        m_nMovementCost = nCost;
    }

    /**
     * Sets the cost for turning the pacman
     * (90 degrees).
     *
     * @param nCost cost in number of frames
     */
    public void setRotationCost(int nCost) {
        // Read when a rotation starts. The per-tick angle is PI / (2 * cost), so it must be
        // positive.
        m_nRotationCost = nCost;
    }

    /**
     * Returns a short description of a Parameter.
     */
    public String getParameterDescription(int nPos) {
        return (String) m_oParameterDescritpions.get(nPos);
    }


    /**
     * Queues a falling move when the cell below us is walkable and no
     * other message is waiting.
     */
    private void doFall() {
        // Uses the labyrinth's position and looks at the cell directly below. A fall is queued
        // only when nothing else is waiting, so it never overtakes pending input.
        Point3i oTemp = m_oLabyrinth.getPacmanPos(m_oID);
        boolean bWalkable = m_oLabyrinth.getCell(oTemp.x, oTemp.y - 1, oTemp.z).isWalkable();

        if ((bWalkable == true) && m_oMassageQueue.isEmpty()) {
            Message oMessage = new Message(m_oID, new FallingContent(
                    new MovementMessage("move", "down", false)), m_oID);

            m_oMassageQueue.insertElementAt(oMessage, 0);
        }
    }

    /**
     * Convenience method for sending messages through the Messageservice.
     *
     * @param oMessage The message to send.
     */
    private void sendMessage(Message oMessage) {
        if (m_oMessageService != null) {
            try {
                m_oMessageService.sendMessage(oMessage);
            } catch (Exception ex) {
                Debug.out(this.getClass().getName(), "Error while sending Message: " + oMessage, Debug.LEVEL_NOTICE);
                Debug.out(this.getClass().getName(), ex);
            }
        }
    }

    /**
     * Convenience method for sending local messages through the Messageservice.
     *
     * @param oMessage The message to send.
     */
    private void sendLocalMessage(Message oMessage) {
        if (m_oMessageService != null) {
            try {
                m_oMessageService.sendMessage(oMessage, MessageService.SEND_LOCAL);
            } catch (Exception ex) {
                Debug.out(this.getClass().getName(), "Error while sending Message: " + oMessage, Debug.LEVEL_NOTICE);
                Debug.out(this.getClass().getName(), ex);
            }
        }
    }

    /**
     * Takes all visible takable items of the cell and executes
     * all visible non-takable ones.
     *
     * @param oCell the cell to take items from
     */
    private void doTakeFrom(Cell oCell) {
        if (oCell.hasItems()) {
            Vector oTemp = oCell.getItemsVector();
            Iterator oTempIt = oTemp.iterator();

            while (oTempIt.hasNext()) {
                Item oItem = (Item) oTempIt.next();

                // Invisible items are skipped. Takable items go into the inventory and update the
                // inventory panel; the others act on this pacman at once and update the score
                // panel.
                if (oItem.isVisible()) {
                    if (oItem.isTakable()) {
                        m_oMaintenance.addItem(oItem);
                        oItem.take(this);
                        sendInventoryMessage();
                        m_oSound.playSound(3);
                    } else {
                        oItem.execute(this);
                        sendScoreMessage();
                        m_oSound.playSound(4);
                    }
                }
            }
        }
    }

    /**
     * Sends the score message to the panel.
     */
    public void sendScoreMessage() {

        // The panel ID is fetched lazily. Without a labyrinth or a panel ID no message is sent.
        if (m_oScoreID == null && m_oLabyrinth != null)
            m_oScoreID = m_oLabyrinth.getPanelScoreID();

        if (m_oScoreID != null) {
            sendLocalMessage(new Message(m_oID,
                                         new ScoreUpdateContent(
                                                 m_oMaintenance.getPoints(),
                                                 m_oMaintenance.getLives(),
                                                 m_oMaintenance.getKillCount()),
                                         m_oScoreID));
        }
    }

    /**
     * Sends the inventory message.
     */
    public void sendInventoryMessage() {
        if (m_oInventoryID == null)
            m_oInventoryID = m_oLabyrinth.getPanelInventoryID();

        if (m_oInventoryID != null) {
            sendLocalMessage(new Message(m_oID,
                                         m_oMaintenance.getMessage(),
                                         m_oInventoryID));
        }
    }

    /**
     * Converts a Vector3d or Point3i to a Point3d.
     *
     * @param oTemp The point to convert
     * @return a Point3d with the same values, or null for other types
     */
    private Point3d convertToPoint(Object oTemp) {
        if (oTemp instanceof Vector3d) {
            return new Point3d(((Vector3d) oTemp).x, ((Vector3d) oTemp).y, ((Vector3d) oTemp).z);
        } else if (oTemp instanceof Point3i) {
            return new Point3d(((Point3i) oTemp).x, ((Point3i) oTemp).y, ((Point3i) oTemp).z);
        } else {
            Debug.out(this.getClass().getName(), "oups ... convertion failed", Debug.LEVEL_WARNING);
            return null;
        }
    }


    /**
     * handleRotation
     * <p/>
     * performs the rotation needed. Needs to be called for each makeloop.
     *
     * @param oMove a MovementMessage containing the direction.
     */
    private void handleRotation(MovementMessage oMove) {
        // on the last step snap to the final line of sight
        if (m_nNumberLeft == 1) {
            // On the last tick both lines of sight are set to the end vector from m_oMoves. This
            // keeps the ideal line of sight an exact unit vector that getNextPosition and the
            // exact comparisons in getLeftVector and getRightVector depend on.
            Vector3d oNewLineOfSight = getNextLineOfSight(getLineOfSight(), oMove.getDirection());
            setLineOfSight(oNewLineOfSight);
            m_oMoves.processMessage(oMove);

            m_oRealLineOfSight = m_oMoves.getEndLineOfSight();
            m_oCurrentLineOfSight = m_oMoves.getEndLineOfSight();

            m_oCurrentOp = null;
            m_oMove = null;
        } else {
            m_oMoves.processMessage(oMove);
            m_oRealLineOfSight = m_oMoves.getLineOfSight();
        }
        // Counts down by one per call and snaps when it reaches 1, so a rotation cost of 30 takes
        // exactly 30 calls.
        m_nNumberLeft--;
    }


    /**
     * handleMovement
     * <p/>
     * performs the movement needed. That means translate and at the end
     * do a final check.
     * <p/>
     * Needs to be called for each makeloop if this is relevant.
     *
     * @return the number of ticks used
     */
    private int handleMovement(MovementMessage oMove, int nTickAmount) {
        int nTicksUsed = 0;

        // do not use more ticks than left
        int nMove = Math.min(m_nNumberLeft, nTickAmount);

        // Never uses more ticks than the move still needs, so leftover ticks go to the next
        // message in makeLoop.
        m_nNumberLeft = m_nNumberLeft - nMove;
        nTicksUsed += nMove;

        Vector3d oCalculatedNextPos = new Vector3d();
        // The fraction is the share of the move's ticks already used: the movement cost, or half
        // of it for a fast move. For a normal move with cost 60, 45 ticks left gives
        // (60 - 45) / 60 = 0.25, a quarter of the way from m_oStartPostition to the end cell. The
        // cost is read on every call, so changing it during a move shifts the position.
        int nMoveTicks = oMove.isFast() ? (int) Math.ceil(m_nMovementCost / 2) : m_nMovementCost;
        oCalculatedNextPos.interpolate(m_oStartPostition,
                                       convertToPoint(m_oEndPosition),
                                       (nMoveTicks - m_nNumberLeft) * (1.0 / nMoveTicks));

        // passed the step point - set the new position in labyrinth coordinates
        if (m_nNumberLeft <= m_nStep) {
            // Once no more than m_nStep ticks are left, the logical cell is already the target.
            // The labyrinth and monster checks see the new cell from about halfway through the
            // move. This branch repeats on every later call of the same move.
            m_oCurrentPos = m_oEndPosition;
            m_oSound.playSound(2);
            try {
                m_oLabyrinth.setPacmanPos(m_oID, m_oEndPosition);
            } catch (Exception ex) {
                Debug.out(this.getClass().getName(), ex, Debug.LEVEL_CRITICAL);
            }
        }

        // calculate next position
        m_oRealPos = convertToPoint(oCalculatedNextPos);

        movePacman(m_oRealPos);

        // Items are taken and monsters checked only once the move is complete, and only by the
        // master.
        if (m_nNumberLeft <= 0) {
            //got where we wanted
            m_oCurrentOp = null;
            m_oMove = null;
            m_oStartPostition = m_oRealPos;
            Cell oCell = m_oLabyrinth.getCell(m_oCurrentPos);

            if (true == m_bIsMaster)
                doTakeFrom(oCell);

            if (true == m_bIsMaster)
                slayMonster();
        }
        // Gravity is checked after every movement step. A fall is queued only once the queue is
        // empty.
        if (m_bIgnoreGravity == false) {
            doFall();
        }
        return nTicksUsed;
    }

    /**
     * Handle monster slaying :).
     * <p/>
     * If the pacman is invincible, all monsters (and, when not friendly,
     * other pacmen) on the same cell are told to die.
     */
    private void slayMonster() {
        // we only execute this massacre if we're invincible
        if (m_oMaintenance.isInvincible()) {
            ID[] aAllMonsters = m_oLabyrinth.getAllMonsterIds();
            // going thru
            for (int i = 0; i < aAllMonsters.length; i++) {
                // Compares the logical cell, which switches about halfway through a move. Each
                // kill sends a die message and calls setPoints with 500.
                if (m_oCurrentPos.equals(m_oLabyrinth.getMonsterPos(aAllMonsters[i]))) {
                    // ok, we're on the same cell - so this is one I need to kill
                    sendMessage(new Message(m_oID, "die", aAllMonsters[i]));
                    // score++
                    m_oMaintenance.setPoints(new Integer(500));
                    sendScoreMessage();
                }
            }
            // Other pacmen are attacked only when this one is not friendly; its own entry is
            // skipped.
            if (!m_oMaintenance.isFriendly()) {
                ID[] aAllPacmen = m_oLabyrinth.getAllPacmanIds();
                for (int i = 0; i < aAllPacmen.length; i++) {
                    if (m_oID != (aAllPacmen[i])) {
                        if (m_oCurrentPos.equals(m_oLabyrinth.getPacmanPos(aAllPacmen[i]))) {
                            // ok, we're on the same cell - so this is one I need to kill
                            sendMessage(new Message(m_oID, "die", aAllPacmen[i]));
                            // score++
                            m_oMaintenance.setPoints(new Integer(500));
                            sendScoreMessage();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the death animation of all models.
     */
    private void showDeathAnimation() {
        // The light child is not in m_oPacmanModels, so only models are animated. Other model
        // classes are ignored.
        Iterator oIT = m_oPacmanModels.iterator();
        Object oTempModel;

        while (oIT.hasNext()) {
            oTempModel = oIT.next();

            if (oTempModel instanceof PacmanObjTrans) {
                ((PacmanObjTrans) oTempModel).showDeathAnimation();
            } else if (oTempModel instanceof PacImage) {
                ((PacImage) oTempModel).showDeathAnimation();
            } else if (oTempModel instanceof pacimage2version) {
                ((pacimage2version) oTempModel).showDeathAnimation();
            }
        }
    }


    /**
     * Enables or disables the invincibility animation of the file based models.
     *
     * @param bStartAnimation Whether to start or to stop the animation.
     */
    public void enableFightAnimation(boolean bStartAnimation) {
        Iterator oIT = m_oPacmanModels.iterator();
        Object oTempModel;

        while (oIT.hasNext()) {
            oTempModel = oIT.next();

            // Only file-based models have an invincibility animation.
            if (oTempModel instanceof PacmanObjTrans) {
                ((PacmanObjTrans) oTempModel).enableInvincibility(bStartAnimation);
            }
        }
    }

    /**
     * Resets our position to the next starting point.
     * <p/>
     * Used after dying with lives left over.
     */
    private void setNewStartPoint() {
        Position newPos = m_oLabyrinth.getNextPacmanStartPosition(m_oID);

        try {
            // If the labyrinth refuses the position, it is logged and the local position is still
            // moved.
            m_oLabyrinth.setPacmanPos(m_oID, newPos.getPosition());
        } catch (Exception ex) {
            Debug.out(this.getClass().getName(), "could not set position to: " +
                    newPos.getPosition(), Debug.LEVEL_CRITICAL);
        }

        m_oCurrentPos = newPos.getPosition();
        m_oRealPos = convertToPoint(newPos.getPosition());
        movePacman(m_oRealPos);

        setPacmanPos(m_oCurrentPos);

        m_oCurrentOp = null;
        // Next the view is turned: the current line of sight becomes the start, the init flag is
        // cleared, and setLineOfSight turns left step by step to the start position's direction.
        // The queue is replaced last, so input sent while dead is discarded.
        m_oMove = null;

        // rotation needed, cause we might be facing entirely the other way
        // first change known rotation
        m_oInitialLineOfSight = m_oCurrentLineOfSight;
        // next: clear the init flag so setLineOfSight rotates
        m_bIsInitialized = false;
        // last step: rotate to the new viewing direction
        setLineOfSight(newPos.getLineOfSight());

        // throw away the old stuff ...
        m_oMassageQueue = new java.util.Vector();
    }

    /**
     * Sends the game score message.
     */
    private void sendGameScoreMessage() {
        if (m_oScoreID != null) {
            sendMessage(new Message(m_oID,
                                    new ScoreUpdateContent(
                                            m_oMaintenance.getPoints(),
                                            m_oMaintenance.getLives(),
                                            m_oMaintenance.getKillCount()),
                                    2));
        }
    }

    /**
     * Indicates whether we are running in demomode or not.
     *
     * @param bIsDemoMode We are running in demomode.
     */
    public void setDemoMode(boolean bIsDemoMode) {
        m_bIsDemoMode = bIsDemoMode;

        // Demo playback runs with a single life.
        if (bIsDemoMode && m_oMaintenance != null)
            m_oMaintenance.setLives(new Integer(1));
    }
}
