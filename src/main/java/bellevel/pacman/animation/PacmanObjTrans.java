/*
 * Builds a Java 3D scene-graph model of a pacman figure and drives its animations. CreatePacman
 * assembles the body, an optional shield switch and bag, and two legs under one scaled group. Each
 * moving part hangs under its own TransformGroup and is driven by an interpolator whose Alpha sets
 * the timing. The public methods then start, stop or restart those interpolators:
 * enableInvincibility for the shield or arm spin, SetStartStopInterpolator for the walking motion,
 * and showDeathAnimation for the tip-over. Which nodes exist depends on the flags set before
 * building, so the public methods check the same flags to skip nodes that were never created.
 */
package bellevel.pacman.animation;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.image.TextureLoader;

import java.awt.Frame;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PointLight;
import javax.media.j3d.PositionInterpolator;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Switch;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**------------------------------------------------------------------------
 * Pacman model with animated legs, bag, shield and death animation,
 * built from RotationInterpolators and PositionInterpolators.
 *-----------------------------------------------------------------------*/

public class PacmanObjTrans extends TransformGroup{
    /**
     * Scheduling bounds of radius 0.9 around the origin; in Java 3D an interpolator only runs
     * while the view platform's activation volume intersects these bounds.
     */
    BoundingSphere bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0), 0.9);
    BoundingSphere boundsBh = new BoundingSphere(new Point3d(0.0,0.0,0.0), 0.9);
    /**
     * Influence radius of 80 for the point lights, much larger than the model, so the lights reach
     * everything near it.
     */
    BoundingSphere boundsLightT = new BoundingSphere(new Point3d(0.0,0.0,0.0), 80.0);
    
    /**
     * All of these are assigned in CreatePacman or its helpers. rotationAlpha stays null unless
     * the Moriya model is built, and bagAlpha stays null when no bag is built.
     */
    private Alpha leftAlpha, rightAlpha, bagAlpha, hitAlpha, rotationAlpha;
    private Alpha ShieldDownAlpha, ShieldUpAlpha;
    private PositionInterpolator leftRotator, rightRotator, bagRotator;
    private RotationInterpolator hitRotator, rotator, ShieldDownRotator, ShieldUpRotator;
    /**
     * Holds an empty group at child 0 and the shield at child 1. It is only created for the
     * non-Moriya model and is null otherwise.
     */
    private Switch m_oSW;
    
    private String m_sURL=null; 
    /**
     * These flags are read while the model is built, so they must be set before CreatePacman runs.
     * Later calls check m_bMoriya and m_bCreateBag to avoid touching nodes that were never
     * created.
     */
    private boolean m_bCreateLight=true, m_bCreateBag=true, m_bLow = true, m_bDie = false, m_bMoriya = false;
    
    private static final Color3f black  = new Color3f(0.0f, 0.0f, 0.0f);
    private static final Color3f white  = new Color3f(1.0f, 1.0f, 1.0f);
    private static final Color3f red    = new Color3f(1.0f, 0.0f, 0.0f);
    private static final Color3f blue   = new Color3f(0.0f, 0.0f, 1.0f);
    private static final Color3f yellow = new Color3f(1.0f, 1.0f, 0.0f);
    private static final Color3f purple = new Color3f(1.0f, 0.0f, 1.0f);
    private static final Color3f gray   = new Color3f(0.5f, 0.5f, 0.5f);
  
