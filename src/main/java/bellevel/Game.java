/*
 * Starts and runs one game session. The command-line constructor sets the flags, and execute opens
 * the frame. It then either shows the intro or creates a TCP server or client and calls startGame.
 * startGame picks the level URL and registers with the message service; on a server or in a
 * single-player game it goes straight to localStartGame and init, which build the labyrinth,
 * pacman, camera and Java 3D scene. Incoming messages go through getMessage; until init sets
 * m_bIsRunning, pacman and item messages are queued in m_vecPreRunningMessages and replayed at the
 * end of init. While m_bIsRunning stays true, a GameLoop thread started through startGameLoop
 * advances pacmans, camera and monsters, and stopGame or the server's score counting ends the
 * session by returning to the intro or exiting.
 */
package bellevel;

import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.Locale;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.Timer;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import bellevel.camera.Camera;
import bellevel.intro.Intro;
import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.Overview;
import bellevel.labyrinth.P3DException;
import bellevel.labyrinth.Position;
import bellevel.labyrinth.cells.Cell;
import bellevel.labyrinth.items.Item;
import bellevel.message.ID;
import bellevel.message.ItemInfoContent;
import bellevel.message.LabyrinthInfoContent;
import bellevel.message.LevelToLoadContent;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.message.MessageService;
import bellevel.message.NetworkStateMessage;
import bellevel.message.PacmanSpawnedContent;
import bellevel.message.PlayerLeftContent;
import bellevel.message.PlayerNewContent;
import bellevel.message.ScoreUpdateContent;
import bellevel.monster.MonsterChannel;
import bellevel.net.NetworkListener;
import bellevel.net.NetworkService;
import bellevel.net.TCPClient;
import bellevel.net.TCPServer;
import bellevel.pacman.KeyControl;
import bellevel.pacman.Pacman;
import bellevel.util.Debug;
import bellevel.util.GameFrame;
import bellevel.util.GameStartBehavior;
import bellevel.util.ItemHandler;
import bellevel.util.LevelMetaInfo;

/**
 * Die Klasse Game beinhaltet alle notwendigen Methoden und Objekte, um ein
 * BelleVel-Spiel starten zu koennen.
 *
 * Neben der Intialisierung der zentralen Objekte gehoert dazu die Auswertung
 * der Kommandozeile ebenso wie das protokollierte Beenden des Spiels. Zur
 * besseren Koordination wird ein Objekt der Klasse
 * <code>message.MessageService</code> bereitgestellt.
 *
 * Daneben werden alle Komponenten der 3D-Szene geladen bzw. aufgebaut und dann
 * mit den notwendigen Listenern bestueckt.
 *
 */
public class Game implements ActionListener, MessageListener {
    //
    // Konstanten
    //
    /**
     * in wieviel Millisekunden wird eine Animationshaeppchen gespielt
     */
    public static final int m_ciMillisPerTick = 10;

    // Ein paar globale Variablen
    boolean m_bDebug = true;
    /**
     * Read by the GameLoop thread in its loop condition and written from other methods; volatile
     * makes a write from another thread visible to that loop. It stays false while init builds the
     * scene, and while it is false pacman and item messages are queued instead of handled.
     */
    volatile boolean m_bIsRunning = false; // Main Loop aktiv ?
    boolean m_bAppIsRunning = false; // Application aktiv
    /**
     * Created in the constructor; it is the sender of every message this game sends and is
     * returned by getID.
     */
    private ID m_idSelf = null; // eigene ID des Spiels
    /**
     * Replaced on every init; pacman bookkeeping, cell access for item transfer and the overview
     * all go through this object.
     */
    private Labyrinth m_oLabyrinth = null; // Quelle fuer das Labyrinth
    private MonsterChannel m_oMonsterChannel = null; // Quelle fuer den Monster-Kanal
    private LinkedList monsterInitPositions = new LinkedList();   // Monster Spawnpoints
    /**
     * The default -1 is passed on to MonsterChannel; 0 switches monsters off in init, in
     * buildContentBranch and in the game loop, because no channel is created then. Set by
     * --monsteramount.
     */
    private int m_iMonsterAmount = -1; //  Anzahl der Monster im Spiel, per Default im Level spezifiziert
    private Pacman m_oPacman = null; // Quelle fuer Pacman
    private Camera m_oCamera = null; // Quelle fuer Camera
    /**
     * Created in buildContentBranch and stays null before the first scene is built. Pacmans
     * announced later are attached under it, and getMessage skips attaching them while it is null.
     */
    TransformGroup m_tgContent = null; // Knoten fuer den Inhalt der Szene
    /**
     * Path relative to the working directory; normalizeURL turns it into a file: URL only when no
     * other level URL is set. --levelfile replaces it.
     */
    private String m_sLocalLevelFileName = "levels/level_10x10.p3d";
    /**
     * Empty means nothing is recorded; otherwise stopGame saves the labyrinth to this file name.
     */
    private String m_sRecordLevelFileName = "";

    /**
     * Level that init loads. It comes from the intro selection, from a LevelToLoadContent on a
     * client, or from normalizeURL. The server sends it to every joining player.
     */
    private URL m_urlLevel = null;

    // Zeug fuer den Timer
    private Timer m_oTimer; // Objekt fuer den Timer
    /**
     * Cycles through 0 to 5 in actionPerformed.
     */
    private int m_lActionCount = 0; // Action-Counter

    // GUI-Teile
    private GameFrame m_oGameFrame; // Frame des Spieles

    // Netzwerk und Messages
    private NetworkService m_oNetworkService; // fuer Netzwerk
    /**
     * Fetched in startGame; init and getMessage send through it, so startGame must have run before
     * either is used.
     */
    private MessageService m_oMessageService;

    // Intro
    private Intro m_oIntro;
    /**
     * Cleared by --withoutintro. It decides whether the end of a game returns to the intro or
     * exits the JVM, and whether init and the pacman announcement use the pacman model and mode
     * selected in the intro.
     */
    private boolean m_bShowIntro = true;

    // Globale Flags fuer die Art des Spiels
    private boolean m_bUseMouseListener  = false;
    /**
     * Handed to the labyrinth in init; set by --wireframesonly.
     */
    private boolean m_bLabyrinthWireFrameMode  = false;
    /**
     * Set by --demomode; init then creates no own pacman and takes the labyrinth's active pacman
     * instead.
     */
    private boolean m_bDemoMode = false;
    /**
     * Set when the network reports a connection.
     */
    private boolean m_bConnected = false; // Verbindung besteht
    /**
     * Guards against sending PlayerNew twice, once from startGame and again from the connected
     * notice; startGame resets it for each session.
     */
    private boolean m_bPlayerNewMessageSent = false;

