package bellevel.labyrinth;

import java.util.Enumeration;
import java.util.Vector;

import bellevel.message.ID;

/**
 * Container storing objects of exactly one class under their IDs.
 */
public class LabyrinthContainer {

  private String klassentyp;
  private Vector v = new Vector();
  
  /**
   * Constructor for LabyrinthContainer
   * @param classTyp the class-type to store
   */
  public LabyrinthContainer(String classTyp) {
    klassentyp = classTyp;
  }
  
  /**
   * Adds Object to Container
   * @param id
   * @param o
   * @throws P3DException
   */
  public void add(ID id, Object o) throws P3DException {
    // Matching is by exact runtime class name, so subclasses of the stored type are rejected as
    // well. A null object throws NullPointerException here.
    if (!o.getClass().getName().equals(klassentyp)) { 
      // only objects of exactly the stored class are accepted
      throw new P3DException("Wrong Class at LabyrinthContainer.add()");
    }
    // Adding an ID that is already stored replaces its object in place, so each ID occurs at most
    // once and keeps its position.
    int index = find(id);
    if (index == -1) {
      v.add(new Entry(id, o));
    } else {
      ((Entry) v.elementAt(index)).o = o;
    }
  }
  
  /**
   * Get Object from Container
   * @param id
   * @return the stored Object or null if not stored
   */
  public Object get(ID id) {
    Entry e = null;
    Enumeration en = v.elements();
    while (en.hasMoreElements()) {
      e = (Entry) en.nextElement();
      // Lookup is a linear scan that relies on ID.equals, not on identity.
      if (e.id.equals(id)) {
        return e.o;
      }
    }
    return null;
  }
  
  /**
   * Removes an Object from Container
   * @param id
   */
  public void del(ID id) {
    int index  = find(id);
    if (index >= 0) {
      v.removeElementAt(index);
    }
  }
  
  /**
   * Ask for all the ID's
   * @return an array with all the ID's
   */
  public ID[] getAllIds() {
    // The order follows the order in which surviving entries were first added. An empty container
    // yields a zero-length array.
    ID[] ids = new ID[v.size()];
    for (int i = 0; i < v.size(); i++) {
      ids[i] = ((Entry) v.elementAt(i)).id;
    }
    return ids;
  }
  
  /**
   * 
   * @return the number of objects
   */
  public int count() {
    return v.size();
  }
  
  /**
   * @param id
   * @return the index of the entry with the given id, or -1 if not stored
   */
  private int find(ID id) {
    for (int i = 0; i < v.size(); i++) {
      if ((((Entry) v.elementAt(i)).id.equals(id))) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Pair of an ID and its stored object
   */
  class Entry {
    ID id;
    Object o;
    
    /**
     * "Index" for Container
     * @param id
     * @param o
     */
    public Entry(ID id, Object o) {
      this.id = id;
      this.o = o;
    }
    
  }
  
}