/**------------------------------------------------------------------------
 * Constructor
 *-----------------------------------------------------------------------*/
 public PacmanObjTrans(){
    // Builds the default low-detail model with lights and bag enabled by the field defaults.
    CreatePacman("./models/pacman/body_low.wrl");
  }
  
  public PacmanObjTrans(String sURLparam) {
	    m_sURL = sURLparam;
        CreatePacman(sURLparam);
  }
  
  /**
   * The flags are assigned before CreatePacman because the build reads them. Assigning them
   * afterwards would have no effect on the model already created.
   */
  public PacmanObjTrans(String sURLparam,boolean bCreateLight,boolean bCreateBag) {
      m_bCreateBag = bCreateBag;
      m_bCreateLight = bCreateLight;
	    m_sURL = sURLparam;
        CreatePacman(sURLparam);
  }

  /**
   * Same as the three-argument form, but bLow also chooses between the "_low" and full-detail
   * model files for feet, bag, shield, hand and the Moriya body.
   */
  public PacmanObjTrans(String sURLparam,boolean bCreateLight,boolean bCreateBag, boolean bLow) {
      m_bCreateBag = bCreateBag;
      m_bCreateLight = bCreateLight;
      m_sURL = sURLparam;
      m_bLow = bLow;
      CreatePacman(sURLparam);
  }

  
  
  
  
  
    /**
     * Each call adds another complete model subtree under this group and overwrites the
     * interpolator fields with the new ones. Capabilities are set first because Java 3D only
     * accepts capability changes before a node is live or compiled.
     */
    public void CreatePacman(String sURLparam) {
      m_sURL = sURLparam;
      
      this.setCapability(ALLOW_CHILDREN_READ);
      this.setCapability(ALLOW_CHILDREN_WRITE);
      this.setCapability(ALLOW_TRANSFORM_READ);
      this.setCapability(ALLOW_TRANSFORM_WRITE);
      
      // Move position pacman
      Transform3D tP = new Transform3D();
      // Outer scale 0.4 with a small offset. Parts built by createObject add their own scale of
      // 0.1, so their net scale here is 0.4 × 0.1 = 0.04.
      tP.set(0.4f,new Vector3d(0.4f,0.01f,0.0));
      
      TransformGroup objPacmanTrans = new TransformGroup(tP);
      objPacmanTrans.setCapability(ALLOW_CHILDREN_READ);
      objPacmanTrans.setCapability(ALLOW_CHILDREN_WRITE);
      objPacmanTrans.setCapability(ALLOW_TRANSFORM_READ);
      objPacmanTrans.setCapability(ALLOW_TRANSFORM_WRITE);
      
      // Hit 
      Transform3D HitPacman = new Transform3D(); 
      HitPacman.set(1.0 ,new Vector3d(0.0,0.0,0.0));
            
      // Holds the body, the shield switch and the bag, and is the target of the hit rotation. The
      // death tilt therefore moves these parts, while the legs, which are added directly to
      // objPacmanTrans, stay put.
      TransformGroup hitPacmanTrans = new TransformGroup(HitPacman);
      hitPacmanTrans.setCapability(ALLOW_CHILDREN_READ);
      hitPacmanTrans.setCapability(ALLOW_CHILDREN_WRITE);
      hitPacmanTrans.setCapability(ALLOW_TRANSFORM_READ);
      hitPacmanTrans.setCapability(ALLOW_TRANSFORM_WRITE);
            
      // A null path falls back to a default model file before createObject runs. This keeps the
      // equalsIgnoreCase calls inside createObject from ever seeing null.
      if(m_sURL==null){
          m_sURL="./models/pacman/body_low.3ds";
          hitPacmanTrans.addChild(createObject(5,0.1,-1.1,0.0,0.0));
      } else 
          if(m_sURL.equalsIgnoreCase("Moriya")){
             m_bMoriya = true;
             if(m_bLow)
                 m_sURL = "./models/pacman/Moriya/kobus2_low.wrl";
             else
                 m_sURL = "./models/pacman/Moriya/kobus2.wrl";
             hitPacmanTrans.addChild(createMoriya());   
         }else 
           hitPacmanTrans.addChild(createObject(5,0.1,-1.1,0.0,0.0));
      
      // Switch between no shield (child 0) and shield (child 1)
      if(!m_bMoriya){
          // ALLOW_SWITCH_WRITE lets enableInvincibility change the visible child after the model
          // is live.
          m_oSW = new Switch();
          m_oSW.setCapability(Switch.ALLOW_SWITCH_READ);
          m_oSW.setCapability(Switch.ALLOW_SWITCH_WRITE);
          m_oSW.setCapability(ALLOW_CHILDREN_READ);
          m_oSW.setCapability(ALLOW_CHILDREN_WRITE);
          m_oSW.addChild(new TransformGroup());
          m_oSW.addChild(createShield());   
          hitPacmanTrans.addChild(m_oSW);
      }
      
      // BAG
      if(m_bCreateBag){
           // The bag gets its own chain of groups so that bagRotator can move bagGroup without
           // disturbing the body transform.
           BranchGroup bagBranch = new BranchGroup();        
           Transform3D tbag = new Transform3D();
           tbag.set(1.0 ,new Vector3d(0.0,0.0,0.0));
           TransformGroup bagTrans = new TransformGroup(tbag);
           bagBranch.addChild(bagTrans);
           bagTrans.addChild(createObject(3,0.1,-1.1,0.0,0.5));
           TransformGroup bagGroup = new TransformGroup();          
           bagGroup.setCapability(ALLOW_TRANSFORM_WRITE);
           bagGroup.setCapability(ALLOW_TRANSFORM_READ);
           bagGroup.addChild(bagBranch);

            // The loop count -1 repeats forever. Each cycle rises for 700 ms and falls for 700 ms,
            // so the bag bobs once every 1400 ms.
            bagAlpha = new Alpha(-1,  Alpha.DECREASING_ENABLE | Alpha.INCREASING_ENABLE, 0L, 0L,
                                             700L, 0L, 0L, 700L, 0L, 0L);           
            
            Transform3D bAxis = new Transform3D();
            // Rotating π about (1,1,0) maps the x axis onto the y axis. Because a
            // PositionInterpolator translates along its axis frame's x, the bag therefore moves
            // vertically, between 0 and 0.05.
            AxisAngle4d bangle = new AxisAngle4d(new Vector3d(1.0,1.0,0.0), Math.PI);
            bAxis.setRotation(bangle);
            bagRotator = new PositionInterpolator(bagAlpha, bagGroup, bAxis, 
                                                    0.0f, 0.05f);
            bagRotator.setSchedulingBounds(boundsBh);
            bagGroup.addChild(bagRotator);
            hitPacmanTrans.addChild(bagGroup);
      }
     
     
      // HITPACAMN
      Transform3D HitPacmanRota = new Transform3D();
      // Scale 2 with an offset that acts as the pivot of the hit rotation. The π turn about
      // (1,1,0) maps the interpolator's y axis onto x, so the body tips forward instead of
      // spinning upright.
      HitPacmanRota.set(2.0 ,new Vector3d(0.0,-0.9f,-0.5));
      AxisAngle4d angleRota = new AxisAngle4d(new Vector3d(1.0,1.0,0.0), Math.PI);
      HitPacmanRota.setRotation(angleRota);
        
      // Plays once, rising over 1500 ms. showDeathAnimation rewrites its mode, duration and start
      // time on each call.
      hitAlpha = new Alpha(1, Alpha.INCREASING_ENABLE, 0L, 0L,
                      1500L, 0L, 0L, 0L, 0L, 0L);      
      // Turns hitPacmanTrans from 0 to 0.3π (54 degrees) as hitAlpha rises.
      hitRotator = new RotationInterpolator(hitAlpha, hitPacmanTrans, HitPacmanRota,
                                      0.0f, (float) Math.PI*3.0f/10.0f);      
      hitRotator.setSchedulingBounds(bounds);      
      // Stays disabled, with its alpha anchored at time 0, until showDeathAnimation enables it
      // with a fresh start time.
      hitRotator.setEnable(false);   
      hitAlpha.setStartTime(0);
      objPacmanTrans.setBounds(bounds);      
      // The rotator is placed as a sibling of its target rather than inside it, so the behavior is
      // not carried along by the rotation it produces.
      objPacmanTrans.addChild(hitRotator); 
      objPacmanTrans.addChild(hitPacmanTrans); 
       
        // LeftLeg-------------------------------------------------------------------------------
        BranchGroup lLeg = new BranchGroup();
        Transform3D tlLeg = new Transform3D();
        tlLeg.set(1.0 ,new Vector3d(0.0,0.0,0.0));
        TransformGroup lLegTrans = new TransformGroup(tlLeg);
                
        lLeg.addChild(lLegTrans);
        lLegTrans.addChild(createObject(1,0.1,-1.65,-0.2,0.0));
                
        TransformGroup leftGroup = new TransformGroup();
        leftGroup.setCapability(ALLOW_TRANSFORM_WRITE);
        leftGroup.setCapability(ALLOW_TRANSFORM_READ);
        leftGroup.addChild(lLeg);

        // Uses the same 700 ms up and 700 ms down cycle as the bag, repeating forever.
        leftAlpha = new Alpha(-1,  Alpha.DECREASING_ENABLE | Alpha.INCREASING_ENABLE, 0L, 0L,
                                             700L, 0L, 0L, 700L, 0L, 0L);
                
        Transform3D xAxis = new Transform3D();
        AxisAngle4d angle = new AxisAngle4d(new Vector3d(1.0,1.0,0.0), Math.PI);
        xAxis.setRotation(angle);
        // The same π rotation about (1,1,0) turns the translation into vertical motion. The left
        // leg rises from 0 to 0.2 as the alpha increases.
        leftRotator = new PositionInterpolator(leftAlpha, leftGroup, xAxis, 
                                                    0.0f, 0.2f);
        leftRotator.setSchedulingBounds(boundsBh);
        leftGroup.addChild(leftRotator);
        objPacmanTrans.addChild(leftGroup);
        
       // rigthLeg-------------------------------------------------------------------------------
        BranchGroup rLeg = new BranchGroup();
        Transform3D trLeg = new Transform3D();
        trLeg.set(1.0 ,new Vector3d(0.0,0.0,0.0));
        TransformGroup rLegTrans = new TransformGroup(trLeg);
              
        rLeg.addChild(rLegTrans);
        rLegTrans.addChild(createObject(1,0.1,-1.15,-0.2,0.0));  
                
        TransformGroup rightGroup = new TransformGroup();
        rightGroup.setCapability(ALLOW_TRANSFORM_WRITE);
        rightGroup.setCapability(ALLOW_TRANSFORM_READ);
        rightGroup.addChild(rLeg);
                               
        rightAlpha = new Alpha(-1,  Alpha.DECREASING_ENABLE | Alpha.INCREASING_ENABLE, 0L, 0L,
                                             700L, 0L, 0L, 700L, 0L, 0L);           
            
        Transform3D yAxis = new Transform3D();
        AxisAngle4d angle2 = new AxisAngle4d(new Vector3d(1.0,1.0,0.0), Math.PI);
        yAxis.setRotation(angle2);
        // The start and end values are swapped relative to the left leg (0.2 to 0.0). With
        // identical alphas, one leg is up while the other is down.
        rightRotator = new PositionInterpolator(rightAlpha, rightGroup, yAxis, 
                                                    0.2f, 0.0f);
        rightRotator.setSchedulingBounds(boundsBh);
        rightGroup.addChild(rightRotator);
        objPacmanTrans.addChild(rightGroup);
     
        // Attached last, so the whole subtree is complete before it joins this group.
        this.addChild(objPacmanTrans);               
       }

   /*------------------------------------------------------------------------
    * Create a TransformGroup holding two point lights for the model.
    *-----------------------------------------------------------------------*/
    
    private TransformGroup createLightTrans(){
        
        // Scale 7 and an offset of 13 along z. This places the light pair in front of the model,
        // in the frame of the body group it is added to.
        Transform3D tLight = new Transform3D();
        tLight.set(7.0 ,new Vector3d(0.0,0.0,13.0));
        TransformGroup objLightTrans = new TransformGroup(tLight);
        objLightTrans.setCapability(ALLOW_CHILDREN_READ);
        objLightTrans.setCapability(ALLOW_CHILDREN_WRITE);
        objLightTrans.setCapability(ALLOW_TRANSFORM_READ);
        objLightTrans.setCapability(ALLOW_TRANSFORM_WRITE);
        
        // Create point lights
        Point3f pLgtPos1 = new Point3f(-0.08f, 0.8f, 0.0f);
        Point3f pLgtAtt1 = new Point3f(0.0f, 1.2f, 0.0f);
        // The attenuation triple is constant 0, linear 1.2 and quadratic 0, so intensity falls off
        // linearly with distance. The second light mirrors this one below the model.
        PointLight pLgt1 = new PointLight(new Color3f(1.0f,1.0f,1.0f), pLgtPos1, pLgtAtt1);
        pLgt1.setInfluencingBounds(boundsLightT);
        objLightTrans.addChild(pLgt1);
                   
        Point3f pLgtPos2 = new Point3f(0.08f, -0.7f, 0.0f);
        Point3f pLgtAtt2 = new Point3f(0.0f, 1.2f, 0.0f);
        PointLight pLgt2 = new PointLight(new Color3f(1.0f,1.0f,1.0f), pLgtPos2, pLgtAtt2);
        pLgt2.setInfluencingBounds(boundsLightT);
        objLightTrans.addChild(pLgt2);
        return objLightTrans;
    }
    
    
    
    
    
    /**
     * Builds the part chosen by nShape under a transform with the given scale and offset, plus a π
     * turn about (0,1,1). Cases 1 to 8 are feet, Moriya hand, bag, yellow sphere, body, textured
     * sphere, lower shield and upper shield. A loader failure is printed and leaves the returned
     * group empty, so construction continues.
     */
    private Group createObject(int nShape, double scale, double xpos, double ypos, double zpos) {

        // Create a Transformgroup to scale all objects so they
        // appear in the scene.
        Transform3D tModel = new Transform3D();
        tModel.set(scale ,new Vector3d(xpos,ypos,zpos));
        AxisAngle4d angle = new AxisAngle4d(new Vector3d(0.0,1.0,1.0), Math.PI);
              tModel.setRotation(angle);
              TransformGroup objTransModel = new TransformGroup(tModel);
              objTransModel.setCapability(ALLOW_CHILDREN_READ);
              objTransModel.setCapability(ALLOW_CHILDREN_WRITE);
              objTransModel.setCapability(ALLOW_TRANSFORM_READ);
              objTransModel.setCapability(ALLOW_TRANSFORM_WRITE);

              
        Primitive shape = null;
        switch (nShape) {
          
           case 1:
             try  {               
                 // When the path is "light", the feet, bag and body files are not loaded, so only
                 // the lights, and not the geometry, are added for those parts.
                 if (!m_sURL.equalsIgnoreCase("light")) {
                     if(m_bLow) {
                      Loader model = new Loader("./models/pacman/feet_low.wrl");
                      objTransModel.addChild(model.getBranchGroup());    
                     } else{
                      Loader model = new Loader("./models/pacman/feet.wrl");
                      objTransModel.addChild(model.getBranchGroup());      
                  }
               }     
             }catch (Exception ex) {
                 // The exception is only printed as a fixed message; its details are not logged,
                 // and no part is added.
                 ex.toString();
                 System.out.println("Eine Exeption im Loader");
             }
             break;
           
           case 2:
              try  {                   
                 if(m_bLow) {
                     Loader model = new Loader("./models/pacman/Moriya/Hand4_low.wrl");
                      objTransModel.addChild(model.getBranchGroup());    
                     } else{
                     Loader model = new Loader("./models/pacman/Moriya/Hand4.wrl");
                      objTransModel.addChild(model.getBranchGroup()); 
                  } 
              }catch (Exception ex) {
                 ex.toString();
                 System.out.println("Eine Exeption im Loader");
              }
              break;
          
          case 3:
             try  {
               if (!m_sURL.equalsIgnoreCase("light")) {
                  if(m_bLow) {
                     Loader model = new Loader("./models/pacman/packbag_low.wrl");
                     objTransModel.addChild(model.getBranchGroup());    
                  } else{
                      Loader model = new Loader("./models/pacman/packbag.wrl");
                      objTransModel.addChild(model.getBranchGroup());      
                  }
               }     
              }catch (Exception ex) {
                 ex.toString();
                 System.out.println("Eine Exeption im Loader");
              }
            break;  
           
           case 4:
             // Sphere of radius 0.5 with 50 divisions and generated normals, lit through the
             // yellow material from createAppearance.
             objTransModel.addChild(new Sphere(0.5f,Sphere.GENERATE_NORMALS,50,createAppearance(1)));
             
             break;
                         
           case 5:
             try {  
               // Under the "light" path this stays an empty branch, and the lights below become
               // its only content.
               BranchGroup br = new BranchGroup();
               br.setCapability(ALLOW_CHILDREN_READ);
               br.setCapability(ALLOW_CHILDREN_WRITE);
               // In the other case, the loaded branch replaces the empty one, so the capabilities
               // are set again on the new node.
               if (!m_sURL.equalsIgnoreCase("light")) {
                 Loader model = new Loader(m_sURL);
                 br = model.getBranchGroup();
                 br.setCapability(ALLOW_CHILDREN_READ);
                 br.setCapability(ALLOW_CHILDREN_WRITE);
               }
               // This is the only place where m_bCreateLight takes effect. The lights therefore
               // follow the body part, including the body that createMoriya builds.
               if(m_bCreateLight)
                  br.addChild(createLightTrans());
               objTransModel.addChild(br); 
             }catch (Exception ex) {
                 ex.toString();
                 System.out.println("Eine Exeption im Loader");
              }
            break;
            
           case 6:  
             BranchGroup br = new BranchGroup();
             br.setCapability(ALLOW_CHILDREN_READ);
             br.setCapability(ALLOW_CHILDREN_WRITE);
             Appearance appe = new Appearance();
             appe.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
             appe.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
             appe.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
             appe.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
             // The Frame serves as the image observer that TextureLoader requires.
             TextureLoader tex = new TextureLoader("./models/pacman/Moriya/morya.jpg", new Frame()); 
             appe.setTexture(tex.getTexture());

            TextureAttributes texAttr = new TextureAttributes();
            // MODULATE multiplies the texture colour by the lit material colour, so the white
            // material below keeps the texture's own colours under lighting.
            texAttr.setTextureMode(TextureAttributes.MODULATE);
            appe.setTextureAttributes(texAttr);
                                    
            Material ma=new Material(white, black, white, black, 1.0f);
            appe.setMaterial(ma);  

             // Radius 4 combined with the part scale of 0.1 gives an effective radius of 0.4. Only
             // texture coordinates are generated for it.
             Sphere sphere = new Sphere(4.0f, Primitive.GENERATE_TEXTURE_COORDS, 
                                          appe);
             Transform3D tM =  new Transform3D();

              tM.set(1.0 ,new Vector3d(0.0,0.0,0.0));
              AxisAngle4d atM = new AxisAngle4d(new Vector3d(1.0,0.0,0.0), Math.PI/2.0);
              tM.setRotation(atM);
              TransformGroup objTM = new TransformGroup(tM);
              objTM.setCapability(ALLOW_CHILDREN_READ);
              objTM.setCapability(ALLOW_CHILDREN_WRITE);
              objTM.setCapability(ALLOW_TRANSFORM_READ);
              objTM.setCapability(ALLOW_TRANSFORM_WRITE);       

               objTM.addChild(sphere);
               br.addChild(objTM);
               objTransModel.addChild(br);             
             break;
         case 7:
             try  {                  
                 if(m_bLow) {
                     Loader model = new Loader("./models/pacman/shield_down_low.wrl");
                     objTransModel.addChild(model.getBranchGroup());    
                  } else{
                     Loader model = new Loader("./models/pacman/shield_down.wrl");
                     objTransModel.addChild(model.getBranchGroup()); 
                  }
              }catch (Exception ex) {
                 ex.toString();
                 System.out.println("Eine Exeption im Loader");
              }
              break;
          case 8:
              try  {                   
                 if(m_bLow) {
                     Loader model = new Loader("./models/pacman/shield_up_low.wrl");
                     objTransModel.addChild(model.getBranchGroup());    
                  } else{
                     Loader model = new Loader("./models/pacman/shield_up.wrl");
                     objTransModel.addChild(model.getBranchGroup()); 
                  }
              }catch (Exception ex) {
                 ex.toString();
                 System.out.println("Eine Exeption im Loader");
              }
              break;
           default: 
              try  {
                 // Any unmatched nShape builds a Loader with no path.
                 Loader model = new Loader();
                 objTransModel.addChild(model.getBranchGroup());
                 } catch (Exception ex) {
                 ex.toString();
                 System.out.println("Eine Exeption im Loader");
              }
             break;
        }// end The Switch
       
      
        return objTransModel;
    } // end method createobject


