package bellevel.monster;

import java.util.LinkedList;
import java.util.Random;

import javax.vecmath.Point3i;

/**
 * Diese Klasse hält die Suchinformationen für die anderen Monster-Klassen.
 * Sie wird benötigt um den Such-Algorithmus (Breitensuche) auf dem Labyrinth auszuführen.
 * Ein Knoten setzt sich zusammen aus seinen eigenen Informationen, seiner Tiefe im Breitensuchbaum und einer Menge seiner Kinder.
 * Diese Klasse wird benötigt um zum Beispiel den Pfad mit Hilfe der Breitensuche zu ermitteln und die entsprechende Strategie auszuführen.
 * @see MonsterProperties
 * @see MonsterResponse
 * @see MonsterVoice
 * 
 */
public class MonsterSearchTree {

    private MonsterSearchTree parent;
    private Point3i info;
    private LinkedList childList;
    private LinkedList path;
    /**
     * The root keeps depth 0 as Java initialises it, and each child is one deeper, so a node's
     * depth equals its step count from the root.
     */
    private int tiefe;

    //Queue, die zum lookup verwendet wird
    private static LinkedList lookupQueue = new LinkedList();


    /**
     * Erzeugt einen Knoten eines Breitensuchbaums.
     */
    public MonsterSearchTree() {
        this.childList = new LinkedList();
    }

    /**
     * Erzeugt einen Knoten mit Point3i point als Knoteninformation.
     * @param point     Zuweisung des Punktes als Knoteninformation
     */
    public MonsterSearchTree(Point3i point) {
        // The point is stored, not copied.
        this.info = point;
        this.childList = new LinkedList();
    }

    /**
     * Rückgabewert der jeweiligen Tiefe im Breitensuchbaum.
     * @return Tiefe des Knotens im Breitensuchbaum
     */
    public int getTreeDepth() {
        return this.tiefe;
    }

    /**
     * Rückgabewert der Knoteninformation.
     * @return Knoteninformation
     */
    public Point3i getNodeInfo() {
        return this.info;
    }
    

    

    /**
     * Ein Knoten wird mit seinem Nachbarpunkt als Kind belegt.
     * @param neighbour   Nachbarn als Kinder belegen
     */
    public void setNodeChild(Point3i neighbour) {
        MonsterSearchTree temp = new MonsterSearchTree(neighbour);
        temp.setParent(this);       //Setzen des Knotenelters
        temp.tiefe = this.getTreeDepth() + 1;     //Setzen der jeweiligen Tiefe im Breitensuchbaum
        this.childList.addLast(temp); //Hinzufügen eines Knotens als Kind
    }
    /**
     * Rückgabewert der Knoten-Liste
     * @return Liste des jeweiligen Knotens
     */
    public LinkedList getNodeChildren() {
        return this.childList;
    }


    /**
     * Setzt das Elternteil eines Knotens.
     * @param node     Knotenelter festlegen
     */
    public void setParent(MonsterSearchTree node) {
        this.parent = node;
    }

    /**
     * Rückgabewert des Elternteils.
     * @return Knotenelternteil
     */
    public MonsterSearchTree getParent(){
        return parent;
    }

    /**
     * Wählt zufällig einen Blattknoten unterhalb des übergebenen Knotens.
     * @param searchTree      Knoten, von dem aus gesucht wird
     * @return Zufälliger Blattknoten
     */
    public MonsterSearchTree getRandomNode(MonsterSearchTree searchTree){
        // Picks a random child at each level down to a leaf, so leaves are not equally likely.
        // With a root whose two children are one leaf and one node with 3 leaves, the single leaf
        // gets 1/2 and each of the others 1/6. The receiver itself is not used.
        if(!searchTree.getNodeChildren().isEmpty()){
            Random random = new Random();
            MonsterSearchTree endCell = (MonsterSearchTree) searchTree.getNodeChildren().get(random.nextInt(searchTree.getNodeChildren().size()));

            return getRandomNode(endCell);
        }
        else{
            return searchTree;
        }
    }

    /**
     * Ermittelt den Pfad von der Wurzel bis zum gesuchten Knotenpunkt.
     * @param look      Sucht den Knotenpunkt auf dem Breitensuchbaum look
     * @return Liste der Punkte von der Wurzel bis look
     */
    public LinkedList getParents(Point3i look){
        // Returns the points from the root down to look, both included; look must be a node of
        // this tree. With root A, child B and grandchild C, looking up C gives [A, B, C]. Looking
        // up this node gives a single-element list.
        LinkedList searchPath = new LinkedList();
        if(this.getNodeInfo().equals(look)){
            searchPath.add(this.getNodeInfo());
            return searchPath;
        }
        else{
            //Queue leeren
            lookupQueue.clear();
            //passenden Baum lookupen
            MonsterSearchTree temp = lookup(look);
            //Solange die Eltern abarbeiten bis sie nicht null sind, dann Beenden...
            while (temp.parent != null){
                //baue Searchpath
                searchPath.addFirst(temp.getNodeInfo());
                temp = temp.getParent();
                // The loop stops before a node without a parent, so the root is added here once
                // the walk reaches it.
                if(temp.getParent() == null) searchPath.addFirst(temp.getNodeInfo());
            }
            return searchPath;
        }
    }

    /**
     * Suche in Breitensuchbaum (Breitensuche)
     * @param look      Sucht auf Breitensuchbaum
     * @return gefundener Knoten oder null
     */
    public MonsterSearchTree lookup(Point3i look){
        // lookupQueue is shared by all trees, so only one lookup may run at a time. This node's
        // info must not be null, which the no-argument constructor leaves it.
        MonsterSearchTree tempTree;

        // This is a breadth-first search by recursion. Each call queues its own children and
        // continues with the queue head, so the first match is a shallowest one. Recursion depth
        // grows with the number of nodes visited.
        if (this.info.equals(look)) {
            // Clearing on a match leaves the shared queue empty for the next search; a failed
            // search also ends with it empty.
            lookupQueue.clear();
            return this;
        }
        //Falls der Knoten Kinder hat...
        if(!this.childList.isEmpty()){
            // Alle Kinder in die Queue
            lookupQueue.addAll(this.childList);
        }
        //Wenn die Queue leer ist und der Punkt nicht gefunden wurde, dann wird null zurückgegeben
        if(lookupQueue.isEmpty() && !this.info.equals(look)){
            return null;
        }
        // hole das erste Element der Queue
        tempTree = (MonsterSearchTree) lookupQueue.getFirst();
        // Entferne das erste Element der Queue
        lookupQueue.removeFirst();

        //Rekursiver Aufruf mit dem nächsten Baum aus der Queue
        return tempTree.lookup(look);
    }
    
    
}
