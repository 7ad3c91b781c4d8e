package bellevel.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;

/**
 * Basisklasse der Cockpit-Panels im Spielfenster (Punkte, Inventar): Rahmenbilder mit Logo,
 * eigene ID und Empfang von Nachrichten.
 */
public abstract class GameCockpitPanel extends JPanel implements MessageListener, Identifiable
{
	// Rahmenbilder, von loadImages() der Unterklasse geladen
	protected Image imgBorderWithLogo, imgBorderBottom, imgBorderLeft, imgBorderRight;
	protected boolean bImagesLoaded = false;

	protected boolean m_bMultiplayerGame;
	protected boolean m_bWeAreServer;

	private ID m_oID = new ID();

	/**
	 * Konstruktor
	 */
	public GameCockpitPanel(boolean bMultiplayerGame, boolean bWeAreServer)
	{
		setGameMode(bMultiplayerGame, bWeAreServer);
		setPreferredSize(new Dimension(200, 150));
	}   // Konstruktor

	/**
	 * Bilder laden (imgBorder... setzen, bImagesLoaded auf true)
	 */
	protected abstract void loadImages();

	public void setGameMode(boolean bMultiplayerGame, boolean bWeAreServer)
	{
		m_bMultiplayerGame = bMultiplayerGame;
		m_bWeAreServer = bWeAreServer;
	}   // setGameMode

	/**
	 * Zeichnen: Hintergrund, dann Logo oben, Raender links, rechts und unten
	 */
	public void paint(Graphics oGr)
	{
		if (!bImagesLoaded)
			loadImages();
		super.paint(oGr);

		int iTop = Math.max(0, imgBorderWithLogo.getHeight(this));
		int iBottom = Math.max(0, imgBorderBottom.getHeight(this));
		int iRight = Math.max(0, imgBorderRight.getWidth(this));
		oGr.drawImage(imgBorderWithLogo, 0, 0, getWidth(), iTop, this);
		oGr.drawImage(imgBorderLeft, 0, iTop, Math.max(0, imgBorderLeft.getWidth(this)), getHeight() - iTop - iBottom, this);
		oGr.drawImage(imgBorderRight, getWidth() - iRight, iTop, iRight, getHeight() - iTop - iBottom, this);
		oGr.drawImage(imgBorderBottom, 0, getHeight() - iBottom, getWidth(), iBottom, this);
	}   // paint

	public ID getID()
	{
		return m_oID;
	}   // getID

	/**
	 * Nachricht empfangen; die Unterklassen werten ihre Inhalte aus
	 */
	public void getMessage(Message oMessage)
	{
	}   // getMessage
}   // GameCockpitPanel
