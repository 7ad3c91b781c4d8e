package bellevel.pacman.animation;

import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Sphere;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Material;
import javax.media.j3d.ScaleInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Pacman aus Java3D-Primitiven: eine Kugel als Koerper mit dunklem Maul nach -z.
 * Die Todesanimation laesst ihn schrumpfen.
 */
public class PacImage extends TransformGroup
{
	protected static final Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
	protected static final Color3f white = new Color3f(1.0f, 1.0f, 1.0f);

	// Koerper mit allen Teilen; die Todesanimation skaliert ihn
	protected TransformGroup m_oBody = new TransformGroup();
	private Alpha m_oDeathAlpha;
	private ScaleInterpolator m_oDeathScaler;
	private boolean m_bDie = false;

	public PacImage()
	{
		this(new Color3f(1.0f, 1.0f, 0.0f));
	}

	protected PacImage(Color3f oBodyColor)
	{
		m_oBody.setCapability(ALLOW_TRANSFORM_WRITE);
		m_oBody.addChild(new Sphere(0.35f, Sphere.GENERATE_NORMALS, 30, createAppearance(oBodyColor)));

		// Maul: liegender Kegel, Spitze zur Mitte, Grundflaecke vorne (-z)
		Transform3D oMouth = new Transform3D();
		oMouth.rotX(Math.PI / 2);
		oMouth.setTranslation(new Vector3d(0.0, 0.0, -0.2));
		TransformGroup oMouthTG = new TransformGroup(oMouth);
		oMouthTG.addChild(new Cone(0.2f, 0.36f, Cone.GENERATE_NORMALS, createAppearance(black)));
		m_oBody.addChild(oMouthTG);

		// einmal 1500 ms von voller Groesse auf ein Zehntel, erst beim Sterben gestartet
		m_oDeathAlpha = new Alpha(1, Alpha.INCREASING_ENABLE, 0L, 0L, 1500L, 0L, 0L, 0L, 0L, 0L);
		m_oDeathScaler = new ScaleInterpolator(m_oDeathAlpha, m_oBody, new Transform3D(), 1.0f, 0.1f);
		m_oDeathScaler.setSchedulingBounds(new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 1000.0));
		m_oDeathScaler.setEnable(false);

		addChild(m_oDeathScaler);
		addChild(m_oBody);
	}

	protected Appearance createAppearance(Color3f oColor)
	{
		Appearance oApp = new Appearance();
		oApp.setMaterial(new Material(oColor, black, oColor, white, 20.0f));
		return oApp;
	}

	/**
	 * schaltet um: beim ersten Aufruf schrumpfen, beim naechsten wieder in voller Groesse
	 */
	public void showDeathAnimation()
	{
		m_bDie = !m_bDie;
		if (m_bDie)
		{
			m_oDeathAlpha.setStartTime(System.currentTimeMillis());
			m_oDeathScaler.setEnable(true);
		}
		else
		{
			m_oDeathScaler.setEnable(false);
			m_oBody.setTransform(new Transform3D());
		}
	}
}
