/*
 * Builds a flat rectangular grid mesh that faces one of six axis directions and draws it with
 * OpenGL ES 1.0 fixed-function calls. The mesh can be textured with a drawable resource, and a
 * line of text can be painted onto that texture. The constructor fills the vertex and
 * texture-coordinate arrays. When the resource id is not -1, it also prepares an off-screen bitmap
 * and loads a first texture. Each drawFlatPlane call positions and scales the mesh, applies an
 * optional material, repaints the texture when a name is passed, and draws every grid cell as its
 * own four-vertex strip; CleanMemory frees the bitmap afterwards.
 */
package telsavex.DemoJumpPoke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class FlatPlane
{
	//construction data
	private int nMeshVertCount = 0;

	//vertex array data
	private float fb_vertexs[] = null;
	/**
	 * A single normal shared by every cell; it stays all zero when faceDir is outside 0 to 5, and
	 * so do the vertices.
	 */
	private float fb_normal[] = null;
	
	//array data
	private float fb_textureUV[] = null;
	
	//drawing data
	private Context contx;

	/**
	 * textPaint1 and textPaint3 draw the name in opaque yellow at sizes 14 and 18; all paints stay
	 * null for an untextured plane.
	 */
	private Paint textPaint1;
	private Paint textPaint2;
	private Paint textPaint3;
	private int fontsz = 14;
	private int fontsz1 = 18;

	/**
	 * Drawn into the bitmap before each name, which covers the previous frame's text wherever the
	 * drawable is opaque.
	 */
	private Drawable background;
	
	/**
	 * A one-element array because the GL texture calls take an array and an offset; it holds the
	 * name bound at draw time, and LoadStringTexture replaces it.
	 */
	private int textureIDs[] = new int[1];
	/**
	 * -1 marks an untextured plane; this gates the texture setup in the constructor and all
	 * texture work in drawFlatPlane.
	 */
	private int resource_id; 

	/**
	 * Sized to the drawable's minimum width and height; bitmap and canvas stay null for an
	 * untextured plane.
	 */
	private Bitmap bitmap = null;
	private Canvas canvas;

	
	/**
	 * create flat plane
	 * faceDir 0= Normal (0.0f, -1.0f, 0.0f)
	 * faceDir 1= Normal (0.0f, +1.0f, 0.0f)
	 * faceDir 2= Normal (0.0f, 0.0f, -1.0f)
	 * faceDir 3= Normal (0.0f, 0.0f, +1.0f)
	 * faceDir 4= Normal (-1.0f, 0.0f, 0.0f)
	 * faceDir 5= Normal (+1.0f, 0.0f, 0.0f)
	 * @param gl
	 * @param ctx
	 * @param segX
	 * @param segY
	 * @param width
	 * @param height
	 * @param faceDir
	 * @param shiftX
	 * @param shiftZ
	 * @param id drawable resource id, -1 for no texture
	 */
	public FlatPlane(GL10 gl, Context ctx, int segX, int segY, float width, float height, int faceDir, int shiftX, int shiftZ, int id)
	{
		
		// Order matters: CreatePlaneMesh allocates fb_textureUV, which SetPlaneTexCoor then fills,
		// so swapping the two calls would write into a null array.
		contx=ctx;
		//create mesh
		CreatePlaneMesh(segX, segY, width, height, faceDir);
		//create texture coordinates
		SetPlaneTexCoor(segX, segY, faceDir, shiftZ, shiftX);
		
		resource_id=id;
		
		if(resource_id!=-1){
			textPaint1 = new Paint();
			textPaint1.setTextSize(fontsz);
			textPaint1.setARGB(255, 255, 255, 0);
			
			textPaint2 = new Paint();
			textPaint2.setTextSize(fontsz);
			textPaint2.setARGB(255, 0, 255, 0);
			
			textPaint3 = new Paint();
			textPaint3.setTextSize(fontsz1);
			textPaint3.setARGB(255, 255, 255, 0);	
			
			background = contx.getResources().getDrawable(resource_id);
			background.setBounds(0, 0, background.getMinimumWidth(), background.getMinimumHeight());
			bitmap = Bitmap.createBitmap(background.getMinimumWidth(), background.getMinimumHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			// Starts fully transparent; the background is painted into it only when a name is
			// drawn.
			bitmap.eraseColor(Color.TRANSPARENT);	
			
			ArrayList <Integer> lis = new ArrayList<Integer>();
			lis.add(resource_id);
			// The first texture comes straight from the resource through StaticAPIs; the first
			// draw with a name deletes it and puts a texture made from the bitmap in its place.
			textureIDs[0]=StaticAPIs.loadGLTexture(gl, contx, lis).get(0);
		}
	
	}
	
	/**
	 * segX and segY count grid lines per side, so the plane has (segX-1) by (segY-1) cells, each
	 * with four unshared vertices. For example, segX=3 and segY=3 give 4 cells, nMeshVertCount 16,
	 * 48 vertex floats and 32 UV floats. segX or segY of 1 leaves zero cells and nothing to draw.
	 */
	private void CreatePlaneMesh(int segX, int segY, float width, float height, int faceDir)
	{
		//construct array buffer
		nMeshVertCount = ((segX - 1) * (segY - 1)) << 2;
		// The step per cell is a fraction of the side, so cell x starts at x*width/(segX-1). With
		// segX=3 and width 2, X takes the values 0, 1 and 2, which puts a corner of the plane at
		// the origin rather than its centre.
		float tx_shiftX = 1.0f/(float)(segX - 1);
		float tx_shiftY = 1.0f/(float)(segY - 1);
		
		fb_vertexs = new float[3 * nMeshVertCount];
		fb_normal = new float[3];
		fb_textureUV = new float[2 * nMeshVertCount];
 
		//set normal vector
		switch(faceDir)
		{
		case 0: /* Normal -(0.0f, -1.0f, 0.0f) );*/
			fb_normal[0] = 0.0f;
			fb_normal[1] = -1.0f;
			fb_normal[2] = 0.0f;
			break;
		case 1: /* Normal -( 0.0f,  1.0f, 0.0f) );*/
			fb_normal[0] = 0.0f;
			fb_normal[1] = 1.0f;
			fb_normal[2] = 0.0f;
			break;
		case 2: /* Normal -( 0.0f, 0.0f, -1.0f) );*/	
			fb_normal[0] = 0.0f;
			fb_normal[1] = 0.0f;
			fb_normal[2] = -1.0f;
			break;
		case 3: /* Normal -( 0.0f, 0.0f, 1.0f) ); FRONT */
			fb_normal[0] = 0.0f;
			fb_normal[1] = 0.0f;
			fb_normal[2] = 1.0f;
			break;
		case 4: /* Normal -( -1.0f, 0.0f, 0.0f) ); LEFT */
			fb_normal[0] = -1.0f;
			fb_normal[1] = 0.0f;
			fb_normal[2] = 0.0f;
			break;
		case 5:/* Normal -( 1.0f, 0.0f, 0.0f) ); RIGHT */
			fb_normal[0] = 1.0f;
			fb_normal[1] = 0.0f;
			fb_normal[2] = 0.0f;
			break;
		}
		
		//define mesh coordinates
		switch(faceDir)
		{
		// Faces 0 and 1 lie in the Y=0 plane, with width along X and height along Z. Each cell
		// emits (x,y),(x+1,y),(x,y+1),(x+1,y+1), so the strip draws triangles 0-1-2 and 1-2-3 that
		// together cover the quad.
		case 0:
			int iv = 0;
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{
					//vertex 01
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					//vertex 02
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					//vertex 03
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					//vertex 04
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
				}
			}
			break;
		// The same points as face 0 with the two rows swapped, which reverses the winding of both
		// triangles to match the opposite normal.
		case 1:
			iv = 0;
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{
					//vertex 01
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					//vertex 02
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					//vertex 03
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					//vertex 04
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (y * height * tx_shiftY);
				}
			}
			break;
		// Faces 2 and 3 lie in the Z=0 plane, with width along X and height along Y. Face 2 lists
		// the upper row first and face 3 the lower row first, so their windings are opposite.
		case 2: iv = 0;
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{
					//vertex 01
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
					//vertex 02
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
					//vertex 03
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
					//vertex 04
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
				}
			}
			break;
		case 3:
			iv = 0;
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{
					//vertex 01
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
					//vertex 02
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
					//vertex 03
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
					//vertex 04
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					fb_vertexs[iv++] = 0.0f;
				}
			}
			break;
		// Faces 4 and 5 lie in the X=0 plane, with width along Y and height along Z. Face 5 lists
		// face 4's points with the rows swapped, which gives the opposite winding.
		case 4: /* Normal -( -1.0f, 0.0f, 0.0f) ); LEFT */
			iv = 0;
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{
					//vertex 01
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					//vertex 02
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					//vertex 03
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					//vertex 04
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
				}
			}
			break;
		case 5: /* Normal -( 1.0f, 0.0f, 0.0f) ); RIGHT */
			iv = 0;
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{
					
					//vertex 01
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					//vertex 02
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = ((x + 1) * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
					//vertex 03
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = (y * height * tx_shiftY);
					//vertex 04
					fb_vertexs[iv++] = 0.0f;
					fb_vertexs[iv++] = (x * width * tx_shiftX);
					fb_vertexs[iv++] = ((y + 1) * height * tx_shiftY);
				}
			}
			break;
		}
	}
	
	/**
	 * UVs are grid indices, so without shifts U runs from 0 to segX-1 and V from 0 to segY-1, one
	 * texture unit per cell. Each face writes its UVs in the same order as its vertices, so the
	 * pairs line up.
	 */
	private void SetPlaneTexCoor(int segX, int segY, int faceDir, int shiftZ, int shiftX)
	{ 

		int tx = 0;
		float xy_div_x = 1.0f;
		float xy_div_y = 1.0f;
				
		// The divisors apply only when both shifts are non-zero; each then becomes the grid count
		// shifted right. For example, segX=17 and shiftX=2 give 4, so U runs from 0 to 16/4=4. If
		// either shift is zero, both divisors stay 1.
		if (shiftX != 0 && shiftZ != 0){
			xy_div_x = (segX >> shiftX);
			xy_div_y = (segY >> shiftZ);
		}
		
		switch(faceDir)
		{
		case 0:
		tx = 0;
			//CALC TEXTURE COORDINATE
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{
					//vertex 01
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
					//vertex 02
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
					//vertex 03
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
					//vertex 04
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
				}
			}
			break;
		// The UV order is identical to face 0 while the vertex rows are swapped, so V runs
		// opposite to Z on this face.
		case 1:       		
			tx = 0;
			//CALC TEXTURE COORDINATE
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{	
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
				}
			}
			break;
		// U and V are both reversed relative to this face's vertex grid.
		case 2:       		
				tx = 0;
				//CALC TEXTURE COORDINATE
				for(int y = 0; y < (segY - 1); y++)
				{
					for(int x = 0; x < (segX - 1); x++)
					{	
						fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
						fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
						fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
						fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
					}
				}
				break;
		// Faces 3, 4 and 5 list UVs in step with their vertices, so U and V follow the grid
		// indices directly.
		case 3:       		
				tx = 0;
				//CALC TEXTURE COORDINATE
				for(int y = 0; y < (segY - 1); y++)
				{
					for(int x = 0; x < (segX - 1); x++)
					{	
						fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
						fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
						fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
						fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
					}
				}
				break;
		case 4: /* Normal -( -1.0f, 0.0f, 0.0f) ); LEFT */
			tx = 0;
			//CALC TEXTURE COORDINATE
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{	
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);					
				}
			}
			break;
		case 5: /* Normal -( 1.0f, 0.0f, 0.0f) ); RIGHT */
			tx = 0;
			//CALC TEXTURE COORDINATE
			for(int y = 0; y < (segY - 1); y++)
			{
				for(int x = 0; x < (segX - 1); x++)
				{	
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
					fb_textureUV[tx++] = ((float)(x + 1) / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)y / xy_div_y);
					fb_textureUV[tx++] = ((float)x / xy_div_x); fb_textureUV[tx++] = ((float)(y + 1) / xy_div_y);					
				}
			}
			break;
		}
	}
	
	/**
	 * Repaints the bitmap with the background and the name, then replaces the GL texture with it.
	 * It needs a textured plane, because background, canvas and the paints are null otherwise. It
	 * runs on every draw that passes a name, so the bitmap is uploaded again each frame.
	 */
	private void LoadStringTexture(GL10 gl, String curr_player, int dispx){
	int textPosition;
	
	background.draw(canvas);
	
	if (curr_player!=null)
	{	
		Rect bounds = new Rect();
		textPaint1.getTextBounds(curr_player, 0, curr_player.length(), bounds);
		// The text starts a third of the spare width in. For example, a bitmap 256 wide and text
		// 76 wide give (256-76)/3=60, and integer division drops any remainder.
		textPosition =(bitmap.getWidth()-bounds.width())/3;
		// The baseline and size come from dispx: above 900 uses y 100 and size 14, 481 to 900 uses
		// y 150 and size 18, and 480 or below uses y 120 and size 14.
		if (dispx>900)
			canvas.drawText(curr_player, textPosition, 100.0f, textPaint1);
		else
			if (dispx>480 && dispx<=900)
				canvas.drawText(curr_player, textPosition, 150.0f, textPaint3);
			else
				canvas.drawText(curr_player, textPosition, 120.0f, textPaint1);		
	}	

	
	// Deleting first frees the old name before glGenTextures writes a new one into the same slot,
	// so repeated calls reuse one slot instead of adding textures.
	gl.glDeleteTextures(1, textureIDs, 0);
	
	// Create Linear Filtered Texture
	gl.glGenTextures(1, textureIDs, 0);
	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
			
	// Linear filtering at both sizes, using only level 0, which is the only level uploaded.
	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
					
	// With this clamping, coordinates above 1 from SetPlaneTexCoor sample the edge texels instead
	// of repeating the image.
	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	
	// Use Android GLUtils to specify a two-dimensional texture image from our bitmap 
	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
}
	
	/**
	 * Draws the plane at pos with scale scl; both arrays are read at indices 0 to 2. Passing a
	 * name requires a textured plane and a bitmap that CleanMemory has not yet freed.
	 */
	public void drawFlatPlane(GL10 gl,
							  float [] pos,
							  float [] scl,
							  StaticAPIs.Material mat,
							  String curr_player,
							  int dispx)
	{		
		gl.glPushMatrix();

		// There are four vertices per cell, so this is the cell count.
		int nPlaneCount = (nMeshVertCount >> 2);
		
		
		//set array buffer
		gl.glTranslatef(pos[0], pos[1], pos[2]); //Translate
		// The translate is issued before the scale, so vertices are scaled in the plane's local
		// space and then moved to pos.
		gl.glScalef(scl[0], scl[1], scl[2]); //Scale
		
		// Client arrays are not enabled here, so this pointer and the texture-coordinate pointer
		// take effect only if the context already has those arrays enabled.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, StaticAPIs.getFloatBuffer(fb_vertexs));
		
		// With a null material, the material state set by earlier draws stays in effect.
		if(mat != null) //set Material
		{
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, StaticAPIs.getFloatBuffer(mat.ambient));
			
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, StaticAPIs.getFloatBuffer(mat.diffuse));
			
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, StaticAPIs.getFloatBuffer(mat.specular));
			
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, mat.shininess);
		}
				
		if(resource_id!=-1){
			// A player name is drawn on the background into the plane's texture.
			if(curr_player!=null)
				LoadStringTexture(gl, curr_player, dispx);
			//Texture coodinate
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, StaticAPIs.getFloatBuffer(fb_textureUV));
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);	
		}
		
		// Each cell is its own four-vertex strip starting at i*4, so strips never join across
		// cells.
		for(int i=0;i<nPlaneCount;i++)
		{
			gl.glNormal3f(fb_normal[0], fb_normal[1], fb_normal[2]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
			
		}	
		// Texturing is disabled on every call, including untextured ones, so it does not carry
		// over to later draws.
		gl.glDisable(GL10.GL_TEXTURE_2D);

		// Restores the matrix pushed at the start, which undoes the translate and scale for later
		// objects.
		gl.glPopMatrix();
	}
    
	/**
	 * After this the plane must not be drawn with a name, because LoadStringTexture still paints
	 * into and uploads this bitmap.
	 */
	public void CleanMemory()
	{
		if (bitmap!=null)
			bitmap.recycle();	
	}
	
}
