package bellevel.monster;

import java.util.Iterator;
import java.util.LinkedList;

import javax.vecmath.Point3i;

import bellevel.message.ID;

/**
 * Diese Klasse bearbeitet jegliche Aktion, auf die unser Monster reagieren kann.
 * Je nach der über {@link MonsterAwareness} eingestellten Strategie wird ein neues Ziel
 * im Breitensuchbaum gewählt und der Pfad dorthin gesetzt.
 * Berechnet wird der Breitensuchbaum von der {@link MonsterControl Monster-Klasse}.
 * @see MonsterAwareness#getAIFromSetup() 
 * @see MonsterControl#doBFS
 */
public class MonsterResponse {
    /**
     * Monster
     */
    private Monster monster;
    /**
     * Monster-Control
     */
    private MonsterControl control;
    /**
     * Monster-Awareness
     */
    private MonsterAwareness awareness;
    /**
     * Monster-Channel
     */
    private MonsterVoice voice;
    
    /**
     * Punkt, zu dem hin der Monster sich nicht bewegen soll (ist eigentlich x = -1, y = -1, z = -1).
     */
    private static Point3i NOWAY = new Point3i(-1,-1,-1);
    /**
     * Hat der {@link Monster} einen Pacman erreicht?
     * @see Monster
     */
    private boolean pacmanReached = false;
    /**
     * Die ID des Pacman, den dieser Monster zuletzt erreicht hat
     */
    private ID lastPacmanKilled = null;


    /**
     * Der Zeitpunkt, an dem zuletzt ein Pacman erreicht wurde.
     */
    private long killingTime = 0;
    /**
     * Wie lange soll ein {@link Monster} den zuletzt erreichten Pacman nicht verfolgen?
     */
    private long gracePeriod = 20000;
    /**
     * ID des bei der Suche gefundenen nächsten Pacmans.
     */
    private ID nextPacman = null;

    /**
     * Constructor sets all important objects.
     * @param monster       Assigns this monster to the Control and manages all reactions.
     */
    public MonsterResponse(Monster monster){
        this.monster = monster;
        this.control = monster.getControl();
        this.awareness = monster.getAwareness();
        this.voice = monster.getVoice();
    }

    /**
     * Was hat unser Monster gerade vor?
     * @param pacmanIDs     Es muss ein array mit pacman-IDs übergeben werden, um
     * den nächsten Monsterpfad zu entwickeln
     *
     * <b>Note:</b> if there are no pacmans on the labyrinth, you have to create an empty array.
     */
    public void whatAmIThinking(ID[] pacmanIDs){
        // A new path is computed only once the current one has been walked to its end.
        if(control.didWeReachTheEnd()){
            setNewPath(pacmanIDs);
        }
            // Runs on every call, whether or not a new path was just set.
            control.walkThePath(true);
    }

    /**
     * Merkt sich, dass ein Pacman erreicht wurde, sowie dessen ID und den Zeitpunkt.
     * @param pacmanId ID des erreichten Pacmans.
     */
    public void setPacmanReached(ID pacmanId){
        pacmanReached = true;
        lastPacmanKilled = pacmanId;
        // Wall-clock milliseconds, compared against gracePeriod in doStrategy2.
        killingTime = System.currentTimeMillis();
    }

    /**
     * Setzt und berechnet Suchbaum unter Verwendung  der Monster-BFS <code>MonsterControl.doBFS</code>  und des neuen Pfades.
     * @param pacmanIDs IDs der Pacmans
     * @see MonsterControl#doBFS(javax.vecmath.Point3i, javax.vecmath.Point3i, int) 
     */
    private void setNewPath(ID[] pacmanIDs){
        int searchDepth = awareness.getDepth();
        // The BFS root is a copy, so the tree does not share the Point3i held by control.
        Point3i monsterPos = new Point3i(control.getMonsterPosition());

        //Monster-BFS                                                                                           //Tuningparameter
        MonsterSearchTree searchTree = control.doBFS(monsterPos, NOWAY, searchDepth);

        // getParents below needs this destination to be a node of searchTree.
        Point3i monsterDestination = getNewDestination(searchTree, pacmanIDs); //Point3i(x,y,z) im Labyrinth

        //Endzelle liegt somit im SearchTree...
        LinkedList searchPath = searchTree.getParents(monsterDestination);

        control.setSearchPath(searchPath);
        //neuer Pfad ist berechnet
        control.newPathComputed();
    }

