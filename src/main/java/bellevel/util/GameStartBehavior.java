package bellevel.util;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Point3d;

import bellevel.Game;

/**
 * Gamestart 
 */
public class GameStartBehavior
extends Behavior
{
	// Weckbedingung
	private WakeupOnElapsedFrames oWakeUpEvent = null;
	private Game m_oGame = null;
	
	/**
	 * Konstruktor
	 */
	public GameStartBehavior(Game oGame)
	{
		super();
		m_oGame = oGame;
		
		// The behavior runs only while the view's activation volume intersects this sphere of
		// radius 10.
		setSchedulingBounds(new BoundingSphere(new Point3d(0,0,0), 10.0));
		setEnable(true);
	}   // GameStartBehavior
	
	/**
	 * Initialisierung
	 */
	public void initialize()
	{
		// Wakeup-Bedingung setzen (nach einem Frame)
		oWakeUpEvent = new WakeupOnElapsedFrames(1, false);
		// Fires after one rendered frame. processStimulus disables the behavior and registers no
		// new wakeup, so the game loop is started only once.
		wakeupOn(oWakeUpEvent);
	}   // initialize
	
	/**
	 * Startet die Spielschleife einmalig
	 */
	public void processStimulus(Enumeration enumCriteria)
	{
		// Nur einmal ausführen
		setEnable(false);

		// Game starten
		m_oGame.startGameLoop();
	}   // processStimulus
}   // GameStartBehavior
