package bellevel.intro;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

import bellevel.Game;

/**
 * The intro as the game starts it, driven by the keys a player presses.
 */
public class IntroKeysTest
{
    @Test
    public void escapeTwiceFromCreditsReturnsToMenu()
    {
        Game game = new Game(new String[0]);
        game.execute();
        Intro intro = null;
        for (KeyListener l : game.getGameFrame().getKeyListeners())
            if (l instanceof Intro)
                intro = (Intro)l;
        // skip the fly-in, open the credits, press ESC twice, then Neues Spiel > Singleplayer
        int[] keys = { KeyEvent.VK_ESCAPE, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER,
            KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE, KeyEvent.VK_UP, KeyEvent.VK_UP, KeyEvent.VK_ENTER,
            KeyEvent.VK_ENTER };
        for (int key : keys)
            intro.keyPressed(new KeyEvent(game.getGameFrame(), KeyEvent.KEY_PRESSED, 0, 0, key,
                KeyEvent.CHAR_UNDEFINED));
        assertEquals("Simple 10x10", intro.getSelectedLevel().getTitle());
    }
}
