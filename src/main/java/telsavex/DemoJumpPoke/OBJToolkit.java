package telsavex.DemoJumpPoke;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public class OBJToolkit {

	public OBJToolkit() {

	}

	private ArrayList<String> parseOBJString(String fileName) throws IOException { 
		//Get a BufferedReader for the file
		BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
		//Add each line from the file to an ArrayList
		ArrayList<String> arr = new ArrayList<String>();
		// ready() stops the loop at the first moment no data is buffered, not only at the end of
		// the stream. A readLine() past the end adds null, which the parsers skip.
		while(reader.ready()) {
			arr.add(reader.readLine());
		}
		//close the reader
		reader.close();
		return arr;
	}

	private ArrayList<String> parseOBJResource(Context con, int resId) throws IOException {
		//Get an InputStream for the file
		InputStream is = con.getResources().openRawResource(resId);
		//Get a BufferedReader for the file
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		//Add each line from the file to an ArrayList
		ArrayList<String> arr = new ArrayList<String>();
		while(reader.ready()) {
			arr.add(reader.readLine());
		}
		//close the reader
		reader.close();
		return arr;
	}

	private ArrayList<String> parseMTLResource(Context con, int resId) throws IOException {
		//Get an InputStream for the file
		InputStream is = con.getResources().openRawResource(resId);
		//Get a BufferedReader for the file
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		//Add each line from the file to an ArrayList
		ArrayList<String> arr = new ArrayList<String>();
		while(reader.ready()) {
			arr.add(reader.readLine());
		}
		//close the reader
		reader.close();
		return arr;
	}
	//Load an OBJ file and return  a "Mesh" that contains it
	public Mesh loadOBJ(Context con, String fileName, int objId, int mtlId) throws FileNotFoundException, IOException {
		//Create the ArrayLists used to load the data from the file
		ArrayList<Vector3f> vertexPos = new ArrayList<Vector3f>();
		ArrayList<Vector2f> vertexTexCoord = new ArrayList<Vector2f>();
		ArrayList<Vector3f> vertexNormal = new ArrayList<Vector3f>();
		ArrayList<ArrayList<Face>> faces = new ArrayList<ArrayList<Face>>();
		ArrayList<Face> faces_tmp = new ArrayList<Face>();		
		ArrayList<StaticAPIs.Material> materials_lst = new ArrayList<StaticAPIs.Material>();		
		Mesh mesh = new Mesh();
		boolean first_time = true;
		//Load the file
		ArrayList<String> fileContents = objId==-1?parseOBJString(fileName):parseOBJResource(con,objId);
		for(String s:fileContents) {
			if(s == null) continue;
			// Fields are split on single spaces. Repeated spaces create empty tokens, which then
			// fail Float.valueOf or shift the x, y and z values.
			if(s.startsWith("v ") ) {
				//Load the vertex data into a Vector3f and add it to the vertexPos ArrayList
				float x = Float.valueOf(s.split(" ")[1]);
				float y = Float.valueOf(s.split(" ")[2]);
				float z = Float.valueOf(s.split(" ")[3]);
				Vector3f pos = new Vector3f(x,y,z);
				vertexPos.add(pos);
			} else if(s.startsWith("vn ")) {
				//Load the vertex normal data into a Vector3f and add it to the vertexNormal ArrayList
				float x = Float.valueOf(s.split(" ")[1]);
				float y = Float.valueOf(s.split(" ")[2]);
				float z = Float.valueOf(s.split(" ")[3]);
				Vector3f normal = new Vector3f(x,y,z);
				vertexNormal.add(normal);					
			}else if(s.startsWith("f ")) {
				//Create a new face
				Face face = new Face();
				//Get the vertices of the face from the line in the file
				String[] vertexData = s.split(" ");
				// Each face token must be in "v/vt/vn" form with 1-based indices. Index [2] is
				// always read, so a face without a normal index throws.
				for(int i = 1;i < vertexData.length;i++) {
					String vertex = vertexData[i];
					//Get the indexes of the data for this vertex from the line in the file
					String[] vertexIndex = vertex.split("/");
					//Create a new vertex and append the data for the vertex to it
					if(vertexTexCoord.size() > 0) {
						face.addVertex(new Vertex(vertexPos.get(Integer.valueOf((vertexIndex[0])) - 1),vertexNormal.get(Integer.valueOf(vertexIndex[2]) - 1),vertexTexCoord.get(Integer.valueOf(vertexIndex[1]) - 1)));
					} else {
						face.addVertex(new Vertex(vertexPos.get(Integer.valueOf(vertexIndex[0]) - 1),vertexNormal.get(Integer.valueOf(vertexIndex[2]) - 1),new Vector2f(0.0f,0.0f)));
					}
				}
				//Add the face to the Mesh
				faces_tmp.add(face);
			} else if(s.startsWith("vt ")) {
				//Load the texture coordinate data into a Vector2f and add it to the vertexTexCoord ArrayList
				float u = Float.valueOf(s.split(" ")[1]);
				float v = Float.valueOf(s.split(" ")[2]);
				Vector2f textureCoord = new Vector2f(u,v);
				vertexTexCoord.add(textureCoord);
			} else if(s.startsWith("usemtl ")) {
				// Each "usemtl" after the first closes the current group of faces. The faces
				// before the first "usemtl" and those after it end up in the same first group.
				if(first_time) {
					first_time = false;
				} else {
					faces.add(faces_tmp);
					faces_tmp = new ArrayList<Face>();
				}
			}
		}		
		//Add last face set
		faces.add(faces_tmp);				
		/****************Code for checking in MTL file************/
		if(faces.size()>1 && mtlId!=-1){
			fileContents = parseMTLResource(con,mtlId);
			/* properties that MTL file can have */

			float amb_r = 0, amb_g = 0, amb_b = 0;
			float dif_s_r = 0, dif_s_g = 0, dif_s_b = 0;
			float dif_r = 0, dif_g = 0, dif_b = 0;
			float trns = 0, shininess = 0;

			for(String s:fileContents) {
				if(s == null) continue;
				if(s.startsWith("Ka ")) {
					//ambient
					amb_r = Float.valueOf(s.split(" ")[1]);
					amb_g = Float.valueOf(s.split(" ")[2]);
					amb_b = Float.valueOf(s.split(" ")[3]);					
				}else if(s.startsWith("Kd ")) {
					//diffuse
					dif_r = Float.valueOf(s.split(" ")[1]);
					dif_g = Float.valueOf(s.split(" ")[2]);
					dif_b = Float.valueOf(s.split(" ")[3]);					
				}else if(s.startsWith("Ks ")) {
					//diffuse specular
					dif_s_r = Float.valueOf(s.split(" ")[1]);
					dif_s_g = Float.valueOf(s.split(" ")[2]);
					dif_s_b = Float.valueOf(s.split(" ")[3]);					
				}else if(s.startsWith("Tr ")) {
					//transperant
					trns = Float.valueOf(s.split(" ")[1]);
				}else if(s.startsWith("Ns ")) {
					//shininess
					shininess = Float.valueOf(s.split(" ")[1]);				
					// A material is recorded on each "Ns" line, using the Ka, Kd, Ks and Tr values
					// seen so far, so "Ns" has to come last in each block. Values carry over from
					// one block to the next. Material i is matched to group i by order.
					materials_lst.add(new StaticAPIs.Material(new float[]{amb_r,amb_g,amb_b,1.0f},new float[]{dif_r,dif_g,dif_b,1.0f},new float[]{dif_s_r,dif_s_g,dif_s_b,1.0f},(int) shininess,trns));
				}
			}
		}
		/**************** Finish Code for checking in MTL file************/

		//Create  the ArrayLists used to load the data into the Mesh NioBuffers
		ArrayList<Vector3f> mVertices = new ArrayList<Vector3f>();
		ArrayList<Vector2f> mUVCoordinates  = new ArrayList<Vector2f>();
		ArrayList<Vector3f> mNormals = new ArrayList<Vector3f>();
		ArrayList<Integer> mIndicesList = new ArrayList<Integer>();
		//Create the NioBuffers

		mesh.SetBufferArrays(faces.size());
		int cnt_index = 0;
		for(ArrayList<Face> f_lst : faces){
			// Indices restart at 0 in each group and simply count up, so vertices are never
			// shared. Each group needs three vertices per triangle.
			int index = 0;
			for(Face f : f_lst) {
				//Create all the necessary buffer data
				for(Vertex v: f.vertices) {
					mVertices.add(v.position);
					mNormals.add(v.normal);
					mUVCoordinates.add(v.textureCoord);
					mIndicesList.add(index);
					index++;
				}
			}	
			//Add all the buffer data to the Mesh
			mesh.createBuffers(vector3fListToFloatArray(mVertices), integerListToShortArray(mIndicesList), vector2fListToFloatArray(mUVCoordinates), vector3fListToFloatArray(mNormals),cnt_index,materials_lst);
			mVertices.clear();
			mNormals.clear();
			mUVCoordinates.clear();
			mIndicesList.clear();
			cnt_index++;
		}

		//Return the Mesh that was read
		return mesh;
	}

	public static String vector3fArrayToString(ArrayList<Vector3f> i) {
		String rString = "";
		for(Vector3f v: i) {
			rString += v.x + ", ";
			rString += v.y + ", ";
			rString += v.z + ", ";
		}
		return rString;
	}

	public static short[] integerListToShortArray(ArrayList<Integer> i) {
		short[] rArray = new short[i.size()];
		int index = 0;
		for(Integer intData: i) {
			// shortValue() wraps any index above 32767. GL then reads the index as unsigned short,
			// so each group can hold at most 65536 vertices.
			rArray[index] = intData.shortValue();
			index++;
		}
		return rArray;
	}

	public static float[] vector3fListToFloatArray(ArrayList<Vector3f> i) {
		// Three floats are stored per vector: 2 vectors give 6 floats in x,y,z order.
		float[] rFloatArray = new float[i.size() * 3];
		int index = 0;
		for(Vector3f v: i) {
			rFloatArray[index] = v.x; index++;
			rFloatArray[index] = v.y; index++;
			rFloatArray[index] = v.z; index++;
		}
		return rFloatArray;
	}

	public static float[] vector2fListToFloatArray(ArrayList<Vector2f> i) {
		float[] rFloatArray = new float[i.size() * 2];
		int index = 0;
		for(Vector2f v: i) {
			rFloatArray[index] = v.x; index++;
			rFloatArray[index] = v.y; index++;
		}
		return rFloatArray;
	}

	/**
	 * <p>
	 * Class that stores the buffers of a loaded model, one set per material group,
	 * and draws them
	 * </p>
	 *
	 */
	public class Mesh{		
		private FloatBuffer[] verticesBuffer;
		private FloatBuffer[] normalsBuffer;
		private ShortBuffer[] indicesBuffer;
		private FloatBuffer[] mTextureBuffer;
		private int[] numOfIndices;		
		private int group_no =-1;

		private ArrayList<StaticAPIs.Material> materials_lst;
		private ArrayList<Integer> res_lst;
		private ArrayList<Integer> textures1;
		private int texture;
		public void MeshInitSetting(GL10 gl,Context con,ArrayList<Integer> res_lst,int texId){
			this.res_lst = res_lst;
			// if res_lst is not null then decode resources and make textures
			if(res_lst != null) textures1 = StaticAPIs.loadGLTexture(gl, con, res_lst);
			if(texId!=0) texture = StaticAPIs.loadGLTextureByInt(gl, con,texId);
		}		
		public void draw(GL10 gl, float[] pos, float[] sc,float rot_y, float rot_z,StaticAPIs.Material default_mtrl){
			gl.glPushMatrix();

			gl.glTranslatef(pos[0],pos[1],pos[2]);
			gl.glScalef(sc[0], sc[1], sc[2]);
			if(rot_y!=0) gl.glRotatef(rot_y,0,1,0);
			if(rot_z!=0) gl.glRotatef(rot_z,0,0,1);
			//enable texturing
			if(mTextureBuffer !=null){
				gl.glEnable(GL10.GL_TEXTURE_2D);
			}
			// The default material is applied only when the model brought no materials of its own.
			if(default_mtrl!=null && materials_lst.size() == 0){
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, StaticAPIs.getFloatBuffer(default_mtrl.ambient));
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, StaticAPIs.getFloatBuffer(default_mtrl.diffuse));
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, StaticAPIs.getFloatBuffer(default_mtrl.specular));
				gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,default_mtrl.shininess);
			}
			// The loop runs over the group_no groups set by SetBufferArrays. When materials exist,
			// materials_lst must have at least that many entries.
			for(int i = 0;i < group_no;i++){
				if(materials_lst.size() != 0){
					StaticAPIs.Material mtrl = materials_lst.get(i);
					// The transparency is written into the shared material arrays, so the change
					// persists into later draws.
					if(mtrl.transparent != 0){
						mtrl.ambient[3] = mtrl.transparent;
						mtrl.diffuse[3] = mtrl.transparent;
						mtrl.specular[3] = mtrl.transparent;
					}
					if(mtrl != null){
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, StaticAPIs.getFloatBuffer(mtrl.ambient));
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, StaticAPIs.getFloatBuffer(mtrl.diffuse));
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, StaticAPIs.getFloatBuffer(mtrl.specular));
						gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,mtrl.shininess);
					}
				}
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer[i]);
				gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsBuffer[i]);

				// With a resource list, group i gets textures1[i], and groups past the end of the
				// list get no new binding. Without a list, every group uses the single texture.
				if(res_lst != null){ // for multiple texture on one object or group
					if(i<res_lst.size()){
						if(mTextureBuffer != null) {	
							gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,mTextureBuffer[i]);			
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textures1.get(i)); /*Bind Texture to the image*/
						}			
					}
				}
				else {
					if(mTextureBuffer != null) {
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,mTextureBuffer[i]);			
						gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
					}
				}
				gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices[i], GL10.GL_UNSIGNED_SHORT, indicesBuffer[i]);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			}
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glPopMatrix();
		}
		public void SetBufferArrays( int group_no) {
			this.group_no = group_no;
			// This must be called before createBuffers, because it sizes every per-group array.
			verticesBuffer = new FloatBuffer[group_no];
			normalsBuffer = new FloatBuffer[group_no];
			mTextureBuffer = new FloatBuffer[group_no];
			indicesBuffer = new ShortBuffer[group_no];
			numOfIndices = new int[group_no];
		}
		public void createBuffers(float[] vertices, short[] indices,float[] uvs,float[] normals,int arr_index,ArrayList<StaticAPIs.Material> mtrl_lst) {
			// Every call replaces the material list with the same full list, not a per-group one.
			this.materials_lst = mtrl_lst;
			verticesBuffer[arr_index] = StaticAPIs.getFloatBuffer(vertices);
			numOfIndices[arr_index] = indices.length;
			indicesBuffer[arr_index] = StaticAPIs.getShortBuffer(indices);
			if(uvs != null) mTextureBuffer[arr_index] = StaticAPIs.getFloatBuffer(uvs);
			if(normals!=null) normalsBuffer[arr_index] = StaticAPIs.getFloatBuffer(normals);
		}
	}	

	/**
	 * <p>
	 * Vertex inner class used to store the data
	 * needed for creating the vertex data for the Mesh
	 * </p>
	 *
	 */
	public class Vertex {
		public Vector3f position;
		public Vector3f normal;
		public Vector2f textureCoord;
		public Vertex(Vector3f pos,Vector3f norm,Vector2f tex) {
			this.position = pos;
			this.normal = norm;
			this.textureCoord = tex;
		}
	}

	/**
	 * <p>
	 * An internal class used for loading a model using the OBJToolkit
	 * </p>
	 *
	 */
	public class Face {
		ArrayList<Vertex> vertices = new ArrayList<Vertex>();
		public void addVertex(Vertex vert) {
			vertices.add(vert);
		}
	}

	/**
	 * <p>
	 * An internal class used for loading a model using the OBJToolkit
	 * </p>
	 *
	 */
	public class Vector3f {
		public float x,y,z;
		public Vector3f() {
			this.setTo(0.0f, 0.0f, 0.0f);
		}
		public Vector3f(float x,float y,float z) {
			this.setTo(x, y, z);
		}
		public void setTo(float x,float y,float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
		public float lengthSquared() {
			return (x*x) + (y*y) + (z*z);
		}
		public float length() {
			return (float)Math.sqrt(this.lengthSquared());
		}
		public Vector3f add(final Vector3f rhs) {
			return new Vector3f(x + rhs.x,y + rhs.y,z + rhs.z);
		}
		public Vector3f addAndSet(final Vector3f rhs) {
			x += rhs.x;
			y += rhs.y;
			z += rhs.z;
			return this;
		}
	}

	/**
	 * <p>
	 * An internal class used for loading a model using the OBJToolkit
	 * </p>
	 *
	 */
	public class Vector2f {
		public float x,y;
		public Vector2f() {
			this.setTo(0.0f, 0.0f);
		}
		public Vector2f(float x,float y) {
			this.setTo(x, y);
		}
		public void setTo(float x,float y) {
			this.x = x;
			this.y = y;
		}
	}
}
