package bellevel.message;

import java.io.Serializable;

import javax.vecmath.Point3i;

import bellevel.labyrinth.items.Item;
import bellevel.util.ItemHandler;

/**
 * Inhalt: ein Gegenstand des Servers (Typname, ID, Zelle und Sichtbarkeit) fuer einen neuen Spieler.
 * Der Gegenstand selbst wird nicht uebertragen.
 */
public class ItemInfoContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Point3i m_p3iCellPos;
	private String m_sItemName;
	private ID m_oID;
	private boolean m_bVisible; // schon genommen: beim neuen Spieler versteckt

	public ItemInfoContent(Point3i p3iCell, Item oItem)
	{
		m_p3iCellPos = new Point3i(p3iCell);
		m_sItemName = ItemHandler.getInstance().getItemName(oItem);
		m_oID = oItem.getID();
		m_bVisible = oItem.isVisible();
	}

	public String getItemName()
	{
		return m_sItemName;
	}

	public ID getID()
	{
		return m_oID;
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public Point3i getCellPos()
	{
		return m_p3iCellPos;
	}
}