    /**
     * Reagiert auf vom Monster implementierte {@link MonsterResponse monster response strategie}.
     * @param monsterTree       Ursprungstree, auf den die Suche basiert
     * @param pacmanIDs         IDs der Pacmans
     * @return neue Zielposition
     */
    private Point3i getNewDestination(MonsterSearchTree monsterTree, ID[] pacmanIDs){
        int strategySelection = awareness.getAIFromSetup();
        Point3i newDestination = new Point3i();

        //Im Fluchtzustand wird Strategie 5 verwendet
        if (monster.getControl().getEscapeState()) {
            // Escape mode overrides the configured strategy, and the flag records that the escape
            // route has been planned.
            monster.getControl().setEscapeComputed(true);
            strategySelection = 5;
        }

        switch (strategySelection) {
            case 1:
                newDestination = doStrategy1(monsterTree);
                break;
            case 2:
                newDestination = doStrategy2(monsterTree, pacmanIDs);
                break;
            case 3:
                newDestination = doStrategy3(monsterTree, pacmanIDs);
                break;
            case 4:
                newDestination = doStrategy4(monsterTree);
                break;
            case 5:
                newDestination = doStrategy5(monsterTree, pacmanIDs);
                break;
            default:
                // Unknown strategy numbers fall back to random wandering.
                System.out.println("unbekannte Strategie");
                newDestination = doStrategy1(monsterTree);
        }
        return newDestination;
    }


    /**
     * Wählt ein zufälliges Feld aus und berechnet eine Position, an die sich der Monster bewegen wird.
     * @param monsterTree  Ursprungstree, auf den die Suche basiert
     * @return Die neue Endposition des Monsters
     */
    private Point3i doStrategy1 (MonsterSearchTree monsterTree) {
        Point3i newDestination = new Point3i();
        // Ends at a leaf of the tree, chosen by random descent.
        MonsterSearchTree tempTree = monsterTree.getRandomNode(monsterTree);
        newDestination = tempTree.getNodeInfo();
        awareness.setMonsterStatusInSetup(0);
        return newDestination;
    }

    /**
     * Verfolgt den nächsten Pacman im Suchbaum, außer er wurde gerade erst erreicht;
     * sonst wird ein zufälliges Feld gewählt.
     * @param monsterTree   basiert auf Ursprungstree
     * @param pacmanIDs     IDs der Pacmans
     * @return Position des nächsten Pacmans oder ein zufälliges Feld
     */
    private Point3i doStrategy2 (MonsterSearchTree monsterTree, ID[] pacmanIDs){
        Point3i newDestination = new Point3i();
        // getClosestPacmanPosition also sets nextPacman, which the comparison below reads, so it
        // must run first. tempTree is null when no pacman lies in the tree.
        MonsterSearchTree tempTree = monsterTree.lookup(getClosestPacmanPosition(monsterTree, pacmanIDs));
        if (tempTree != null) {
            // IDs are compared by reference, not with equals.
            if (lastPacmanKilled == nextPacman) {
                // Within gracePeriod of reaching that pacman (20000 ms, 20 seconds), the monster
                // wanders instead of chasing it again.
                if ((System.currentTimeMillis() - killingTime) < gracePeriod) {
                    newDestination = doStrategy1(monsterTree);
                    awareness.setMonsterStatusInSetup(0);
                } else {
                    newDestination = tempTree.getNodeInfo();
                    awareness.setMonsterStatusInSetup(1);
                }
            } else {
                newDestination = tempTree.getNodeInfo();
                awareness.setMonsterStatusInSetup(1);
            }
        }
        else{
            newDestination = doStrategy1(monsterTree);
            awareness.setMonsterStatusInSetup(0);
        }
        return newDestination;
    }

    /**
     * Verfolgt den nächsten Pacman und teilt dessen Position den anderen Monstern mit.
     * @param monsterTree      Von Ursprungstree
     * @param pacmanIDs        IDs der Pacmans
     * @return Position des nächsten Pacmans oder ein zufälliges Feld
     */
    private Point3i doStrategy3(MonsterSearchTree monsterTree, ID[] pacmanIDs) {
        Point3i newDestination = new Point3i();
        MonsterSearchTree tempTree = monsterTree.lookup(getClosestPacmanPosition(monsterTree, pacmanIDs));
        if (tempTree != null) {
            newDestination = tempTree.getNodeInfo();
        // Only a position found in this monster's own tree is broadcast.
        MonsterMessage message = new MonsterMessage();
        message.setPacmanPosition(newDestination);
        voice.sendMessage(message);
        awareness.setMonsterStatusInSetup(2);
        } else {
            newDestination = doStrategy1(monsterTree);
            awareness.setMonsterStatusInSetup(0);
        }
        return newDestination;
    }

