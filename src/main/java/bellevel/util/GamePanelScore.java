/*
 * Shows the score, lives and number of remaining score items in a cockpit panel. getMessage stores
 * the values from ScoreUpdateContent and LabyrinthInfoContent as strings and repaints. paint lets
 * GameCockpitPanel draw the background and border images first, then writes the three values over
 * them.
 */
package bellevel.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import bellevel.message.LabyrinthInfoContent;
import bellevel.message.Message;
import bellevel.message.ScoreUpdateContent;

/**
 * Cockpit-Panel f&uuml;r Punktestand, Leben und die noch einzusammelnden Punkte-Gegenst&auml;nde
 */
public class GamePanelScore extends GameCockpitPanel
{
	// bleiben leer bis zur ersten passenden Nachricht
	private String m_sScore = "";
	/**
	 * Lives and items left start empty, so the labels read "lives: " and "left: " until their
	 * messages arrive.
	 */
	private String m_sLives = "";
	private String m_sItemsLeft = "";

	/**
	 * Konstruktor
	 */
	public GamePanelScore(boolean bMultiplayerGame, boolean bWeAreServer)
	{
		super(bMultiplayerGame, bWeAreServer);

		// Hintergrundfarbe
		setBackground(new Color(80, 80, 80));
	}   // Konstruktor

	/**
	 * Method to load images
	 */
	protected void loadImages()
	{
		// Toolkit.createImage reads these paths relative to the working directory and loads them
		// asynchronously, so their sizes can be -1 at first; the superclass paint clamps that to
		// 0.
		imgBorderWithLogo = getToolkit().createImage("media/gameframe/images/cockpit_score_1.png");
		imgBorderBottom = getToolkit().createImage("media/gameframe/images/cockpit_border_bottom_2.png");
		imgBorderLeft = getToolkit().createImage("media/gameframe/images/cockpit_border_left_2.png");
		imgBorderRight = getToolkit().createImage("media/gameframe/images/cockpit_border_right_2.png");
		bImagesLoaded = true;
	}   // loadImages

	/**
	 * Zeichnen
	 */
	public void paint(Graphics oGr)
	{
		// Background and borders are drawn first so the text lands on top of them.
		super.paint(oGr);

		oGr.setColor(Color.black);
		oGr.setFont(new Font("SansSerif", Font.BOLD, 20));
		oGr.drawString("SCORE:", 30, 100);
		oGr.setColor(new Color(196,0,0));
		oGr.setFont(new Font("SansSerif", Font.BOLD, 15));
		oGr.drawString(m_sScore, 115, 98);
		oGr.drawString("lives: " + m_sLives, 35, 125);
		oGr.drawString("left: " + m_sItemsLeft, 110, 125);
	}   // paint

	/**
	 * Nachricht empfangen: ScoreUpdateContent (Punkte, Leben) und LabyrinthInfoContent (Rest)
	 */
	public void getMessage(Message oMessage)
	{
		Object oContent = oMessage.getContent();
		if (oContent instanceof ScoreUpdateContent)
		{
			m_sScore = "" + ((ScoreUpdateContent)oContent).getScore();
			m_sLives = "" + ((ScoreUpdateContent)oContent).getLives();
		}
		else if (oContent instanceof LabyrinthInfoContent)
			m_sItemsLeft = "" + ((LabyrinthInfoContent)oContent).getScoreItemsLeft();
		else
			return;
		// Only the two handled contents get here; any other message returns early without a
		// repaint.
		repaint();
	}   // getMessage
}   // GamePanelScore
