/*
 * Runs the game's 3D intro and its keyboard-driven menu until a game is started or the program
 * quits. The constructor takes the Game and its frame, and showIntro builds the scene graph. That
 * graph is a Switch whose child 0 is the fly-in scene and whose child 1 holds the room together
 * with the menu. Key presses go through keyPressed, which dispatches on currentState, and then
 * through menuHandler, which dispatches on the active menu slice. Multiplayer choices create a
 * TCPServer or TCPClient, and networkStatus moves the menu on as the connection succeeds or fails.
 * Every start or quit path calls hideIntro first and then hands control to Game.
 */
package bellevel.intro;

import com.mnstarfire.loaders3d.Inspector3DS;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import bellevel.Game;
import bellevel.net.NetworkListener;
import bellevel.net.NetworkMessage;
import bellevel.net.NetworkService;
import bellevel.net.TCPClient;
import bellevel.net.TCPServer;
import bellevel.util.Debug;
import bellevel.util.LevelMetaInfo;

/**
 * "Präsentation" des Spiels, <br>
 * Menuesteuerung
 * 
 */
public class Intro implements KeyListener, NetworkListener
{
	/** eigentlicher Intro-Bereich */
	private PacmanRoomScene room_scene = null;

	/** Anflug ins Titel-Bild */
	private EnteringRoomScene entering_scene = null;

	/** Menuepunkte */
	private TransformGroup menueTG = null;

	/**
	 * Hinein-Anflug / Raum: auch vor dem Start des Spiels innerhalb der Introphase
	 * durch das umschalten der Children wählbar
	 */
	private Switch mainSW = null;

	/**
	 * Built once in showIntro and reused on later calls as long as hideIntro keeps it, which
	 * happens when inMemory is true.
	 */
	private BranchGroup introBranch = null;

	/**
	 * aktueller Status der Introphase
	 */
	private static final int NAV_ENTERING = 1;

	private static final int NAV_MENU = 2;

	private static final int NAV_CREDITS = 3;

	private static final int NAV_LEAVING = 4;

	private static final int NAV_MOVINGTOCREDITS = 5;

	private static final int NAV_MOVING_CREDITS_TO_MENU = 6;

	/**
	 * keyPressed routes each key by this value, so a state without a case there ignores all keys.
	 */
	private int currentState = NAV_ENTERING;

	/**
	 * Menü
	 */
	private MenuContainer menu = new MenuContainer();

	/**
	 * Grundlegende Richtungsvorgaben
	 */
	private static final boolean UP = true, DOWN = false;

	/**
	 * Menueslices
	 */

	// primary
	private int MENU_HAUPT; // main-menu

	/**
	 * Each of these slice ids gets its value from menu.addSlice or menu.cloneSlice in
	 * createMenuEntries; until that runs they are all 0, and menuHandler compares against them at
	 * runtime.
	 */
	private int MENU_SPIELTYP; // new Spiel

	private int MENU_MULTIPLAYER; // Multiplayer

	private int MENU_OPTIONS; // Spieloption

	// secondary
	private int MENU_CLIENT_SERVERIP;

	/**
	 * This slice has no selectable items; only ESC is handled while it is shown, and it then
	 * closes the network and returns to IP input.
	 */
	private int MENU_CLIENT_CONNECT;

	private int MENU_CLIENT_NOIP;

	private int MENU_CLIENT_CRASHED;

	/**
	 * Clone of MENU_SINGLE_PACMAN, shown once a client connection succeeds; its own
	 * MenuEntry_SelectPacman is looked up by class whenever it is needed.
	 */
	private int MENU_CLIENT_PACMAN;

	/**
	 * Clone of MENU_SINGLE_LEVEL used on the server path; its Zurück closes the network, unlike
	 * the single-player slice.
	 */
	private int MENU_SERVER_LEVEL;

	/**
	 * Clone of MENU_CLIENT_CRASHED with the same text, but menuHandler routes its Zurück to the
	 * multiplayer slice instead of IP input.
	 */
	private int MENU_SERVER_CRASHED;

	/**
	 * Clone of MENU_CLIENT_CONNECT; ESC here closes the server and goes back to host selection.
	 */
	private int MENU_SERVER_CONNECT;

	private int MENU_SERVER_STARTED;

	/**
	 * Clone of MENU_SINGLE_PACMAN; its entry also stores the game mode chosen in
	 * MENU_SERVER_SPIELMODUS.
	 */
	private int MENU_SERVER_PACMAN;

	private int MENU_SERVER_SPIELMODUS;

	/**
	 * Entry 0 is Zurück, and entries 1 to 5 are the addresses in server_hosts, so entry k starts
	 * the server on server_hosts[k-1].
	 */
	private int MENU_SERVER_IPSELECT;

	private int MENU_SINGLE_LEVEL;

	private int MENU_SINGLE_PACMAN;

	private int MENU_SINGLE_SPIELMODUS;

	/**
	 * IP-Eingabefeld
	 */
	private MenuEntry_IPInputField ip_C_Entry = null;

	/**
	 * Levelauswahl Eintrag
	 */
	private MenuEntry_LevelInfo lvl_Entry = null;

	/**
	 * Server - Hostname Eintrag
	 */
	private MenuEntry_SimpleText server_host_Entry = null;

	/**
	 * aufräum - optionen Eintrag
	 */
	private MenuEntry_JaNeinSimpleText cleanup_Entry = null;

	/**
	 * Pacman-Auswahl Eintrag
	 */
	private MenuEntry_SelectPacman sel_pacman_Entry = null;

	/**
	 * Host-Spielplätze
	 */
	private String server_hosts[] = new String[5];

	/**
	 * Programm-Option
	 */
	private boolean inMemory = true;

	/**
	 * Never null, because the constructor rejects null.
	 */
	private Game game = null;

	/**
	 * Taken from game in the constructor and set to null by hideIntro.
	 */
	private JFrame frame = null;

