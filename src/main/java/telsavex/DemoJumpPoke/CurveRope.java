/*
 * Builds a rope as a fan of 360 curves swept around the line between two end points, draws one of
 * them per frame with OpenGL ES 1.x, and reports where the rope is in its turn. The constructor
 * computes every curve once and packs subsets of them into ten flat vertex arrays, one per angular
 * step. DrawRope picks an array by type and draws the curve chosen by a frame counter.
 * phaseDetermineRopeSpeedPosition wraps a counter with the same curve count per index to find the
 * rope position, adjusts a speed value, and sets the main activity's isStop from its hit tests at
 * the start and half-turn positions.
 */
package telsavex.DemoJumpPoke;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CurveRope {
	
	/**
	 * Each curve is sampled at t = 0, 0.05, ..., 1.0, giving 21 vertices per curve and 63 floats
	 * per curve in every line array.
	 */
	private static final int pts_per_line = 21;

	/**
	 * Curve counts per array: each value is how many curves fit in 360 degrees at the named step,
	 * e.g. 40 curves at 9 degrees.
	 */
	private static final int gap_9deg	= 40;	// 360/gap_9deg
	private static final int gap_10deg	= 36;	// 360/gap_10deg
	private static final int gap_12deg	= 30;	// 360/gap_12deg
	private static final int gap_15deg	= 24;	// 360/gap_15deg
	private static final int gap_18deg	= 20;	// 360/gap_18deg
	private static final int gap_20deg	= 18;	// 360/gap_20deg
	private static final int gap_24deg	= 15;	// 360/gap_24deg
	private static final int gap_30deg	= 12;	// 360/gap_30deg
	private static final int gap_36deg	= 10;	// 360/gap_36deg
	private static final int gap_40deg	= 9;	// 360/gap_40deg

	/**
	 * Index steps into the 360-curve list, each paired with the count whose product with it is
	 * 360; e.g. deg_gap_9 = 40 goes with gap_40deg = 9, so nine steps of 40 curves cover the full
	 * circle.
	 */
	private static final int deg_gap_36	= 10;
	private static final int deg_gap_40	= 9;
	private static final int deg_gap_20 = 18;
	private static final int deg_gap_24 = 15;
	private static final int deg_gap_30 = 12;
	private static final int deg_gap_12 = 30;
	private static final int deg_gap_10 = 36;
	private static final int deg_gap_18 = 20;
	private static final int deg_gap_9 = 40;
	private static final int deg_gap_15 = 24;
	
	/**
	 * The constructor replaces these with its arguments, storing the references it is given.
	 */
	private Vector3Pt start_pt = new Vector3Pt(0,0,0);
	private Vector3Pt end_pt = new Vector3Pt(0,0,0);
	/**
	 * One control point per degree; entry k lies at angle 359 - k because the points are added in
	 * descending order.
	 */
	private ArrayList<Vector3Pt> control_pt = new ArrayList<Vector3Pt>();
	/**
	 * pts.get(k) holds the 21 sampled points of the curve bent toward control_pt.get(k).
	 */
	private ArrayList<ArrayList<Vector3Pt>> pts = new ArrayList<ArrayList<Vector3Pt>>();
	/**
	 * Flat xyz arrays for glVertexPointer, named by their index step; e.g. line9 holds 9 curves
	 * taken every 40 entries, and line40 holds 40 curves taken every 9 entries.
	 */
	private float line36[] = new float[gap_10deg*pts_per_line*3];
	private float line40[] = new float[gap_9deg*pts_per_line*3];
	private float line20[] = new float[gap_18deg*pts_per_line*3];
	private float line24[] = new float[gap_15deg*pts_per_line*3];
	private float line30[] = new float[gap_12deg*pts_per_line*3];
	private float line12[] = new float[gap_30deg*pts_per_line*3];
	private float line10[] = new float[gap_36deg*pts_per_line*3];
	private float line18[] = new float[gap_20deg*pts_per_line*3];
	private float line9[] = new float[gap_40deg*pts_per_line*3];
	private float line15[] = new float[gap_24deg*pts_per_line*3];
	
	public CurveRope(Vector3Pt start_pt_, Vector3Pt end_pt_, double _div)
	{
		//1.entry Start & End Point
		start_pt = start_pt_;
		end_pt = end_pt_;

		// Control points circle at radius _div in the y-z plane, with x midway between the ends;
		// e.g. _div = 4 at angle 90 gives y ≈ 0 and z = 4.
		for ( int i=359; i>=0; i-- )
		{
			//2.Get Control Point for quadratic curve
			Vector3Pt cp = new Vector3Pt(0,0,0);
			cp.x = (start_pt.x + end_pt.x) / 2;
			cp.y = (float)( Math.cos(Math.toRadians(i)) * _div );
			cp.z = (float)( Math.sin(Math.toRadians(i)) * _div );
			control_pt.add(cp);
		}
		
		//3.Get Points for by Quadratic Curves
		for ( int i=0; i<360; i++ )
		{
			ArrayList<Vector3Pt> temp = new ArrayList<Vector3Pt>();
			// j * 0.05 runs from 0 to 1.0 over 21 samples, so x on each curve reaches both end
			// points.
			for ( int j=0; j<pts_per_line; j++ )
			{
				temp.add(QuadraticCurves( start_pt , control_pt.get(i) ,end_pt , j*0.05f ));
			}
			pts.add(temp);
		}
		
		ArrayList<Vector3Pt> temp;
		// Copies every 40th curve (entries 0, 40, ..., 320) into line9; curve i, point j starts at
		// float (21*i + j)*3, e.g. i = 1, j = 2 starts at 69.
		for(int i=0;i<gap_40deg;i++)
		{
			temp = pts.get(i*deg_gap_9);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line9[val] = temp.get(j).x;
				line9[val+1] = temp.get(j).y;
				line9[val+2] = temp.get(j).z;
			}
		}

		// The same packing repeats for each array, changing only step and count; step times count
		// is 360 in every block, so the largest index read is 360 minus the step, below
		// pts.size().
		for(int i=0;i<gap_36deg;i++)
		{
			temp = pts.get(i*deg_gap_10);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line10[val] = temp.get(j).x;
				line10[val+1] = temp.get(j).y;
				line10[val+2] = temp.get(j).z;
			}
		}
		
		for(int i=0;i<gap_30deg;i++)
		{
			temp = pts.get(i*deg_gap_12);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line12[val] = temp.get(j).x;
				line12[val+1] = temp.get(j).y;
				line12[val+2] = temp.get(j).z;
			}
		}

		for(int i=0;i<gap_24deg;i++)
		{
			temp = pts.get(i*deg_gap_15);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line15[val] = temp.get(j).x;
				line15[val+1] = temp.get(j).y;
				line15[val+2] = temp.get(j).z;
			}
		}

		for(int i=0;i<gap_20deg;i++)
		{
			temp = pts.get(i*deg_gap_18);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line18[val] = temp.get(j).x;
				line18[val+1] = temp.get(j).y;
				line18[val+2] = temp.get(j).z;
			}
		}
		
		for(int i=0;i<gap_18deg;i++)
		{
			temp = pts.get(i*deg_gap_20);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line20[val] = temp.get(j).x;
				line20[val+1] = temp.get(j).y;
				line20[val+2] = temp.get(j).z;
			}
		}

		for(int i=0;i<gap_15deg;i++)
		{
			temp = pts.get(i*deg_gap_24);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line24[val] = temp.get(j).x;
				line24[val+1] = temp.get(j).y;
				line24[val+2] = temp.get(j).z;
			}
		}

		for(int i=0;i<gap_12deg;i++)
		{
			temp = pts.get(i*deg_gap_30);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line30[val] = temp.get(j).x;
				line30[val+1] = temp.get(j).y;
				line30[val+2] = temp.get(j).z;
			}
		}

		for(int i=0;i<gap_10deg;i++)
		{
			temp = pts.get(i*deg_gap_36);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line36[val] = temp.get(j).x;
				line36[val+1] = temp.get(j).y;
				line36[val+2] = temp.get(j).z;
			}
		}
		
		for(int i=0;i<gap_9deg;i++)
		{
			temp = pts.get(i*deg_gap_40);
			int val = 0;
			for ( int j=0; j<temp.size(); j++ )
			{
				val = (temp.size()*i+j)*3;
				line40[val] = temp.get(j).x;
				line40[val+1] = temp.get(j).y;
				line40[val+2] = temp.get(j).z;
			}
		}
	}
	
	/**
	 * Both ends keep the start point's y and z, and the bulge peaks at t = 0.5 with a quarter of
	 * the control offset; e.g. a control z of 4 gives z = Sz + 1 at the middle, while x there is
	 * 0.25 times the sum of the three x values.
	 */
	private Vector3Pt QuadraticCurves( Vector3Pt Sp, Vector3Pt Cp, Vector3Pt Ep , double t){
		
		//x follows the quadratic curve, y and z are offset from the start point by t*(1-t) of the control point
		Vector3Pt temp = new Vector3Pt(0,0,0);
		temp.x = (float) (((1-t)*(1-t)*Sp.x)+((t*(1-t))*Cp.x)+(t*t*Ep.x));
		temp.y = (float) (Sp.y+((t*(1-t))*Cp.y));
		temp.z = (float) (Sp.z+((t*(1-t))*Cp.z));
		return temp;
	}
	
	public void DrawRope(GL10 gl, int type, long drawing_cnt, StaticAPIs.Material smat)
	{
		// The push and pop bracket the draw, and the material is reapplied from smat on every
		// call.
		gl.glPushMatrix();
		
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, StaticAPIs.getFloatBuffer(smat.ambient));
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, StaticAPIs.getFloatBuffer(smat.diffuse));
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, StaticAPIs.getFloatBuffer(smat.specular));
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, smat.shininess);
		
		gl.glLineWidth(5.0f);
		
		// Each type selects one array and wraps the counter by that array's curve count, so
		// successive counts step through the curves and loop; e.g. type 0 with drawing_cnt 45
		// gives 45 % 40 = 5 and draws vertices 105 to 125 of line40.
		switch(type)
		{
		case 0:
			drawing_cnt = drawing_cnt % gap_9deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line40));
			break;
		case 1:
			drawing_cnt = drawing_cnt % gap_10deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line36));
			break;
		case 2:
			drawing_cnt = drawing_cnt % gap_12deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line30));
			break;
		case 3:
			drawing_cnt = drawing_cnt % gap_15deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line24));
			break;
		case 4:
			drawing_cnt = drawing_cnt % gap_18deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line20));
			break;
		case 5:
			drawing_cnt = drawing_cnt % gap_20deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line18));
			break;
		case 6:
			drawing_cnt = drawing_cnt % gap_24deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line15));
			break;
		case 7:
			drawing_cnt = drawing_cnt % gap_30deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line12));
			break;
		case 8:
			drawing_cnt = drawing_cnt % gap_36deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line10));
			break;
		case 9:
			drawing_cnt = drawing_cnt % gap_40deg;
			gl.glVertexPointer(3,GL10.GL_FLOAT,0, StaticAPIs.getFloatBuffer(line9));
			break;
		}
		// The strip draws exactly one curve, whose first vertex is the curve index times 21.
		gl.glDrawArrays(GL10.GL_LINE_STRIP, (int)drawing_cnt*pts_per_line, pts_per_line);

		gl.glPopMatrix();
	}
	
	/**
	 * Wraps nDrawRope by the same curve count DrawRope uses for this index, then acts at two
	 * positions: the StaticAPIs timing position, where nDif 2 forces speed to -1 and otherwise
	 * speed rises by one, and the half-turn position, the count halved and rounded down, where
	 * nDif 2 forces -1 and isStop takes BottomHitTest. Returns the position and the speed.
	 */
	public int[] phaseDetermineRopeSpeedPosition(int index, int nDrawRope, int nSpeed, int nDif )
	{
		int[] nRtn = new int[2];
		int nRopePoints;

		switch(index)
		{
		case 0:
			nRopePoints = nDrawRope % gap_9deg;
			switch( nRopePoints )
			{
			// For indexes 0 to 2, the timing action is skipped when nDrawRope equals the timing
			// position itself, so only wrapped passes count; indexes 3 to 9 act on every pass. The
			// case label must be a compile-time constant different from 20.
			case StaticAPIs.rope_timepos9:
				if( nDrawRope != StaticAPIs.rope_timepos9 )
				{
					if(nDif == 2)
					{
						nSpeed = -1;
					} else {
						nSpeed++;
					}
				}
				break;
			// E.g. nDrawRope 60 gives 60 % 40 = 20, half of the 40-curve turn.
			case 20: // 360/40の対首
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 1:
			nRopePoints = nDrawRope % gap_10deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos10:
				if( nDrawRope != StaticAPIs.rope_timepos10 )
				{
					if(nDif == 2)
					{
						nSpeed = -1;
					} else {
						nSpeed++;
					}
				}
				break;
			case 18: // 360/36の対首
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 2:
			nRopePoints = nDrawRope % gap_12deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos12:
				if( nDrawRope != StaticAPIs.rope_timepos12 )
				{
					if(nDif == 2)
					{
						nSpeed = -1;
					} else {
						nSpeed++;
					}
				}
				break;
			case 15: // 360/30の対首
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 3:
			nRopePoints = nDrawRope % gap_15deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos15:
				if(nDif == 2)
				{
					nSpeed = -1;
				} else {
					nSpeed++;
				}
				break;
			case 12: // 360/24の対首
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 4:
			nRopePoints = nDrawRope % gap_18deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos18:
				if(nDif == 2)
				{
					nSpeed = -1;
				} else {
					nSpeed++;
				}
				break;
				
			case 10: // 360/20の対首
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 5:
			nRopePoints = nDrawRope % gap_20deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos20:
				if(nDif == 2)
				{
					nSpeed = -1;
				} else {
					nSpeed++;
				}
				break;
			case 9: // 360/18の対首
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 6:
			nRopePoints = nDrawRope % gap_24deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos24:
				if(nDif == 2)
				{
					nSpeed = -1;
				} else {
					nSpeed++;
				}
				break;
				
			// 15 curves have no exact half, so 7 is used; index 9 likewise uses 4 of 9.
			case 7: // 360/15の対首は７が一番下
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 7:
			nRopePoints = nDrawRope % gap_30deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos30:
				if(nDif == 2)
				{
					nSpeed = -1;
				} else {
					nSpeed++;
				}
				break;

			case 6: // 360/12の対首は６が一番下
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 8:
			nRopePoints = nDrawRope % gap_36deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos36:
				if(nDif == 2)
				{
					nSpeed = -1;
				} else {
					nSpeed++;
				}
				break;

			case 5: // 360/10の対首は５が一番下
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		case 9:
			nRopePoints = nDrawRope % gap_40deg;
			switch( nRopePoints )
			{
			case StaticAPIs.rope_timepos40:
				if(nDif == 2)
				{
					nSpeed = -1;
				} else {
					nSpeed++;
				}
				break;

			case 4: // 360/9の対首は４が一番下
				if(nDif == 2)
				{
					nSpeed = -1;
				}
				((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).BottomHitTest();
				break;
			}
            break;
		// An unknown index yields position 0, which triggers TopHitTest below.
		default:
			nRopePoints = 0;
			break;
		}
        nRtn[0] = nRopePoints;

        // Position 0 starts each turn, and isStop then comes from TopHitTest; no half-turn
        // position is 0, so one call runs at most one hit test.
        if(nRopePoints == 0)
        	((MainActivity)MainActivity.activity).isStop = ((MainActivity)MainActivity.activity).TopHitTest();

        nRtn[1] = nSpeed;
        return nRtn;
	}

	/**
	 * A mutable point whose private fields CurveRope reads and writes directly, which Java allows
	 * for a nested class.
	 */
	public static class Vector3Pt
	{
		private float x;
		private float y;
		private float z;
		
		public Vector3Pt( float _x, float _y, float _z )
		{
			x = _x;
			y = _y;
			z = _z;
		}
	}
}
