package bellevel.monster;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.vecmath.Point3i;
import javax.vecmath.Vector4f;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.P3DException;
import bellevel.labyrinth.Position;
import bellevel.labyrinth.cells.Cell;
import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.message.MessageService;
import bellevel.util.Debug;

/**
 * Der Communication Channel der Monster: erzeugt die Monster auf den Monster-Startpositionen des
 * Levels, treibt sie in jedem Durchlauf der Spielschleife an, reicht die Aufrufe von MonsterControl
 * an das Labyrinth weiter und schickt im Netzwerkspiel die Monsterpositionen vom Server an die Clients.
 */
public class MonsterChannel implements MessageListener
{
	private Labyrinth m_oLabyrinth;
	private ID m_oID = new ID();
	private BranchGroup m_bgMonsters = new BranchGroup();
	private Vector m_vecMonsters = new Vector();
	private Monster m_oCurrentMonster = null;         // das gerade angetriebene Monster
	private Hashtable m_htPositions = new Hashtable(); // Server: ID -> Vector4f dieses Durchlaufs
	private Hashtable m_htReceived = null;            // Client: zuletzt vom Server empfangene Positionen

	/**
	 * @param iMonsterAmount hoechstens so viele Monster (--monsteramount), negativ: so viele, wie das Level vorsieht
	 */
	public MonsterChannel(Labyrinth oLabyrinth, URL urlLevel, int iMonsterAmount)
	{
		m_oLabyrinth = oLabyrinth;
		m_bgMonsters.setCapability(Group.ALLOW_CHILDREN_EXTEND);

		// Clients berechnen keine Pfade: sie uebernehmen die Monster des Servers aus dessen Positionsnachrichten.
		if (!isComputingPaths())
		{
			MessageService.getInstance().addMessageListener(this, "monster.positions");
			return;
		}
		Vector vecStarts = oLabyrinth.getAllMonsterStartPositions();
		int iCount = vecStarts.size();
		if (iMonsterAmount >= 0 && iMonsterAmount < iCount)
			iCount = iMonsterAmount;
		for (int i = 0; i < iCount; i++)
			addMonster(new ID(), ((Position) vecStarts.get(i)).getPosition());
		Debug.out(getClass().getName(), iCount + " monster(s) created", Debug.LEVEL_NOTICE);
	}

	private Monster addMonster(ID oID, Point3i p3iStart)
	{
		MonsterProperties oProperties = new MonsterProperties(m_oLabyrinth);
		oProperties.setMonsterPosition(new Point3i(p3iStart));
		Monster oMonster = new Monster(this, oID, oProperties);
		MessageService.getInstance().addMessageListener(oMonster);
		m_bgMonsters.addChild(oMonster.getControl().getView());
		m_vecMonsters.add(oMonster);
		return oMonster;
	}

	/**
	 * true im Einzelspiel und auf dem Server, false auf einem Client
	 */
	public boolean isComputingPaths()
	{
		return !m_oLabyrinth.isMultiplayerGame() || m_oLabyrinth.isServer();
	}

	/**
	 * Laesst alle Monster nTicks lang denken und laufen und prueft, ob sie einen Pacman erreicht haben.
	 */
	public void makeLoop(int nTicks)
	{
		if (!isComputingPaths())
		{
			Hashtable htReceived = m_htReceived;
			m_htReceived = null;
			if (htReceived != null)
				for (Enumeration e = htReceived.keys(); e.hasMoreElements();)
				{
					ID oID = (ID) e.nextElement();
					Vector4f v = (Vector4f) htReceived.get(oID);
					Monster oMonster = m_oLabyrinth.getMonster(oID);
					if (oMonster == null)
						oMonster = addMonster(oID, new Point3i((int) v.x, (int) v.y, (int) v.z));
					oMonster.getControl().setClientPosition(v);
				}
			return;
		}

		ID[] aPacmanIDs = m_oLabyrinth.getAllPacmanIds();
		for (int i = 0; i < m_vecMonsters.size(); i++)
		{
			m_oCurrentMonster = (Monster) m_vecMonsters.get(i);
			if (m_oCurrentMonster.wasKilled())
			{
				m_oCurrentMonster.getControl().moveToInitPosition();
				setMonsterPosInLaby(m_oCurrentMonster.getMonsterID(), m_oCurrentMonster.getControl().getMonsterPosition());
			}
			m_oCurrentMonster.setTicks(nTicks);
			m_oCurrentMonster.getResponse().whatAmIThinking(aPacmanIDs);
			m_oCurrentMonster.getControl().checkAllPacmanPositions(aPacmanIDs);
		}

		if (m_oLabyrinth.isMultiplayerGame() && !m_htPositions.isEmpty())
		{
			MessageService.getInstance().sendMessage(new Message(m_oID, m_htPositions, MessageService.RECIPIENT_GAME), MessageService.SEND_NETWORK);
			m_htPositions = new Hashtable();
		}
	}