	/**
	 * Created by initializeNetwork and cleared by terminateNetwork; hideIntro keeps it so it can
	 * be passed to game.startGame.
	 */
	private NetworkService networkService = null;

	/**
	 * 3D Manager
	 */
	private static GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();

	/**
	 * Created anew on every showIntro call, together with universe.
	 */
	private Canvas3D canvas = null;

	private SimpleUniverse universe = null;

	/**
	 * 
	 * 
	 * Pacman - Intro
	 * 
	 * 
	 */
	public Intro(Game game)
	{
		// Fails fast, because the frame, the quit path and every game start depend on game.
		if (game == null) { throw new IllegalArgumentException("uups. game is null."); }
		this.game = game;
		// The frame is read once here; showIntro puts its canvases into this frame's content pane.
		this.frame = game.getGameFrame();
	}

	/**
	 * iniziert das intro und schaltet den frame auf 3D um
	 */
	public void showIntro()
	{
		// Shows a LoadingCanvas while the Java 3D scene is built, then swaps it for the Canvas3D
		// and starts the fly-in.
		Debug.out(getClass().getName(), "showIntro() called.", Debug.LEVEL_NOTICE);
		long sTime = System.currentTimeMillis();

		// detect server ips
		checkServerHosts();

		// The menu is built only once, and only after checkServerHosts has filled server_hosts,
		// because the host-selection slice creates one item per non-null address.
		if (menueTG == null)
		{
			menueTG = createMenuEntries();
		}

		// Placeholder that fills the frame while models load; it is removed again once the branch
		// graph is live.
		Canvas loading = new LoadingCanvas();
		loading.setSize(frame.getWidth(), frame.getHeight());
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add("Center", loading);
		frame.setVisible(true);

		canvas = new Canvas3D(config);
		universe = new SimpleUniverse(canvas);

		// Main-Bereich
		if (room_scene == null)
		{
			room_scene = new PacmanRoomScene(universe, this);
		}

		// Anflug
		if (entering_scene == null)
		{
			entering_scene = new EnteringRoomScene(universe, this);
		}

		// einbinden der Objektebenen
		if (introBranch == null)
		{
			// The Switch starts on child 0, the fly-in; the switch capabilities must be set before
			// compile and before the graph goes live, so that enteringSceneDone and menuHandler
			// can later call setWhichChild.
			introBranch = new BranchGroup();
			mainSW = new Switch(0);
			mainSW.setCapability(Switch.ALLOW_SWITCH_WRITE);
			mainSW.setCapability(Switch.ALLOW_SWITCH_READ);
			mainSW.setBounds(Defaults.BIG_BOUNDS);

			// Entering
			mainSW.addChild(entering_scene.createEnteringScene());

			// Room
			TransformGroup tg = new TransformGroup();
			// Room geometry and menu share one group, which becomes Switch child 1.
			tg.addChild(room_scene.createRoom());
			tg.addChild(menueTG);
			mainSW.addChild(tg);

			introBranch.addChild(mainSW);
			// Compiled only when the branch is first built; later calls reuse the same branch.
			introBranch.compile();
		}
		// Attached to the universe created in this call.
		universe.addBranchGraph(introBranch);

		// Replaces the loading placeholder with the 3D canvas in the same Center position.
		frame.getContentPane().remove(loading);
		loading = null;
		frame.getContentPane().add("Center", canvas);
		// Registered on both the frame and the canvas, so key presses reach keyPressed whichever
		// of the two has keyboard focus.
		frame.addKeyListener(this);
		canvas.addKeyListener(this);
		frame.setVisible(true);

		// Moves the first transform of the viewing platform to (-1.3, 0, 10), which sets the
		// starting camera for the fly-in.
		Transform3D universeTransform = new Transform3D();
		universeTransform.set(new Vector3d(-1.3, 0.0, 10.0));
		universe.getViewingPlatform().getMultiTransformGroup().getTransformGroup(0).setTransform(
				universeTransform);

		long eTime = System.currentTimeMillis();
		// Integer division gives whole seconds, so a 2900 ms load is logged as 2.
		Debug.out(getClass().getName(), "Introladenzeit : " + ((eTime - sTime) / 1000) + " Sekunden\n",
				Debug.LEVEL_NOTICE);

		// Starts the fly-in; enteringSceneDone is the hand-over to the room and menu, and ESC in
		// enteringHandler also calls it.
		entering_scene.setEnable(true);
	}

	/**
	 * entlädt das Menu aus dem Hauptspeicher wenn die Option abgeschaltet ist
	 */
	public void hideIntro()
	{
		// Must follow showIntro, because it uses canvas and frame without null checks.
		Debug.out(getClass().getName(), "hideIntro() called. inMemory = " + (inMemory ? "true" : "false"),
				Debug.LEVEL_NOTICE);
		if (networkService != null)
		{
			// Only detaches this listener; the service stays open because the multiplayer start
			// paths pass it to game.startGame right after this call.
			networkService.removeNetworkListener(this);
		}
		canvas.removeKeyListener(this);
		frame.removeKeyListener(this);
		frame.getContentPane().remove(canvas);
		frame = null;
		ip_C_Entry = null;
		server_host_Entry = null;
		cleanup_Entry = null;
		// After this, menu is null, so every caller in menuHandler calls hideIntro as its last
		// menu action before starting or quitting.
		menu = null;

		universe = null;
		canvas = null;

		// When inMemory is false, the scenes and scene graph are dropped too; otherwise they are
		// kept for the next showIntro.
		if (!inMemory)
		{
			room_scene = null;
			entering_scene = null;
			introBranch = null;
			menueTG = null;
		}
		// Asks the VM to collect the intro objects that were just released.
		Runtime.getRuntime().gc();
	}

	/**
	 * Optionen
	 */
	public void setCleanUp(boolean inMemory)
	{
		// The same flag that the options slice's Weiter item sets from the Ja/Nein entry.
		this.inMemory = inMemory;
	}