    // Daten zum ordentlichen Beenden des Spiels
    private int m_iScoreContentCount = 0;
    /**
     * Number of pacmans at the moment the server requested the final scores; the session ends when
     * that many ScoreUpdateContent replies have been counted.
     */
    private int m_iScoreContentMax = 0;
    /**
     * Set once the server has sent the score request, so a repeated stopGame call sends nothing
     * more.
     */
    private boolean m_bEndingPhase = false;

    // Daten fuer das Netzwerkspiel
    private Vector m_vecPreRunningMessages = null;
    /**
     * Both this flag and m_bWeAreServer are first set by --servermode or --clientmode, then
     * overwritten in startGame from whether a network service was passed in.
     */
    private boolean m_bMultiplayerGame = false;
    private boolean m_bWeAreServer = false;
    /**
     * Host name from --servermode or --clientmode, passed to TCPServer or TCPClient in execute.
     */
    private String m_sHost = "";


    // ---------------------------------------------------------------------------------------
    /**
     * Wird vom Timer aufgerufen und zaehlt den Action-Counter hoch.
     */
    public void actionPerformed(ActionEvent e) {
        // The counter wraps after five: 5 becomes 6 here and is reset to 0 below.
        m_lActionCount ++;
        if (m_lActionCount > 5) {
            m_lActionCount = 0;
        }
    }


