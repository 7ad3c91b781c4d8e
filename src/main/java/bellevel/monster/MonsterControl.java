package bellevel.monster;

import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.geometry.Box;

import java.util.LinkedList;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Material;
import javax.media.j3d.PointLight;
import javax.media.j3d.SpotLight;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import ncsa.j3d.loaders.ModelLoader;

import bellevel.labyrinth.cells.Cell;
import bellevel.message.ID;
import bellevel.message.MessageService;
import bellevel.pacman.Pacman;

/**
 * Fasst alle Monster Klassen zusammen und stellt die
 * Funktionalität und Steuerung der einzelnen Monster zur verfügung.
 *
 *
 */
public class MonsterControl
{

    private Monster monster; 
	private static MessageService messageService;
	private ID id;
	private LinkedList aktuellerPfad = new LinkedList();
	private LinkedList myQueue = new LinkedList();
	private BranchGroup monsterBranchGroup = new BranchGroup();
	private Switch monsterSwitch = new Switch();
	private Transform3D transAktuellePos = new Transform3D();
	private Transform3D tempTransform = new Transform3D();
	private TransformGroup direction = new TransformGroup();
	private TransformGroup monsterTransformGroup = new TransformGroup();
	private float laufzeit;
	private Vector4f vectorForPositionMessage = new Vector4f();
	private double rotationAngle;
	private double tempAngle;
	private double stoppingAngle;
	private boolean endReached = true; // ersten Aufruf so ermöglichen
	private boolean pacmanIsHunting = false;
	private boolean fluchtwegBerechnet = false;
	private Vector3f turnDirection = new Vector3f();
	private boolean iAmLookingInWalkingDirection = true;
	private boolean zelleErreicht = true;
	int rotationCount = 0;
	private Vector3f currentDirection = new Vector3f();
	private Vector3f movementSpeed = new Vector3f();
	private Vector3f aktuell = new Vector3f();
	private Vector3f ziel = new Vector3f();
	private Point3i initPosition = new Point3i(); 
	private Point3i aktuellePosition = new Point3i(); //aktuelle Position im Labyrinth
	private Vector3f viewDirection = new Vector3f (0f, 0f, 1f);

	/**
	 * Konstruktur
	 * @param monsterle
	 * @param monsterID
	 * @param startPosition
	 */
	public MonsterControl(Monster monsterle, ID monsterID, Point3i startPosition)
    {      
      monster = monsterle;
      // initPosition is a copy, so writes to the fields of aktuellePosition, as in
      // setClientPosition, leave it unchanged.
      initPosition = new Point3i(startPosition);	// hier wird die initPosition gesetzt.
	  aktuellePosition = startPosition;
      id = monsterID;
	  // Only a client in a multiplayer game gets laufzeit 0; otherwise laufzeit is the number of
	  // ticks needed to cross one cell.
	  if ((monster.getChannel().getLabyrinth().isServer() == false) && (monster.getChannel().getLabyrinth().isMultiplayerGame() == true))
	  {
		laufzeit = 0;  // Clients berechnen keine Pfade
	  }
	  else
	  {
	  	laufzeit = monster.getAwareness().getSpeedFromSetup(); // in Anzahl Ticks
	  }	
	  setMonsterInChannel(id, monster);
	  setMonsterPosInChannel(id, aktuellePosition);
      makeMonsterTransformGroup();
	  messageService = MessageService.getInstance();
    }
    
	/**
	 * Ermittelt die Position des Pacman.
	 * @param pacmanID
	 * @return
	 */
	public  Point3i getPacmanPosFromChannel (ID pacmanID)
	{
		return monster.getChannel().getPacmanPosFromLaby(pacmanID);
	}    
    
	/**
	 * Prüft für alle Pacmen, ob sie von einem Monster erreicht wurden.
	 * @param pacmanIDs
	 */
    public void checkAllPacmanPositions(ID[] pacmanIDs)
    {
    	try
		{
	    	// The loop stops at the first null entry, or at the array end through the caught
	    	// exception below.
	    	for (int i = 0; pacmanIDs [i]!= null; i++)
	    	{
				if (pacmanReached (pacmanIDs[i]))
				{
					monster.getChannel().sendMessage (pacmanIDs[i], "die");
					monster.getResponse().setPacmanReached(pacmanIDs[i]);
				}	    			    	
	    	}
		}
		catch (java.lang.ArrayIndexOutOfBoundsException e)
		{}
    }

