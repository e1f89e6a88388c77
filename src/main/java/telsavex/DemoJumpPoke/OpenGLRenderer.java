/*
 * Draws a park scene with a jumping roach, a swinging rope and, in poke rounds, a balloon, and
 * runs the jump-rope and balloon-poking game state behind it. GLSurfaceView calls
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame, and RenderFrame reads fields such as
 * roinc_y, jump_pos, hand_pos, cir_scale, rope_pos and the balloon flags. Game code outside this
 * class writes those fields through RoachJump, the play-invalidate methods, the hit tests and
 * PokingBall. ObjectLoadCreate must run before the first onSurfaceChanged, because that method and
 * every frame dereference the loaded meshes. A CountDownTimer drives each balloon round and ends
 * it through toEndofBallTimerTerminate, which scores the round and hands control back to
 * MainActivity.
 */
package telsavex.DemoJumpPoke;

import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.CountDownTimer;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * rope_pos starts at the same value that setRope2RightPosition gives level 0.
	 */
	private int width, height, rope_pos=StaticAPIs.rope_timepos9;
	/**
	 * Jumps counted so far in the current phase 1 level; it is replaced by the rope's returned
	 * count and set back to 0 when the level goal is reached.
	 */
	private int total_jump=0;
	private OBJToolkit.Mesh container_mesh=null, roach_head=null, roach_body=null, roach_la=null, roach_ra=null, roach_luh=null, roach_lbh=null, roach_ll=null, 
    		roach_ruh=null, roach_rbh=null, roach_rl=null, oak_mesh=null, balloon_mesh=null, bench_mesh=null, speaker_mesh=null, cross_mesh=null;
    private OBJToolkit.Mesh roach_jluh=null, roach_jruh=null, roach_jrbh=null, roach_jlbh=null, roach_sll=null, roach_srl=null, roach_jluh1=null, roach_jlbh1=null,
    		roach_jruh1=null, roach_jrbh1=null, roach_jsruh=null, roach_jsluh=null, roach_jsrbh=null, roach_jslbh=null;
    private Circle circle;
    private CurveRope rope;
    /**
     * In phase 1 this is the level index, which also indexes StaticAPIs.LEVEL_MAX_JUMP. In phase 2
     * the rope and balloon layout use jump_level%10, and the pass rate uses jump_level/10+1.
     */
    public int jump_level;
	/**
	 * jump_pos holds one of the JUMP_* constants and chooses which limb meshes are drawn. For
	 * hand_pos, 0 draws the right slap hand, 1 draws the left slap hand, and any other value (2 is
	 * used) draws neither.
	 */
	private int jump_pos, hand_pos;
	private String attached_str=null;
	/**
	 * roinc_y is the roach's vertical offset. RoachJump sets it, the hit tests set it back to 0,
	 * and the balloon hit test compares it with the balloon height.
	 */
	private float roach_height = 0.0f, roinc_y = 0.0f;
	/**
	 * Scale of the roach's ground shadow: 2.0 when on the ground, shrinking to 1.75 or 1.5 as the
	 * jump gets higher.
	 */
	private float cir_scale = ROACH_SHAD1;
	private ArrayList<Integer> oak_res_lst = new ArrayList<Integer>();
	private ArrayList<Integer> balloon_res_lst = new ArrayList<Integer>();
	private Context contxt; 
	private StaticAPIs.Material material, shadow_mat, rope_mat;
	private FlatPlane BackSky_plane, shadow_plane, grass_plane;
	private static final int JUMP_INIT=0, JUMP_LAND=1, JUMP_AIR=2;
	private static final float ROACH_SHAD1=2.0f, ROACH_SHAD2=1.75f, ROACH_SHAD3=1.5f;
	private SoundPool sd;
	/**
	 * ball_bursted counts balloons hit in the current timer round. slap_time counts timer ticks
	 * since the round started.
	 */
	private int sound_id, ball_bursted, slap_time;
	/**
	 * Vertical offset of the balloon. When bobbing it steps 0.5 per tick between -2 and 2, and
	 * only RenderInitial resets it.
	 */
	private float ballinc_y = 0.0f;
	/**
	 * This is non-null only while a balloon round is running; phase2PlayInvaildate checks it.
	 */
	private CountDownTimer BallTimer=null;
	public boolean bFirstChanged =false;
	/**
	 * bBall marks a phase 1 poke round and bMix a phase 2 round. bBallLower picks base height 11
	 * instead of 13.5. bBallGoUp enables bobbing, bBallMove gives the bob direction (true means
	 * rising), and bBoom marks that the current cycle's balloon is already burst.
	 */
	private boolean bBallside, bBallShowed, bBall, bBallLower, bMix, bBallMove, bBallGoUp, bBoom;

	public OpenGLRenderer (Context c) {
    	contxt=c;
    
    	bBallside=true; 				//true->on left, false->on right 
    	bFirstChanged = false;
    
    	bBallMove = false;
    	bBall = false;
    	bBallLower = false;
    	bMix = false;
    }
	
	/**
	 * Loads every mesh from raw OBJ/MTL resources and builds the rope, the shadow circle and the
	 * three materials. If a load throws IOException, the exception is swallowed, and every mesh
	 * after that point stays null.
	 */
	public void ObjectLoadCreate() {
		OBJToolkit toolkit = new OBJToolkit();
    
    	// Balloon and oak take their textures from these lists, with resource id 0. The other
    	// meshes get a null list and one drawable id in onSurfaceChanged.
    	oak_res_lst.add(R.drawable.leavecolor);
    	balloon_res_lst.add(R.drawable.yellowcolor);
    
    	try {
    		balloon_mesh = toolkit.loadOBJ(contxt, null, R.raw.balloon_obj, R.raw.balloon_mtl);				//balloon
    		container_mesh = toolkit.loadOBJ(contxt, null, R.raw.container_obj, R.raw.container_mtl);		//container
    		bench_mesh = toolkit.loadOBJ(contxt, null, R.raw.bench_obj, R.raw.bench_mtl);					//bench
    		oak_mesh = toolkit.loadOBJ(contxt, null, R.raw.treeoak_obj, R.raw.treeoak_mtl);					//tree
    		speaker_mesh = toolkit.loadOBJ(contxt, null, R.raw.speaker_obj, R.raw.bench_mtl);				//speaker
    		cross_mesh = toolkit.loadOBJ(contxt, null, R.raw.cross_obj, R.raw.bench_mtl);					//mute cross
    		
    		//Roach0 Stand
    		roach_head = toolkit.loadOBJ(contxt, null, R.raw.roach_head_obj, R.raw.roach_body_mtl);		//roach head
    		roach_body = toolkit.loadOBJ(contxt, null, R.raw.roach_body_obj, R.raw.roach_body_mtl);		//roach body
    		roach_la = toolkit.loadOBJ(contxt, null, R.raw.roach_lefta_obj, R.raw.roach_body_mtl);			//roach left antenna
    		roach_ra = toolkit.loadOBJ(contxt, null, R.raw.roach_righta_obj, R.raw.roach_body_mtl);		//roach right antenna
    		roach_luh = toolkit.loadOBJ(contxt, null, R.raw.roach_leftuh_obj, R.raw.roach_body_mtl);		//roach left upper hand
    		roach_lbh = toolkit.loadOBJ(contxt, null, R.raw.roach_leftbh_obj, R.raw.roach_body_mtl);		//roach left under hand
    		roach_ll = toolkit.loadOBJ(contxt, null, R.raw.roach_leftl_obj, R.raw.roach_body_mtl);			//roach left leg
    		roach_ruh = toolkit.loadOBJ(contxt, null, R.raw.roach_rightuh_obj, R.raw.roach_body_mtl);		//roach right upper hand
    		roach_rbh = toolkit.loadOBJ(contxt, null, R.raw.roach_rightbh_obj, R.raw.roach_body_mtl);		//roach right under hand
    		roach_rl = toolkit.loadOBJ(contxt, null, R.raw.roach_rightl_obj, R.raw.roach_body_mtl);		//roach right leg
    		
    		//Roach1 Run
    		roach_jluh = toolkit.loadOBJ(contxt, null, R.raw.roach_run_leftuh1_obj, R.raw.roach_body_mtl);			//roach left upper hand
    		roach_jruh = toolkit.loadOBJ(contxt, null, R.raw.roach_run_rightuh1_obj, R.raw.roach_body_mtl);		//roach right upper hand
    		roach_jrbh = toolkit.loadOBJ(contxt, null, R.raw.roach_run_rightbh1_obj, R.raw.roach_body_mtl);		//roach right under hand
    		roach_jlbh = toolkit.loadOBJ(contxt, null, R.raw.roach_run_leftbh1_obj, R.raw.roach_body_mtl);			//roach left under hand
    		
    		//Roach2 Jump
    		roach_sll = toolkit.loadOBJ(contxt, null, R.raw.roach_jump_leftl_obj, R.raw.roach_body_mtl);
    		roach_srl = toolkit.loadOBJ(contxt, null, R.raw.roach_jump_rightl_obj, R.raw.roach_body_mtl);
    		roach_jluh1 = toolkit.loadOBJ(contxt, null, R.raw.roach_run_leftuh2_obj, R.raw.roach_body_mtl);			//roach left upper hand
    		roach_jlbh1 = toolkit.loadOBJ(contxt, null, R.raw.roach_run_leftbh2_obj, R.raw.roach_body_mtl);			//roach left under hand
    		roach_jruh1 = toolkit.loadOBJ(contxt, null, R.raw.roach_run_rightuh2_obj, R.raw.roach_body_mtl);		//roach right upper hand
    		roach_jrbh1 = toolkit.loadOBJ(contxt, null, R.raw.roach_run_rightbh2_obj, R.raw.roach_body_mtl);		//roach right under hand

    		roach_jsruh = toolkit.loadOBJ(contxt, null, R.raw.roach_jump_rightuh_obj, R.raw.roach_body_mtl);		//roach jump with slap right up hand
			roach_jsluh = toolkit.loadOBJ(contxt, null, R.raw.roach_jump_leftuh_obj, R.raw.roach_body_mtl);			//roach jump with slap left up hand
			roach_jsrbh = toolkit.loadOBJ(contxt, null, R.raw.roach_jump_rightbh_obj, R.raw.roach_body_mtl);		//roach jump with slap right under hand
			roach_jslbh = toolkit.loadOBJ(contxt, null, R.raw.roach_jump_leftbh_obj, R.raw.roach_body_mtl);			//roach jump with slap left under hand
    	}
    	catch(IOException e) {
    
    	}
    
    	// onSurfaceChanged replaces this rope with one hung at y 6, so after the first surface
    	// change frames draw that one.
    	this.rope=new CurveRope(new CurveRope.Vector3Pt(8.0f, 5.0f, -7.5f), new CurveRope.Vector3Pt(-8.0f, 5.0f, -7.5f), 20);
    	this.circle=new Circle();
    
    	this.material=new StaticAPIs.Material(new float[]{0.65f, 0.65f, 0.65f, 1.0f}, new float[]{0.65f, 0.65f, 0.65f, 1.0f}, 
			 	new float[]{0.65f, 0.65f, 0.65f, 1.0f}, 100, 1.0f);
    
    	// The alpha of 0.4 only has an effect because RenderFrame draws shadows with blending on,
    	// leaving 60% of the ground colour visible under them.
    	this.shadow_mat = new StaticAPIs.Material(new float[]{0.03f, 0.03f, 0.03f, 0.4f}, new float[]{0.03f, 0.03f, 0.03f, 0.4f}, 
			 new float[]{0.03f, 0.03f, 0.03f, 0.4f}, 100, 1.0f);
    
    	this.rope_mat = new StaticAPIs.Material(new float[]{0.3f, 0.3f, 1.0f, 1.0f}, new float[]{0.3f, 0.3f, 0.3f, 1.0f}, 
			 new float[]{0.3f, 0.3f, 0.3f, 1.0f}, 100, 1.0f);
	}
  
	@Override
	public void onDrawFrame(GL10 gl) {
		RenderFrame(gl);
	}
  
	/**
	 * Draws the scene in a fixed order: opaque props, then the roach, the balloon, the rope and
	 * the planes, and last the blended shadows. Each shadow then mixes with ground that is already
	 * drawn. jump_in is one position array reused for every draw call, so each draw must set all
	 * three coordinates it needs first.
	 */
	private void RenderFrame(GL10 gl) {
		float jump_in[] = new float[3];
    
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    	gl.glLoadIdentity();

    	// Setup Viewing Angles (as far as OpenGL is concerned)
    	GLU.gluLookAt(gl, 0, 10, -20, 0, 8, 0, 0, 1, 0);
    
    	gl.glEnable(GL10.GL_CULL_FACE);
    	gl.glCullFace(GL10.GL_BACK);
    
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
    	gl.glFrontFace(GL10.GL_CCW);
    
    	jump_in[0]=-11.5f; 	jump_in[1]=0.0f; 	jump_in[2]=10.0f;
    	container_mesh.draw(gl, jump_in, new float[]{1.0f, 1.0f, 1.0f}, 0.0f, 0.0f, material);
    	jump_in[0]=2.5f; 	jump_in[1]=1.75458f; 	jump_in[2]=9.0f;
    	bench_mesh.draw(gl, jump_in, new float[]{1.0f, 1.0f, 1.0f}, 0.0f, 0.0f, material);
    	jump_in[0]=-8.0f; 	jump_in[1]=0.0f; 	jump_in[2]=13.0f;
    	oak_mesh.draw(gl, jump_in, new float[]{1.0f, 2.0f, 1.0f}, 0.0f, 0.0f, material);
    	jump_in[0]=13.0f; 	jump_in[1]=0.0f; 	jump_in[2]=12.0f;
    	oak_mesh.draw(gl, jump_in, new float[]{1.0f, 1.5f, 1.0f}, 180.0f, 0.0f, material);
    	
    	// The speaker and cross meshes are drawn only while muted.
    	if(((MainActivity) MainActivity.activity).isMute) {
    		jump_in[0]=-7.8f; 	jump_in[1]=11.0f; 	jump_in[2]=0.0f;
            speaker_mesh.draw(gl, jump_in, new float[]{1.1f, 1.1f, 1.0f}, 170.0f, 0.0f, material);
            jump_in[0]=-7.5f; 	jump_in[1]=11.4f; 	jump_in[2]=-1.0f;
            cross_mesh.draw(gl, jump_in, new float[]{0.6f, 0.6f, 1.0f}, 0.0f, 0.0f, material);
    	}
    	
    	// Head, body and antennae always follow roinc_y. The limb set depends on jump_pos.
    	jump_in[0]=0.0f; jump_in[1]=roinc_y; jump_in[2]=-7.5f;
    	roach_head.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    	roach_body.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    	roach_la.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    	roach_ra.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    	//Step One
    	if(jump_pos==JUMP_INIT) {
    		// The standing limbs use roach_height instead of roinc_y. In the LAND and AIR branches
    		// the limbs keep roinc_y from the line above.
    		jump_in[1]=roach_height;
    		roach_ll.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_rl.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_luh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_lbh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_ruh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_rbh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    	}
    	else if(jump_pos==JUMP_LAND) {
    		//when land on the pad, leg beatup
    		roach_ll.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_rl.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_jluh1.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_jlbh1.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_jruh1.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_jrbh1.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    	}
    	else if(jump_pos==JUMP_AIR) {
    		roach_sll.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		roach_srl.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		// A left slap needs hand_pos 1 and a right slap needs hand_pos 0, so with hand_pos 2
    		// both normal airborne arms are drawn.
    		if(hand_pos==1) { //roach jump with left slap hand
    			roach_jsluh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    			roach_jslbh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		}
    		else {
    			roach_jluh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    			roach_jlbh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		}
    		
    		if(hand_pos==0) {		//roach jump with right slap hand
    			roach_jsruh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    			roach_jsrbh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		}
    		else {
    			roach_jruh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    			roach_jrbh.draw(gl, jump_in, new float[]{0.94f, 0.94f, 0.94f}, 180.0f, 0.0f, material);
    		}
    	}
    	
    	if((bBall||bMix)&&bBallShowed) {
    		// This height formula is repeated in the timer's hit test, and the two must stay equal
    		// so the balloon is hit where it is drawn. For example, a lower balloon at offset 0
    		// sits at y 11.
    		float pos = ballinc_y + ((bBallLower)?11.0f:13.5f);
    		jump_in[0]=(bBallside)?2.85f:-2.85f; jump_in[1]=pos; jump_in[2]=-8.0f;
    		balloon_mesh.draw(gl, jump_in, new float[]{1.25f, 1.25f, 1.25f}, (bBallside)?270.0f:90.0f, 0.0f, material);
    	}

    	gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    
    	// During a phase 1 poke round only the balloon is shown. A phase 2 round shows the rope
    	// and balloon together.
    	if(!bBall||bMix) {	//if no ball poking or mix mode
    		if(((MainActivity) MainActivity.activity).phase_num==1)
    			rope.DrawRope(gl, jump_level, rope_pos, rope_mat);
    		else
    			rope.DrawRope(gl, jump_level%10, rope_pos, rope_mat);
    	}

    	// The sky plane is the only plane given attached_str and the screen height. The others
    	// pass null and -1.
    	BackSky_plane.drawFlatPlane(gl, new float[]{-20.0f, 0.0f, 15.0f}, new float[]{4.0f, 5.0f, 1.0f}, material, attached_str, height);
    	grass_plane.drawFlatPlane(gl, new float[]{-20.0f, 0.0f, -15.0f}, new float[]{4.0f, 1.0f, 3.0f}, material, null, -1);
    
    	TransparentOn(gl);
    	// Shadows sit at y 0.05, just above the grass plane at y 0, so the LEQUAL depth test does
    	// not hide them under it.
    	shadow_plane.drawFlatPlane(gl, new float[]{-2.7f, 0.05f, 6.0f}, new float[]{2.3f, 1.0f, 1.0f}, shadow_mat, null, -1);
    	shadow_plane.drawFlatPlane(gl, new float[]{-13.3f, 0.05f, 7.5f}, new float[]{0.7f, 1.0f, 0.8f}, shadow_mat, null, -1);
    	circle.DrawCircleShadow(gl, new float[]{-8.0f, 0.05f, 12.0f}, new float[]{6.0f, 1.0f, 4.0f}, shadow_mat);
    	circle.DrawCircleShadow(gl, new float[]{13.0f, 0.05f, 11.0f}, new float[]{4.0f, 1.0f, 3.0f}, shadow_mat);
   
    	// The roach shadow uses cir_scale on x and z, so it shrinks as the jump rises.
    	circle.DrawCircleShadow(gl, new float[]{0.0f, 0.05f, -7.0f}, new float[]{cir_scale, 1.0f, cir_scale}, shadow_mat);
    
    
    	TransparentOff(gl);
    
    	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    
    	gl.glDisable(GL10.GL_CULL_FACE);
	}
  
	/**
	 * Only the first call after construction or after resetFirst does any work. Later calls, such
	 * as a resize, return at once and keep the old viewport and projection.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if(bFirstChanged) return;
    	bFirstChanged =true;
    
    	this.width=width;
    	this.height=height;
    
    	((MainActivity) MainActivity.activity).setScreenDimension(this.width, this.height);
    	// Sets the current view port to the new size.
    	gl.glViewport(0, 0, width, height);
    	// Select the projection matrix
    	gl.glMatrixMode(GL10.GL_PROJECTION);
    	gl.glLoadIdentity();
    	// The projection uses an 80 degree vertical field of view and aspect width/height. For
    	// example, 1080x1920 gives 0.5625. The near and far planes are 0.1 and 100.
    	GLU.gluPerspective(gl, 80.0f, (float)width/(float)height, 0.1f, 100.0f);
    	// Select the modelview matrix
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glLoadIdentity();
    
    	// Recreated here with GL state current. Anchors are at y 6, a little higher than the first
    	// rope.
    	this.rope=new CurveRope(new CurveRope.Vector3Pt(8.0f, 6.0f, -7.5f), new CurveRope.Vector3Pt(-8.0f, 6.0f, -7.5f), 22);
    	this.circle = new Circle();
    
    	shadow_plane = new FlatPlane(gl, contxt, 2, 2, 5.0f, 5.0f, 1, 0, 0, -1);
    
    	// Meshes are textured here rather than in ObjectLoadCreate because MeshInitSetting needs
    	// the live gl object. Every mesh field must already be non-null.
    	balloon_mesh.MeshInitSetting(gl, contxt, balloon_res_lst, 0);
    	container_mesh.MeshInitSetting(gl, contxt, null, R.drawable.skycolor);
    	bench_mesh.MeshInitSetting(gl, contxt, null, R.drawable.woodentile2);
    	oak_mesh.MeshInitSetting(gl, contxt, oak_res_lst, 0);
    	speaker_mesh.MeshInitSetting(gl, contxt, null, R.drawable.yellowcolor);
    	cross_mesh.MeshInitSetting(gl, contxt, null, R.drawable.crosscolor);
    
    	//Roach0 Stand
    	roach_head.MeshInitSetting(gl, contxt, null, R.drawable.roach_head_m);
    	roach_body.MeshInitSetting(gl, contxt, null, R.drawable.roach_body);
    	roach_la.MeshInitSetting(gl, contxt, null, R.drawable.roach_antenna);
    	roach_ra.MeshInitSetting(gl, contxt, null, R.drawable.roach_antenna);
    	roach_luh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_lbh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_ll.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_ruh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_rbh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_rl.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    
    	//Roach1 Run
    	roach_jluh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jruh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jrbh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jlbh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    
    	//Roach2 Jump
    	roach_sll.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_srl.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jluh1.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jlbh1.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jruh1.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jrbh1.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jsruh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jsluh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jsrbh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
    	roach_jslbh.MeshInitSetting(gl, contxt, null, R.drawable.roach_limbs);
	}
  
	/**
	 * With standard alpha blending, each drawn pixel becomes source*alpha + destination*(1-alpha)
	 * until TransparentOff.
	 */
	private void TransparentOn(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_ALPHA_BITS);
	}
  
	private void TransparentOff(GL10 gl) {
		gl.glDisable(GL10.GL_ALPHA_BITS);
		gl.glDisable(GL10.GL_BLEND);
	}
  
	/**
	 * Clears the guard so the next onSurfaceChanged repeats viewport, projection, rope and texture
	 * setup.
	 */
	public void resetFirst() {
		bFirstChanged = false;
	}
	
	/**
	 * Sets fixed GL state: blue clear colour, depth testing, and one positional light at (0,20,0)
	 * with w=1, directly above the scene. The sky and grass planes are built here because they
	 * need the GL context, and onSurfaceChanged does not rebuild them.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	gl.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);		//blue background, Sky
    
    	// enable Z-buffer
    	gl.glShadeModel(GL10.GL_SMOOTH);
    	gl.glClearDepthf(1.0f);
    	gl.glEnable(GL10.GL_DEPTH_TEST);
    	gl.glDepthFunc(GL10.GL_LEQUAL);
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    	//light
    	gl.glEnable(GL10.GL_LIGHT1);
    
    	FloatBuffer ambient_light = FloatBuffer.wrap(new float[]{0.75f, 0.75f, 0.75f, 1.0f});
		FloatBuffer diffuse_light = FloatBuffer.wrap(new float[]{0.75f, 0.75f, 0.75f, 1.0f});
		FloatBuffer specular_light= FloatBuffer.wrap(new float[]{0.75f, 0.75f, 0.75f, 1.0f});
    	FloatBuffer position_light= FloatBuffer.wrap(new float[]{0.0f, 20.0f, 0.0f, 1.0f});	//Top position light
    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, ambient_light);
    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, diffuse_light);
    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, specular_light);
    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, position_light);
    	gl.glEnable(GL10.GL_LIGHTING);
    
    	this.BackSky_plane = new FlatPlane(gl, contxt, 2, 2, 10.0f, 10.0f, 2, 0, 0, R.drawable.park1);
    	this.grass_plane = new FlatPlane(gl, contxt, 2, 2, 10.0f, 10.0f, 1, 0, 0, R.drawable.park2);
	}
	
	public float GetJumpHeight() {
    	return roinc_y;
	}
  
	/**
	 * True while a balloon round of either phase is active. bBall and bMix are both cleared when
	 * the round ends.
	 */
	public boolean getPokeBallStatus() {
    	return bBall||bMix;
	}
  
	/**
	 * If the player is not starting from the beginning, play resumes at the stored failed level.
	 * Otherwise play restarts at level 0 in phase 1.
	 */
	public void setInitlevel() {
		BaseApplication app = (BaseApplication) ((MainActivity) MainActivity.activity).getApplicationContext();
    
		if(!app.fromstart) {
    		jump_level = app.failedlevel;
    	}
    	else {
    		jump_level = 0;
    		((MainActivity) MainActivity.activity).phase_num = 1;
    	}
	}
  
	/**
	 * hand_pos 2 means no slap hand, so the next frame shows normal arms and a full-size shadow.
	 */
	public void RenderInitial() {
    	cir_scale = ROACH_SHAD1;
    	hand_pos = 2;
    	ballinc_y = 0.0f;
    	roinc_y = 0.0f;
	}
	
	/**
	 * The rope is driven with total jumps 0 and level jump_level%10. The result is true only when
	 * no balloon timer exists and the rope's second returned value is -1.
	 */
	public boolean phase2PlayInvaildate(int touchpoint) {
    	boolean bol = false;
    
    	// Phase 2 always gives the rope a level in 0..9.
    	int[] ret = rope.phaseDetermineRopeSpeedPosition(jump_level%10, touchpoint, 0, ((MainActivity) MainActivity.activity).phase_num);
    	rope_pos = ret[0];
    	if(BallTimer==null&&ret[1]==-1)
    		bol = true;
    
    	return bol;
	}
	
	/**
	 * The rope returns the new rope position and the running jump count. The goal comes from row 0
	 * of LEVEL_MAX_JUMP in demo mode and from row 1 otherwise, indexed by jump_level, so
	 * jump_level must stay inside that row.
	 */
	public boolean phase1PlayInvaildate(int touchpoint) {
    	boolean bol = false;
    
    	int[] ret = rope.phaseDetermineRopeSpeedPosition(jump_level, touchpoint, total_jump, ((MainActivity) MainActivity.activity).phase_num);
    	rope_pos = ret[0];
    	total_jump = ret[1];
    
    	int goal = (((BaseApplication) ((MainActivity) MainActivity.activity).getApplicationContext()).bDemo)?StaticAPIs.LEVEL_MAX_JUMP[0][jump_level]:StaticAPIs.LEVEL_MAX_JUMP[1][jump_level];
    	// When the goal is reached, the activity is stopped, the roach drops to the ground, the
    	// level advances with its rope position, and the count restarts. The method returns false
    	// in this case. It returns true only when the goal is not reached and the activity was
    	// already stopped.
    	if(total_jump >= goal) {
    		((MainActivity) MainActivity.activity).isStop = true;
    		roinc_y=0.0f;
    		jump_level++;
    		setRope2RightPosition();
    		total_jump=0;
    	}
    	else if(((MainActivity) MainActivity.activity).isStop)
    		bol = true;
    
    	return bol;
	}
  
	/**
	 * Maps a level 0..9 to its rope timing position. Phase 2 folds the level with %10. A phase 1
	 * level outside 0..9 leaves rope_pos unchanged.
	 */
	public void setRope2RightPosition() {
		int temp=jump_level;
		//update change rope position
    	if(((MainActivity) MainActivity.activity).phase_num==2) {
    		//phase2
    		temp=(jump_level%10);
    	}
    	switch(temp) {
    		case 0: rope_pos = StaticAPIs.rope_timepos9; break;
    		case 1: rope_pos = StaticAPIs.rope_timepos10; break;
    		case 2: rope_pos = StaticAPIs.rope_timepos12; break;
    		case 3: rope_pos = StaticAPIs.rope_timepos15; break;
    		case 4: rope_pos = StaticAPIs.rope_timepos18; break;
    		case 5: rope_pos = StaticAPIs.rope_timepos20; break;
    		case 6: rope_pos = StaticAPIs.rope_timepos24; break;
    		case 7: rope_pos = StaticAPIs.rope_timepos30; break;
    		case 8: rope_pos = StaticAPIs.rope_timepos36; break;
    		case 9: rope_pos = StaticAPIs.rope_timepos40; break;
    	}
	}
  
	/**
	 * Returns the parity of a value in 0..num-1, so 0 is returned with probability
	 * ceil(num/2)/num. For example, num 5 yields 0 for 0, 2 and 4, a chance of 3 in 5, and num 10
	 * yields 0 half the time.
	 */
	private int GenerateRandomNumber(int num) {
		Random ran = new Random();
    	int x = ran.nextInt(num);
    	return x%2;
	}
  
	/**
	 * Returns early when the activity is stopped and no balloon round runs. In phase 1, a slap
	 * hand is taken from hand_set only during a poke round while stopped, because a running game
	 * forces hand_pos to 2. In phase 2, hand_set is always used.
	 */
	public void RoachJump(int jumpspeedlv, int hand_set, boolean up) {
    	if(((MainActivity) MainActivity.activity).isStop && !bBall && !bMix) return;
    
    	if(((MainActivity) MainActivity.activity).phase_num==1) {	//if phase1
    		if(bBall) {		//if ball poking
    			hand_pos=hand_set;
    		}
    	
    		if(!((MainActivity) MainActivity.activity).isStop) {
    			hand_pos=2;
    		}
    	}
    	else
    		hand_pos=hand_set;
    
    	// Going up, speed levels 0..7 trace an arc: 0 lands, 1 and 7 use DELTA_Y4, 2 and 6 use
    	// DELTA_Y3, 3 and 5 use DELTA_Y2, and 4 uses DELTA_Y1. Any other value leaves height, pose
    	// and shadow as they were.
    	if(up) {
    		switch(jumpspeedlv) {
    			case 0:
    				roinc_y = 0.0f;
            		jump_pos = JUMP_LAND;
            		cir_scale = ROACH_SHAD1;
            		hand_pos = 2;
            	break;
        	
    			case 1:
    			case 7:
        		
    				roinc_y = StaticAPIs.DELTA_Y4;
				cir_scale = ROACH_SHAD2;
            		jump_pos = JUMP_AIR;
            	break;
        	
    			case 2:
    			case 6:
            		
    				roinc_y = StaticAPIs.DELTA_Y3;
				cir_scale = ROACH_SHAD2;
            		jump_pos = JUMP_AIR;
            	break;
        	
    			case 3:
    			case 5:
    				roinc_y = StaticAPIs.DELTA_Y2;
            		cir_scale = ROACH_SHAD3;
            		jump_pos = JUMP_AIR;
            	break;
        	
    			case 4:
    				roinc_y = StaticAPIs.DELTA_Y1;
            		cir_scale = ROACH_SHAD3;
            		jump_pos = JUMP_AIR;
            	break;
        	
    			default:
            	break;
    		}
    	}
    	else {
    		// Going down, only levels 0..3 are handled. 0 lands, 1 and 3 use DELTA_Y4 with the
    		// smallest shadow, and 2 uses DELTA_Y3.
    		switch(jumpspeedlv) {
    			case 0:
        			roinc_y = 0.0f;
        			jump_pos = JUMP_LAND;
        			cir_scale = ROACH_SHAD1;
        			hand_pos = 2;
        		break;
        	
    			case 1:
    			case 3:
        			roinc_y = StaticAPIs.DELTA_Y4;
        			cir_scale = ROACH_SHAD3;
        			jump_pos = JUMP_AIR;
        		break;
        	
    			case 2:
        			roinc_y = StaticAPIs.DELTA_Y3;
        			cir_scale = ROACH_SHAD2;
        			jump_pos = JUMP_AIR;
        		break;
        	
    			default:
        		break;
    		}
    	}
	}
  
	/**
	 * Starts a balloon round. phase2_jump 1..10 chooses the timer parameters: total milliseconds,
	 * ticks shown, ticks hidden, and the ball count used for grading. For case 1 that is 57500 ms
	 * at 100 ms ticks, about 575 ticks, in cycles of 20+30=50 ticks, graded against 12 balls. Any
	 * other value starts no timer.
	 */
	public void PokingBall(int phase2_jump) {
    	if(((MainActivity) MainActivity.activity).phase_num==1) {		//Phase one ball begin
    		bBall = true;
    		bMix = false;
    	}
    	else {					//Phase two ball begin
    		bBall = false;
    		bMix = true;
    	}

    	// Counters and visibility are reset before the timer starts, so the first tick begins a
    	// new cycle at slap_time 0.
    	ball_bursted = 0;
    	bBallShowed = false;
    	slap_time = 0;
    	bBallGoUp = false;
    
    	switch(phase2_jump) {
    		case 1: 
    			CallBallTimer(5750*10, 20, 30, 12);
    		break;
        
    		case 2: 
    			CallBallTimer(5200*10, 20, 25, 12);
    		break;
        
    		case 3: 
    			CallBallTimer(5400*10, 16, 24, 14);
    		break;
        
    		case 4: 
    			CallBallTimer(4890*10, 16, 20, 14);
    		break;
        
    		case 5: 
    			CallBallTimer(6200*10, 14, 26, 16);
    		break;
        
    		case 6: 
    			CallBallTimer(5450*10, 14, 21, 16);
    		break;
        
    		case 7: 
    			CallBallTimer(6150*10, 12, 23, 18);
    		break;
        
    		case 8: 
    			CallBallTimer(5870*10, 12, 18, 20);
    		break;
        
    		case 9: 
    			CallBallTimer(6450*10, 10, 20, 22);
    		break;
        
    		case 10: 
    			CallBallTimer(6870*10, 10, 18, 25);
    		break;
    	}
	}
  
	/**
	 * Every 100 ms tick advances one cycle step. At step 0 of each cycle of appeartime+gaptime
	 * ticks, the balloon layout is picked for the level and bBoom is cleared. The balloon is
	 * visible for the first appeartime steps unless it has been burst. When the timer finishes,
	 * onFinish grades the round against ballnum.
	 */
	private void CallBallTimer(int totaldur, final int appeartime, final int gaptime, final int ballnum) {
    	BallTimer = new CountDownTimer(totaldur, 100) {
    		@Override
    		public void onTick(long millisUntilFinished) {
    			long temp = slap_time%(appeartime+gaptime);
    			if(temp==0) {
    				// In phase 2 the layout level is jump_level%10+1, which is always 1..10. In
    				// phase 1 the raw level is used, and a level outside 1..10 keeps the previous
    				// cycle's flags.
    				int level = jump_level;
    				bBoom = false;
    				if(((MainActivity) MainActivity.activity).phase_num==2)
    					level = jump_level%10 + 1;
    			
    				switch(level) {
    					case 1: 
    						// Since GenerateRandomNumber(10) is 0 half the time, the balloon lands
    						// on either side equally often at level 1.
    						bBallside = (GenerateRandomNumber(10)==0)?false:true; 
    						bBallLower = true; bBallMove = false;
    						bBallGoUp = false;
    					break;
    							
    					case 2: 
    						bBallside = (GenerateRandomNumber(9)==0)?false:true; 
    						bBallLower = true; bBallMove = false; 
    						bBallGoUp = false;
    					break;
        						
    					case 3: 
    						bBallside = (GenerateRandomNumber(6)==0)?false:true; 
    						// At levels 3 to 5 a balloon placed high also bobs, and a lower one
    						// stays still. With num 5, the high, bobbing case comes up 3 times in
    						// 5.
    						bBallLower = (GenerateRandomNumber(5)==0)?false:true; 
    						bBallMove = (bBallLower)?false:true; 
    						bBallGoUp = bBallMove;
    					break;
        					
    					case 4: 
    						bBallside = (GenerateRandomNumber(6)==0)?false:true; 
    						bBallLower = (GenerateRandomNumber(5)==0)?false:true; 
    						bBallMove = (bBallLower)?false:true; 
    						bBallGoUp = bBallMove;
    					break;
        					
    					case 5: 
    						bBallside = (GenerateRandomNumber(6)==0)?false:true; 
    						bBallLower = (GenerateRandomNumber(5)==0)?false:true; 
    						bBallMove = (bBallLower)?false:true; 
    						bBallGoUp = bBallMove;
    					break;
        				
    					case 6: 
    						bBallside = (GenerateRandomNumber(8)==0)?false:true; 
    						bBallLower = false; bBallMove= false;
    						bBallGoUp = false;
    					break;
        					
    					case 7: 
    						bBallside = (GenerateRandomNumber(7)==0)?false:true; 
    						bBallLower = false; bBallMove = false;
    						bBallGoUp = false;
    					break;
        					
    					case 8: 
    						bBallside = (GenerateRandomNumber(5)==0)?false:true; 
    						bBallMove = true; bBallLower = false;
    						bBallGoUp = true;
    					break;
        					
    					case 9: 
    						bBallside = (GenerateRandomNumber(5)==0)?false:true; 
    						bBallMove = true; bBallLower = false; 
    						bBallGoUp = true;
    					break;
        					
    					case 10: 
    						bBallside = (GenerateRandomNumber(5)==0)?false:true; 
    						bBallMove = true; bBallLower = false; 
    						bBallGoUp = true;
    					break;
    				}
    		}
    		// For example, with appeartime 20 and gaptime 30, steps 0..19 show the balloon and
    		// steps 20..49 hide it. A burst balloon stays hidden until the next cycle.
    		if(temp<appeartime&&!bBoom)
				bBallShowed=true;
			else bBallShowed=false;
    	
			if(bBallShowed) {
				if(bBallGoUp) {
					// The direction flips only at the limits, so the offset bounces -2, -1.5, ...
					// , 2 and back. bBallMove starts from the value chosen at the cycle's start.
					if(!bBallMove&&ballinc_y<=-2.0f)
						bBallMove = true;
					else if(bBallMove&&ballinc_y>=2.0f)
						bBallMove = false;
				
					if(bBallMove) {
						ballinc_y+=0.5f;
					}
					else {
						ballinc_y-=0.5f;
					}
				}
				// A hit needs the slap hand on the balloon's side: hand 0 for side true, or hand 1
				// for side false. The roach's reach, roinc_y+9, must also be at or above the
				// balloon. For example, a lower balloon at offset 0 needs roinc_y of at least 2.
				int hitrightplace = ((bBallside&&hand_pos==0)||(!bBallside&&hand_pos==1))?1:0;
				float ballpos_y = ballinc_y + ((bBallLower)?11.0f:13.5f);
				if(hitrightplace!=0&&roinc_y+9.0f>=ballpos_y) {		//hit ball
					bBallShowed = false;
					// bBoom makes each cycle's balloon count at most once, and the sound plays
					// only when not muted. SetSound must have been called before the first hit.
					if(!bBoom) {
						if(!((MainActivity) MainActivity.activity).isMute)
							sd.play(sound_id, 1, 1, 0, 0, 1);
					
						ball_bursted++;
						bBoom = true;
					}
				}
			}
			slap_time++;
    	}

    	@Override
    		public void onFinish() {
			// ballnum, not the number of cycles that actually ran, is what grading divides by.
			toEndofBallTimerTerminate(ballnum);
    	}
      }.start();
	}
  
	/**
	 * Ends the round from either onFinish or a direct stop. Setting BallTimer to null is what lets
	 * phase2PlayInvaildate report true again.
	 */
	private void endBallTimer() {
		bBall = false;
    	bMix = false;
    
    	if(BallTimer!=null) {
    		BallTimer.cancel();
    		BallTimer = null;
    	}
	}
	
	/**
	 * A ball_num of -1 only stops the round, with no grading or screen change. InitRope uses it
	 * this way.
	 */
	private void toEndofBallTimerTerminate(int ball_num) {
		endBallTimer();
      
		if(ball_num!=-1) {
			if(((MainActivity) MainActivity.activity).phase_num==1) { //phase one
				// A phase 1 pass at the last level (the demo maximum in demo mode) opens the swirl
				// view with the level. Any other pass starts the next level. A failure stores
				// jump_level-1 as the resume level.
				if(evaluatePassorNot(ball_num)) {
					ball_bursted=0;
					bBallShowed = false;
					if(((BaseApplication) ((MainActivity) MainActivity.activity).getApplicationContext()).bDemo)
						if(jump_level==StaticAPIs.DEMO_MAX_LEVEL_PHASE1)
							((MainActivity) MainActivity.activity).callSwirlView(jump_level);
						else
							((MainActivity) MainActivity.activity).GameOverOrStartNewLevel();
					else if(jump_level==StaticAPIs.MAX_LEVEL_PHASE1)
						((MainActivity) MainActivity.activity).callSwirlView(jump_level);
					else
						((MainActivity) MainActivity.activity).GameOverOrStartNewLevel();
				}
				else {
					FailedGameProcesses();
					((BaseApplication) ((MainActivity) MainActivity.activity).getApplicationContext()).failedlevel = (jump_level-1);
					((MainActivity) MainActivity.activity).callGameOverActivity(0);
				}
			}
			else {									//phase two
				// A phase 2 pass always advances the level. Each tenth level switches views: for
				// example, 29 to 30 gives 30/10=3, below 6, so callExpandView(30) runs, while 59
				// to 60 gives 6, so callSlapView(10) runs.
				if(evaluatePassorNot(ball_num)) {
					ball_bursted=0;
					bBallShowed = false;
					jump_level++;
					if(jump_level%10==0) {//phase to phase change!
						if(jump_level/10<6)
							((MainActivity) MainActivity.activity).callExpandView(jump_level);
						else
							((MainActivity) MainActivity.activity).callSlapView(jump_level-50);
					}
					else
						((MainActivity) MainActivity.activity).GameOverOrStartNewLevel();
				}
				else {
					// On a phase 2 failure the player resumes at the same level, or, when playing
					// from the start, is sent back to phase 1 at level 0.
					FailedGameProcesses();
					BaseApplication app = (BaseApplication) ((MainActivity) MainActivity.activity).getApplicationContext();
					if(!app.fromstart) {
						app.failedlevel = jump_level;
					} else {
						((MainActivity) MainActivity.activity).phase_num = 1;
						app.failedlevel = 0;
					}
					((MainActivity) MainActivity.activity).notifyPokeFail();
				}
			}
		}
	}
	
	/**
	 * Stops the timer with no grading, then clears the hit count and balloon state as a failure
	 * does.
	 */
	public void phase2StopPokeBall() {
    	endBallTimer();
    	FailedGameProcesses();
	}
  
	private void FailedGameProcesses() {
    	ball_bursted = 0;
    	bBallShowed = false;
    	bBall = false;
	}
  
	/**
	 * The rate field is jump_level in phase 1 and jump_level/10+1 in phase 2. A pass needs
	 * strictly more hits than (int)(rate*totalball). For example, phase 2 field 3 with 14 balls
	 * gives 0.15*14=2.1, which truncates to 2, so 3 hits are needed. Phase 1 level 1 with 12 balls
	 * gives 0.6, which truncates to 0, so 1 hit is enough. A field outside 1..10 always fails.
	 */
	private boolean evaluatePassorNot(int totalball) {	//evaluate if success or FAIL
		int field=jump_level;
		boolean bol = false;
    	float rate = (float)totalball;
    	
    	if(((MainActivity) MainActivity.activity).phase_num==2)
    		field=jump_level/10+1;
    	
    	switch(field) {
    		case 1: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.01f:0.05f; if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 2: rate = 0.05f; if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 3: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.15f:0.10f; if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 4: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.17f:0.10f; if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 5: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.20f:0.10f; if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 6: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.215f:0.10f;if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 7: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.20f:0.10f; if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 8: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.215f:0.10f;if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 9: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.20f:0.05f; if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    		case 10: rate = (((MainActivity) MainActivity.activity).phase_num==2)?0.18f:0.05f;if(ball_bursted>(int)(rate*totalball)) bol = true; break;
    	}
    	
    	// Points are the level times the hit ratio scaled to 0..20 and truncated. For example, 3
    	// hits of 14 at level 25 gives 3*20/14=4.28, which truncates to 4, for 100 points.
    	if(bol) {
    		BaseApplication app = (BaseApplication) ((MainActivity) MainActivity.activity).getApplicationContext();
    		app.points+=(long)jump_level*(long)(ball_bursted*20.0f/totalball);
    	}
		return bol; 
	}
		
	/**
	 * Above 4 the roach snaps back to the ground in the standing pose, and the method reports
	 * true.
	 */
	public boolean TopHitTest() {
		if(roinc_y>4.0f) {
			roinc_y = 0;
    		jump_pos = JUMP_INIT;
    		return true;
    	}
    	else {
    		return false;
    	}
    }

    /**
     * Below 1.25 the roach is treated as landed and reset to the standing pose.
     */
    public boolean BottomHitTest() {
    	if(roinc_y<1.25f) {
    		roinc_y = 0;
    		jump_pos = JUMP_INIT;
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    public int GetScreenHeight() {
    	return height;
    }
    
    public int GetScreenWidth() {
    	return width;
    }
    
    /**
     * The level must be set before the rope position, because setRope2RightPosition reads
     * jump_level and phase_num. Ending the timer with -1 clears any running round without grading
     * it.
     */
    public void InitRope() {
    	attached_str = null;
    	total_jump=0;
    	setInitlevel();
		setRope2RightPosition();
    	toEndofBallTimerTerminate(-1);
    }
    
    public int getJumpLevel() {
    	return jump_level;
    }
    
    /**
     * Only the three flat planes are released here. The planes are created in onSurfaceCreated and
     * onSurfaceChanged, so this must not run before those.
     */
    public void CleanMemory() {
    	this.BackSky_plane.CleanMemory();
    	this.grass_plane.CleanMemory();
    	this.shadow_plane.CleanMemory();
    }
    
    /**
     * The pool and id are stored for the timer's hit sound, which plays only when not muted.
     */
    public void SetSound(SoundPool sd, int sound_id) {
    	this.sd = sd;
    	this.sound_id = sound_id;
    }
}
