package bellevel.labyrinth.leveleditor;

import java.util.Vector;

/**
 * Die Selektion der Karte im Leveleditor: ein Vector von Cells, der seine Elemente nach Identitaet
 * (==) sucht. Cell.equals nennt alle leeren Zellen einer Klasse gleich, die Selektion muss aber jede
 * Zelle des Labyrinths einzeln finden (contains, indexOf und remove(Object) laufen hierueber).
 */
public class CellVector extends Vector {

  public synchronized int indexOf(Object oCell, int iIndex) {
    for (int i = iIndex; i < elementCount; i++)
      if (elementData[i] == oCell)
        return i;
    return -1;
  }
}