/**------------------------------------------------------------------------
 * Create a default Appearance.
 * Return: Appearance node.
 *-----------------------------------------------------------------------*/
    private Appearance createAppearance(int style) {
        // The style argument is ignored. Every call returns the same material: white ambient,
        // yellow emissive, yellow diffuse, white specular, shininess 1.
        Appearance app = new Appearance();
        switch(style){
            default: 
             Material ma=new Material(white, yellow, yellow, white, 1.0f);
             app.setMaterial(ma);    
        break;
       } // End The Switch
        
        return app; 
    }
     



///////////*************************************MORIYA
private TransformGroup createMoriya(){

// Objekte die sich nicht bewegen  
Transform3D tMoriya = new Transform3D();
// Builds a fixed body plus textured sphere, and a separate arm group that a rotation interpolator
// can swing.
tMoriya.set(1.0 ,new Vector3d(0.0,0.0,0.0));
TransformGroup objMoriyaTrans = new TransformGroup(tMoriya);
objMoriyaTrans.setCapability(ALLOW_CHILDREN_READ);
objMoriyaTrans.setCapability(ALLOW_CHILDREN_WRITE);
objMoriyaTrans.setCapability(ALLOW_TRANSFORM_READ);
objMoriyaTrans.setCapability(ALLOW_TRANSFORM_WRITE);
// Both the body and the textured sphere use the same scale and offset, so they overlap in place.
objMoriyaTrans.addChild(createObject(5,0.1,-1.1,0.0,0.0));
objMoriyaTrans.addChild(createObject(6,0.1,-1.1,0.0,0.0));

// Der andere Arm
Transform3D tMArm = new Transform3D();
tMoriya.set(1.0 ,new Vector3d(0.0,0.0,0.0));
TransformGroup objMoriyaArmTrans = new TransformGroup(tMArm);
objMoriyaArmTrans.setCapability(ALLOW_CHILDREN_READ);
objMoriyaArmTrans.setCapability(ALLOW_CHILDREN_WRITE);
objMoriyaArmTrans.setCapability(ALLOW_TRANSFORM_READ);
objMoriyaArmTrans.setCapability(ALLOW_TRANSFORM_WRITE);
// The hand is kept in its own group so that only the arm moves when the rotator runs.
objMoriyaArmTrans.addChild(createObject(2,0.1,0.0,0.0,0.0));

// Moryia Hit
Transform3D MoriyaHit = new Transform3D();
MoriyaHit.set(0.7f,new Vector3d(-1.1f,0.0,0.0));
AxisAngle4d MHangle = new AxisAngle4d(new Vector3d(0.0,0.0,0.0), 2.0 * Math.PI);
MoriyaHit.setRotation(MHangle);

// Repeats forever: 2000 ms rising, then 2000 ms falling. The arm swings out and back over 4000 ms.
rotationAlpha = new Alpha(-1, Alpha.INCREASING_ENABLE |Alpha.DECREASING_ENABLE , 0L, 0L,
               2000L, 0L, 0L, 2000L, 0L, 0L);
// Swings the arm from 0 to π and back, following rotationAlpha.
rotator = new RotationInterpolator(rotationAlpha, objMoriyaArmTrans, MoriyaHit,
               0.0f,  (float) Math.PI);
rotator.setSchedulingBounds(bounds);
objMoriyaTrans.setBounds(bounds);
// Disabled until enableInvincibility turns it on with a fresh start time.
rotator.setEnable(false);
rotationAlpha.setStartTime(0);

objMoriyaTrans.addChild(rotator);
objMoriyaTrans.addChild(objMoriyaArmTrans);

return objMoriyaTrans; 
    }





