package bellevel.util;

import bellevel.labyrinth.cells.Cell;

/**
 * Eintrag im <CODE>CellHandler</CODE>, der eine Cell unter einem Namen verwaltet.
 * Beim Klonen wird auch die enthaltene Cell geklont.
 */
public class CellHandlerItem
extends TypeHandlerItem
{
	protected CellHandlerItem(Cell oCell) {
		super(oCell);
	}
	
	protected CellHandlerItem(Cell oCell, String sName) {
		super(oCell, sName);
	}
	
	public Object clone() {
		Cell oCell = (Cell)getInstance();
		// The held Cell is cloned as well, and the name is kept.
		return new CellHandlerItem((Cell)oCell.clone(), getName());
	}   // clone
}   // CellHandlerItem