    // ---------------------------------------------------------------------------------------
    /**
     * Eintreffende Nachrichten von anderen im Netzwerk
     */
    public void getMessage(Message oMessage) {

        // Dispatches on the type of the content; a message without content only produces a
        // warning.
        Object oContent = oMessage.getContent();
        if (oContent != null) {

           // ------------------------------------------------------------------------------------
           // Netzwerkstate-Nachricht
           if (oContent instanceof NetworkStateMessage) {
              Debug.out(getClass().getName(), "network state message received: " + oContent, Debug.LEVEL_NOTICE);
              NetworkStateMessage oNetworkStateMessage = (NetworkStateMessage) oContent;

              // Verbindung steht
              if ( oNetworkStateMessage.getNetworkState() == NetworkListener.STATUS_CONNECTED ) {
                 m_bConnected = true;

                 // als Client den Eintritt in die Arena beantragen
                 if (   !m_bIsRunning
                    && !m_bWeAreServer
                    && !m_bPlayerNewMessageSent
                 ) {
                   Debug.out(getClass().getName(), "let's fetz! ", Debug.LEVEL_NOTICE);
                   try {
            		PlayerNewContent oPlayerNewContent = new PlayerNewContent(m_idSelf);
            		Message oNewMessage = new Message(m_idSelf, oPlayerNewContent, MessageService.RECIPIENT_GAME);
            		// Goes over the network to the game recipient. The server answers in the
            		// PlayerNewContent branch with the level URL, the items and its pacman.
            		m_oMessageService.sendMessage(oNewMessage, MessageService.SEND_NETWORK, 0);
                        m_bPlayerNewMessageSent = true;
            		}
            	    catch (Exception ex) {
            		Debug.out(getClass().getName(), "error sending message to server: " + ex, Debug.LEVEL_CRITICAL);
                        // Returning before the flag is set leaves it false, so a later connected
                        // notice tries again.
                        return;
                    }
                 }
              }
           }

           // ------------------------------------------------------------------------------------
           // Spieler gerade eingetreten
           else if (oContent instanceof PlayerNewContent) {
               PlayerNewContent oPlayerNewContent = (PlayerNewContent) oContent;
               ID idNewPlayer = oPlayerNewContent.getID();
               Debug.out(getClass().getName(), "new player entered arena: " + idNewPlayer, Debug.LEVEL_NOTICE);

               // nur der Server versorgt den neuen Spieler mit Level und Items
               if (m_bWeAreServer) {
                   // Clienten mitteilen, welches Labyrinth geladen werden soll
                   try {
                       // The level URL goes first, so the client can start building. Item messages
                       // that arrive before its init has finished are queued there.
                       LevelToLoadContent oLevelToLoadContent = new LevelToLoadContent(m_urlLevel);
                       Debug.out(getClass().getName(), "client should load: " + m_urlLevel, Debug.LEVEL_NOTICE);
                       Message oNewMessage = new Message(m_idSelf, oLevelToLoadContent, idNewPlayer);
                       m_oMessageService.sendMessage(oNewMessage, MessageService.SEND_NETWORK, 0);
                   }
                   catch (Exception ex) {
                       Debug.out(getClass().getName(), "error sending leveltoload message to new player: " + ex, Debug.LEVEL_CRITICAL);
                       return;
                   }

                   // Items an den Neuling senden
                   Debug.out(getClass().getName(), "sending item information to new player: " + idNewPlayer, Debug.LEVEL_NOTICE);
                   // The Point3i from getConstraints is later overwritten with each cell position,
                   // so its bounds are copied into iMaxX, iMaxY and iMaxZ first.
                   Point3i p3iTemp = m_oLabyrinth.getConstraints();
                   int iMaxY = p3iTemp.y;
                   int iMaxX = p3iTemp.x;
                   int iMaxZ = p3iTemp.z;
                 
                   Cell oCell = null;
                   Message oNewMessage = null;
                   Vector vecItems = null;
                   int iItemsToSend = 0;
                   // Every cell is visited. Bounds of x=10, y=1, z=10, for example, give 100
                   // cells, and only cells with items produce messages.
                   for (int iY = 0; iY < iMaxY; iY++) {
                       for (int iX = 0; iX < iMaxX; iX++) {
                           for (int iZ = 0; iZ < iMaxZ; iZ++) {
                        	      oCell = m_oLabyrinth.getCell(iX, iY, iZ);
                                  if (oCell.getItemsCount() > 0) {
                                      p3iTemp.x = iX;
                                      p3iTemp.y = iY;
                                      p3iTemp.z = iZ;
                                      vecItems = oCell.getItemsVector();
                                      for (int iItem = 0; iItem < vecItems.size(); iItem++) {
				      		          try {
                                          // One message per item, carrying the item and the cell
                                          // position set just above.
                                          ItemInfoContent oItemInfoContent = new ItemInfoContent(p3iTemp, (Item) vecItems.get(iItem));
                                          oNewMessage = new Message(m_idSelf, oItemInfoContent, idNewPlayer);
                                          m_oMessageService.sendMessage(oNewMessage, MessageService.SEND_NETWORK, 0);
                                          iItemsToSend ++;
           				         }
                                         catch (Exception ex) {
                                               Debug.out(getClass().getName(), "error sending item info message to new player: " + ex, Debug.LEVEL_CRITICAL);
                                               // The first failed send stops the whole reply, so
                                               // the remaining items and this game's pacman are not
                                               // sent to the newcomer.
                                               return;
                                         }
                                      }
                                  }
                           }
                       }
                   }
                }

                // eigenen Pacman dem neuen Spieler mitteilen
                try {
                    // The model name and friendly flag are read through getParameter and cast to
                    // String and Boolean. A failing cast is caught below like a send error.
                    PacmanSpawnedContent oPacmanSpawnedContent = new PacmanSpawnedContent(m_oPacman, (String) m_oPacman.getParameter("modelname"), ((Boolean) m_oPacman.getParameter("friendly")).booleanValue());
                    Message oNewMessage = new Message(m_idSelf, oPacmanSpawnedContent, idNewPlayer);
                    m_oMessageService.sendMessage(oNewMessage, MessageService.SEND_NETWORK, 0);
                }
                catch (Exception ex) {
                    Debug.out(getClass().getName(), "error sending pacman message to new player: " + ex, Debug.LEVEL_CRITICAL);
                    return;
                }
            }


           // ------------------------------------------------------------------------------------
           // Anfrage fuer das zu ladende Labyrinth
           else if (oContent instanceof LevelToLoadContent) {
               // Only a game that is not yet running reacts; level requests arriving later are
               // ignored.
               if (!m_bIsRunning) {
	               LevelToLoadContent oLevelToLoadContent = (LevelToLoadContent) oContent;
	               m_urlLevel = oLevelToLoadContent.getUrlLevel();
	    	       try {
	    	           // The URL is rebuilt from its string form; if that fails, the client does
	    	           // not start.
	    	           m_urlLevel = new URL(m_urlLevel.toString());
	    	       }
	    	       catch (java.net.MalformedURLException ex) {
	    	           Debug.out(getClass().getName(), ex, Debug.LEVEL_CRITICAL);
	    	           return;
	    	       }
	    		   Debug.out(getClass().getName(), "server said, url to load is: "+m_urlLevel, Debug.LEVEL_NOTICE);

	               // dann starten wir halt mal das Spiel
	               localStartGame();
               }
           }

           // ------------------------------------------------------------------------------------
           // Pacman muss gespawnt werden
           else if (oContent instanceof PacmanSpawnedContent) {
               if (!m_bIsRunning) {
                   // Before init the labyrinth and scene for this pacman do not exist yet.
                   m_vecPreRunningMessages.add(oMessage);  // erst nach der Initialisierung verarbeiten
               }
               else { // m_bIsRunning
                   PacmanSpawnedContent oPacmanSpawnedContent = (PacmanSpawnedContent) oContent;
                   try {
    		       ID idPacman = oPacmanSpawnedContent.getID();
                       // wir vergewissern uns erst mal, dass der Pacman nicht bereits
                       // eingefuegt wurde
                       ID[] oaID = m_oLabyrinth.getAllPacmanIds();
                       boolean bPacmanAlreadyAdded = false;
                       if (oaID != null) {
                           for (int i = 0; i < oaID.length; i++) {
                               if (idPacman.equals(oaID[i])) bPacmanAlreadyAdded = true;
                           }
                       }
                       if (bPacmanAlreadyAdded == false) {
       			Pacman oPacman = null;
       			// An empty model name selects the Pacman constructor without model and friendly
       			// flag.
       			if (oPacmanSpawnedContent.getPacmanModel().equals("")) {
       			    oPacman = new Pacman(idPacman, m_oLabyrinth);
       			}
       			else {
       			    oPacman = new Pacman(idPacman, m_oLabyrinth, oPacmanSpawnedContent.getPacmanModel(), oPacmanSpawnedContent.isFriendly());
       			}
    		        oPacman.setLineOfSight(oPacmanSpawnedContent.getLineOfSight());
    		        oPacman.setPacmanPos(oPacmanSpawnedContent.getPacmanPos());
    		        m_oLabyrinth.setPacman(idPacman, oPacman);
    		        m_oLabyrinth.setPacmanPos(idPacman, oPacmanSpawnedContent.getPacmanPos());
    
    			// Each remote pacman gets its own BranchGroup, so PlayerLeft can detach it alone;
    			// the capabilities must be set before the group becomes live.
    			BranchGroup bgPacman = new BranchGroup();
    			bgPacman.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
    			bgPacman.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    			bgPacman.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    			bgPacman.setCapability(BranchGroup.ALLOW_DETACH); // sonst kann PlayerLeft ihn nicht entfernen
    			bgPacman.addChild(oPacman.getJ3DNode());
    			
                        // While no scene exists, the pacman is registered in the labyrinth but not
                        // displayed. Replayed messages run after buildContentBranch, so the node
                        // is set by then.
                        if (m_tgContent != null) {
    			    m_tgContent.addChild(bgPacman);
    			}
    			m_oLabyrinth.setPacmanBranchGroup(idPacman, bgPacman);
    			// Registers the pacman with the message service so that messages it routes reach
    			// the new pacman.
    			m_oMessageService.addMessageListener(oPacman);
                       } // endif pacman was already added
                    }
                    catch (Exception ex) {
                        Debug.out(getClass().getName(), ex, Debug.LEVEL_CRITICAL);
                        return;
                    }
               }
           }

           // ------------------------------------------------------------------------------------
           // Spieler gingen vorzeitig
           else if (oContent instanceof PlayerLeftContent) {
           	   PlayerLeftContent oPlayerLeftContent = (PlayerLeftContent) oContent;
           	   ID idPlayerLeft = oPlayerLeftContent.getPacmanID();
           	   // There are three cases: an unknown ID only warns, the local active pacman is never
           	   // removed, and any other pacman is removed.
           	   Pacman oPacman = m_oLabyrinth.getPacman(idPlayerLeft);
               Debug.out(getClass().getName(), "player left message arrived from " + idPlayerLeft + ". Trying to remove pacman.", Debug.LEVEL_NOTICE);
           	   if (oPacman == null) {
           	   	   Debug.out(getClass().getName(), "pacman " + idPlayerLeft + " to remove not available here", Debug.LEVEL_WARNING);
           	   }
           	   else if (m_oLabyrinth.getActivePacmanID().equals(idPlayerLeft)) {
           	       Debug.out(getClass().getName(), "cannot remove active pacman " + idPlayerLeft, Debug.LEVEL_WARNING);
           	   }
           	   else {
           	   	   Debug.out(getClass().getName(), "removing pacman " + idPlayerLeft, Debug.LEVEL_NOTICE);
    		           // The pacman is unregistered first, so no further messages reach it while
    		           // its node is being removed.
    		           m_oMessageService.removeMessageListener(oPacman);
    
			       BranchGroup bgPacman = m_oLabyrinth.getPacmanBranchGroup(idPlayerLeft);

  		           // nur eine BranchGroup darf aus dem lebenden Szenengraphen entfernt werden
  		           bgPacman.detach();


                       // Only after the detach is the pacman dropped from the labyrinth's
                       // bookkeeping.
                       m_oLabyrinth.removePacman(idPlayerLeft);
                       oPacman = null;
           	   }
           }

           // ------------------------------------------------------------------------------------
           // eine Information zu einem Gegenstand wurde geschickt
           else if (oContent instanceof ItemInfoContent) {
               if (!m_bIsRunning) {
                   // Items are placed into labyrinth cells, which exist only after init.
                   m_vecPreRunningMessages.add(oMessage);  // erst nach der Initialisierung verarbeiten
               }
               else { // m_bIsRunning
                   ItemInfoContent oItemInfoContent = (ItemInfoContent) oContent;

                   // The item is created by name and given the sender's ID, so later messages
                   // addressed to that ID reach this copy.
                   ItemHandler oItemHandler = ItemHandler.getInstance();
	               Item oItem = oItemHandler.getItemInstance(oItemInfoContent.getItemName());
                   oItem.setID(oItemInfoContent.getID());
                   // Items that have already been taken on the server are sent a hideItem message
                   // directly, so they start out hidden here.
                   if (!oItemInfoContent.isVisible()) oItem.getMessage(new Message(m_idSelf, "hideItem", oItem.getID()));  // beim Server schon genommen
                   Point3i p3iCellPos = oItemInfoContent.getCellPos();
                   // The item goes into the cell at the transmitted position and is then
                   // registered as a message listener.
                   Cell oCell = m_oLabyrinth.getCell(p3iCellPos);
                   oCell.addItem(oItem);
                   m_oMessageService.addMessageListener(oItem);
               }
           }

           // ------------------------------------------------------------------------------------
           // eine Informationsnachricht ueber das Labyrinth wurde geschickt
           else if (oContent instanceof LabyrinthInfoContent) {
               try {
               	   // The labyrinth information is handed straight to the score panel; a failure
               	   // there is only logged, and the game keeps going.
               	   Message oMsg = new Message(getID(), oContent, m_oGameFrame.panelScore.getID());
        	   m_oGameFrame.panelScore.getMessage(oMessage);
               }
               catch (Exception ex) {
                   Debug.out(getClass().getName(), "cannot send update message to score panel " + ex, Debug.LEVEL_WARNING);
               }

           }


           // ------------------------------------------------------------------------------------
           // ein Client feuert den letzten Punktestand zurueck, wir muessen die Ergebnisse dann zusammenzaehlen
           else if (oContent instanceof ScoreUpdateContent && m_bWeAreServer) {  // nur der Server zaehlt
               Debug.out(getClass().getName(), "player " + oMessage.getSender() + "'s last score: " + ((ScoreUpdateContent) oContent).getScore(), Debug.LEVEL_NOTICE);
               m_iScoreContentCount ++;
               // For example, with 3 pacmans at request time the third reply ends the game:
               // clearing m_bIsRunning stops the game loop, the network is closed, and then the
               // intro follows or the JVM exits.
               if (m_iScoreContentCount >= m_iScoreContentMax) {
                   m_bIsRunning = false;
                   m_oNetworkService.closeNetwork();
                   if (m_bShowIntro) {
                       m_oGameFrame.cleanGamePanels();
                       localStartIntro();
                   }
                   else {
                       System.exit(0);
                   }
               }
           }

        }
        else
            Debug.out(getClass().getName(), "no content in message found.", Debug.LEVEL_WARNING);

    }