	/**
	 * Levelauswahl vom Menu
	 */
	public LevelMetaInfo getSelectedLevel()
	{
		// lvl_Entry points to the level entry of the slice last handled in menuHandler, either
		// single-player or server, so this returns that slice's selection.
		return lvl_Entry.getLevelInfo();
	}

	/**
	 * Pacmanauswahl
	 */
	public String getSelectedPacmanModel()
	{
		// sel_pacman_Entry is reassigned in menuHandler to the entry of the pacman slice in use,
		// so this reads the single-player, server or client selection.
		return this.sel_pacman_Entry.getSelectedPacmanModel();
	}

	/**
	 * On the server path, this value is set by selectSpielModus in the MENU_SERVER_SPIELMODUS
	 * handler just before the game starts.
	 */
	public boolean getSelectedSpielModus()
	{
		return this.sel_pacman_Entry.getSelectedSpielModus();
	}

	/**
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*
	 * 
	 * intro
	 * 
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*
	 */

	/**
	 * erzeugt alle Menueeintrage
	 */
	private TransformGroup createMenuEntries()
	{
		// The whole menu sits at (-6, 12, -70) inside the room group, and every item point below
		// is relative to that origin.
		TransformGroup objRoot = new TransformGroup();
		Transform3D t3d = new Transform3D();
		t3d.setTranslation(new Vector3f(-6, 12, -70));
		objRoot.setTransform(t3d);

		// * * * * * * * *
		// * M E N U *
		// * * * * * * * *
		MENU_HAUPT = menu.addSlice();
		// menuHandler numbers the choices in addItem order: new game 0, repeat intro 1, credits 2,
		// options 3, quit 4.
		menu.addItem(MENU_HAUPT, "Neues Spiel starten ", new Point3f(0, 0, 0));
		menu.addItem(MENU_HAUPT, "Intro wiederholen ", new Point3f(0, -1.5f, 0));
		menu.addItem(MENU_HAUPT, "Credits ", new Point3f(0, -3, 0));
		menu.addItem(MENU_HAUPT, "Optionen ", new Point3f(0, -4.5f, 0));
		menu.addItem(MENU_HAUPT, "Beenden ", new Point3f(0, -6.5f, 0));

		MENU_SPIELTYP = menu.addSlice();
		// The title is added with addEntry, and menuHandler numbers the items from the first
		// addItem: Singleplayer 0, Multiplayer 1, Zurück 2.
		menu.addEntry(MENU_SPIELTYP, new MenuEntry_SimpleText("Neues Spiel ", new Point3f(7, 3, 0)));
		menu.addItem(MENU_SPIELTYP, "Singleplayer ", new Point3f(0, 0, 0));
		menu.addItem(MENU_SPIELTYP, "Multiplayer ", new Point3f(0, -1.5f, 0));
		menu.addItem(MENU_SPIELTYP, "Zurück ", new Point3f(0, -3.5f, 0));

		MENU_OPTIONS = menu.addSlice();
		// The Ja/Nein entry starts as false and is then flipped when needed, so it shows the
		// current inMemory value (true by default).
		cleanup_Entry = new MenuEntry_JaNeinSimpleText(new Point3f(10, -1.5f, 0), false);
		menu.addEntry(MENU_OPTIONS, cleanup_Entry);
		menu.addEntry(MENU_OPTIONS, new MenuEntry_SimpleText("Optionen ", new Point3f(6, 3, 0)));
		if (cleanup_Entry.getState() != inMemory)
		{
			cleanup_Entry.changeState();
		}
		// Item order gives toggle 0, Weiter 1 and Abbruch 2, which are the indexes the
		// MENU_OPTIONS handler uses.
		menu.addItem(MENU_OPTIONS, "Intro im Speicher halten ", new Point3f(-1.5f, -1.5f, 0));
		menu.addItem(MENU_OPTIONS, "Weiter ", new Point3f(-1.5f, -6, 0));
		menu.addItem(MENU_OPTIONS, "Abbruch ", new Point3f(-1.5f, -7.5f, 0));

		MENU_MULTIPLAYER = menu.addSlice();
		menu.addEntry(MENU_MULTIPLAYER, new MenuEntry_SimpleText("Spieltyp wählen ", new Point3f(
				6.5f, 3, 0)));
		// Client 0, Server 1, Zurück 2.
		menu.addItem(MENU_MULTIPLAYER, "Client anmelden ", new Point3f(0, 0, 0));
		menu.addItem(MENU_MULTIPLAYER, "Server starten ", new Point3f(0, -1.5f, 0));
		menu.addItem(MENU_MULTIPLAYER, "Zurück ", new Point3f(0, -3.5f, 0));

		/*
		 * Client-Anmeldung
		 */
		MENU_CLIENT_SERVERIP = menu.addSlice();
		// Keeps the typed address; menuHandler looks it up again by class on every key while this
		// slice is active.
		ip_C_Entry = new MenuEntry_IPInputField(15, new Point3f(1, -3, 0));
		menu.addEntry(MENU_CLIENT_SERVERIP, ip_C_Entry);
		menu.addEntry(MENU_CLIENT_SERVERIP, new MenuEntry_SimpleText(
				"Bitte Server-Adresse eingeben ", new Point3f(-1, -1, 0)));
		// Annehmen 0, Löschen 1, Zurück 2; the three sit on one row, so LEFT and RIGHT move
		// between them.
		menu.addItem(MENU_CLIENT_SERVERIP, "Annehmen ", new Point3f(-1, -7.5f, 0));
		menu.addItem(MENU_CLIENT_SERVERIP, "Löschen ", new Point3f(5, -7.5f, 0));
		menu.addItem(MENU_CLIENT_SERVERIP, "Zurück ", new Point3f(10, -7.5f, 0));

		MENU_CLIENT_NOIP = menu.addSlice();
		menu.addEntry(MENU_CLIENT_NOIP, new MenuEntry_SimpleText("Bitte korrekte IP eingeben ",
				new Point3f(0.5f, -2, 0)));
		menu.addItem(MENU_CLIENT_NOIP, "Zurück ", new Point3f(4.5f, -4, 0));

		/*
		 * Spiel Starten
		 */
		MENU_SINGLE_LEVEL = menu.addSlice();
		// Naechstes 0, Vorheriges 1, OK 2 and Zurück 3 operate on this entry; initialize is called
		// each time the slice is entered from Spieltyp.
		lvl_Entry = new MenuEntry_LevelInfo();
		menu.addEntry(MENU_SINGLE_LEVEL, lvl_Entry);
		menu.addEntry(MENU_SINGLE_LEVEL, new MenuEntry_SimpleText("Bitte Level wählen ", new Point3f(
				6, 3, 0)));
		menu.addItem(MENU_SINGLE_LEVEL, "Naechstes ", new Point3f(-2.5f, -7.5f, 0));
		menu.addItem(MENU_SINGLE_LEVEL, "Vorheriges ", new Point3f(3, -7.5f, 0));
		menu.addItem(MENU_SINGLE_LEVEL, "OK ", new Point3f(8.5f, -7.5f, 0));
		menu.addItem(MENU_SINGLE_LEVEL, "Zurück ", new Point3f(11, -7.5f, 0));

		MENU_CLIENT_CONNECT = menu.addSlice();
		menu.addEntry(MENU_CLIENT_CONNECT, new MenuEntry_SimpleText("Verbinden zum Netzwerk... ",
				new Point3f(0, -2, 0)));
		menu.addEntry(MENU_CLIENT_CONNECT, new MenuEntry_SimpleText("ESC - Abbruch ", new Point3f(
				2.5f, -4, 0)));

		MENU_CLIENT_CRASHED = menu.addSlice();
		menu.addEntry(MENU_CLIENT_CRASHED, new MenuEntry_SimpleText(
				"Keine Verbindungsaufbau möglich ", new Point3f(-1.5f, -2, 0)));
		menu.addItem(MENU_CLIENT_CRASHED, "Zurück ", new Point3f(4.5f, -4, 0));

		/*
		 * server oeffnen
		 */
		MENU_SERVER_STARTED = menu.addSlice();
		// The placeholder text is replaced with networkService.getHost() in networkStatus once the
		// server reports it is connected.
		server_host_Entry = new MenuEntry_SimpleText("test-text", new Point3f(5, -2, 0));
		menu.addEntry(MENU_SERVER_STARTED, server_host_Entry);
		menu.addEntry(MENU_SERVER_STARTED, new MenuEntry_SimpleText("Server gestartet ",
				new Point3f(6, 3, 0)));
		menu.addEntry(MENU_SERVER_STARTED, new MenuEntry_SimpleText("Host ist", new Point3f(1, -2,
				0)));
		// Weiter 0 leads to server level choice; Abbruch 1 closes the server.
		menu.addItem(MENU_SERVER_STARTED, "Weiter ", new Point3f(1.5f, -4, 0));
		menu.addItem(MENU_SERVER_STARTED, "Abbruch ", new Point3f(6, -4, 0));

		/*
		 * Pacmanauswahl
		 */
		MENU_SINGLE_PACMAN = menu.addSlice();
		// The field keeps this single-player entry until menuHandler looks up another pacman
		// slice's entry.
		sel_pacman_Entry = new MenuEntry_SelectPacman();
		menu.addEntry(MENU_SINGLE_PACMAN, sel_pacman_Entry);
		menu.addEntry(MENU_SINGLE_PACMAN, new MenuEntry_SimpleText("Bitte Pacman wählen ",
				new Point3f(6, 3, 0)));
		menu.addItem(MENU_SINGLE_PACMAN, "Naechstes ", new Point3f(-2.5f, -7.5f, 0));
		menu.addItem(MENU_SINGLE_PACMAN, "Vorheriges ", new Point3f(3, -7.5f, 0));
		menu.addItem(MENU_SINGLE_PACMAN, "OK ", new Point3f(8.5f, -7.5f, 0));
		menu.addItem(MENU_SINGLE_PACMAN, "Zurück ", new Point3f(11, -7.5f, 0));

		MENU_SERVER_SPIELMODUS = menu.addSlice();
		menu.addEntry(MENU_SERVER_SPIELMODUS, new MenuEntry_SimpleText("Spielmodus ", new Point3f(7,
				3, 0)));
		menu.addItem(MENU_SERVER_SPIELMODUS, "Miteinander ", new Point3f(0, 0, 0));
		menu.addItem(MENU_SERVER_SPIELMODUS, "Gegeneinander ", new Point3f(0, -1.5f, 0));
		menu.addItem(MENU_SERVER_SPIELMODUS, "Zurück ", new Point3f(0, -3.5f, 0));

		// The clones are made after their source slices are filled, and the handlers reach each
		// clone's level or pacman entry by slice id through getEntryByClass.
		MENU_SERVER_LEVEL = menu.cloneSlice(MENU_SINGLE_LEVEL);
		MENU_SERVER_CONNECT = menu.cloneSlice(MENU_CLIENT_CONNECT);
		MENU_SERVER_CRASHED = menu.cloneSlice(MENU_CLIENT_CRASHED);
		MENU_SERVER_PACMAN = menu.cloneSlice(MENU_SINGLE_PACMAN);
		MENU_CLIENT_PACMAN = menu.cloneSlice(MENU_SINGLE_PACMAN);

		/*
		 * server - IP auswahl
		 */
		MENU_SERVER_IPSELECT = menu.addSlice();
		menu.addEntry(MENU_SERVER_IPSELECT, new MenuEntry_SimpleText("Host-IP wählen ", new Point3f(
				6, 3, 0)));
		// Zurück is added first so that it is entry 0 and the host addresses become entries 1 to
		// 5.
		menu.addItem(MENU_SERVER_IPSELECT, "Zurück ", new Point3f(0, -8, 0));
		for (int i = 0; i < 5; i++)
		{
			if (server_hosts[i] != null)
			{
				Debug.out(getClass().getName(), "found host " + server_hosts[i]
						+ ". adding to server_hosts.", Debug.LEVEL_NOTICE);
				// Hosts are stacked downward from y = 0 in steps of 1.5, so the fifth host sits at
				// -6, above Zurück at -8.
				menu.addItem(MENU_SERVER_IPSELECT, server_hosts[i], new Point3f(0, -i * 1.5f, 0));
			}
		}
		// Attaches the slices built above under the translated root.
		objRoot.addChild(menu.getMenu());
		return objRoot;
	}

