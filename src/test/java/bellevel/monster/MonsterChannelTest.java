package bellevel.monster;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

import org.junit.Before;
import org.junit.Test;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.Position;
import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.message.MessageService;
import bellevel.pacman.Pacman;

/**
 * MonsterChannel on the default level: monsters hunt a pacman and kill it, a killed monster
 * returns to its start, --monsteramount limits the monsters.
 */
public class MonsterChannelTest
{
	private URL m_urlLevel;
	private Labyrinth m_oLabyrinth;

	@Before
	public void loadLevel() throws Exception
	{
		m_urlLevel = new File("levels/level_10x10.p3d").toURI().toURL();
		m_oLabyrinth = new Labyrinth();
		m_oLabyrinth.loadLevel(m_urlLevel);
	}

	/** a pacman on cell p, the active one of the labyrinth */
	private Pacman placePacman(Point3i p) throws Exception
	{
		Pacman oPacman = new Pacman(m_oLabyrinth);
		oPacman.setPacmanPos(p);
		m_oLabyrinth.setPacman(oPacman.getID(), oPacman);
		m_oLabyrinth.setPacmanPos(oPacman.getID(), p);
		m_oLabyrinth.setActivePacmanID(oPacman.getID());
		return oPacman;
	}

	@Test
	public void monstersHuntPacmanAndSendItDie() throws Exception
	{
		MonsterChannel oChannel = new MonsterChannel(m_oLabyrinth, m_urlLevel, 1);
		Monster oMonster = m_oLabyrinth.getMonster(m_oLabyrinth.getAllMonsterIds()[0]);
		Point3i p3iStart = new Point3i(oMonster.getControl().getMonsterPosition());
		// the pacman three cells away along the monster's own search tree
		MonsterSearchTree oNode = oMonster.getControl().doBFS(new Point3i(p3iStart), new Point3i(-1, -1, -1), 3);
		for (int i = 0; i < 3 && !oNode.getNodeChildren().isEmpty(); i++)
			oNode = (MonsterSearchTree) oNode.getNodeChildren().getLast();
		Point3i p3iPacman = oNode.getNodeInfo();
		final ID idPacman = placePacman(p3iPacman).getID();
		final Vector vecReceived = new Vector();
		MessageService.getInstance().addMessageListener(new MessageListener() {
			public void getMessage(Message m) { vecReceived.add(m.getContent()); }
			public ID getID() { return idPacman; }
		});

		// one cell takes 100 ticks, a quarter turn 100 more
		for (int i = 0; i < 80 && !vecReceived.contains("die"); i++)
			oChannel.makeLoop(10);
		assertTrue(vecReceived.contains("die"));
		assertEquals(p3iPacman, oMonster.getControl().getMonsterPosition());
	}

	@Test
	public void monsterKilledByInvinciblePacmanReturnsToStart() throws Exception
	{
		MonsterChannel oChannel = new MonsterChannel(m_oLabyrinth, m_urlLevel, 1);
		ID idMonster = m_oLabyrinth.getAllMonsterIds()[0];
		Point3i p3iStart = new Point3i(m_oLabyrinth.getMonsterPos(idMonster));
		// the pacman far off (its start); the monster wanders off its start cell
		Position oPacmanStart = (Position) m_oLabyrinth.getAllPacmanStartPositions().get(0);
		Pacman oPacman = placePacman(oPacmanStart.getPosition());
		for (int i = 0; i < 100 && p3iStart.equals(m_oLabyrinth.getMonsterPos(idMonster)); i++)
			oChannel.makeLoop(10);
		Point3i p3iMonster = new Point3i(m_oLabyrinth.getMonsterPos(idMonster));
		assertFalse(p3iStart.equals(p3iMonster));
		// the labyrinth has it on the cell it has reached, not on the one it left
		assertEquals(m_oLabyrinth.getMonster(idMonster).getControl().getMonsterPosition(), p3iMonster);

		// an invincible pacman steps on the monster's cell
		oPacman.setParameter("invincible", new Integer(30000));
		oPacman.setPacmanPos(p3iMonster);
		m_oLabyrinth.setPacmanPos(oPacman.getID(), p3iMonster);
		oPacman.makeLoop(2);
		assertEquals(p3iStart, m_oLabyrinth.getMonsterPos(idMonster));
		oChannel.makeLoop(10);
		assertEquals(p3iStart, m_oLabyrinth.getMonster(idMonster).getControl().getMonsterPosition());
		// and it is shown there at once, not after the step it had begun
		Transform3D t = new Transform3D();
		((TransformGroup) ((Group) m_oLabyrinth.getMonster(idMonster).getControl().getView().getChild(0)).getChild(0)).getTransform(t);
		Vector3d v = new Vector3d();
		t.get(v);
		assertTrue(v.toString(), v.epsilonEquals(new Vector3d(p3iStart.x, p3iStart.y, p3iStart.z), 0.2));
	}

	@Test
	public void monsterAmountLimitsTheMonsters() throws Exception
	{
		assertTrue(m_oLabyrinth.getMonsterDefinitionCount() >= 2);
		new MonsterChannel(m_oLabyrinth, m_urlLevel, 1);
		assertEquals(1, m_oLabyrinth.getMonsterCount());
		Labyrinth oAll = new Labyrinth();
		oAll.loadLevel(m_urlLevel);
		new MonsterChannel(oAll, m_urlLevel, 99);
		assertEquals(oAll.getMonsterDefinitionCount(), oAll.getMonsterCount());
	}

