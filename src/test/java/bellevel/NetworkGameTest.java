package bellevel;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.vecmath.Point3i;

import org.junit.Test;

import bellevel.labyrinth.Labyrinth;
import bellevel.message.ID;
import bellevel.message.LabyrinthInfoContent;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.message.MessageService;
import bellevel.message.MovementMessage;
import bellevel.message.NetworkStateMessage;
import bellevel.message.PacmanSpawnedContent;
import bellevel.message.PlayerLeftContent;
import bellevel.message.PlayerNewContent;
import bellevel.net.NetworkListener;
import bellevel.net.NetworkService;

/**
 * A network game on 127.0.0.1 (port from the configuration): the server game runs here as
 * "--withoutintro --servermode 127.0.0.1", the client game as the program in a second JVM
 * ("--clientmode 127.0.0.1"; it ends with System.exit, and both games share the MessageService
 * singleton, so one JVM cannot hold both). The client joins, loads the server's level, takes the
 * server's ball at (1,0,3) when its pacman is steered there, and leaves with "endGame" (what ESC sends).
 */
public class NetworkGameTest {

  /** what reaches the games (group 2) and the network state */
  static class Spy implements MessageListener {
    final Vector m_vecContents = new Vector();
    final ID m_oID = new ID();
    public void getMessage(Message oMessage) { m_vecContents.add(oMessage.getContent()); }
    public ID getID() { return m_oID; }

    Object await(Class oClass) throws InterruptedException {
      for (int i = 0; i < 1200; i++) {
        for (int j = 0; j < m_vecContents.size(); j++)
          if (oClass.isInstance(m_vecContents.get(j))) return m_vecContents.remove(j);
        Thread.sleep(50);
      }
      fail("no " + oClass.getSimpleName() + " within 60 s");
      return null;
    }
  }

  private static Object field(Object o, String sName) throws Exception {
    Field f = o.getClass().getDeclaredField(sName);
    f.setAccessible(true);
    return f.get(o);
  }

  private static void awaitPos(Labyrinth oLab, ID id, Point3i p) throws InterruptedException {
    for (int i = 0; i < 200 && !p.equals(oLab.getPacmanPos(id)); i++) Thread.sleep(50);
    assertEquals(p, oLab.getPacmanPos(id));
  }

  @Test
  public void clientJoinsGetsLevelAndItemsAndLeaves() throws Exception {
    MessageService oService = MessageService.getInstance();
    Spy oSpy = new Spy();
    oService.addMessageListener(oSpy, "network.state");
    Game oServer = new Game(new String[] {"--withoutintro", "--servermode", "127.0.0.1", "--monsteramount", "0"});
    oServer.execute();
    Process oClient = null;
    try {
      assertEquals(NetworkListener.STATUS_CONNECTED, ((NetworkStateMessage) oSpy.await(NetworkStateMessage.class)).getNetworkState());
      oClient = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
          "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-Djava.library.path=" + System.getProperty("java.library.path"),
          "-cp", System.getProperty("java.class.path"),
          "bellevel.Game", "--withoutintro", "--clientmode", "127.0.0.1", "--monsteramount", "0")
          .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

      // join: PlayerNew, then the client's pacman, spawned once it has loaded the server's level
      oSpy.await(PlayerNewContent.class);
      ID idClientPacman = ((PacmanSpawnedContent) oSpy.await(PacmanSpawnedContent.class)).getID();
      Labyrinth oLab = (Labyrinth) field(oServer, "m_oLabyrinth");
      for (int i = 0; i < 100 && oLab.getPacman(idClientPacman) == null; i++) Thread.sleep(50);
      assertEquals(2, oLab.getPacmanCount());

      // items: the client's pacman walks onto the server's ball, which disappears here
      assertTrue(oLab.getCell(1, 0, 3).getItem(0).isVisible());
      for (int z = 2; z <= 3; z++) {
        oService.sendMessage(new Message(oSpy.getID(), new MovementMessage("move", "forward"), idClientPacman), MessageService.SEND_NETWORK);
        awaitPos(oLab, idClientPacman, new Point3i(1, 0, z));
      }
      assertEquals(7, ((LabyrinthInfoContent) oSpy.await(LabyrinthInfoContent.class)).getScoreItemsLeft());
      assertFalse(oLab.getCell(1, 0, 3).getItem(0).isVisible());

      // leave: the client ends its game, the server removes its pacman
      oService.sendMessage(new Message(oSpy.getID(), "endGame", idClientPacman), MessageService.SEND_NETWORK);
      assertEquals(idClientPacman, ((PlayerLeftContent) oSpy.await(PlayerLeftContent.class)).getPacmanID());
      for (int i = 0; i < 100 && oLab.getPacman(idClientPacman) != null; i++) Thread.sleep(50);
      assertNull(oLab.getPacman(idClientPacman));
      assertEquals(1, oLab.getPacmanCount());
      assertTrue(oClient.waitFor(30, TimeUnit.SECONDS));
    }
    finally {
      if (oClient != null) oClient.destroy();
      oService.removeMessageListener(oServer);
      ((NetworkService) field(oServer, "m_oNetworkService")).closeNetwork();
      oServer.getGameFrame().dispose();
    }
  }

  /** a client's cells keep no items of the level: they all come from the server (ItemInfoContent) */
  @Test
  public void clientLevelHasNoItemsOfItsOwn() throws Exception {
    Labyrinth oLab = new Labyrinth();
    oLab.setGameMode(true, 0, false, false);
    oLab.loadLevel(new URL("file:levels/level_10x10.p3d"));
    assertEquals(0, oLab.getCell(1, 0, 3).getItemsCount());
  }
}
