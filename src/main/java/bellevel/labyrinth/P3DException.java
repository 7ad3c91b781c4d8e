package bellevel.labyrinth;

/**
 * Checked exception that LabyrinthContainer.add throws to reject objects of the wrong class.
 */
public class P3DException extends Exception {
	
	/**
	 * Constructor for P3DException
	 */
	public P3DException() { 
	}

	/**
	 * 
	 * @param message
	 */
	public P3DException(String message) { 
		super(message);
	}
	
}