///////////*************************************Shield
private TransformGroup createShield(){
 
// Objekte die sich nicht bewegen  
Transform3D tShield = new Transform3D();
// The parent holding both shield halves and their rotators; it becomes child 1 of the shield
// switch.
tShield.set(1.0 ,new Vector3d(0.0,0.0,0.0));
TransformGroup objShieldTrans = new TransformGroup(tShield);
objShieldTrans.setCapability(ALLOW_CHILDREN_READ);
objShieldTrans.setCapability(ALLOW_CHILDREN_WRITE);
objShieldTrans.setCapability(ALLOW_TRANSFORM_READ);
objShieldTrans.setCapability(ALLOW_TRANSFORM_WRITE);

        

// ShieldDown
Transform3D tShieldDown = new Transform3D();
tShieldDown.set(1.0 ,new Vector3d(0.0,0.0,0.0));
TransformGroup objShieldDownTrans = new TransformGroup(tShieldDown);
objShieldDownTrans.setCapability(ALLOW_CHILDREN_READ);
objShieldDownTrans.setCapability(ALLOW_CHILDREN_WRITE);
objShieldDownTrans.setCapability(ALLOW_TRANSFORM_READ);
objShieldDownTrans.setCapability(ALLOW_TRANSFORM_WRITE);
objShieldDownTrans.addChild(createObject(7,0.1,-1.1,0.0,0.0));

// Shielddown Hit
Transform3D ShieldDown = new Transform3D();
ShieldDown.set(0.7f,new Vector3d(-1.1f,0.0,0.0));
AxisAngle4d ShieldDownAngle = new AxisAngle4d(new Vector3d(0.0,0.0,0.0), 2.0 * Math.PI);
ShieldDown.setRotation(ShieldDownAngle);

// Repeats forever, rising over 2000 ms each cycle. The lower shield therefore turns a full 2π
// every 2 seconds in one direction.
ShieldDownAlpha = new Alpha(-1, Alpha.INCREASING_ENABLE , 0L, 0L,
               2000L, 0L, 0L, 0L, 0L, 0L);   
// Drives objShieldDownTrans through one full turn per alpha cycle.
ShieldDownRotator = new RotationInterpolator(ShieldDownAlpha, objShieldDownTrans, ShieldDown,
               0.0f,  2.0f * (float) Math.PI);  
ShieldDownRotator.setSchedulingBounds(bounds);
objShieldTrans.setBounds(bounds);
ShieldDownRotator.setEnable(false);
ShieldDownAlpha.setStartTime(0);

objShieldTrans.addChild(ShieldDownRotator);
objShieldTrans.addChild(objShieldDownTrans);


// ShieldUp
Transform3D tShieldUp = new Transform3D();
tShieldUp.set(1.0 ,new Vector3d(0.0,0.0,0.0));
TransformGroup objShieldUpTrans = new TransformGroup(tShieldUp);
objShieldUpTrans.setCapability(ALLOW_CHILDREN_READ);
objShieldUpTrans.setCapability(ALLOW_CHILDREN_WRITE);
objShieldUpTrans.setCapability(ALLOW_TRANSFORM_READ);
objShieldUpTrans.setCapability(ALLOW_TRANSFORM_WRITE);
objShieldUpTrans.addChild(createObject(8,0.1,-1.1,0.0,0.0));

// Shieldup Hit
Transform3D ShieldUp = new Transform3D();
ShieldUp.set(0.7f,new Vector3d(-1.1f,0.0,0.0));
AxisAngle4d ShieldUpAngle = new AxisAngle4d(new Vector3d(0.0,0.0,0.0), 2.0 * Math.PI);
ShieldUp.setRotation(ShieldUpAngle);

// Uses only the decreasing phase: each 2000 ms cycle runs the alpha from 1 down to 0. This takes
// the angle from 2π to 0, so the upper shield spins against the lower one.
ShieldUpAlpha = new Alpha(-1, Alpha.DECREASING_ENABLE , 0L, 0L,
               0L, 0L, 0L, 2000L, 0L, 0L);     
// Uses the same angle range as the lower shield; the opposite direction comes solely from the
// alpha mode.
ShieldUpRotator = new RotationInterpolator(ShieldUpAlpha, objShieldUpTrans, ShieldUp,
               0.0f,  2.0f * (float) Math.PI);  
ShieldUpRotator.setSchedulingBounds(bounds);
objShieldTrans.setBounds(bounds);
ShieldUpRotator.setEnable(false);
ShieldUpAlpha.setStartTime(0);

objShieldTrans.addChild(ShieldUpRotator);
objShieldTrans.addChild(objShieldUpTrans);


return objShieldTrans; 
}