    // ---------------------------------------------------------------------------------------
    /**
     * startet das Spiel, gegebener Bedingungen wird dazu der Startbildschirm geladen,
     * ansonsten wird direkt im Spiel gestartet
     */
    public void startGame() {
    	// A single-player start with no network service.
    	startGame(null);
    }
    
    public void startGame(NetworkService oNetworkService) {
    	m_oNetworkService = oNetworkService;
    	
        // welch ein Netzwerkspiel wollen wir ueberhaupt?
        if (m_oNetworkService != null) {
		    m_bWeAreServer = m_oNetworkService.isServer();
		    m_bMultiplayerGame = true;
		    m_bPlayerNewMessageSent = false;
		    m_vecPreRunningMessages = new Vector();
		    m_bEndingPhase = false;
        }
        else {
		    m_bWeAreServer = false;
		    m_bMultiplayerGame = false;
		    m_bPlayerNewMessageSent = false;
		    m_vecPreRunningMessages = new Vector();
		    m_bEndingPhase = false;
        }

        // welches Labyrinth sollte geladen werden?
        if ( (m_oIntro != null)
           && ( !m_bMultiplayerGame
	         || ( m_bMultiplayerGame
		       && m_bWeAreServer
	        )
           )
        ) {
            LevelMetaInfo oLevelToLoad = m_oIntro.getSelectedLevel();
            m_urlLevel = oLevelToLoad.getLevelURL();
        }
    	try {
    		// If no URL has been chosen yet, the default level file is used; a malformed URL
    		// aborts the start.
    		normalizeURL();
    	}
	    catch (Exception ex) {
	        Debug.out(getClass().getName(), "error creating URL-object for level loading: " + ex, Debug.LEVEL_CRITICAL);
	        return;
	    }

        m_oMessageService = MessageService.getInstance();
	    // The network service, or null for a single-player game, is handed over before any message
	    // is sent.
	    m_oMessageService.setNetworkService(m_oNetworkService);
        // This happens before execute starts the network, so connection notices can already be
        // delivered to getMessage.
        m_oMessageService.addMessageListener(this, "network.state");

        // als Client im Netzwerkspiel muessen wir einen PlayerNew beantragen
        if ( m_bMultiplayerGame
        	 && !m_bWeAreServer
        	) {
	        // Without an intro, the PlayerNew request is sent later from the connected notice in
	        // getMessage.
	        if (m_oIntro != null) {
	            Debug.out(getClass().getName(), "sending message PlayerNew");
	            try {
	          	    // ein PlayerNewContent geschickt und damit unser Startrecht beantragt
		            PlayerNewContent oPlayerNewContent = new PlayerNewContent(m_idSelf);
		            Message oMessage = new Message(m_idSelf, oPlayerNewContent, MessageService.RECIPIENT_GAME);
		            m_oMessageService.sendMessage(oMessage, MessageService.SEND_NETWORK, 0);
                    m_bPlayerNewMessageSent = true;
		        }
		        catch (Exception ex) {
		    	    Debug.out(getClass().getName(), "error sending message to server: " + ex, Debug.LEVEL_CRITICAL);
                    return;
		        }
		    }
        }
        else {
        	// als Server oder im Einzelspiel direkt starten
        	localStartGame();
        }
    }

