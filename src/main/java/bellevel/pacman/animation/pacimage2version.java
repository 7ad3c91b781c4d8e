package bellevel.pacman.animation;

import com.sun.j3d.utils.geometry.Sphere;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

/**
 * Zweite Fassung des Primitiv-Pacman ("J3D Primitiv Pacman"): Koerper in waehlbarer Farbe,
 * dazu zwei Augen ueber dem Maul.
 */
public class pacimage2version extends PacImage
{
	public pacimage2version(Color3f oBodyColor)
	{
		super(oBodyColor);
		for (int i = -1; i <= 1; i += 2)
		{
			Transform3D oEye = new Transform3D();
			oEye.setTranslation(new Vector3d(i * 0.12, 0.18, -0.28));
			TransformGroup oEyeTG = new TransformGroup(oEye);
			oEyeTG.addChild(new Sphere(0.05f, Sphere.GENERATE_NORMALS, 10, createAppearance(black)));
			m_oBody.addChild(oEyeTG);
		}
	}
}