/**
 * For the Moriya model, this starts or stops the arm swing. For the other models, it shows or
 * hides the shield and starts or stops both shield spins. Each alpha restarts 5 ms after the call,
 * so an enabled animation begins from its start angle.
 */
public void enableInvincibility(boolean enable)
{
    // Only this branch may touch rotator and rotationAlpha, which exist only for the Moriya model;
    // m_oSW is null in that case.
    if(m_bMoriya){
        rotationAlpha.setStartTime(System.currentTimeMillis() + 5);
        rotator.setEnable(enable);
    }else{
        // With the switch's two children, 1 % 2 = 1 selects the shield and 0 % 2 = 0 selects the
        // empty group.
        if(enable)
            m_oSW.setWhichChild(1 % m_oSW.numChildren());
        else
            m_oSW.setWhichChild(0 % m_oSW.numChildren());
        
        // The alphas are restarted even when disabling. The next enable then starts from a fresh
        // alpha start time.
        ShieldDownAlpha.setStartTime(System.currentTimeMillis() + 5);
        ShieldDownRotator.setEnable(enable);
        ShieldUpAlpha.setStartTime(System.currentTimeMillis() + 5);
        ShieldUpRotator.setEnable(enable);
    }  
}

/**
 * Starts or stops both legs, and also the bag when it exists. For the Moriya model, every call,
 * including enable, also turns off the arm swing and resets the hit alpha's start time to 0.
 */