    /**
     * Prepares the frame for the mode, then builds everything in init. An exception is only
     * logged, and m_bIsRunning then stays false.
     */
    private void localStartGame() {
    	Debug.out(getClass().getName(), "game started.", Debug.LEVEL_NOTICE);
        if (m_bMultiplayerGame) {
        	m_oGameFrame.setTitle("BelleVel - NetworkSession");
        }
        else {
        	m_oGameFrame.setTitle("BelleVel");
        }
        m_oGameFrame.prepareGamePanels();
        m_oGameFrame.setGameMode(m_bMultiplayerGame, m_bWeAreServer);

        try {
          	init();
           	// One tick of camera update sets the view before the game loop takes over.
           	m_oCamera.updateCamera(1);
    	}
    	catch (Exception ex) {
    		Debug.out(getClass().getName(), ex, Debug.LEVEL_NOTICE);
    	}
    }
    
    /**
     * Each call starts a new thread. If init has not yet set m_bIsRunning, the loop ends at once.
     */
    public void startGameLoop() {
        GameLoop oGameLoop = new GameLoop();
        Thread oGameThread = new Thread(oGameLoop);
        oGameThread.start();
        Debug.out("bellevel.Game", "gameloop started.", Debug.LEVEL_NOTICE);
    }


    // ---------------------------------------------------------------------------------------
    /**
     * beendet das Spiel
     */
    public void stopGame() {
    	// The value logged is only the local pacman's score.
    	Debug.out(getClass().getName(), "last score of local pacman: " + m_oPacman.getParameter("score"));
        if (m_bMultiplayerGame) {
        	// On a server the first call only requests the scores and returns; the real end comes
        	// in getMessage once all replies are counted. Later calls return right away.
        	if (m_bWeAreServer) {
           		if (!m_bEndingPhase) {
            		try {
                	      // alle nach ihrem Punktestand fragen
                          m_iScoreContentCount = 0;
                          // The number of pacmans now is the number of replies the server will
                          // wait for.
                          m_iScoreContentMax = m_oLabyrinth.getPacmanCount();
            	          Message oMessage = new Message(m_idSelf, "request_score_content_message_and_quit", MessageService.RECIPIENT_ALL);
            	          m_oMessageService.sendMessage(oMessage, MessageService.SEND_ALL, 0);
            	          m_bEndingPhase = true;
                	}
                	catch (Exception ex) {
    		               Debug.out(getClass().getName(), "error sending message to pacmans: " + ex, Debug.LEVEL_CRITICAL);
                       return;
                    }

                    return;
           		}
           		return;
        	}
        	else {
            		try {
                    	      // A client announces its departure with its active pacman's ID and
                    	      // closes the network, then falls through to the local ending below.
                    	      PlayerLeftContent oPlayerLeftContent = new PlayerLeftContent(m_idSelf, m_oLabyrinth.getActivePacmanID());
                    	      Message oMessage = new Message(m_idSelf, oPlayerLeftContent, MessageService.RECIPIENT_GAME);
               		      m_oMessageService.sendMessage(oMessage, MessageService.SEND_NETWORK, 0);
                	}
                	catch (Exception ex) {
    		            Debug.out(getClass().getName(), "error sending message to other games: " + ex, Debug.LEVEL_CRITICAL);
                       return;
                	}

        		m_oNetworkService.closeNetwork();
        	}
        }

        // Single-player games and clients arrive here; clearing the flag stops the game loop.
        m_bIsRunning = false;
        // The labyrinth is saved only when --recordfile was given; a save error is logged and the
        // ending continues.
        if (!m_sRecordLevelFileName.equals("")) {
            try {
            	m_oLabyrinth.saveLevel(m_sRecordLevelFileName);
            }
            catch (Exception ex) {
            	Debug.out(getClass().getName(), ex);
            }
        }

        // With the intro enabled, the game panels are cleared and a new intro starts; otherwise
        // the JVM exits.
        if (m_bShowIntro)  {
            m_oGameFrame.cleanGamePanels();
        	localStartIntro();
       }
       else
       	   System.exit(0);
    }



    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------

     class GameLoop implements Runnable {

            /**
             * Pacmans, camera and monsters each keep their own timestamp. Elapsed milliseconds
             * divided by m_ciMillisPerTick gives the ticks passed to them, so each can fall behind
             * and catch up independently.
             */
            public void run() {
               long lTimeLoopBegin = 0;
               long lLastCallPacman   = System.currentTimeMillis();
               long lLastCallMonster  = System.currentTimeMillis();
               long lLastCallCamera   = System.currentTimeMillis();
               int iDeltaTicks = 0;

               Debug.out(getClass().getName(), "+ running in game loop...", Debug.LEVEL_NOTICE);

               while (m_bIsRunning) {


                  // Beginn des Schleifendurchlaufs merken
                  lTimeLoopBegin = System.currentTimeMillis();


                  // Pacman animieren
                  iDeltaTicks = (int) (System.currentTimeMillis() - lLastCallPacman) / m_ciMillisPerTick;
                  // More than one tick means at least 20 ms have passed. With 35 ms, for example,
                  // iDeltaTicks is 3 and the leftover 5 ms are dropped when the timestamp is
                  // reset.
                  if (iDeltaTicks > 1) {
                      ID[] oaPacmanIDs = m_oLabyrinth.getAllPacmanIds();
                      for (int i = 0; i < oaPacmanIDs.length; i++) {
                          Pacman oPacman = m_oLabyrinth.getPacman(oaPacmanIDs[i]);
                          if (oPacman != null) oPacman.makeLoop(iDeltaTicks);  // inzwischen per PlayerLeft entfernt
                      }
                      lLastCallPacman   = System.currentTimeMillis();
                      }

                 // Kamera animieren
                 iDeltaTicks = (int) (System.currentTimeMillis() - lLastCallCamera) / m_ciMillisPerTick;
                 // The camera waits for more than 10 ticks, which means at least 110 ms between
                 // updates.
                 if (iDeltaTicks > 10) {
                     m_oCamera.updateCamera(iDeltaTicks);
                     lLastCallCamera  = System.currentTimeMillis();
                 }

                 // With no monsters no channel exists, so this step has to be skipped.
                 if (m_iMonsterAmount != 0)  {
                    // Monster animieren
                    iDeltaTicks = (int) (System.currentTimeMillis() - lLastCallMonster) / m_ciMillisPerTick;
                    if (iDeltaTicks > 1) {
                        m_oMonsterChannel.makeLoop(iDeltaTicks);
                        lLastCallMonster = System.currentTimeMillis();
                    }
                  }
                 try {
                     // The 20 ms pause sets the pace of the loop, so pacmans usually get about 2
                     // ticks per pass.
                     Thread.currentThread().sleep(20);
                 }
                 catch(InterruptedException ex) {
                     Debug.out(getClass().getName(), "thread aufgeweckt", Debug.LEVEL_NOTICE);
                 }

              }

              Debug.out(getClass().getName(), "+ left game loop...", Debug.LEVEL_NOTICE);
            }

        } // of class GameLoop


    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------



