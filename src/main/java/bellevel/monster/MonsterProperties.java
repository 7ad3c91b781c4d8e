package bellevel.monster;

import javax.vecmath.Point3i;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.cells.Cell;

/**
 * Diese Klasse übernimmt das Einrichten eines Ghosts.
 * Sie wird im Monster-Objekt instantiiert und hält alle Tuningparameter.
 * Tuningparameter sind z.B. Position, Suchtiefe,...
 * @see Monster
 */
public class MonsterProperties {
    /**
     * Wie weit soll der Monster in seinem Breitensuchbaum suchen?
     */
    private int ghostSearchDepth;
    /**
     * Welchen Radius hat ein Monster, um mit anderen Monstern auf der Karte
     * zu "reden"?
     */
    private int ghostCommunicationRadius;
    /**
     * Welche Strategie soll der Monster verfolgen?
     */
    private int ghostStrategy;
    /**
     * Position des Monsters
     */
    private Point3i ghostPosition;
    /**
     * Monstermodell
     */
    private int ghostModel;
    /**
     * Geschwindigkeit des Monsters
     */
    private int ghostSpeed;
    /**
     * Soll die Moonsterkonfiguraion sichtbar sein?
     */
    private boolean ghostSetupWindowVisible;
    /**
     * Labyrinth, in dem dieser Monster lebt
     */
    private Labyrinth monsterGarden;

    /**
     * Default-Belegungen für Monster
     */
    private static int defaultSearchDepth = 5;
    private static int defaultCommRadius = 5;
    private static int defaultStratey = 2;
    private static int defaultModel = 1;
    private static int defaultSpeed = 100;
    private static boolean defaultSetupVisibilaty = true;


    /**
     * Initialisieren eines Monsters mit Default-Werten.
     * Die Monsterposition wird NICHT gesetzt. Das muss sinnvollerweise explizit über setMonsterPosition(Point3i) getan werden.
     * @param theLaby     Labyrinth beim Erzeugen
     * @see MonsterProperties#setMonsterPosition(Point3i)       Statische Setzung einer Monster-Position.
     */
    public MonsterProperties(Labyrinth theLaby){
        monsterGarden = theLaby;

        // The static defaults are read here, when the object is built. They are not final, so
        // changing one affects only monsters created afterwards.
        this.ghostSearchDepth = defaultSearchDepth;
        this.ghostCommunicationRadius = defaultCommRadius;
        this.ghostStrategy = defaultStratey;
        this.ghostModel = defaultModel;
        this.ghostSetupWindowVisible = defaultSetupVisibilaty;
        this.ghostSpeed = defaultSpeed;
        //Position NICHT setzen.
        this.ghostPosition = null;
    }

    /**
     * Generic Creation of Ghost for given labyrinth.
     * @param theLaby       Labyrinth in which the ghost lives.
     * @param genericMonster        Set model code, if you want to have the code to create such Ghost in other situations make such entry in the switch statement.
     *
     * <b>Note:</b> case '1' is set to generic ghost.
     */
    public MonsterProperties(Labyrinth theLaby, int genericMonster){
        System.out.println("Beginn von MonsterProperties");
        monsterGarden = theLaby;
        // getConstraints gives the extent on each axis. Each coordinate is drawn from 0 to extent
        // minus one; an x extent of 10 gives xPos in 0..9.
        Point3i labyConstraints = theLaby.getConstraints();

        int xPos, yPos, zPos;
        Cell testCell;

        // Draws cells until a walkable one is found. The labyrinth must contain at least one
        // walkable cell, otherwise this loop never ends.
        do{
            xPos = (int) Math.floor(Math.random()*labyConstraints.x);
            yPos = (int) Math.floor(Math.random()*labyConstraints.y);
            zPos = (int) Math.floor(Math.random()*labyConstraints.z);
            System.out.println("x "+xPos+" y "+yPos+" z "+zPos);
            testCell = theLaby.getCell(xPos, yPos, zPos);
        } while(!testCell.isWalkable());
        this.ghostPosition = new Point3i(xPos, yPos, zPos);

        System.out.println("Monster auf Position "+ghostPosition.toString() + " gesetzt.");

        

        // Only code 1 sets these fields. For any other code, search depth, radius, strategy,
        // model and speed stay 0 and window visibility stays false, as Java initialises them.
        switch (genericMonster){
            case 1:
                this.ghostCommunicationRadius = 5;
                this.ghostSearchDepth = 5;
                this.ghostSetupWindowVisible = true;
                this.ghostStrategy = 2;
                this.ghostModel = 1;
                this.ghostSpeed = 100;
                break;
        }
    }