   	/**
   	 * Prüft ob ein Monster in der selben Zelle mit einem
   	 * Pacman steht.
   	 *
   	 * @return
   	 *
   	 */
   	public boolean pacmanReached(ID pacmanID)
   	{
		if (aktuellePosition.equals(monster.getChannel().getPacmanPosFromLaby(pacmanID)))
		{
            monster.getChannel().PlaySoundPacmanReached();
			return true;
		}
	    return false;
    }

	/**
	 * Erstellt die Transformgruppe für ein Monster.
	 */
    private  void makeMonsterTransformGroup()
	{
        String stringWRL = null;
		Scene model = null;
      
		/* Jedes Monster hat ein anderes Model. Ueber 
		 * den Monstertyp wird gesteuert, welches Model
		 * geladen wird. */
        String path = System.getProperty("user.dir");
        String modelFile = null;
	
		if(monster.getProperties() != null)
        {			
			switch(monster.getProperties().getMonsterModel())
            {				
				case 1: modelFile = "Kodos.wrl";
						break;		
				case 2: modelFile = "ghost.wrl";
						break;												        	
		   		case 3: modelFile = "PacBorg_small.wrl";
						break;								
				default: modelFile = "ghost.wrl";
							break;
			}
            stringWRL = path + "/models/monster/" + modelFile;
        }
		
		/* Wenn stringWrl immer noch null ist, dann wird direkt das Ghost Model geladen.*/
		if (stringWRL == null)
        {          
            stringWRL = path + "/models/monster/ghost.wrl";
        }			
				
		monsterTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		monsterBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		
		Appearance appear = new Appearance();
		Material material = new Material();
		material.setShininess(0.5f);
		material.setAmbientColor(0.0f, 0.3f, 1.0f);
		material.setDiffuseColor(0.0f, 0.3f, 1.0f);
        material.setSpecularColor(0.0f, 0.3f, 1.0f);
        material.setEmissiveColor(0.0f, 0.3f, 1.0f);
		material.setLightingEnable(true);
		appear.setMaterial(material);
		
		ModelLoader loader = new ModelLoader();
		
		try
        {	
			model = loader.load(stringWRL);
        }

        catch (Exception e) {
			System.out.println(e.getMessage());
        }

		/**Die wrl Modelle sind irgendwie so falsch gedreht, dass man sie in 
		 * Ruhestellung n*PI/2 drehen muß.*/
		Transform3D modelRotate = new Transform3D();
		// Rotating by -PI/2 about X maps the model's Z axis onto world Y, so rotZ on direction
		// turns the monster about the vertical axis.
		modelRotate.rotX(-1.5708);
        TransformGroup modelRotationGroup = new TransformGroup();
        modelRotationGroup.setTransform(modelRotate);
		modelRotationGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);    /* erlaubt Transformationen schreibend zu manipulieren */
		direction.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);             /* erlaubt Transformationen schreibend zu manipulieren */
		direction.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);              /* erlaubt Lesezugriff auf die Transformation */
		direction.setTransform(tempTransform);
      	modelRotationGroup.addChild(direction);			/* Abhaengige Gruppen zur TransformGruppe des Monsters hinzufuegen*/
		direction.addChild(model.getSceneGroup());	
		monsterTransformGroup.addChild(modelRotationGroup);
		// The monster TransformGroup is the only child added, so index 0 is the only index that
		// shows it.
		monsterSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE); /* Monster nur Zeichnen, wenn es im Sichtfeld von Pacman ist   */
		monsterSwitch.addChild(monsterTransformGroup);
		monsterBranchGroup.addChild(monsterSwitch);

       	Point3d origin = new Point3d(0, 0, 0);
		Bounds sphereBounds = new BoundingSphere(origin, 500);
		Color3f lightColor = new Color3f(0.01f, 0.01f, 0.01f);
		AmbientLight ambientLight = new AmbientLight();
      	ambientLight.setInfluencingBounds(sphereBounds);
		
       	lightColor = new Color3f(0.2f, 0.6f, 0.1f);
       	Point3f lightAttenuation = new Point3f(0.5f, 0.0f, 0.95f);
		
		/* Monsterlicht */
		PointLight monsterPointLight = new PointLight();
		monsterPointLight.setColor(lightColor);
		BoundingSphere pointLightBounds = new BoundingSphere(new Point3d(), 0.3);
		monsterPointLight.setInfluencingBounds(pointLightBounds);
		monsterPointLight.setAttenuation(lightAttenuation);
		
		/* Positionsvektor für die Lichtquelle als TransformationGruppe */
		Vector3f lightPosition = new Vector3f(0.0f,-0.3f,0.3f);
		TransformGroup lightTransform = new TransformGroup();		
		Transform3D light3d = new Transform3D();
		light3d.set(lightPosition);
		lightTransform.setTransform(light3d);
		
		/* Scheinwerfer aktivieren */
		SpotLight lightPoint = new SpotLight();
		lightPoint.setAttenuation(lightAttenuation);
		lightPoint.setColor(lightColor);
		lightPoint.setDirection(0.0f,-1.0f,-0.4f);
		lightPoint.setSpreadAngle(0.628f);
		BoundingSphere lightBounds = new BoundingSphere(new Point3d(), 3.0);
		lightPoint.setInfluencingBounds (lightBounds);
		
		/* Scheinwerfer in TG schreiben und dieses dem Hauptteil hinzufuegen */
		lightTransform.addChild(lightPoint);
		lightTransform.addChild(monsterPointLight);
		direction.addChild(lightTransform);	
		
		new Box(0.1f, 0.4f, 0.1f, appear);
	}
	
	/**
	 * Setzt ein Monster in den Communication Channel
	 * @param monsterID
	 * @param monster
	 */
   	private  void setMonsterInChannel(ID monsterID, Monster monster)
   	{
   		this.monster.getChannel().setMonsterInLaby(monsterID, monster);
    }
  
 	/**
 	 * Setzt die aktuelle Position eines Monsters im Communication Channel.
 	 * @param monsterID
 	 * @param position
 	 */
 	private  void setMonsterPosInChannel(ID monsterID, Point3i position)
   	{		
		monster.getChannel().setMonsterPosInLaby(monsterID, position);	    
	}
	
	/**
	 * Prüft ob der Pacman in der Sichtweite ist und beeinflusst entsprechend
	 * ob das Monster gezeichnet wird.
	 */
	private void checkMonsterView()
	{
	 	Point3i pacPoint = monster.getChannel().getPacmanPosFromLaby(monster.getChannel().getPacmanIDFromLaby());
	 	
	 	// The monster is drawn only while the pacman is on the same y level.
	 	if(pacPoint.y == aktuellePosition.y)
	 	{
	 		monsterSwitch.setWhichChild(0); //Monster nur zeichnen, wenn im Sichtfeld
	 	}
	 	else
	 	{
	 		monsterSwitch.setWhichChild(1);
	 	}
	}
	
	/**
	 * Ermittelt die Anzahl der Pacmen.
	 * @return
	 */
	public int getPacmanCountFromChannel ()
	{		
    	return monster.getChannel().getPacmanCountFromLaby();	    
	}
    
 	/**
 	 * Ermittelt die aktuelle Zelle anhand der übergebenen Position.
 	 * @param cellPosition
 	 * @return
 	 */
  	private Cell getCellFromChannel (Point3i cellPosition)
  	{   
 	    return monster.getChannel().getCellFromLaby(cellPosition);
    }
  	  
  	/**
  	 * Liefert die aktuelle Position des Monsters.
  	 * @return
  	 */
  	public Point3i getMonsterPosition()
  	{    	
    	return aktuellePosition;
    }
    
  	/**
  	 * Setzt das aktuelle Suchergebnis
  	 * @param searchPath
  	 */
  	public void setSearchPath(LinkedList searchPath)
  	{  		
  	    aktuellerPfad = searchPath;
	}

  	/**
  	 * Setzt den Wert für ordentlich angekommen.
  	 */
	public void newPathComputed()
	{		
		endReached = false;		
	}
	
	/**
	 * Prüft ob ein Pfad richtig abgeschritten wurde bzw. ob das
	 * Monster am endpunkt steht.
	 * @return
	 */
	public boolean didWeReachTheEnd()
	{
		return endReached;
    }
    
	/**
	 * Gibt dieses Monster als Sicht zurück.
	 * @return
	 */
	public BranchGroup getView()
	{
		return monsterBranchGroup;
    }
    
    /**
     * Ermittelt die Nachabrn einer Position.
     * @param position
     * @return
     */
    private LinkedList getNeighbours(Point3i position)
    {
		LinkedList neighbourList = new LinkedList();
        int x = 0, y = 0, z = 0;
        // x, y and z shift one place per step, so the six offsets are (1,0,0), (0,1,0), (0,0,1),
        // (-1,0,0), (0,-1,0) and (0,0,-1).
        int offsets[] = {1, 0, 0, -1, 0, 0};
        Point3i tempPoint = new Point3i();
              
        for (int i = 0; i <= 5; i++)
        {
            x = offsets[i];
            tempPoint.set(position.x + x, position.y + y, position.z + z);
			Point3i constraints = monster.getChannel().getLabyrinth().getConstraints();
            // Cells outside 0 up to the constraints on any axis are skipped, so a point with a
            // negative coordinate is never returned.
            if ((tempPoint.x < constraints.x)  && (tempPoint.y < constraints.y)  && (tempPoint.z < constraints.z) && (tempPoint.x >= 0) && (tempPoint.y >= 0) && (tempPoint.z >= 0))
            {        
                Cell tempCell = getCellFromChannel(tempPoint);
                if (tempCell.isWalkable())
                {
                    neighbourList.add (new Point3i((position.x + x),(position.y + y),(position.z + z)));
                }
            }
            z = y;
            y = x;
        }
        return neighbourList;
    }
  	  	
  	/**
  	 * Breitensuche für das Monster, anhand der Start- und Endposition.
  	 * @param startPoint	Startpunkt für die Suche.
  	 * @param endPoint		Endpunkt der Suche.
  	 * @param maxTiefe		Maximale Suchtiefe.
  	 * @return
  	 */
  	public MonsterSearchTree doBFS (Point3i startPoint, Point3i endPoint, int maxTiefe)  
  	{
	  	LinkedList schonBesucht = new LinkedList();	  		
	  	LinkedList neighbours = new LinkedList();
	  	// myQueue is a field that is cleared before returning, so a search always starts from an
	  	// empty queue.
	  	myQueue.add (startPoint);
	  	MonsterSearchTree searchTree = new MonsterSearchTree (startPoint);
	  	schonBesucht.add (myQueue.getFirst());
	  	MonsterSearchTree look = searchTree.lookup((Point3i)myQueue.getFirst());
	  	while (!endPoint.equals (myQueue.getFirst()))
	  	{	
		  	neighbours.clear();
      		neighbours = getNeighbours((Point3i)myQueue.getFirst());
      		for (int i = 0; i < neighbours.size(); i++)
	  		{	        
		        if (!schonBesucht.contains(neighbours.get(i)))
		        {
		        	schonBesucht.addLast(neighbours.get(i));			        	
		        	myQueue.addLast(neighbours.get(i));
                    look.setNodeChild((Point3i)neighbours.get(i));              	
		        }
	        }
	        
	        // The search stops when the end point is at the front, or when the queue holds only
	        // the current node and nothing new was added.
	        if (endPoint.equals(myQueue.getFirst()) || (myQueue.size() == 1))
	        {
	        	break;
	        }
	                       
	        myQueue.removeFirst();	      
	         
		    look = searchTree.lookup((Point3i)myQueue.getFirst());
		    // Deeper nodes are not expanded, which limits the search to about maxTiefe steps from
		    // the start.
		    if (look.getTreeDepth() > maxTiefe)
		    {		    	
		        break;
		    }
	    }
	    myQueue.clear();
	    schonBesucht.clear();

	    return searchTree;
	}
	
	/**
	 * Laesst das Monster einen Pfad ablaufen. Die Methode wird
	 * vom Thread aufgerufen und setzt mindestens eine Transformationoperatn im Scengraph
	 * um irgendeine Veraenderung erkennbar zu machen.
	 * Hier es koennen auch gleichzeitig Entscheidungen ueber Bewegungsrichtung
	 * getroffen werden. Jedes Monster entscheid auf diese Weise selbstständig.
	 * @param mayI		Wenn false, dann nicht erhöhen.
	 */
	public void walkThePath(boolean mayI)
	{	
    	int realTicks = monster.getTicks();
        if (mayI == true)
        {
			if (zelleErreicht == true)			// Aktuelle Zelle erfolgreich passiert
			{							
				aktuellePosition = (Point3i)aktuellerPfad.getFirst();		// erster Knoten des Pfades
				// The channel receives the cell just reached, the one the monster stands on.
				setMonsterPosInChannel(monster.getMonsterID(), aktuellePosition);				
				pacmanIsHunting = false;
				// Pacmen within three BFS steps of the new cell count as close.
				LinkedList closePacmen = getPacmenInRadius (aktuellePosition,3); //kann in die naechsten Runden verteilt werden.
				
				if ((closePacmen.size() != 0) && (fluchtwegBerechnet == false))
				{	
					for (int i = 0; i < closePacmen.size(); i++)
					{
						Pacman testPacman = monster.getChannel().getLabyrinth().getPacman((ID)closePacmen.get(i));						
						// The flag is set once any pacman in the list is invincible.
						pacmanIsHunting = (pacmanIsHunting || testPacman.isInvincible());
						if (pacmanIsHunting == true)
						{
							// An emptied path makes the size check below mark the end as reached,
							// so a new path can be set.
							aktuellerPfad.clear();
						}	
						
						if (testPacman.getID().equals(monster.getChannel().getLabyrinth().getActivePacmanID()))
						{							
							monster.getChannel().PlaySoundIfPacmanInReach();
						}
					}
				}
				aktuell.set (aktuellePosition.x, aktuellePosition.y, aktuellePosition.z);
				transAktuellePos.setTranslation(aktuell);
				// A path with fewer than two nodes has no next cell, so the walk ends here.
				if (aktuellerPfad.size() < 2)				// Weglaenge der letzten Zelle
				{
					endReached = true;
					fluchtwegBerechnet = false;
					aktuellerPfad.clear();
				}
				else
				{				
					Point3i zielPosition = (Point3i) aktuellerPfad.get(1); // das naechste Element auf dem Weg
					
					// Die Richtung, in die das Monster sehen soll, wird hier errechnet
					ziel.set (zielPosition.x, zielPosition.y, zielPosition.z);
					// Per-tick step is the cell difference divided by the ticks per cell, e.g. one
					// cell in x with laufzeit 10 gives 0.1 per tick.
					float moveX = (zielPosition.x - aktuellePosition.x) / laufzeit;
					float moveY = (zielPosition.y - aktuellePosition.y) / laufzeit;
					float moveZ = (zielPosition.z - aktuellePosition.z) / laufzeit;
					movementSpeed.set (moveX, moveY, moveZ);
					boolean noRotation;
					// A step up or down one level keeps the current view direction.
					if (Math.abs(zielPosition.y-aktuellePosition.y) == 1)
					{
						noRotation = true;
					}
					else
					{
						noRotation = false;
					}
					
					currentDirection.set (zielPosition.x, zielPosition.y, zielPosition.z);
					currentDirection.sub (new Vector3f (aktuellePosition.x, aktuellePosition.y, aktuellePosition.z));
					if (!viewDirection.equals (currentDirection) && (noRotation == false))
					{
						iAmLookingInWalkingDirection = false;
						// For horizontal unit vectors the y component of the cross product is +1
						// or -1 for a quarter turn and 0 for equal or opposite directions. E.g.
						// view (0,0,1) and walk (1,0,0) give y = -1 and a turn of +PI/2.
						turnDirection.cross (currentDirection, viewDirection);
						double monsterTurn = turnDirection.y;
						// Equal directions are excluded above, so 0 here means opposite directions
						// and a half turn.
						if (monsterTurn == 0)
						{
							rotationAngle = Math.PI;
						}
						else		
						{		
							// hier muss berechnet werden, welches die kuerzeste Richtung bezueglich
							// aktuelle Richtung ist um in die neue Bewegungsrichtung zu schauen.
							rotationAngle = -(monsterTurn * Math.PI * 0.5);
						}

						rotationCount = (int) laufzeit;
						// stoppingAngle is the absolute target angle that the loop below compares
						// tempAngle against.
						stoppingAngle = tempAngle + rotationAngle;  // Wichtig fuer die darauffolgende Iteration
					}
					zelleErreicht = false;
					aktuellerPfad.removeFirst();
				}		
			}

			if (iAmLookingInWalkingDirection == false)
			{
				// The turn is spread over laufzeit ticks, e.g. PI/2 with laufzeit 10 adds about
				// 0.157 per tick.
				double tempRotationAngle = (rotationAngle / laufzeit);			
				/* hier wird eine Abbruchbedingung für eine Schleife gesetzt (zeitentermination)*/
				
				while (true)
				{
					// When the ticks run out mid-turn, the partial angle is shown and the turn
					// goes on in the next call.
					if (realTicks == 0)				// Ticks sind verbraucht
					{
						tempTransform.rotZ(tempAngle);
						direction.setTransform(tempTransform);
						break;
					}

					realTicks--;			
					tempAngle += tempRotationAngle;	// rotation wird weiter erhoeht	
					double angleDifference = Math.abs(tempAngle - stoppingAngle);					
				
					// When the target is hit within 1e-6, the angle is set exactly to
					// stoppingAngle so rounding does not add up over later turns.
					if (angleDifference <= 1e-6)
					{
						/* Hier wird der Winkel zum Ziel erreicht */				
						iAmLookingInWalkingDirection = true;
						realTicks = 0;
						viewDirection.set (currentDirection);
						tempTransform.rotZ(stoppingAngle);
						direction.setTransform(tempTransform);
						tempAngle = stoppingAngle;
						break;
					}
				}
			}
			
			if (iAmLookingInWalkingDirection == true)
			{
				// Movement uses only the ticks left over after turning.
				while (realTicks != 0)
				{
					if (aktuellerPfad.size() < 1)       	// ist nur end of list, nach abschluss der letzten Zelle
                    {
                            break;
                    }
					// Moves run along one axis, so the sum of the differences is the remaining
					// distance.
					double remainingDistance = Math.abs((aktuell.x - ziel.x) + (aktuell.y - ziel.y) + (aktuell.z - ziel.z));        /* hier wird eine Abbruchbedingung fuer eine Schliefe gesetzt (distanztermination) */            
					
					// The cell counts as reached when less than one step remains, e.g. under 0.1
					// with laufzeit 10.
					if ((1 / laufzeit) > remainingDistance)
					{
						zelleErreicht = true;
						realTicks = 0;
						break;
					}
					
					aktuell.x += movementSpeed.x;
					aktuell.y += movementSpeed.y;
					aktuell.z += movementSpeed.z;
														
					realTicks--;					// noch eine Iteration wird ausgefuehrt
					transAktuellePos.setTranslation(aktuell);
				}                  			
			}

			monsterTransformGroup.setTransform(transAktuellePos);
        }

        checkMonsterView();
        // The w component carries the turn angle, which setClientPosition reads back into
        // tempAngle.
        vectorForPositionMessage.set (aktuell.x, aktuell.y, aktuell.z, (float)tempAngle);
        monster.getChannel().writeToPositionMessage(vectorForPositionMessage);		
	}
	
	 /**
	  * Wird nur von den Clients aufgerufen, um Positionsänderungen
	  * der Monster wieder zu empfangen.
	  * @param vector
	  */
	 public void setClientPosition (Vector4f vector)
	 {	 	 	
	 	// The received values overwrite position and angle directly, without stepping through
	 	// ticks.
	 	aktuell.x = vector.x;
	 	aktuell.y = vector.y;
	 	aktuell.z = vector.z;

	 	tempAngle = vector.w;
	 	transAktuellePos.setTranslation(aktuell);
	 	monsterTransformGroup.setTransform (transAktuellePos);
	 	
	 	tempTransform.rotZ(tempAngle);
	 	direction.setTransform(tempTransform);
	 	
	 	// The int cast truncates toward zero, e.g. 2.9 gives cell 2, so a monster between cells
	 	// counts for the lower cell.
	 	aktuellePosition.x = (int)aktuell.x;
	 	aktuellePosition.y = (int)aktuell.y;
	 	aktuellePosition.z = (int)aktuell.z;	 		 
	 			 	
	 	setMonsterPosInChannel(monster.getMonsterID(), aktuellePosition);

	 	checkMonsterView();
	 	LinkedList closePacmen = getPacmenInRadius (aktuellePosition,3); //kann in die naechsten Runden verteilt werden.
	 	if ((closePacmen.size() != 0) && (fluchtwegBerechnet == false))
		{	
			for (int i = 0; i < closePacmen.size(); i++)
			{
				Pacman testPacman = monster.getChannel().getLabyrinth().getPacman((ID)closePacmen.get(i));				
				if (testPacman.getID().equals(monster.getChannel().getLabyrinth().getActivePacmanID()))
				{
					monster.getChannel().PlaySoundIfPacmanInReach();
				}
			}
		}
	 }
	  /**
	   * Ermittelt die Pacmen im Umkreis um die übergebene Position.
	   * @param currentPos	Aktuelle Position, von der aus gesucht wird.
	   * @param radius 		Radius der Umgebung.
	   * @return
	   */
	  public LinkedList getPacmenInRadius (Point3i currentPos, int radius)
	  {
	  	LinkedList pacmenList = new LinkedList();
	  	// No neighbour has a negative coordinate, so this end point is never found and the search
	  	// ends only by depth or by an exhausted queue.
	  	Point3i noWay = new Point3i (-1,-1,-1);	  	  	
	  	MonsterSearchTree searchTree = doBFS (currentPos, noWay, radius);
		ID[] pacmenIDs = monster.getChannel().getLabyrinth().getAllPacmanIds();

		// Als erstes schauen, ob die Pacmen in Reichweite sind.		
		for (int i = 0; i < pacmenIDs.length; i++)
		{	
			// lookup gives null for cells not reached, so only pacmen within the radius are
			// collected.
			if (searchTree.lookup(getPacmanPosFromChannel (pacmenIDs [i])) != null)
			{
				pacmenList.add (pacmenIDs[i]);
			}				
		}

		return pacmenList;
	  }

	  /**
	   * Liefert einen boolschen Wert, ob schon geflieht wird.
	   * @return
	   */
	  public boolean getEscapeState()		// wird pacmanIsHunting zurueckgeben
	  {		 
	  	return pacmanIsHunting;
	  }

	  /**
	   * Setzt, ob der Fluchtweg berechnet wurde.
	   * @param berechnet
	   */
	  public void setEscapeComputed (boolean berechnet)
	  {
	  	fluchtwegBerechnet = berechnet;
	  }

	  /**
	   * Setzt ein Monster an seine Ursprungskoordinaten zurück.
	   *
	   */
	  public void moveToInitPosition()
	  {
		aktuellerPfad.clear();
	  	// a copy, so that later writes to aktuellePosition leave initPosition unchanged
	  	aktuellePosition = new Point3i(initPosition);
		endReached = true;	
		// A step or turn begun is not finished: the next walkThePath starts at initPosition.
		zelleErreicht = true;
		if (iAmLookingInWalkingDirection == false)
		{
			iAmLookingInWalkingDirection = true;
			viewDirection.set (currentDirection);
			tempAngle = stoppingAngle;
			tempTransform.rotZ(tempAngle);
			direction.setTransform(tempTransform);
		}
	  }
} // MonsterControl