    /**
     * Folge dem Befehl der Kollegen.
     * @param monsterTree   Von Ursprungstree
     * @return gemeldete Pacman-Position oder ein zufälliges Feld
     */
    private Point3i doStrategy4(MonsterSearchTree monsterTree){
        Point3i newDestination = new Point3i();
        MonsterMessage message = voice.lookupQueue();
        if(message != null){
        newDestination = message.getPacmanPosition();
            // A reported position is followed only if it lies inside this monster's own tree, so
            // that a path to it exists. Otherwise the monster wanders with the status 0 set by
            // doStrategy1.
            if (monsterTree.lookup(newDestination) != null)
                awareness.setMonsterStatusInSetup(1);
            else
                newDestination = doStrategy1(monsterTree);
        }
        else newDestination =doStrategy1(monsterTree);
        return newDestination;
    }

    /**
     * Flucht vor dem nächsten Pacman.
     * @param monsterTree   Von Ursprungstree
     * @param pacmanIDs     IDs der Pacmans
     * @return Anderes Feld fliehen
     */
    private Point3i doStrategy5(MonsterSearchTree monsterTree, ID[] pacmanIDs){
        Point3i newDestination = null;
        MonsterSearchTree tempTree = monsterTree.lookup(getClosestPacmanPosition(monsterTree, pacmanIDs));
        if (tempTree != null) {
            Point3i pacmanPosition = tempTree.getNodeInfo(); //PacmanPosition
            // The pacman's depth in the monster's tree is the current step distance between them.
            // This lookup finds the same node as tempTree.
            int distance = monsterTree.lookup(pacmanPosition).getTreeDepth();              //über equals überpruefen

            int fluchtWeite = 1; //wie viele felder der monster fliehen soll
            // One level deeper than the monster's search, so that every cell one step from the
            // monster still lies in the pacman's tree; a depth of 5 gives 6.
            int searchDepth = awareness.getDepth() + fluchtWeite; //tiefer einen Breitensuchbaum aufbauen
            MonsterSearchTree pacmanTree = control.doBFS(pacmanPosition, NOWAY, searchDepth);               //Pacman-BFS

            // With depth 1, the children are exactly the cells reachable in one step.
            MonsterSearchTree escapeTree = control.doBFS(monsterTree.getNodeInfo(), NOWAY, fluchtWeite);    //flucht-BFS
            LinkedList possibleDestinations = escapeTree.getNodeChildren();
            for(Iterator i = possibleDestinations.iterator(); i.hasNext();){
                MonsterSearchTree currentTree = (MonsterSearchTree) i.next();
                Point3i tempDestination = currentTree.getNodeInfo();
                MonsterSearchTree pacmanSubTree = pacmanTree.lookup(tempDestination);
                if(pacmanSubTree == null) continue;
                int tempDistance = (pacmanSubTree).getTreeDepth();
                // Takes the first neighbour that is farther from the pacman than the monster is
                // now. With the pacman 3 steps away, a neighbour 4 steps from the pacman is
                // chosen.
                if(tempDistance > distance){
                    newDestination = tempDestination;
                    break;
                }
            }
            // If no farther neighbour exists or no pacman is in range, the destination is the
            // monster's own cell, so it stays put.
            if (newDestination == null)
                newDestination = monsterTree.getNodeInfo();
        }
        else newDestination = monsterTree.getNodeInfo();
        // Status 9 is set in every escape case, including staying put.
        awareness.setMonsterStatusInSetup(9);
        return newDestination;
    }


    /**
     * Welcher Pacman ist am nächsten?
     * @param monsterTree       Von Ursprungstree
     * @param pacmanIDs         IDs der Pacmans
     * @return Point3i des nächsten Pacmans
     */
    private Point3i getClosestPacmanPosition(MonsterSearchTree monsterTree, ID[] pacmanIDs){
        // tempTiefe starts at 20, so a pacman deeper than 20 is never chosen. Because of <=, a
        // later pacman wins a tie.
        int i = 0, tiefe, tempTiefe = 20;
        Point3i pacmanPosition = new Point3i();
        Point3i returnPoint = null;
        MonsterSearchTree searchTree = null;

        //Schleife endet, sobald das Array ausgeschöpft ist
        while(true){
        // The loop ends only through the index exception at the end of the array, so an empty
        // array returns null at once. A null array is not caught here.
        try {
            //PacmanPosition ermitteln
            pacmanPosition = control.getPacmanPosFromChannel(pacmanIDs[i]);
        } catch (ArrayIndexOutOfBoundsException e) {
            break;
        }

        searchTree = monsterTree.lookup(pacmanPosition);
        if (searchTree != null) {
            tiefe = searchTree.getTreeDepth();
            if (tiefe <= tempTiefe) {
                // Returns the tree node's own Point3i, so a later lookup on this tree finds it.
                returnPoint = searchTree.getNodeInfo();
                tempTiefe = tiefe;
                // the chosen pacman, which doStrategy2 compares with the one reached last
                nextPacman = pacmanIDs[i];
            }
        }
        i++;
        }
        return returnPoint;
    }
}