	/**
	 * Einladen der Modelle 3DS
	 */
	static public TransformGroup loadTGfrom3DS(String file)
	{
		// The path is relative to the working directory, so the models must lie in ./models/intro
		// under the directory the program runs in.
		Debug.out(Intro.class.getName(), new String("Loading: ./models/intro/" + file), Debug.LEVEL_NOTICE);

		// einlesen des 3DS
		Inspector3DS loader = new Inspector3DS("./models/intro/" + file);
		// Texture lighting must be set before parseIt for the loaded model to use it.
		loader.setTextureLightingOn();
		loader.parseIt();

		return loader.getModel();
	}
	/*
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^ /** internal
	 * initialisations /
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^
	 */

	/**
	 * setzt Position und Rotation der View-Plattform
	 */
	private void setViewPosition(int value)
	{
		// Builds basic times ext, so in the credits case the 70 degree turn about Y (about 1.22
		// rad) happens at the translated menu position; values without a case leave the identity
		// transform.
		Transform3D basic = new Transform3D();
		Transform3D ext = new Transform3D();
		switch (value)
		{
			case NAV_ENTERING:
				basic.setTranslation(new Vector3d(0, 0, 2.5));
				break;
			case NAV_MENU:
				basic.setTranslation(new Vector3f(0, 10, -38));
				break;
			case NAV_CREDITS:
				basic.setTranslation(new Vector3f(0, 10, -38));
				ext.rotY(70.0 / 180.0 * Math.PI);
				basic.mul(ext);
				break;
			default:
				break;
		}
		universe.getViewingPlatform().getViewPlatformTransform().setTransform(basic);
	}

