package bellevel.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

import bellevel.message.ID;
import bellevel.message.MessageListener;

/**
 * Basisklasse der Cockpit-Panels im Spielfenster (Punkte, Inventar): Rahmenbilder mit Logo
 * und eigene ID; die Unterklassen werten die Nachrichten aus.
 */
public abstract class GameCockpitPanel extends JPanel implements MessageListener
{
	// Rahmenbilder, von loadImages() der Unterklasse geladen
	protected Image imgBorderWithLogo, imgBorderBottom, imgBorderLeft, imgBorderRight;
	protected boolean bImagesLoaded = false;

	private ID m_oID = new ID();

	/**
	 * Konstruktor
	 */
	public GameCockpitPanel(boolean bMultiplayerGame, boolean bWeAreServer)
	{
		setPreferredSize(new Dimension(200, 150));
	}   // Konstruktor

	/**
	 * Bilder laden (imgBorder... setzen, bImagesLoaded auf true)
	 */
	protected abstract void loadImages();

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
}   // GameCockpitPanel
