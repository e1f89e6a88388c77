/*
 * Precomputes a unit circle in the x-z plane and draws it with OpenGL ES 1.0 as a filled triangle
 * fan, translated and scaled per call and optionally given a material.
 */
package telsavex.DemoJumpPoke;

import javax.microedition.khronos.opengles.GL10;

public class Circle{

    /**
     * Factor that turns the integer degree values below into radians.
     */
    private float DEG2RAD = 0.01745328f;
    private int total_vertexs = 361;
    /**
     * Holds 361 points at whole degrees from 360 down to 0, three floats each (cos, 0, sin); the
     * first and last points coincide.
     */
    private float[] circle_vertexs = new float[total_vertexs*3];
    
    public Circle() {
        int counter = 0;
        for (int i=360; i>=0; i--)    {
            float degInRad = i*DEG2RAD;                    
            circle_vertexs[counter++] = (float)Math.cos(degInRad);
            circle_vertexs[counter++] = 0;
            circle_vertexs[counter++] = (float)Math.sin(degInRad);
        }
    }

    public void DrawCircleShadow(GL10 gl,float[] circle_postion, float[] circleScaling,StaticAPIs.Material material)
    {
        // The push/pop pair keeps this translate and scale from leaking into later drawing.
        gl.glPushMatrix();
        gl.glTranslatef(circle_postion[0],circle_postion[1],circle_postion[2]);
        gl.glScalef(circleScaling[0], circleScaling[1], circleScaling[2]);
        
        if (material != null) {
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, StaticAPIs.
                    getFloatBuffer(material.ambient));
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, StaticAPIs.
                    getFloatBuffer(material.diffuse));
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, StaticAPIs.
                    getFloatBuffer(material.specular));
            gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,
                    material.shininess);
            
        }
        // The caller must have the vertex array client state enabled; the fan covers all 361
        // points.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 
                StaticAPIs.getFloatBuffer(circle_vertexs));
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, total_vertexs);
        gl.glPopMatrix();
        
    }
}