	/** a cell n steps from the monster's start, along the first children of its search tree */
	private Point3i cellFromStart(Monster oMonster, int n)
	{
		Point3i p3iStart = new Point3i(oMonster.getControl().getMonsterPosition());
		MonsterSearchTree oNode = oMonster.getControl().doBFS(p3iStart, new Point3i(-1, -1, -1), n);
		for (int i = 0; i < n; i++)
			oNode = (MonsterSearchTree) oNode.getNodeChildren().getFirst();
		return oNode.getNodeInfo();
	}

	/** a turn finished within one call turns the model, too */
	@Test
	public void monsterModelTurnsToItsNewWay() throws Exception
	{
		MonsterChannel oChannel = new MonsterChannel(m_oLabyrinth, m_urlLevel, 1);
		Monster oMonster = m_oLabyrinth.getMonster(m_oLabyrinth.getAllMonsterIds()[0]);
		placePacman(((Position) m_oLabyrinth.getAllPacmanStartPositions().get(0)).getPosition());
		// view branch, switch, position, model rotation, then the group turned towards the way
		Group oGroup = oMonster.getControl().getView();
		for (int i = 0; i < 4; i++)
			oGroup = (Group) oGroup.getChild(0);
		// 250 ticks finish a turn (100 ticks) within one call
		Transform3D t = new Transform3D();
		for (int i = 0; i < 40 && t.equals(new Transform3D()); i++)
		{
			oChannel.makeLoop(250);
			((TransformGroup) oGroup).getTransform(t);
		}
		assertFalse(t.equals(new Transform3D()));
	}

	/** the pacman reached first in the list, another one after it: the monster leaves the reached one alone */
	@Test
	public void reachedPacmanIsLeftAloneWhenItIsNotTheLastOne() throws Exception
	{
		MonsterChannel oChannel = new MonsterChannel(m_oLabyrinth, m_urlLevel, 1);
		Monster oMonster = m_oLabyrinth.getMonster(m_oLabyrinth.getAllMonsterIds()[0]);
		Point3i p3iReached = cellFromStart(oMonster, 3);
		final ID idReached = placePacman(p3iReached).getID();
		placePacman(((Position) m_oLabyrinth.getAllPacmanStartPositions().get(0)).getPosition());
		final Vector vecReceived = new Vector();
		MessageService.getInstance().addMessageListener(new MessageListener() {
			public void getMessage(Message m) { vecReceived.add(m.getContent()); }
			public ID getID() { return idReached; }
		});
		for (int i = 0; i < 80 && !vecReceived.contains("die"); i++)
			oChannel.makeLoop(10);
		assertTrue(vecReceived.contains("die"));

		// within the grace period it wanders off: a quarter turn and a cell take 200 ticks
		for (int i = 0; i < 60 && p3iReached.equals(oMonster.getControl().getMonsterPosition()); i++)
			oChannel.makeLoop(10);
		assertFalse(p3iReached.equals(oMonster.getControl().getMonsterPosition()));
	}

	/** of two pacmen near the monster the first is invincible: the monster flees */
	@Test
	public void invinciblePacmanBeforeAnotherOneMakesTheMonsterFlee() throws Exception
	{
		MonsterChannel oChannel = new MonsterChannel(m_oLabyrinth, m_urlLevel, 1);
		Monster oMonster = m_oLabyrinth.getMonster(m_oLabyrinth.getAllMonsterIds()[0]);
		Point3i p3iNear = cellFromStart(oMonster, 2);
		placePacman(p3iNear).setParameter("invincible", new Integer(30000));
		placePacman(p3iNear);
		oChannel.makeLoop(10);
		assertTrue(oMonster.getControl().getEscapeState());
	}

	/** a ghost made by the generic constructor (code 1) needs 100 ticks for a cell, as the level's monsters */
	@Test
	public void genericGhostWalksAtTheDefaultSpeed() throws Exception
	{
		MonsterChannel oChannel = new MonsterChannel(m_oLabyrinth, m_urlLevel, 0);
		Point3i p3iPacman = placePacman(((Position) m_oLabyrinth.getAllPacmanStartPositions().get(0)).getPosition()).getPacmanPos();
		Monster oGhost;
		do // on a random cell, not the pacman's (it would stay there)
			oGhost = new Monster(oChannel, new ID(), new MonsterProperties(m_oLabyrinth, 1));
		while (p3iPacman.equals(oGhost.getControl().getMonsterPosition()));
		Point3i p3iStart = new Point3i(oGhost.getControl().getMonsterPosition());
		int nCalls = 0;
		// as MonsterChannel.makeLoop drives its monsters, 10 ticks a call
		for (; nCalls < 40 && p3iStart.equals(oGhost.getControl().getMonsterPosition()); nCalls++)
		{
			oGhost.setTicks(10);
			oGhost.getResponse().whatAmIThinking(m_oLabyrinth.getAllPacmanIds());
		}
		assertFalse(p3iStart.equals(oGhost.getControl().getMonsterPosition()));
		assertTrue("left its cell after " + nCalls + " calls", nCalls > 5);
	}
}