    // ---------------------------------------------------------------------------------------
    public void done() {
        // Only logs.
        Debug.out(getClass().getName(), "+ deinitialization done.", Debug.LEVEL_NOTICE);
    }



    // ---------------------------------------------------------------------------------------
    /**
     * beendet die Applikation
     */
    public void quit() {
        // Ends the JVM without any network goodbye or score exchange.
        m_bAppIsRunning = false;
		System.exit(0);
    }


    // ---------------------------------------------------------------------------------------
    private void localStartIntro() {
        m_oGameFrame.setTitle("BelleVel - Intro");
        Debug.out(getClass().getName(), "starting intro...", Debug.LEVEL_NOTICE);

        // Each call creates a new Intro bound to this game, and the intro's selections are read
        // later in startGame and init.
        m_oIntro = new Intro(this);
        m_oIntro.showIntro();
    }

    public GameFrame getGameFrame() {
    	return m_oGameFrame;
    }


    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    public ID getID() {
        return m_idSelf;
    }



    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------
    /**
     * erzeugt aus dem lokalen Level-Dateinamen eine URL, falls noch keine gesetzt ist
     */
    private void normalizeURL() throws MalformedURLException {
    	// A URL already set by the intro or the server takes precedence; only otherwise is the
    	// local file name used.
    	if (m_urlLevel == null) {
	        try {
	            m_urlLevel = new URL("file:" + m_sLocalLevelFileName);
	        }
	        catch (java.net.MalformedURLException ex) {
	            Debug.out(getClass().getName(), ex, Debug.LEVEL_CRITICAL);
	            // The exception is rethrown, so startGame can abort.
	            throw ex;
	        }
	    }
	}


    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    public void init() throws Exception {
        // Keeps incoming pacman and item messages queued while the scene is being built.
        m_bIsRunning = false;

        GraphicsConfiguration oConfig = SimpleUniverse.getPreferredConfiguration();
        Canvas3D oCanvas3D = new Canvas3D(oConfig);

        try {
            m_oLabyrinth = new Labyrinth();
            m_oLabyrinth.setGame(this);

            m_oLabyrinth.setWireFrameMode(m_bLabyrinthWireFrameMode);
            // The network flag comes from whether a network service exists.
            m_oLabyrinth.setGameMode((m_oNetworkService != null), 0, m_bWeAreServer, m_bDemoMode);
            m_oCamera = new Camera(m_oLabyrinth, oCanvas3D);
            m_oLabyrinth.setCamera(m_oCamera);
            try {
                // A level that fails to load is logged and rethrown, which aborts init.
                m_oLabyrinth.loadLevel(m_urlLevel);
            }
            catch (Exception ex) {
                Debug.out(getClass().getName(), ex, Debug.LEVEL_CRITICAL);
                throw ex;
            }

			// Created only when monsters are not switched off, with the level URL and the
			// requested number.
			if (m_iMonsterAmount != 0)  {
  		     m_oMonsterChannel = new MonsterChannel(m_oLabyrinth, m_urlLevel, m_iMonsterAmount);
			 }

			ID idPacman = null;
			// In demo mode no own pacman is created; the labyrinth's active pacman is used.
			if (!m_bDemoMode) {
				if (m_bShowIntro && (m_oIntro != null)) {
				    m_oPacman = new Pacman(m_oLabyrinth, m_oIntro.getSelectedPacmanModel(), m_oIntro.getSelectedSpielModus());
				}
				else {
				    m_oPacman = new Pacman(m_oLabyrinth);
				}

                                idPacman = m_oPacman.getID();
                                // The start position is looked up per pacman ID, and both the
                                // pacman and the labyrinth are given its position and line of
                                // sight.
                                Position oPosition = m_oLabyrinth.getNextPacmanStartPosition(idPacman);
        		m_oPacman.setLineOfSight(oPosition.getLineOfSight());
        		m_oPacman.setPacmanPos(oPosition.getPosition());
        		m_oLabyrinth.setPacman(idPacman, m_oPacman);
        		m_oLabyrinth.setPacmanPos(idPacman, oPosition.getPosition());
        		// eigenen Pacman als aktiven Pacman festlegen
   	     		m_oLabyrinth.setActivePacmanID(idPacman);
			}
			else {
    			idPacman = m_oLabyrinth.getActivePacmanID();
                m_oPacman = m_oLabyrinth.getPacman(idPacman);
			}


            // eigenen Pacman den anderen Spielen mitteilen
			if (m_bMultiplayerGame) {
				PacmanSpawnedContent oPacmanSpawnedContent = null;
				if (m_bShowIntro && (m_oIntro != null)) {
				    oPacmanSpawnedContent = new PacmanSpawnedContent(m_oPacman, m_oIntro.getSelectedPacmanModel(), m_oIntro.getSelectedSpielModus());
				}
				else {
				    oPacmanSpawnedContent = new PacmanSpawnedContent(m_oPacman);
				}
	            Message oMessage = new Message(m_idSelf, oPacmanSpawnedContent, MessageService.RECIPIENT_GAME);
	            m_oMessageService.sendMessage(oMessage, MessageService.SEND_NETWORK, 0);
			}

            // The local pacman and the camera are registered as listeners, so key and network
            // messages routed by the message service can reach them.
            m_oMessageService.addMessageListener(m_oPacman);
            m_oMessageService.addMessageListener(m_oCamera);

            // The overview is built after the local pacman has been registered with the labyrinth.
            m_oLabyrinth.setOverview(new Overview(m_oLabyrinth));

        }
        catch (P3DException ex) {
            Debug.out(getClass().getName(), "+ error occured during game building: " + ex, Debug.LEVEL_CRITICAL);
            throw ex;
        }

        // The overview gets a fixed size of 200 by 300 and fills the center of its panel.
        m_oLabyrinth.getOverview().setSize(200,300);
        m_oGameFrame.panelOverview.add(m_oLabyrinth.getOverview(), BorderLayout.CENTER);
        // One KeyControl is wired to the active pacman's ID and the camera's ID. It is attached to
        // the frame, the canvas and the overview, so key presses work whichever of them has focus.
        KeyControl oKeyControl = new KeyControl(new ID(), m_oLabyrinth.getActivePacmanID(), m_oCamera.getID());
        m_oGameFrame.addKeyListener (oKeyControl);
        oCanvas3D.addKeyListener(oKeyControl);
        m_oLabyrinth.getOverview().addKeyListener(oKeyControl);

        // A separate VirtualUniverse and Locale hold the camera's view branch and the content
        // branch built below.
        VirtualUniverse oUniverse = new VirtualUniverse();
        Locale oLocale = new Locale(oUniverse);

        oLocale.addBranchGraph(m_oCamera.buildViewBranch());
        oLocale.addBranchGraph(buildContentBranch());

        m_oGameFrame.panelView3D.add(oCanvas3D, BorderLayout.CENTER);
        m_oGameFrame.show();

        // Set before the replay, so replayed messages are handled instead of being queued again.
        m_bIsRunning = true;

        Debug.out(getClass().getName(), "+ initialization done.", Debug.LEVEL_NOTICE);

        // vor dem Start eingetroffene Nachrichten nachtraeglich verarbeiten
        if (m_vecPreRunningMessages.size() > 0) {
            Debug.out(getClass().getName(), "+ processing of " + m_vecPreRunningMessages.size() + " post init messages...", Debug.LEVEL_NOTICE);
            Object oThis = null;
            for (int i = 0; i < m_vecPreRunningMessages.size(); i++) {
                oThis = m_vecPreRunningMessages.get(i);
                if (oThis instanceof Message) getMessage((Message) oThis);
            }
        }

    }