	/**
	 * auslesen der eigenen IP-Adressen
	 */
	private void checkServerHosts()
	{
		// Fills server_hosts with at most five addresses of the local host name, falling back to
		// one local address and finally to 127.0.0.1.
		InetAddress[] localHosts = null;
		int count = 0;
		try
		{
			localHosts = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			// Capped at five because server_hosts has five slots and the host-selection slice
			// offers at most five addresses.
			if (localHosts.length > 5)
			{
				count = 5;
			}
			else if (localHosts.length > 0)
			{
				count = localHosts.length;
			}
			// An empty lookup result still leaves one address, taken from getLocalHost.
			if (count > 0)
			{
				for (int i = 0; i < count; i++)
				{
					server_hosts[i] = new String(localHosts[i].getHostAddress());
				}
			}
			else
			{
				server_hosts[0] = new String(InetAddress.getLocalHost().getHostAddress());
			}
		}
		catch (Exception ex)
		{
			Debug.out(Intro.class.getName(), ex + " in checkServerHosts().\nSetting default.",
					Debug.LEVEL_NOTICE);
			// A new array discards any addresses stored before the failure, so only the fallback
			// address remains.
			server_hosts = new String[5];
			try
			{
				server_hosts[0] = new String(InetAddress.getLocalHost().getHostAddress());
			}
			catch (UnknownHostException ex2)
			{
				server_hosts[0] = new String("127.0.0.1");
			}
		}
	}

	/*
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^ /** NetworkListener
	 * /
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^
	 */
	public void networkMessageReceived(NetworkMessage message)
	{

	}

	/**
	 * Reacts only to STATUS_CRASHED and STATUS_CONNECTED from the NetworkListener interface; any
	 * other status, or a call with no service, leaves the menu unchanged.
	 */
	public void networkStatus(int status)
	{
		if (networkService != null)
		{
			if (networkService.isServer())
			{
				if (status == STATUS_CRASHED) // Verbindungsfehler
				{
					menu.setActiveSlice(MENU_SERVER_CRASHED);
				}
				else if (status == STATUS_CONNECTED) // verbunden
				{
					// The text entry of the started slice is fetched again and given the host the
					// server reports before that slice is shown.
					server_host_Entry = (MenuEntry_SimpleText) menu
							.getEntryByClass(
									MENU_SERVER_STARTED,
									MenuEntry_SimpleText.class);
					server_host_Entry.setString(networkService.getHost());
					menu.setActiveSlice(MENU_SERVER_STARTED);
				}
			}
			else
			{
				if (status == STATUS_CRASHED) // Verbindungsfehler
				{
					menu.setActiveSlice(MENU_CLIENT_CRASHED);
				}
				else if (status == STATUS_CONNECTED) // verbunden
				{
					((MenuEntry_SelectPacman) menu
							.getEntryByClass(
									MENU_CLIENT_PACMAN,
									MenuEntry_SelectPacman.class)).initialize();
					menu.setActiveSlice(MENU_CLIENT_PACMAN);
				}
			}
		}
	}

	/**
	 * The listener is added before startNetwork, so status changes raised while starting reach
	 * networkStatus.
	 */
	private void initializeNetwork(boolean isServer, String ip)
	{
		if (isServer)
		{
			networkService = new TCPServer(ip);
		}
		else
		{
			networkService = new TCPClient(ip);
		}
		networkService.addNetworkListener(this);
		networkService.startNetwork();
	}

	/**
	 * Safe to call with no service; the field always ends as null, so a later initializeNetwork
	 * creates a new service.
	 */
	private void terminateNetwork()
	{
		if (networkService != null)
		{
			networkService.removeNetworkListener(this);
			networkService.closeNetwork();
		}
		networkService = null;
	}

