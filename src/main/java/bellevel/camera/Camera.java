package bellevel.camera;

import com.sun.j3d.audioengines.javasound.JavaSoundMixer;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import bellevel.labyrinth.Labyrinth;
import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.pacman.Pacman;

public class Camera implements MessageListener
{
/*
*****************************************************************
* Interne Daten														*
*****************************************************************
*/	
private ID id;														// ID
private Labyrinth lab;												// Referenz auf das Labyrinth
private View myView = new View();									// Ansicht
private Canvas3D can;												// Canvas3D
private BranchGroup viewBranch;	        							// Basis Gruppe f?r alle Transformationen

// Gruppen fuer Requests, um die wesentlichen Transformationen
// gleichzeitig auszuf?hren
private TransformGroup viewTrGrPacManBase;							// Bewegung durch Pacman allgemein
private TransformGroup viewTrGrRotX;								// Drehung um X-Achse
private TransformGroup viewTrGrRotY;								// Drehung um Y-Achse
private TransformGroup viewTrGrZoom;								// Zoom

private int view;										// Merkt sich den aktuellen View
private int style;														// Merkt sich den aktuellen Style
private double yrot = 0;
private double xrot = -Math.PI/6;
private double zoom = 2;
private double rotStep = Math.PI/36;
private double zoomStep = 0.5;
private int labBreite, labTiefe;
private double ampX, ampY, ampZ;
private double perX, perY, perZ;
private int duration, duration_cur;
private double quakeX, quakeY, quakeZ;
private double cageX=0, cageZ=0, slug;														
private Point3d Pacmanoldpos = new Point3d();		
private double FOV = 45;														
private double FOVstep = 5; 
// fuer den Views
public static final int EGO_VIEW = 0;
public static final int TRACKER_VIEW = 1;
public static final int BIRD_VIEW = 2;
public static final int ISO_VIEW = 3;
// fuer den Styles
public static final int NORMAL_STYLE = 0;
public static final int FREEROT_STYLE = 1;
public static final int SLUGGISH_STYLE = 2;
public static final int UNBOUND_STYLE = 3;
public static final int CAGE_STYLE = 4;
private String viewname, stylename;									// Namen des aktuellen Views und Styles
/*
*****************************************************************
* Konstruktoren														*
*****************************************************************
*/
public Camera (Labyrinth lab, Canvas3D can)
{
	// Erzeuge die ID
	this.id = new ID();
	
	// Merke die Abmessungen des Labyrinths
	this.labBreite = lab.getConstraints().x;
	this.labTiefe = lab.getConstraints().y;
	this.lab = lab;
	this.can = can;
	
	//set standard View and Style
	view = EGO_VIEW;
	view = TRACKER_VIEW;
	view = BIRD_VIEW;
	style = NORMAL_STYLE;

}

public String GetViewname() 
{
	// Stays null until the first view message, or the first style message that changes the style.
	return viewname;
}

public String GetStylename() 
{
	return stylename;
}
/*
*****************************************************************
* Veraendert den View											*
*****************************************************************
*/

private void setView(int view)
{
	this.view = view;
}
/*
*****************************************************************
* Setzt den Style zurueck										*
*****************************************************************
*/
private void ResetStyle()
{
	style = NORMAL_STYLE;
	stylename = "normal";
}
/*
*****************************************************************
* setzt den Tracker Cam zurueck                                 *
*****************************************************************
*/
private void ResetTrackerCam()
{
	xrot = -Math.PI/6;
	yrot = 0;
	zoom = 2;
}
/*
*****************************************************************
* setzt FOV zurueck											    *
*****************************************************************
*/
private void ResetFOV()
{
	FOV = 45;
	// FOV is kept in degrees and converted to radians, so 45 becomes PI/4.
	myView.setFieldOfView(FOV/180*Math.PI);
}
/*
*****************************************************************
* enlarge FOV										    		*
*****************************************************************
*/
private void EnlargeFOV()
{
	FOV += FOVstep;
	// The field of view is clamped to 5 to 60 degrees in steps of 5.
	if(FOV>60)
		FOV = 60;
	myView.setFieldOfView(FOV/180*Math.PI);
}
/*
*****************************************************************
* enclose FOV										    		*
*****************************************************************
*/
private void EncloseFOV()
{
	FOV -= FOVstep;
	if(FOV<5)
		FOV = 5;
	myView.setFieldOfView(FOV/180*Math.PI);
}
/*
*****************************************************************
* Wechesel Style												    *
*****************************************************************
*/
public void toggleStyle()
{
	// Style cycles per view: BIRD goes normal, unbound, cage, then back to normal. TRACKER
	// switches between normal and freerotation and resets the angles each time. ISO switches
	// between normal and cage. EGO has no styles.
	switch(view)
	{
	case EGO_VIEW : break;
	case BIRD_VIEW : 	if(style == NORMAL_STYLE)
						{
							style = UNBOUND_STYLE;
							stylename = "unbound";
						}
						else if(style == UNBOUND_STYLE)
						{
							style = CAGE_STYLE;
							stylename = "cage";
						}
						else if(style == CAGE_STYLE)
						{
							style = NORMAL_STYLE;
							stylename = "normal";
						}
						break;
						
	case TRACKER_VIEW :	if(style == NORMAL_STYLE)
						{
							style = FREEROT_STYLE;
							stylename = "freerotation";
							ResetTrackerCam();
						}
						else if(style == FREEROT_STYLE)
						{
							style = NORMAL_STYLE;
							stylename = "normal";
							ResetTrackerCam();
						}
						break;
						
	case ISO_VIEW:	
						if(style == NORMAL_STYLE)
						{
							style = CAGE_STYLE;
							stylename = "cage";
						}
						else if(style == CAGE_STYLE)
						{
							style = NORMAL_STYLE;
							stylename = "normal";
						}
						break;
	}						
}

/*
*****************************************************************
* Gibt den viewBranch zurueck										    *
*****************************************************************
*/
public BranchGroup getViewBranch()
{
	return viewBranch;
}

/*
*****************************************************************
* Set the Quake														*
*****************************************************************
*/
public void SetQuake(int duration, double ampX, double ampY, double ampZ, double perX, double perY, double perZ)
{
	// duration is counted in the same ticks that updateCamera receives. The offsets are cleared so
	// an older shake does not carry over.
	this.duration = duration;
	this.duration_cur = duration;
	this.ampX = ampX;
	this.ampY = ampY;
	this.ampZ = ampZ;
	this.perX = perX;
	this.perY = perY;
	this.perZ = perZ;
	this.quakeX = 0;
	this.quakeY = 0;
	this.quakeZ = 0;
}

/**
 * Damped shake: the sample index x starts at 1 and grows by nTicks per call, so the offset is
 * sin(x*per)*amp/x. With amp 0.4 and x = 4 the peak is 0.1. Once duration_cur reaches 0 or less,
 * SetQuake zeroes all offsets.
 */
private void CalcQuake(int nTicks) 
{
	if (duration_cur > 0)
    {
		// The offset is computed before duration_cur is lowered, so the first call always uses x =
		// 1 and no division by zero occurs.
		double x = this.duration - this.duration_cur + 1;
        quakeX = Math.sin(x*this.perX)*ampX/x;
		quakeY = Math.sin(x*this.perY)*ampY/x;
		quakeZ = Math.sin(x*this.perZ)*ampZ/x;
			   
		duration_cur -= nTicks;
		if(duration_cur <= 0)
			this.SetQuake(0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		
	}
}

/*
*****************************************************************
* Block des Views													*
*****************************************************************
*/
public BranchGroup buildViewBranch()
{
	// Erzeuge den viewBranch
    viewBranch = new BranchGroup();   
    
    // setze den Transformgruppen
    // diese enthalten die Transformations-Attribute fuer den aktuellen View
    viewTrGrPacManBase = new TransformGroup();
    // Order of the chain: base translation, then RotY, then RotX, then Zoom, then ViewPlatform.
    // Each offset is applied in the frame rotated by its parents.
    viewTrGrRotX = new TransformGroup();
    viewTrGrRotY = new TransformGroup();
    viewTrGrZoom = new TransformGroup();
    
    ViewPlatform viewPf = new ViewPlatform();
    PhysicalBody body = new PhysicalBody();
    PhysicalEnvironment envi = new PhysicalEnvironment(); 
    JavaSoundMixer mixer;
    
    // Haenge alles zusammen
    viewTrGrPacManBase.addChild(viewTrGrRotY);
    viewTrGrRotY.addChild(viewTrGrRotX);
    viewTrGrRotX.addChild(viewTrGrZoom);
    viewTrGrZoom.addChild(viewPf);

    
 // Capabilities der TransformGroups setzen, um die Transformationen aendern zu konnen
    viewTrGrPacManBase.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    viewTrGrRotX.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    viewTrGrRotY.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    viewTrGrZoom.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
       
    
    viewBranch.addChild(viewTrGrPacManBase);
    // Ende Block BranchGroup
        
    //  Block Bindungen von viewPlattform, Canvas und viewBranch 
    myView.addCanvas3D(can);
    // updateCamera needs these groups. buildViewBranch must therefore run before the first update,
    // or the groups are still null.
    myView.attachViewPlatform(viewPf);
    
    myView.setPhysicalBody(body);
    myView.setPhysicalEnvironment(envi);
    mixer = new JavaSoundMixer(envi);
    mixer.initialize();
    // Ende Block Bindungen von viewPlattform, Canvas und viewBranch
    
    return viewBranch;
}


/*
*****************************************************************
* Pacman bewegt die Kamera										*
*****************************************************************
*/
public void updateCamera(int nTicks) 
{			  
	// Neue Transform und Translations Vectoren
	Transform3D tr;
	
	// Hole den aktiven Pacman
	Pacman oPacman = lab.getPacman(lab.getActivePacmanID());
	
	// entnehme die Position und Blickrichtung
	Point3d pos = oPacman.getRealPacmanPos();
	Vector3d viewvector = oPacman.getRealLineOfSight();
	
	// updateCamera(0) from a view switch skips the quake, so only real frame ticks advance it.
	if(nTicks>0)
		this.CalcQuake(nTicks); 
	
	// Bewege ViewPlatform um x und z
	tr = new Transform3D();
	
    // Both branches produce the same translation.
    if (style!=SLUGGISH_STYLE) {
		tr.setTranslation(new Vector3d(pos.x+quakeX,pos.y+quakeY,pos.z+quakeZ));
	}
	else {
		double x = pos.x;
		double z = pos.z;
		tr.setTranslation(new Vector3d(x+quakeX,pos.y+quakeY,z+quakeZ));
	}		
		
	viewTrGrPacManBase.setTransform(tr);
	
	// Berechne den Winkel zwischen View und negativer z-Achse
	double ViewAngleY;
    // Vector3d.angle gives an unsigned angle from 0 to PI, so its sign comes from x. For a line of
    // sight (1,0,0) this gives -PI/2, and rotY then turns -z onto +x.
    ViewAngleY = (viewvector.x>0? -1 : 1) *(viewvector.angle(new Vector3d(0,0,-1)));
    
    // Setzte die Transform-Matrix auf die Drehung dieses Winkels und
	// wende sie an
	tr = new Transform3D();
	tr.rotY(ViewAngleY);
	if(view==ISO_VIEW||style==UNBOUND_STYLE||style==CAGE_STYLE)
	{  // keine Drehung mit der Blickrichtung
	    viewTrGrRotY.setTransform(new Transform3D());
	}
	else
	{	viewTrGrRotY.setTransform(tr);
	}
	
	// Standard-Drehung um X-Achse
	tr = new Transform3D();
	// Only BIRD_VIEW tilts this group. TRACKER_VIEW and ISO_VIEW put their pitch into viewTrGrRotY
	// instead, so the group is reset to identity on every update.
	viewTrGrRotX.setTransform(tr);
	
	// Standard-Zoom
	tr = new Transform3D();

	switch(view)
	{
	case EGO_VIEW: 
		// Abstand etwas erhoehen, um Floor in Ego-View ausreichend sichtbar zu machen
		tr.setTranslation(new Vector3d(0,0,0.5));
		viewTrGrZoom.setTransform(tr);
		
        // Boden ist fuer jede Ebene sichtbar 
		for(int i = 0; i < lab.getFloorCount(); i++) 
			lab.setFloorVisible(i, true);
		break;
	case BIRD_VIEW: 
		// Drehe um X-Achse um -PI/2
		tr.rotX(-Math.PI/2);
		viewTrGrRotX.setTransform(tr);
	    tr = new Transform3D();
		// kein Zoom-Versatz: sonst bliebe der des vorigen Views (Iso, Ego, Tracker) stehen
		viewTrGrZoom.setTransform(tr);
		// CageCamera
		if(style==CAGE_STYLE)
		{	if(cageX<pos.x-2.5) cageX = pos.x-2.5;
			else if(cageX>pos.x+2.5) cageX = pos.x+2.5;
			if(cageZ<pos.z-2) cageZ = pos.z-2;
			else if(cageZ>pos.z+2) cageZ = pos.z+2;
			tr.setTranslation(new Vector3d(cageX,pos.y+10,cageZ));
		}
		else
			tr.setTranslation(new Vector3d(pos.x,pos.y+10,pos.z));
			// This replaces the base translation set above, so the BIRD_VIEW position carries no
			// quake offset.
			viewTrGrPacManBase.setTransform(tr);
		
		// Boden ist fuer jede Ebene unterhalb der Pacmanebene sichtbar 
		for(int i = 0; i < lab.getFloorCount(); i++)
			lab.setFloorVisible(i, (i <= pos.y)?true:false);
		break;
	case ISO_VIEW: 
		tr.setTranslation(new Vector3d(0,0.5,7));
		viewTrGrZoom.setTransform(tr);
		tr = new Transform3D();
		tr.rotY(Math.PI/4);
		Transform3D tri = new Transform3D();
		// 16/9*PI is 320 degrees, i.e. a 40 degree tilt that is applied after the 45 degree turn
		// about Y.
		tri.rotX(Math.PI*16/9);
		tr.mul(tri);
		viewTrGrRotY.setTransform(tr);
		Transform3D trc = new Transform3D();
		// CageCamera
		if(style==CAGE_STYLE)
		{	if(cageX<pos.x-1) cageX = pos.x-1;
			else if(cageX>pos.x+1) cageX = pos.x+1;
			// The ISO cage is asymmetric: z may only trail Pacman by 0 to 3, x by ±1.
			if(cageZ<pos.z) cageZ = pos.z;
			else if(cageZ>pos.z+3) cageZ = pos.z+3;
			trc.setTranslation(new Vector3d(cageX,pos.y,cageZ));
		}
		else
			trc.setTranslation(new Vector3d(pos.x,pos.y,pos.z));
		// As in BIRD_VIEW, this base translation drops the quake offset.
		viewTrGrPacManBase.setTransform(trc);
	
		// Boden ist fuer jede Ebene unterhalb der Pacmanebene sichtbar 
		for(int i = 0; i < lab.getFloorCount(); i++) 
			lab.setFloorVisible(i, (i <= pos.y)?true:false);
		break;
	case TRACKER_VIEW: 
		// The zoom group sits below both rotations, so this offset of 0.5 up and zoom back is
		// taken in the rotated frame and orbits Pacman.
		tr.setTranslation(new Vector3d(0,0.5,zoom));
		viewTrGrZoom.setTransform(tr);
		tr = new Transform3D();
		
		// Free rotation is added on top of the line-of-sight angle, so the camera keeps following
		// Pacman's turns.
		tr.rotY(ViewAngleY+yrot);
		Transform3D trn = new Transform3D();
		trn.rotX(xrot);
		tr.mul(trn);
		viewTrGrRotY.setTransform(tr);
		
		for(int i = 0; i < lab.getFloorCount(); i++)
			lab.setFloorVisible(i, (i <= pos.y)?true:false);
		break;
	}
}

//
// In der getMessage Methode wird die Kamera auf aktuelle Ereignisse reagieren
// Schaut auf die Direction und handelt dementsprechend
//
public void getMessage(Message oMessage)
{
	// Hole den aktiven Pacman
	Pacman oPacman = lab.getPacman(lab.getActivePacmanID());
	
	if(oMessage.getContent() instanceof String)
	{
		String command = (String)oMessage.getContent();
		// This test is separate from the else-if chain below. A toggle does not redraw the camera
		// immediately.
		if(command.equalsIgnoreCase("toggle style"))
		{
			toggleStyle();
		}
		if(command.equalsIgnoreCase("ego")){
			setView(EGO_VIEW);
			viewname = "EGO";
			// In EGO_VIEW the camera sits inside Pacman, so his model is hidden.
			oPacman.setVisible(false); 
			// Every view switch drops back to NORMAL_STYLE, so style cycling starts over in each
			// view.
			ResetStyle();
			updateCamera(0); 
		}	
		else if(command.equalsIgnoreCase("bird")){
			setView(BIRD_VIEW);
			viewname = "BIRD";
			oPacman.setVisible(true); 
			ResetStyle();
			updateCamera(0); 
		}
		else if(command.equalsIgnoreCase("iso")){
			setView(ISO_VIEW);
			viewname = "ISO";
			oPacman.setVisible(true); 
			ResetStyle();
			updateCamera(0); 
		}	
		else if(command.equalsIgnoreCase("tracker")) {
			setView(TRACKER_VIEW);
			viewname = "TRACKER";
			oPacman.setVisible(true); 
			ResetStyle();
			updateCamera(0); 
		}
		else if(command.equalsIgnoreCase("camup"))
		{
			// Rotation and zoom changes are only stored here. They take effect at the next
			// updateCamera call.
			if(view==TRACKER_VIEW && style==FREEROT_STYLE)
				xrot -= rotStep;
		}
		else if(command.equalsIgnoreCase("camdown"))
		{
			if(view==TRACKER_VIEW && style==FREEROT_STYLE)
				xrot += rotStep;
		}
		else if(command.equalsIgnoreCase("camleft")) 
		{
			if(view==TRACKER_VIEW && style==FREEROT_STYLE)
				yrot += rotStep;
		}
		else if(command.equalsIgnoreCase("camright")) 
		{
			if(view==TRACKER_VIEW && style==FREEROT_STYLE)
				yrot -= rotStep;
		}
		else if(command.equalsIgnoreCase("camzoomin"))
		{
			if(view==TRACKER_VIEW && style==FREEROT_STYLE)
			{
				// Starting from 2, zoom stops at 1.5. Zooming out has no upper bound.
				if(zoom>1.5)
					zoom -= zoomStep;
			}
			else if(view==EGO_VIEW)
				EncloseFOV();
		}
		else if(command.equalsIgnoreCase("camzoomout"))
		{
			if(view==TRACKER_VIEW && style==FREEROT_STYLE)
				zoom += zoomStep;
			else if(view==EGO_VIEW)
				EnlargeFOV();
		}
		else if(command.equalsIgnoreCase("camreset"))
		{
			if(view==TRACKER_VIEW && style==FREEROT_STYLE)
                ResetTrackerCam();
			else if(view==EGO_VIEW)
                ResetFOV();
		}
		// A single wrap into 0 to 2PI is enough because each step is only PI/36. The default xrot
		// of -PI/6 becomes 11PI/6 here, which is the same rotation.
		if(yrot<0) yrot += 2*Math.PI;
		if(yrot>2*Math.PI) yrot -= 2*Math.PI;
		if(xrot<0) xrot += 2*Math.PI;
		if(xrot>2*Math.PI) xrot -= 2*Math.PI;
		
	}
}

public ID getID()
{
	// Liefert die ID zurueck
	return this.id;
}
}