    // ---------------------------------------------------------------------------------------
    /**
     * erzeugt die Szene-Beschreibung mit allen (Spiel-)Objekten, dazu gehoeren
     *  - das Labyrinth
     *  - der Pacman
     *  - der / die Monster
     */
    private BranchGroup buildContentBranch() {

    	// Root of the game content; pacmans that join later hang under m_tgContent.
    	BranchGroup bgContent=new BranchGroup();
    	// die Transform-Group braucht capabilities, damit sie spaeter manupuliert werden kann
    	m_tgContent = new TransformGroup();
    	// Capabilities have to be set before the branch is compiled and goes live. CHILDREN_EXTEND
    	// allows getMessage to add pacman BranchGroups later, and the TRANSFORM bits allow the
    	// mouse behaviors to change the transform.
    	m_tgContent.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    	m_tgContent.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    	m_tgContent.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    	m_tgContent.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    	m_tgContent.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);

        bgContent.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        bgContent.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        bgContent.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

        // With --withmouselistener, zoom, rotate and translate behaviors all act on m_tgContent
        // within a sphere of radius 1000 around the origin.
        if (m_bUseMouseListener) {
	    	// Sensitiven Bereich schaffen
	    	BoundingSphere boundsScene = new BoundingSphere(new Point3d(0.0,0.0,0.0), 1000.0);

	    	// Maus-Behavior einfuegen
	    	MouseBehavior bvrMouseZoom = new MouseZoom();
	    	bvrMouseZoom.setTransformGroup(m_tgContent);
	    	bvrMouseZoom.setSchedulingBounds(boundsScene);
	    	m_tgContent.addChild(bvrMouseZoom);

	    	MouseBehavior bvrMouseRotate = new MouseRotate();
	    	bvrMouseRotate.setTransformGroup(m_tgContent);
	    	bvrMouseRotate.setSchedulingBounds(boundsScene);
	    	m_tgContent.addChild(bvrMouseRotate);

	    	MouseBehavior bvrMouseTranslate = new MouseTranslate();
	    	bvrMouseTranslate.setTransformGroup(m_tgContent);
	    	bvrMouseTranslate.setSchedulingBounds(boundsScene);
	    	m_tgContent.addChild(bvrMouseTranslate);
        }

	    // The behavior is attached to the root branch rather than to the transform group and is
	    // given this game.
	    GameStartBehavior oGameStartBehavior = new GameStartBehavior(this);
	    bgContent.addChild(oGameStartBehavior);
	    // Labyrinth, local pacman and, when enabled, the monsters are children of m_tgContent, so
	    // a mouse transform moves them together.
	    m_tgContent.addChild(m_oLabyrinth.buildContentBranch());
	    m_tgContent.addChild(m_oPacman.getJ3DNode());
	    // The monster node is added only when a channel exists, for the same reason as in the game
	    // loop.
	    if (m_iMonsterAmount != 0)  m_tgContent.addChild(m_oMonsterChannel.getJ3DNode());
	    bgContent.addChild(m_tgContent);
	    // Compiled after every capability is set and every child is added.
	    bgContent.compile();

