package bellevel.pacman;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageService;
import bellevel.message.MovementMessage;

/**
 * Tastatursteuerung des Spiels: macht aus Tasten Bewegungen und Befehle fuer den aktiven Pacman
 * und Ansichtsbefehle fuer die Kamera (nur lokal zugestellt; der Pacman verteilt selbst).
 * <pre>
 * Pfeil hoch/runter, W/S   vor/zurueck (mit Shift schnell)
 * Pfeil links/rechts, A/D  drehen
 * Q/E                      seitwaerts links/rechts
 * Bild hoch/runter         hoch/runter (Leiter)
 * N/B                      naechstes/voriges Item, Leertaste/Enter Item benutzen
 * M                        Modell an/aus, I Info, Esc Spiel beenden
 * F1-F4                    Ansicht Ego, Tracker, Vogel, Iso; F5/V Stil wechseln
 * Ziffernblock 8/2/4/6     Kamera drehen, +/- Zoom, Pos1/Ziffernblock 5 zuruecksetzen
 * </pre>
 */
public class KeyControl implements KeyListener
{
	private ID m_oID;
	private ID m_oPacmanID;
	private ID m_oCameraID;

	public KeyControl(ID oOwnID, ID oPacmanID, ID oCameraID)
	{
		m_oID = oOwnID;
		m_oPacmanID = oPacmanID;
		m_oCameraID = oCameraID;
	}

	public void keyPressed(KeyEvent oEvent)
	{
		boolean bFast = oEvent.isShiftDown();
		Object oContent = null;
		String sCamera = null;

		switch (oEvent.getKeyCode())
		{
			case KeyEvent.VK_UP: case KeyEvent.VK_W: oContent = new MovementMessage("move", "forward", bFast); break;
			case KeyEvent.VK_DOWN: case KeyEvent.VK_S: oContent = new MovementMessage("move", "back", bFast); break;
			case KeyEvent.VK_Q: oContent = new MovementMessage("move", "left", bFast); break;
			case KeyEvent.VK_E: oContent = new MovementMessage("move", "right", bFast); break;
			case KeyEvent.VK_PAGE_UP: oContent = new MovementMessage("move", "up", bFast); break;
			case KeyEvent.VK_PAGE_DOWN: oContent = new MovementMessage("move", "down", bFast); break;
			case KeyEvent.VK_LEFT: case KeyEvent.VK_A: oContent = new MovementMessage("rotate", "left", bFast); break;
			case KeyEvent.VK_RIGHT: case KeyEvent.VK_D: oContent = new MovementMessage("rotate", "right", bFast); break;
			case KeyEvent.VK_N: oContent = "next item"; break;
			case KeyEvent.VK_B: oContent = "last item"; break;
			case KeyEvent.VK_SPACE: case KeyEvent.VK_ENTER: oContent = "use item"; break;
			case KeyEvent.VK_M: oContent = "select next model"; break;
			case KeyEvent.VK_I: oContent = "info"; break;
			case KeyEvent.VK_ESCAPE: oContent = "endGame"; break;

			case KeyEvent.VK_F1: sCamera = "ego"; break;
			case KeyEvent.VK_F2: sCamera = "tracker"; break;
			case KeyEvent.VK_F3: sCamera = "bird"; break;
			case KeyEvent.VK_F4: sCamera = "iso"; break;
			case KeyEvent.VK_F5: case KeyEvent.VK_V: sCamera = "toggle style"; break;
			case KeyEvent.VK_NUMPAD8: sCamera = "camup"; break;
			case KeyEvent.VK_NUMPAD2: sCamera = "camdown"; break;
			case KeyEvent.VK_NUMPAD4: sCamera = "camleft"; break;
			case KeyEvent.VK_NUMPAD6: sCamera = "camright"; break;
			case KeyEvent.VK_PLUS: case KeyEvent.VK_ADD: case KeyEvent.VK_EQUALS: sCamera = "camzoomin"; break;
			case KeyEvent.VK_MINUS: case KeyEvent.VK_SUBTRACT: sCamera = "camzoomout"; break;
			case KeyEvent.VK_HOME: case KeyEvent.VK_NUMPAD5: sCamera = "camreset"; break;
		}
		if (oContent != null)
			send(oContent, m_oPacmanID);
		if (sCamera != null)
			send(sCamera, m_oCameraID);
	}

	private void send(Object oContent, ID oReceiver)
	{
		MessageService.getInstance().sendMessage(new Message(m_oID, oContent, oReceiver), MessageService.SEND_LOCAL);
	}

	public void keyReleased(KeyEvent oEvent)
	{
	}

	public void keyTyped(KeyEvent oEvent)
	{
	}
}
