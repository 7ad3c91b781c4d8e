package bellevel.pacman;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.Vector;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

import com.sun.j3d.utils.universe.SimpleUniverse;

import bellevel.Game;
import bellevel.camera.Camera;
import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.Position;
import bellevel.message.ID;
import bellevel.message.LabyrinthInfoContent;
import bellevel.message.Message;
import bellevel.message.MessageService;
import bellevel.message.ScoreUpdateContent;
import bellevel.util.GameFrame;
import bellevel.util.GamePanelScore;

/**
 * One pacman in a small level, joined as Game.init joins it; keys go through KeyControl and the
 * game loop is makeLoop. Level pacman-test.p3d: start (1,1,1) facing +x, wall behind, blue pill
 * at (2,1,1); balls at (1,0,2) and (2,0,2).
 */
public class PacmanGameTest {

  private Labyrinth m_oLab;
  private Pacman m_oPacman;
  private KeyControl m_oKeys;
  /** contents that reach the game (group 2) */
  private final Vector m_vecToGame = new Vector();
  /** what reaches the score panel */
  private final Vector m_vecToPanel = new Vector();

  @Before
  public void setUp() throws Exception {
    final GameFrame oFrame = new GameFrame();
    oFrame.prepareGamePanels();
    oFrame.panelScore = new GamePanelScore(false, false) {
      public void getMessage(Message oMessage) {
        m_vecToPanel.add(oMessage.getContent());
      }
    };
    MessageService.getInstance().addMessageListener(oFrame.panelScore);
    Game oGame = new Game() {
      public void getMessage(Message oMessage) {
        m_vecToGame.add(oMessage.getContent());
      }
      public GameFrame getGameFrame() {
        return oFrame;
      }
    };
    MessageService.getInstance().addMessageListener(oGame, "network.state");
    m_oLab = new Labyrinth();
    m_oLab.setGame(oGame);
    m_oLab.setGameMode(false, 0, false, false);
    m_oLab.loadLevel(getClass().getResource("pacman-test.p3d"));

    m_oPacman = new Pacman(m_oLab);
    ID idPacman = m_oPacman.getID();
    Position oPosition = m_oLab.getNextPacmanStartPosition(idPacman);
    m_oPacman.setLineOfSight(oPosition.getLineOfSight());
    m_oPacman.setPacmanPos(oPosition.getPosition());
    m_oLab.setPacman(idPacman, m_oPacman);
    m_oLab.setPacmanPos(idPacman, oPosition.getPosition());
    m_oLab.setActivePacmanID(idPacman);
    MessageService.getInstance().addMessageListener(m_oPacman);
    m_oKeys = new KeyControl(new ID(), idPacman, new ID());
  }

  /** presses the key, then runs the game loop long enough for one step */
  private void press(int iKeyCode) {
    m_oKeys.keyPressed(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, iKeyCode, KeyEvent.CHAR_UNDEFINED));
    for (int i = 0; i < 10; i++)
      m_oPacman.makeLoop(20);
  }

  @Test
  public void moveIntoWallIsRefusedAndOntoFloorIsTaken() {
    press(KeyEvent.VK_DOWN);
    assertEquals(new Point3i(1, 1, 1), m_oLab.getPacmanPos(m_oPacman.getID()));
    press(KeyEvent.VK_UP);
    assertEquals(new Point3i(2, 1, 1), m_oLab.getPacmanPos(m_oPacman.getID()));
  }

  @Test
  public void ballRaisesScoreAndCountsDownItemsLeft() throws Exception {
    m_oPacman.setLineOfSight(new Vector3d(-1, 0, 0));
    m_oPacman.setPacmanPos(new Point3i(3, 0, 2));
    m_oLab.setPacmanPos(m_oPacman.getID(), new Point3i(3, 0, 2));

    press(KeyEvent.VK_UP);

    assertEquals(new Integer(5), m_oPacman.getParameter("score"));
    assertEquals(1, m_vecToGame.size());
    assertEquals(1, ((LabyrinthInfoContent) m_vecToGame.get(0)).getScoreItemsLeft());
  }

  @Test
  public void usedPillMakesInvincibleUntilItWearsOff() throws Exception {
    press(KeyEvent.VK_UP);
    assertFalse(m_oPacman.isInvincible());
    press(KeyEvent.VK_SPACE);
    assertTrue(m_oPacman.isInvincible());

    // a shorter time replaces the pill's 30 s
    MessageService.getInstance().sendMessage(new Message(new ID(), new Integer(150), m_oPacman.getID()));
    m_oPacman.makeLoop(20);
    assertTrue(m_oPacman.isInvincible());
    Thread.sleep(300);
    m_oPacman.makeLoop(20);
    assertFalse(m_oPacman.isInvincible());
  }

  /** the score panel follows the local pacman: a remote twin sends it nothing, a death one life less */
  @Test
  public void scorePanelShowsTheLocalPacmansLivesAfterADeath() {
    m_vecToPanel.clear();
    new Pacman(new ID(), m_oLab, "", true);
    assertEquals(0, m_vecToPanel.size());

    MessageService.getInstance().sendMessage(new Message(new ID(), "die", m_oPacman.getID()));
    m_oPacman.makeLoop(20);
    assertEquals(new Integer(4), ((ScoreUpdateContent) m_vecToPanel.lastElement()).getLives());
  }

  /** a demo without endGame plays its moves once (and does not hang at a wall); the pacman stays where it left off */
  @Test(timeout = 20000)
  public void demoWithoutEndGamePlaysOnce() throws Exception {
    String sDemo = "<demomode><meta pacmanmodel=\"Moriya\"/><messages>"
        + "<message type=\"move\" value=\"forward\"/></messages></demomode>";
    m_oPacman.loadFromDOM(DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(sDemo))).getDocumentElement());
    for (int i = 0; i < 10; i++)
      m_oPacman.makeLoop(20);
    assertEquals(new Point3i(2, 1, 1), m_oLab.getPacmanPos(m_oPacman.getID()));
  }

  /** F4 (iso), then F3 (bird): the camera sits 10 above the pacman, as in the bird view at the start */
  @Test
  public void birdViewAfterIsoViewSitsAboveThePacman() {
    Camera oCamera = new Camera(m_oLab, new Canvas3D(SimpleUniverse.getPreferredConfiguration()));
    Node oNode = oCamera.buildViewBranch().getChild(0);
    MessageService.getInstance().addMessageListener(oCamera);
    KeyControl oKeys = new KeyControl(new ID(), m_oPacman.getID(), oCamera.getID());
    oKeys.keyPressed(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED));
    oKeys.keyPressed(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED));

    // the view platform's place: the transforms of the groups above it, multiplied
    Transform3D oWorld = new Transform3D();
    for (; oNode instanceof TransformGroup; oNode = ((TransformGroup) oNode).getChild(0)) {
      Transform3D t = new Transform3D();
      ((TransformGroup) oNode).getTransform(t);
      oWorld.mul(t);
    }
    Vector3d v = new Vector3d();
    oWorld.get(v);
    assertTrue(v.toString(), v.epsilonEquals(new Vector3d(1, 11, 1), 1e-9));
  }
}