	    Debug.out(getClass().getName(), "scene loaded and builded in java3d.", Debug.LEVEL_NOTICE);
	    return bgContent;

    }


    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------
    // Konstruktoren
    // ---------------------------------------------------------------------------------------
    /**
     *  Default-Konstruktor
     */
    public Game() {
        // Every game gets a fresh message ID.
        m_idSelf = new ID();
        Debug.out(getClass().getName(), "message-id of game is: " + m_idSelf, Debug.LEVEL_NOTICE);
    }

	/**
	 * wertet die Kommandozeilenparameter aus
	 */
	public Game(String[] asArgs) {

		// The default constructor runs first, so the ID exists before any option is processed.
		this();

		// Option names are matched without regard to case. Options that take a value consume the
		// next argument by advancing the index, and a missing value prints a message and the help,
		// then exits with -1.
		for (int iCurrArgNo = 0; iCurrArgNo < asArgs.length; iCurrArgNo ++) {
			//
			// --help
			// Hilfeausgabe gewuenscht
			if (asArgs[iCurrArgNo].equalsIgnoreCase("--help")) {
				outputCommandLineHelp(true);
			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--withoutintro")) {
				m_bShowIntro = false;
			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--levelfile")) {
				if (iCurrArgNo +1 < asArgs.length) {
					m_sLocalLevelFileName = asArgs[++iCurrArgNo];
				}
				else {
					System.out.print("Angabe des Levels nach Parameter --levelfile fehlt\n");
					outputCommandLineHelp(true);
				}
			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--recordfile")) {
				if (iCurrArgNo +1 < asArgs.length) {
					m_sRecordLevelFileName = asArgs[++iCurrArgNo];
				}
				else {
					System.out.print("Angabe eines Dateinamens nach Parameter --recordfile fehlt\n");
					outputCommandLineHelp(true);
				}
			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--withmouselistener")) {
				m_bUseMouseListener = true;
			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--wireframesonly")) {
				m_bLabyrinthWireFrameMode = true;
			}

			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--demomode")) {
				m_bDemoMode = true;
			}

			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--debuglevel")) {
				if (iCurrArgNo +1 < asArgs.length) {
					String sDebugLevel = asArgs[++iCurrArgNo].toLowerCase();
					if (sDebugLevel.equals("notice"))
						Debug.setDebugLevel(Debug.LEVEL_NOTICE);
					else if (sDebugLevel.equals("warning"))
						Debug.setDebugLevel(Debug.LEVEL_WARNING);
					else if (sDebugLevel.equals("critical"))
						Debug.setDebugLevel(Debug.LEVEL_CRITICAL);
					else {
						System.out.print("Nur Debuglevel notice, warning und critial möglich\n");
						outputCommandLineHelp(true);
					}
				}
				else {
					System.out.print("Angabe des Debuglevels nach Parameter --debuglevel fehlt\n");
					outputCommandLineHelp(true);
				}
			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--servermode")) {
				// Sets server mode, and the next argument becomes the host the server listens on.
				m_bWeAreServer = true;
				m_bMultiplayerGame = true;

				if (iCurrArgNo +1 < asArgs.length) {
					m_sHost = asArgs[++iCurrArgNo];
				}
				else {
					System.out.print("Hostangabe nach Parameter --servermode fehlt\n");
					outputCommandLineHelp(true);
				}
			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--clientmode")) {
				m_bWeAreServer = false;
				m_bMultiplayerGame = true;

				if (iCurrArgNo +1 < asArgs.length) {
					m_sHost = asArgs[++iCurrArgNo];
				}
				else {
					System.out.print("Hostangabe nach Parameter --clientmode fehlt\n");
					outputCommandLineHelp(true);
				}

			}
			else if (asArgs[iCurrArgNo].equalsIgnoreCase("--monsteramount")) {
				if (iCurrArgNo +1 < asArgs.length) {
					String sMonsterAmount = asArgs[++iCurrArgNo];
					try {
						// Any integer is accepted here; text that is not a number prints the help
						// and exits.
						m_iMonsterAmount = new Integer(sMonsterAmount).intValue();
					}
					catch (Exception ex) {
						System.out.print("Falsches Format für Parameter --monsteramount [Zahl]\n");
						outputCommandLineHelp(true);
					}
				}
				else {
					System.out.print("Zahlenangabe nach Parameter --monsteramount fehlt\n");
					outputCommandLineHelp(true);
				}
			}
		}
	}

    // ---------------------------------------------------------------------------------------
    /**
     * gibt die Hilfe zu den Kommandozeilenparametern aus und beendet auf Wunsch das Programm
     */
    private void outputCommandLineHelp(boolean bExit) {
        // The help text lists every option the constructor understands.
        System.out.println("BelleVel - Hilfe fuer die Kommandozeilenparameter\n");
        System.out.println(
	        "--help               zeigt diese Liste der moeglichen Kommandozeilenparameter,\n"
	      + "                     ihrer Optionen und Funktionsweise\n"
	      + "--withoutintro       startet BelleVel ohne Intro und laedt direkt das Default-\n"
	      + "                     Level oder das mit dem --levelfile übergebene Level\n"
	      + "--levelfile          laedt das angegebene Level mit dem Dateinamen filename,\n"
	      + "  [ filename ]       wenn der Parameter --withoutintro ebenfalls angegeben\n"
	      + "                     wurde. Zu beachten ist, dass der Pfad relativ zum \n"
	      + "                     aktuellen Verzeichnis gesetzt sein muss (also \n"
	      + "                     beispielsweise filename = level/level_10x10.p3d)\n"
	      + "--withmouselistener  aktiviert Mouselistener für die gesamte Spielszene, mit\n"
	      + "                     denen Rotation, Translation und Skalierung vorgenommen\n"
	      + "                     werden koennen\n"
	      + "--wireframesonly     statt der ausgefuellten Zellen des Labyrinths werden nur\n"
	      + "                     Linienquader gezeichnet, was insbesondere fuer grosse\n"
	      + "                     Level auf leistungsschwaecheren Rechnern interessant ist\n"
	      + "--debuglevel         setzt den Debugmodus des Spiels. critical beinhaltet\n"
	      + "  [ notice |         schwere Fehler, warning in bestimmten Situationen\n"
	      + "    warning |        unguenstige aber nicht kritische Probleme und notice\n"
	      + "    critical ]       einfache Statusmeldungen.\n"
	      + "--servermode         startet ein Netzwerkspiel im Servermodus. Der Zusatz host\n"
	      + "  host               ist eine IP-Adresse oder ein Hostname, mit dem der Server\n"
	      + "                     auf Clientanfragen horchen soll (nötig, wenn mehrere IPs\n"
	      + "                     im lokalen Rechner vorhanden sind)\n"
	      + "--clientmode         startet ein Netzwerkspiel im Clientmodus. Der Zusatz host\n"
	      + "  host               ist die IP-Adresse bzw. der Hostname des Zielservers\n"
	      + "--monsteramount      setzt die Anzahl der Monster auf den Zusatz n. Es werden\n"
	      + "  n                  allerdings nur maximal so viele Monster geladen, wie im\n"
	      + "                     Level vorgesehen. Im Netzwerkspiel hat die Einstellung nur\n"
	      + "                     Auswirkungen auf dem Rechner, auf dem die Monster erzeugt\n"
	      + "                     werden (= Serverrechner)\n"
	      );
        // Every call in the constructor passes true, so bad arguments end the program with -1.
        if (bExit == true) {
            System.exit(-1);
        }
    }


    // ---------------------------------------------------------------------------------------
    public int execute() {

        // The frame exists before the intro or the game needs it.
        m_oGameFrame = new GameFrame();

        boolean bAppIsRunning = true;
        if (m_bShowIntro) {
        	localStartIntro();
        }
        else {
        	// Without the intro, the network service is built from the command-line mode and host;
        	// in a single-player game it stays null.
        	m_oNetworkService = null;
	        if (m_bMultiplayerGame) {
	            if (m_bWeAreServer) {
	            	m_oNetworkService = new TCPServer(m_sHost);
	            }
	            else {
	            	m_oNetworkService = new TCPClient(m_sHost);
	            }

	        }
	        startGame(m_oNetworkService);
	        // erst nach startGame, sonst kann die Verbindungsmeldung (9) vor dem Anmelden des Spiels eintreffen
	        if (m_oNetworkService != null) m_oNetworkService.startNetwork();
        }

        // Always returns 0; the game keeps running on the threads already started.
        return 0;

    }

     // ---------------------------------------------------------------------------------------
     public static void main(String[] args) {

        // Wider debug lines for the log output.
        Debug.setCharsPerLine(240);
        try {
	        Game gameInstance = new Game(args);
	        int iReturnCode = gameInstance.execute();
	        // A return code of 0 only leaves main, while the other threads keep the application
	        // alive.
	        if (iReturnCode == 0) {
	        	Debug.out("bellevel.Game", "exiting main()-method, threads are running.", Debug.LEVEL_NOTICE);
	        }
	        else {
	        	System.exit(iReturnCode);
	        }
	    }
        catch (Exception ex) {
            // Only exceptions from construction or execute end up here; they are printed and main
            // returns.
            System.out.println("error: " + ex);
            ex.printStackTrace();
	    }

    }


}