public void SetStartStopInterpolator(boolean enable)
    {   
        leftRotator.setEnable(enable);
        rightRotator.setEnable(enable);
        // Checking m_bCreateBag avoids bagRotator, which is null when no bag was built.
        if(m_bCreateBag)
            bagRotator.setEnable(enable);
        if(m_bMoriya){
            hitAlpha.setStartTime(0);
            rotator.setEnable(false);
        }
    }    

public void showDeathAnimation()
    {
        // Flips the state on every call: odd calls play the death tilt, even calls undo it.
        if(m_bDie)
            m_bDie = false;
        else
            m_bDie = true;
        if(m_bDie)
        {
            // Stops walking first so the legs and bag hold still while the body tips over.
            SetStartStopInterpolator(false);
            // Plays a single rise over 1500 ms, taking the hit angle from 0 to 0.3π.
            hitAlpha.setMode(Alpha.INCREASING_ENABLE);
            hitAlpha.setIncreasingAlphaDuration(1500L);
            hitAlpha.setStartTime(System.currentTimeMillis() + 5);
            hitRotator.setEnable(true);
        }
        else
        {
            SetStartStopInterpolator(true);
            // Runs the alpha downward over 10 ms from the current time, so the body snaps back
            // upright almost at once while walking resumes.
            hitAlpha.setMode(Alpha.DECREASING_ENABLE);
            hitAlpha.setDecreasingAlphaDuration(10L);
            hitAlpha.setStartTime(System.currentTimeMillis());
            hitRotator.setEnable(true);
        }
    }

    
}// End PacmanObjTrans