	/*
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^ /**
	 * KeyListener /
	 * ^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^*^
	 */
	public void keyTyped(KeyEvent k_event)
	{
	}

	public void keyReleased(KeyEvent k_event)
	{
	}

	/**
	 * The key code is taken from the event and handled by the handler that belongs to the current
	 * intro phase.
	 */
	public void keyPressed(KeyEvent k_event)
	{
		int key = k_event.getKeyCode();
		switch (currentState)
		{
			case NAV_ENTERING:
				enteringHandler(key);
				break;

			case NAV_MENU:
				menuHandler(key);
				break;

			case NAV_CREDITS:
				creditHandler(key);
				break;

			case NAV_MOVINGTOCREDITS:
				creditInHandler(key);
				break;

			case NAV_MOVING_CREDITS_TO_MENU:
				toMenuHandler(key);
				break;
			default:
				break;
		}
	}

	/**
	 * ESC or F1 returns to the menu phase, disables all room parts and moves the room view to
	 * position 2.
	 */
	private void menuViewHandler(int key)
	{
		if (key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_F1)
		{
			currentState = NAV_MENU;
			room_scene.setAllDisable();
			room_scene.setViewPos(2);
		}
	}

	/**
	 * While moving back from the credits, ESC goes to menuViewHandler, which returns to the menu
	 * view, and F1 goes to creditInHandler, which jumps straight to the menu state.
	 */
	private void toMenuHandler(int key)
	{
		if (key == KeyEvent.VK_ESCAPE)
		{
			menuViewHandler(key);
		}
		if (key == KeyEvent.VK_F1)
		{
			creditInHandler(key);
		}
	}

	/**
	 * Used while moving to the credits: ESC reverses the move by setting view position 3 and
	 * entering NAV_MOVING_CREDITS_TO_MENU, while F1 swaps room parts 1 and 3 for part 2 and enters
	 * the menu phase at once.
	 */
	private void creditInHandler(int key)
	{
		// ESC - zurück nach Credits transformieren
		if (key == KeyEvent.VK_ESCAPE)
		{
			currentState = NAV_MOVING_CREDITS_TO_MENU;
			room_scene.setAllDisable();
			room_scene.setViewPos(3);
		}

		// F1 - switchen ZUM Menue
		if (key == KeyEvent.VK_F1)
		{
			currentState = NAV_MENU;
			room_scene.setDisable(1);
			room_scene.setDisable(3);
			room_scene.setEnable(2);
		}
	}

	/**
	 * ESC in the credits view leads back to the menu view in the same way as menuViewHandler.
	 */
	private void creditHandler(int key)
	{
		if (key == KeyEvent.VK_ESCAPE)
		{
			currentState = NAV_MENU;
			room_scene.setAllDisable();
			room_scene.setViewPos(2);
		}
	}

	/**
	 * ESC skips the fly-in.
	 */
	private void enteringHandler(int key)
	{
		if (key == KeyEvent.VK_ESCAPE)
		{
			Debug.out(getClass().getName(), "enteringHandler(): switch to menu.", Debug.LEVEL_NOTICE);
			enteringSceneDone();
		}
	}

	/**
	 * Entering scene done. switch to main scene.
	 */
	protected void enteringSceneDone()
	{
		// The fly-in is stopped before Switch child 1 (room and menu) is shown, and the state
		// changes to NAV_MENU so that later keys reach menuHandler.
		entering_scene.setEnable(false);
		mainSW.setWhichChild(1);
		currentState = NAV_MENU;
		room_scene.setEnable(1);
	}

	/**
	 * UP and DOWN map to the menu's two step directions for slices whose items are stacked
	 * vertically.
	 */
	private void handleUPDOWN(int key)
	{
		if (key == KeyEvent.VK_UP)
		{
			menu.changeEntry(UP);
		}
		else if (key == KeyEvent.VK_DOWN)
		{
			menu.changeEntry(DOWN);
		}
	}

	/**
	 * LEFT steps like UP and RIGHT like DOWN, for slices whose items sit side by side on one row.
	 */
	private void handleLEFTRIGHT(int key)
	{
		if (key == KeyEvent.VK_LEFT)
		{
			menu.changeEntry(UP);
		}
		else if (key == KeyEvent.VK_RIGHT)
		{
			menu.changeEntry(DOWN);
		}
	}