    /**
     * Setzt Kommunikationsradius für Monster untereinander.
   	 * @param commRadius    Der Radius.
     */
    public void setMonsterCommunicationRadius(int commRadius){
        ghostCommunicationRadius = commRadius;
    }

    /**
     * Setzt Monsterversion.
   	 * @param modelVersion    Die gewünschte Version.
     */
    public void setMonsterModel(int modelVersion){
        ghostModel = modelVersion;
    }

    /**
     * Setzt Position für Monster beim Erzeugen.
   	 * @param initPosition    Die gewünschte Position
     */
    public void setMonsterPosition(Point3i initPosition){
        // Stores the given object itself, so later changes the caller makes to it also move the
        // start position.
        ghostPosition = initPosition;
    }

    /**
     * Setzen der Monster-Suchtiefe
   	 * @param searchDepth    Die intendierte Suchtiefe für Monster
     */
    public void setMonsterSearchDepth(int searchDepth){
        ghostSearchDepth = searchDepth;
    }

    /**
     * Setzen der Monster-Sichtbarkeit
   	 * @param windowVisibility    Boolean-Wert, ob das Monster sichtbar ist, oder nicht.
     */
    public void setMonsterWindowVisibility(boolean windowVisibility){
        ghostSetupWindowVisible = windowVisibility;
    }
    
    /**
     * Setzen der Monsterstrategie
   	 * @param strategyVersion    Monsterstrategie
     */
    public void setMonsterStrategy(int strategyVersion){
        ghostStrategy = strategyVersion;
    }

    /**
     * Lädt das Labyrinth, in dem dieser Monster lebt.
     * @return Labyrinth, in dem der Monster lebt.
     */
    public Labyrinth getLabyrinth(){
        return monsterGarden;
    }

    /**
     * Lädt die für dieses Labyrinth gültige Startposition für die Monsterinstanzierung.
     * @return Position des Monsters.
     */
    public Point3i getStartPosition() {
        // Null if the one-argument constructor was used and setMonsterPosition has not been called
        // since.
        return ghostPosition;
    }

    /**
     * Ist die Monstersetupwindow sichtbar?
     * @return boolean, ob Monsterkonfiguration sichtbar sein soll
     */
    public boolean getMonsterWindowVisibility() {
        return ghostSetupWindowVisible;
    }

    /**
     * Gibt den Kommunikationsradius des Monsters zurück
     * @return Radius
     */
    public int getMonsterCommunicationRadius() {
        return ghostCommunicationRadius;
    }

    /**
     * Gibt globale Monstermodell-Version an
     * @return Modell-Version
     */
    public int getMonsterModel() {
        return ghostModel;
    }

    /**
     * Gibt globale Monsterspeed an
     * @return Geschwindigkeit des Monsters
     */
    public int getMonsterSpeed() {
        return ghostSpeed;
    }

    /**
     * Liefert globale Monstersuchtiefe.
     * @return Die Monstersuchtiefe global im Laby
     */
    public int getMonsterSearchDepth(){
        return ghostSearchDepth;
    }

    /**
     * Liefert globale Monsterstrategie.
     * @return Die Monsterstrategie global im Laby
     */
    public int getMonsterStrategy(){
        return ghostStrategy;
    }
}
