package bellevel.pacman.sound;

import java.net.URL;
import java.util.Vector;

import javax.media.j3d.BackgroundSound;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Group;
import javax.media.j3d.MediaContainer;
import javax.media.j3d.PointSound;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Sound;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

/**
 * Transform group holding the Pacman sounds: an optional looping background
 * sound and a list of point sounds that can be played by index.
 */

public class PacmanSound extends TransformGroup {

	//  Defination of bounds for all of the Sounds.
	BoundingSphere soundbounds = new BoundingSphere(new Point3d(0, 0, 0), 4.0);
	
	//transform group of pacman sound
	TransformGroup pacsoundTG;
	
	// URLs of the sounds
	private Vector m_oSoundURLS;
	
    // PointSounds created from the URLs
	private Vector m_oSounds;
    
	// backgroundsound
	private BackgroundSound m_oBgSound;

	/**
	 * Konstruktor
	 */



	public PacmanSound(String sSoundURL) {
		// A malformed URL is only printed. The empty list is still passed on, so no point sound is
		// created.
		Vector oTemp = new Vector();
		URL oTempURL;

		try {
			oTempURL = new URL(sSoundURL);
			oTemp.add(oTempURL);
		} catch (Exception ex) {
			System.out.println("Error creating Sound");
		}
		this.createSound(null, oTemp);
	}   // Constructor
	
	

	/**
	 * Konstruktor
	 */

	public PacmanSound(URL oSoundURL) {
		Vector oTemp= new Vector();
		oTemp.add(oSoundURL);
		this.createSound(null, oTemp);
	} // Constructor



	/**
	 * Konstruktor
	 */

	public PacmanSound(Vector oSoundURLs) {
		this.createSound(null, oSoundURLs);
	}	// Constructor


	/**
	 * Konstruktor
	 */


	public PacmanSound(URL oBgSURL, Vector oSoundURLs) {
		this.createSound(oBgSURL, oSoundURLs);
	} // Constructor


	/**
	 * createSound by named parameter
	 */

	private void createSound(URL oBgSURL, Vector oSoundURLs) {
		// Builds a child group holding the optional background sound and one PointSound per URL.
		// The index in the URL list is the index used by getSound and playSound.
		int i;
		this.m_oSoundURLS = new Vector();
		this.m_oSounds = new Vector();
		// Given capability to TG
		pacsoundTG = this.Givingcapability();
		// looking for a Background sound.
		if (oBgSURL != null) {
		// create a background sound
		this.m_oBgSound=this.BgSoundMaker(oBgSURL);
	    // add sound to the scenegraph
		this.pacsoundTG.addChild(m_oBgSound);
		}
		
		//assignment
	    this.m_oSoundURLS =oSoundURLs;

		for (i = 0; i < m_oSoundURLS.size(); i++) {
			// add to the list of PointSounds
			this.m_oSounds.add(this.PSoundMaker((URL) this.m_oSoundURLS.get(i)));
			// add to Scenegraph
			this.pacsoundTG.addChild((PointSound) this.m_oSounds.get(i));
			}
		// attach the sound group to this node
		this.addChild(this.pacsoundTG);
		// Java 3D allows capabilities to be set only before the node is live or compiled.
		this.setCapability(ALLOW_TRANSFORM_WRITE);
		this.setCapability(ALLOW_TRANSFORM_READ);
		this.setCapability(ALLOW_CHILDREN_READ);
		this.setCapability(ALLOW_CHILDREN_WRITE);
		this.setCapability(ENABLE_PICK_REPORTING);

	} //createSound


	/**
	 * this is a private method return Transformgroup
	 * with the capabilities set
	 */

	private TransformGroup Givingcapability() {

		TransformGroup temTG = new TransformGroup();
		temTG.setCapability(ALLOW_TRANSFORM_WRITE);
		temTG.setCapability(ALLOW_TRANSFORM_READ);
		temTG.setCapability(ENABLE_PICK_REPORTING);
		return temTG ;
	}   //Givingcapability





	/**
	 * private method return PointSound
	 * with the capabilities set
	 */

	private PointSound PSoundMaker(URL o_pURL) {
		MediaContainer o_PtemMC = new MediaContainer(o_pURL);
		// URL read and write are allowed, so the sound file can be swapped at runtime.
		o_PtemMC.setCapability(MediaContainer.ALLOW_URL_WRITE);
		o_PtemMC.setCapability(MediaContainer.ALLOW_URL_READ);

		PointSound o_Pointsound = new PointSound();
		o_Pointsound.setCapability(PointSound.ALLOW_ENABLE_WRITE);
		o_Pointsound.setCapability(PointSound.ALLOW_INITIAL_GAIN_WRITE);
		o_Pointsound.setCapability(PointSound.ALLOW_SOUND_DATA_WRITE);
		o_Pointsound.setCapability(PointSound.ALLOW_SCHEDULING_BOUNDS_WRITE);
		o_Pointsound.setCapability(PointSound.ALLOW_CONT_PLAY_WRITE);
		o_Pointsound.setCapability(PointSound.ALLOW_RELEASE_WRITE);
		o_Pointsound.setCapability(PointSound.ALLOW_DURATION_READ);
		o_Pointsound.setCapability(PointSound.ALLOW_IS_PLAYING_READ);
		o_Pointsound.setCapability(PointSound.ALLOW_POSITION_WRITE);
		o_Pointsound.setCapability(PointSound.ALLOW_LOOP_WRITE);

		
		o_Pointsound.setSoundData(o_PtemMC);
		// A gain above 1.0 plays the sound louder than its recorded level.
		o_Pointsound.setInitialGain((float) 1.5);
		// A sound is scheduled only while the view's activation volume intersects this sphere of
		// radius 4 around the local origin.
		o_Pointsound.setSchedulingBounds(this.soundbounds);
        // disabled until played
		o_Pointsound.setEnable(false);
		o_Pointsound.setLoop(1);
		
		return o_Pointsound;

		} //PSoundMaker



		/**
		 * private method return BgSound
		 */

		private BackgroundSound BgSoundMaker(URL o_bgURL){

			MediaContainer temMC = new MediaContainer(o_bgURL);
			temMC.setCapability(MediaContainer.ALLOW_URL_WRITE);
			temMC.setCapability(MediaContainer.ALLOW_URL_READ);

			BackgroundSound o_temBgSound = new BackgroundSound(temMC, (float)1.0);
			o_temBgSound.setSchedulingBounds(this.soundbounds);
			//start, loop
			o_temBgSound.setEnable(true);
			o_temBgSound.setLoop(Sound.INFINITE_LOOPS);


			return o_temBgSound;

		}   // BgSoundMaker


	/**
	 *  public method - return Sound and as argument one int 
	 */
    public PointSound getSound (int nIndex) {
    	// Indices at or beyond the number of sounds give null.
    	if (nIndex < this.m_oSounds.size()) {
    	return (PointSound)this.m_oSounds.get(nIndex);
    		} else {
    			return null;
    		}

    } //getSound

    /**
	 *  public method - return nothing but start a Sound
	 */
    public void playSound(int nIndex){
       PointSound oTemp = this.getSound(nIndex);
       // An index with no sound is ignored. Playing only enables the sound that was created
       // disabled.
       if (oTemp != null){
            oTemp.setEnable(true);
       }
    }   //  playSound
}   // PacmanSound