	private void menuHandler(int key)
	{
		// The slice and entry are read before any change, so one key press is handled by exactly
		// one branch even if that branch switches slices.
		int activeSlice = menu.getActiveSlice();
		int activeEntry = menu.getActiveEntry();

		// An if-else chain is used because the slice ids are assigned at runtime, and Java switch
		// labels need constants.
		if (activeSlice == MENU_HAUPT)
		{
			handleUPDOWN(key);
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0)
				{
					menu.setActiveSlice(MENU_SPIELTYP);
				}
				else if (activeEntry == 1)
				{
					// Repeating the intro switches back to Switch child 0 and restarts the fly-in
					// in the entering phase.
					mainSW.setWhichChild(0);
					currentState = NAV_ENTERING;
					entering_scene.setEnable(true);
				}
				else if (activeEntry == 2)
				{
					// Starts the move to the credits; keys are then handled by creditInHandler.
					currentState = NAV_MOVINGTOCREDITS;
					room_scene.setEnable(3);
				}
				else if (activeEntry == 3)
				{
					menu.setActiveSlice(MENU_OPTIONS);
				}
				else if (activeEntry == 4)
				{
					// The intro is released before the program quits.
					hideIntro();
					if (game != null)
					{
						game.quit();
					}
					else
					{
						System.exit(0);
					}
				}
			}
		}
		else if (activeSlice == MENU_SPIELTYP)
		{
			handleUPDOWN(key);
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0)
				{
					// The single-player level entry is fetched and initialized each time before
					// its slice is shown.
					lvl_Entry = (MenuEntry_LevelInfo) menu
							.getEntryByClass(
									MENU_SINGLE_LEVEL,
									MenuEntry_LevelInfo.class);
					lvl_Entry.initialize();
					menu.setActiveSlice(MENU_SINGLE_LEVEL);
				}
				else if (activeEntry == 1)
				{
					menu.setActiveSlice(MENU_MULTIPLAYER);
				}
				else if (activeEntry == 2)
				{
					menu.setActiveSlice(MENU_HAUPT);
				}
			}
		}
		else if (activeSlice == MENU_MULTIPLAYER)
		{
			handleUPDOWN(key);
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0)
				{
					menu.setActiveSlice(MENU_CLIENT_SERVERIP);
				}
				else if (activeEntry == 1)
				{
					// goto Server settings.
					menu.setActiveSlice(MENU_SERVER_IPSELECT);
					// Preselects entry 1, the first host address, instead of Zurück.
					menu.setActiveEntry(1);
				}
				else if (activeEntry == 2)
				{
					menu.setActiveSlice(MENU_SPIELTYP);
				}
			}
		}
		else if (activeSlice == MENU_CLIENT_SERVERIP)
		{
			handleLEFTRIGHT(key);
			ip_C_Entry = (MenuEntry_IPInputField) menu
					.getEntryByClass(
							MENU_CLIENT_SERVERIP,
							MenuEntry_IPInputField.class);
			// Key codes 48 to 57 are VK_0 to VK_9, so only the main-row digits and the period are
			// typed into the field; numpad keys are ignored.
			if ((key > 47 && key < 58) || key == KeyEvent.VK_PERIOD)
			{
				ip_C_Entry.addKey(key);
			}
			else if (key == KeyEvent.VK_BACK_SPACE)
			{
				ip_C_Entry.removeKey();
			}
			else if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0) // Annehmen
				{
					if (ip_C_Entry.isIPString(ip_C_Entry.getString()))
					{
						menu.setActiveSlice(MENU_CLIENT_CONNECT);
						// Verbindungsaufbau zum Server anstoßen
						initializeNetwork(false, ip_C_Entry.getString());
					}
					else
					{
						menu.setActiveSlice(MENU_CLIENT_NOIP);
					}
				}
				else if (activeEntry == 1) // Löschen
				{
					ip_C_Entry.clearString();
					// After clearing, the selection moves one step in the same direction as LEFT.
					menu.changeEntry(UP);
				}
				else if (activeEntry == 2) // Zurück
				{
					menu.setActiveSlice(MENU_MULTIPLAYER);
				}
			}
		}
		else if (activeSlice == MENU_SINGLE_LEVEL)
		{
			handleLEFTRIGHT(key);
			if (key == KeyEvent.VK_ENTER)
			{
				lvl_Entry = (MenuEntry_LevelInfo) menu
						.getEntryByClass(
								MENU_SINGLE_LEVEL,
								MenuEntry_LevelInfo.class);
				if (activeEntry == 0)
				{
					lvl_Entry.forward();
				}
				else if (activeEntry == 1)
				{
					lvl_Entry.backward();
				}
				else if (activeEntry == 2)
				{
					((MenuEntry_SelectPacman) menu
							.getEntryByClass(
									MENU_SINGLE_PACMAN,
									MenuEntry_SelectPacman.class)).initialize();
					menu.setActiveSlice(MENU_SINGLE_PACMAN);
				}
				else if (activeEntry == 3)
				{
					menu.setActiveSlice(MENU_SPIELTYP);
				}
			}
		}
		else if (activeSlice == MENU_SERVER_LEVEL)
		{
			handleLEFTRIGHT(key);
			if (key == KeyEvent.VK_ENTER)
			{
				lvl_Entry = (MenuEntry_LevelInfo) menu
						.getEntryByClass(
								MENU_SERVER_LEVEL,
								MenuEntry_LevelInfo.class);
				if (activeEntry == 0)
				{
					lvl_Entry.forward();
				}
				else if (activeEntry == 1)
				{
					lvl_Entry.backward();
				}
				else if (activeEntry == 2)
				{
					((MenuEntry_SelectPacman) menu
							.getEntryByClass(
									MENU_SERVER_PACMAN,
									MenuEntry_SelectPacman.class)).initialize();
					menu.setActiveSlice(MENU_SERVER_PACMAN);
				}
				else if (activeEntry == 3)
				{
					// Leaving server level choice closes the server before returning to the
					// multiplayer slice.
					terminateNetwork();
					menu.setActiveSlice(MENU_MULTIPLAYER);
				}
			}
		}
		else if (activeSlice == MENU_CLIENT_NOIP)
		{
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0) // Zurück
				{
					menu.setActiveSlice(MENU_CLIENT_SERVERIP);
				}
			}
		}
		else if (activeSlice == MENU_CLIENT_CRASHED)
		{
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0) // goto "verdrahten"
				{
					menu.setActiveSlice(MENU_CLIENT_SERVERIP);
				}
			}
		}
		else if (activeSlice == MENU_SERVER_CRASHED)
		{
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0) // goto MULTIPLAYER
				{
					menu.setActiveSlice(MENU_MULTIPLAYER);
				}
			}
		}
		else if (activeSlice == MENU_SERVER_STARTED)
		{
			handleLEFTRIGHT(key);
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0) // goto lvl-Auswahl
				{
					lvl_Entry = (MenuEntry_LevelInfo) menu
							.getEntryByClass(
									MENU_SERVER_LEVEL,
									MenuEntry_LevelInfo.class);
					lvl_Entry.initialize();
					menu.setActiveSlice(MENU_SERVER_LEVEL);
				}
				else if (activeEntry == 1)// goto Spiel typen oder zurück
				{
					// Abbruch closes the running server and returns to the game-type slice.
					terminateNetwork();
					menu.setActiveSlice(MENU_SPIELTYP);
				}
			}
		}
		else if (activeSlice == MENU_SERVER_SPIELMODUS)
		{
			handleUPDOWN(key);
			if (key == KeyEvent.VK_ENTER)
			{
				// The mode is stored in the server pacman slice's entry, and this field then
				// points to that entry, so getSelectedSpielModus reads the choice.
				sel_pacman_Entry = (MenuEntry_SelectPacman) menu
						.getEntryByClass(
								MENU_SERVER_PACMAN,
								MenuEntry_SelectPacman.class);
				if (activeEntry == 0) // Miteinander
				{
					sel_pacman_Entry.selectSpielModus(true);
					// hideIntro leaves networkService open so that the game can use it.
					hideIntro();
					game.startGame(networkService);
				}
				else if (activeEntry == 1) // Gegeneinander
				{
					sel_pacman_Entry.selectSpielModus(false);
					hideIntro();
					game.startGame(networkService);
				}
				else if (activeEntry == 2) // Zurück
				{
					menu.setActiveSlice(MENU_SERVER_PACMAN);
				}
			}
		}
		else if (activeSlice == MENU_SINGLE_PACMAN)
		{
			handleLEFTRIGHT(key);
			if (key == KeyEvent.VK_ENTER)
			{
				sel_pacman_Entry = (MenuEntry_SelectPacman) menu
						.getEntryByClass(
								MENU_SINGLE_PACMAN,
								MenuEntry_SelectPacman.class);
				if (activeEntry == 0)
				{
					sel_pacman_Entry.forward();
				}
				else if (activeEntry == 1)
				{
					sel_pacman_Entry.backward();
				}
				else if (activeEntry == 2) // OK
				{
					// At this point lvl_Entry and sel_pacman_Entry point to the single-player
					// slices' entries, so the getters return this path's choices.
					hideIntro();
					game.startGame();
				}
				else if (activeEntry == 3)
				{
					menu.setActiveSlice(MENU_SINGLE_LEVEL);
				}
			}
		}
		else if (activeSlice == MENU_SERVER_PACMAN)
		{
			handleLEFTRIGHT(key);
			if (key == KeyEvent.VK_ENTER)
			{
				sel_pacman_Entry = (MenuEntry_SelectPacman) menu
						.getEntryByClass(
								MENU_SERVER_PACMAN,
								MenuEntry_SelectPacman.class);
				if (activeEntry == 0)
				{
					sel_pacman_Entry.forward();
				}
				else if (activeEntry == 1)
				{
					sel_pacman_Entry.backward();
				}
				else if (activeEntry == 2) // OK
				{
					// Pacman OK on the server path goes on to game-mode choice instead of starting
					// the game.
					menu.setActiveSlice(MENU_SERVER_SPIELMODUS);
				}
				else if (activeEntry == 3)
				{
					menu.setActiveSlice(MENU_SERVER_LEVEL);
				}
			}
		}
		else if (activeSlice == MENU_CLIENT_PACMAN)
		{
			handleLEFTRIGHT(key);
			if (key == KeyEvent.VK_ENTER)
			{
				sel_pacman_Entry = (MenuEntry_SelectPacman) menu
						.getEntryByClass(
								MENU_CLIENT_PACMAN,
								MenuEntry_SelectPacman.class);
				if (activeEntry == 0)
				{
					sel_pacman_Entry.forward();
				}
				else if (activeEntry == 1)
				{
					sel_pacman_Entry.backward();
				}
				else if (activeEntry == 2) // OK
				{
					Debug.out(getClass().getName(),
							"Client connected. hideIntro(). startGame().", Debug.LEVEL_NOTICE);
					// The client start uses the connection opened from MENU_CLIENT_SERVERIP.
					hideIntro();
					game.startGame(networkService);
				}
				else if (activeEntry == 3)
				{
					// Going back closes the client connection and returns to address entry.
					terminateNetwork();
					menu.setActiveSlice(MENU_CLIENT_SERVERIP);
				}
			}
		}
		else if (activeSlice == MENU_OPTIONS)
		{
			handleUPDOWN(key);
			if (key == KeyEvent.VK_ENTER)
			{
				cleanup_Entry = (MenuEntry_JaNeinSimpleText) menu
						.getEntryByClass(
								MENU_OPTIONS,
								MenuEntry_JaNeinSimpleText.class);
				if (activeEntry == 0)
				{
					cleanup_Entry.changeState();
				}
				else if (activeEntry == 1) // Annehmen
				{
					// Only Weiter copies the toggled state into inMemory; Abbruch leaves inMemory
					// as it was.
					inMemory = cleanup_Entry.getState();
					menu.setActiveSlice(MENU_HAUPT);
				}
				else if (activeEntry == 2) // Abbruch
				{
					menu.setActiveSlice(MENU_HAUPT);
				}
			}
		}
		else if (activeSlice == MENU_SERVER_IPSELECT)
		{
			handleUPDOWN(key);
			if (key == KeyEvent.VK_ENTER)
			{
				if (activeEntry == 0)
				{
					menu.setActiveSlice(MENU_SPIELTYP);
				}
				else if (activeEntry > 0 && activeEntry < 6)
				{
					menu.setActiveSlice(MENU_SERVER_CONNECT);
					// Server auf der gewählten Adresse starten
					initializeNetwork(true, server_hosts[activeEntry - 1]);
				}
			}
		}
		else if (activeSlice == MENU_CLIENT_CONNECT)
		{
			// Pressing ESC while connecting closes the pending client connection before returning
			// to address entry.
			if (key == KeyEvent.VK_ESCAPE)
			{
				// disconnect from network/close socket.
				terminateNetwork();
				// goto MENU_CLIENT_SERVERIP
				menu.setActiveSlice(MENU_CLIENT_SERVERIP);
			}
		}
		else if (activeSlice == MENU_SERVER_CONNECT)
		{
			// ESC stops the server being started and returns to the host selection.
			if (key == KeyEvent.VK_ESCAPE)
			{
				terminateNetwork();
				menu.setActiveSlice(MENU_SERVER_IPSELECT);
			}
		}
	}
}