	/**
	 * Client: Monsterpositionen vom Server, angewandt im naechsten makeLoop
	 */
	public void getMessage(Message oMessage)
	{
		if (oMessage.getContent() instanceof Hashtable)
			m_htReceived = (Hashtable) oMessage.getContent();
	}

	public ID getID()
	{
		return m_oID;
	}

	public Node getJ3DNode()
	{
		return m_bgMonsters;
	}

	public Labyrinth getLabyrinth()
	{
		return m_oLabyrinth;
	}

	public void sendMessage(ID oReceiver, Object oContent)
	{
		MessageService.getInstance().sendMessage(new Message(m_oID, oContent, oReceiver));
	}

	/**
	 * MonsterVoice: an alle anderen Monster im Kommunikationsradius (Schritte der Breitensuche) des Senders
	 */
	void sendVoiceMessage(Monster oSender, MonsterMessage oMessage)
	{
		MonsterControl oControl = oSender.getControl();
		MonsterSearchTree oTree = oControl.doBFS(new Point3i(oControl.getMonsterPosition()), new Point3i(-1, -1, -1),
			oSender.getProperties().getMonsterCommunicationRadius());
		for (int i = 0; i < m_vecMonsters.size(); i++)
		{
			Monster oMonster = (Monster) m_vecMonsters.get(i);
			if (oMonster != oSender && oTree.lookup(oMonster.getControl().getMonsterPosition()) != null)
				oMonster.getVoice().receiveMessage(oMessage);
		}
	}

	public Point3i getPacmanPosFromLaby(ID oPacmanID)
	{
		return m_oLabyrinth.getPacmanPos(oPacmanID);
	}

	public ID getPacmanIDFromLaby()
	{
		return m_oLabyrinth.getActivePacmanID();
	}

	public int getPacmanCountFromLaby()
	{
		return m_oLabyrinth.getPacmanCount();
	}

	public Cell getCellFromLaby(Point3i p3iPosition)
	{
		return m_oLabyrinth.getCell(p3iPosition);
	}

	public void setMonsterInLaby(ID oID, Monster oMonster)
	{
		m_oLabyrinth.setMonster(oID, oMonster);
	}

	public void setMonsterPosInLaby(ID oID, Point3i p3iPosition)
	{
		try
		{
			m_oLabyrinth.setMonsterPos(oID, p3iPosition);
		}
		catch (P3DException ex)
		{
			Debug.out(getClass().getName(), ex, Debug.LEVEL_WARNING);
		}
	}

	/**
	 * Server: merkt sich die Position (x, y, z, Drehwinkel) des gerade angetriebenen Monsters
	 * fuer die Positionsnachricht an die Clients. MonsterControl uebergibt immer denselben Vektor.
	 */
	public void writeToPositionMessage(Vector4f v)
	{
		if (m_oLabyrinth.isMultiplayerGame())
			m_htPositions.put(m_oCurrentMonster.getMonsterID(), new Vector4f(v));
	}

	/**
	 * Es sind keine Monster-Sounddateien vorgesehen.
	 */
	public void PlaySoundPacmanReached()
	{
	}

	/**
	 * Es sind keine Monster-Sounddateien vorgesehen.
	 */
	public void PlaySoundIfPacmanInReach()
	{
	}
}
