package bellevel.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

import bellevel.message.MessageService;

/**
 * Das Fenster des Spiels (auch vom Intro benutzt): 3D-Ansicht in der Mitte, rechts
 * &Uuml;bersichtskarte, Punkte- und Inventar-Panel.
 */
public class GameFrame extends JFrame
{
	public JPanel panelView3D = new JPanel(new BorderLayout());
	public JPanel panelOverview = new JPanel(new BorderLayout());
	// neu fuer jedes Spiel (prepareGamePanels), damit kein Stand des vorigen Spiels stehen bleibt
	public GamePanelScore panelScore = null;
	public GamePanelInventory panelInventory = null;

	/**
	 * Konstruktor, zeigt das Fenster noch nicht an
	 */
	public GameFrame()
	{
		super("BelleVel");
		setSize(800, 600);
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		panelOverview.setPreferredSize(new Dimension(200, 300));
	}   // Konstruktor

	/**
	 * baut das Spielfenster auf und meldet Punkte- und Inventar-Panel beim MessageService an
	 */
	public void prepareGamePanels()
	{
		panelScore = new GamePanelScore(false, false);
		panelInventory = new GamePanelInventory(false, false);
		// rechte Spalte mit Uebersicht, Punkten und Inventar
		JPanel oPanels = new JPanel(new GridLayout(2, 1));
		oPanels.add(panelScore);
		oPanels.add(panelInventory);
		JPanel oPanelCockpit = new JPanel(new BorderLayout());
		oPanelCockpit.add(panelOverview, BorderLayout.CENTER);
		oPanelCockpit.add(oPanels, BorderLayout.SOUTH);
		oPanelCockpit.setPreferredSize(new Dimension(200, 600));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelView3D, BorderLayout.CENTER);
		getContentPane().add(oPanelCockpit, BorderLayout.EAST);
		MessageService.getInstance().addMessageListener(panelScore);
		MessageService.getInstance().addMessageListener(panelInventory);
		validate();
	}   // prepareGamePanels

	/**
	 * Art des Spiels; die Cockpit-Panels zeigen in jeder Art dasselbe
	 */
	public void setGameMode(boolean bMultiplayerGame, boolean bWeAreServer)
	{
	}   // setGameMode

	/**
	 * raeumt das Spielfenster wieder ab (leerer Inhalt fuer das Intro)
	 */
	public void cleanGamePanels()
	{
		getContentPane().removeAll();
		panelView3D.removeAll();
		panelOverview.removeAll();
		MessageService.getInstance().removeMessageListener(panelScore);
		MessageService.getInstance().removeMessageListener(panelInventory);
		KeyListener[] aoListeners = getKeyListeners();
		for (int i = 0; i < aoListeners.length; i++)
			removeKeyListener(aoListeners[i]);
		validate();
		repaint();
	}   // cleanGamePanels
}   // GameFrame
