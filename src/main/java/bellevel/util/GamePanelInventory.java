/*
 * Shows the selected inventory item in a cockpit panel. getMessage takes InventoryUpdatedContent
 * messages, shortens the item's class name into a title, builds a "position/maximum" text and
 * calls repaint. paint then draws both strings over what the superclass draws. Messages with null
 * or other content change nothing.
 */
package bellevel.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import bellevel.labyrinth.items.Item;
import bellevel.message.InventoryUpdatedContent;
import bellevel.message.Message;

/**
 * Cockpit-Panel f&uuml;r Inventar (aktuelles Item)
 */
public class GamePanelInventory extends GameCockpitPanel
{
	// Aktuelles Item mit Titel und Position
	private Item m_itemCurrent = null;

	/**
	 * Written only by getMessage and read by paint; both stay empty until the first inventory
	 * message arrives.
	 */
	private String m_sCurrentItemTitle = "";
	private String m_sCurrentItemPos = "";
	
	/**
	 * Konstruktor
	 */
	public GamePanelInventory(boolean bMultiplayerGame, boolean bWeAreServer)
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
		// Bilder laden
		imgBorderWithLogo = getToolkit().createImage("media/gameframe/images/cockpit_inventory_1.png");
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
		// The superclass paints first, so the text drawn below ends up on top of it.
		super.paint(oGr);

		// Currently browsed item
		Graphics2D g = (Graphics2D)oGr;
		
		g.setColor(Color.black);
		Font oFont = new Font("SansSerif", Font.BOLD, 20);
		g.setFont(oFont);
		g.drawString("ITEM:", 30, 100);
		g.setColor(new Color(196,0,0));
		oFont = new Font("SansSerif", Font.BOLD, 15);
		g.setFont(oFont);
		g.drawString("" + m_sCurrentItemTitle, 35, 125);
		g.drawString("" + m_sCurrentItemPos, 100, 98);
	}   // paint
	
	/**
	 * Nachricht empfangen
	 */
	public void getMessage(Message oMessage)
	{
		Object oContent = oMessage.getContent();
		if (oContent==null)
			return;
		if (oContent instanceof InventoryUpdatedContent)
		{
			InventoryUpdatedContent oInventoryUpdatedContent =
					(InventoryUpdatedContent)oContent;
			m_itemCurrent = oInventoryUpdatedContent.getSelectedItem();
			if (m_itemCurrent!=null)
			{   // Item selected...
				// Create shorter text representation
				String sTemp = m_itemCurrent.getClass().getName();
				int iDotPos = sTemp.lastIndexOf(".");
				// Drops the package part, so "a.b.SpeedItem" becomes "SpeedItem"; a name with no
				// dot, or with the dot last, is kept whole.
				if (iDotPos>0 && iDotPos+1<sTemp.length())
					sTemp = sTemp.substring(iDotPos+1);
				// Keeps only the last 15 characters, so a 20-character name starts at index 5.
				int iPos = sTemp.length()>15 ? sTemp.length()-15 : 0;
				m_sCurrentItemTitle = sTemp.substring(iPos);

				// Item position
				m_sCurrentItemPos = 
						"" + oInventoryUpdatedContent.getPosition();
				m_sCurrentItemPos +=
						"" + "/" + oInventoryUpdatedContent.getMaximum();
			}   // if
			else
			{   // No item selected
				// A null selection, for example from an empty inventory, shows "no item" and
				// clears the position text.
				m_sCurrentItemTitle = "no item";
				m_sCurrentItemPos = "";
			}   // if-else
			
			// Repaint
			repaint();
		}   // if
	}   // getMessage
}   // GamePanelInventory
