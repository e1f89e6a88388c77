package telsavex.DemoJumpPoke;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's GPU (there is none here): a GL10 that draws nothing. Each call is
 * recorded as "name arg arg ..." and glGenTextures hands out texture names 1, 2, 3 ...
 */
public class FakeGL {
	public final List<String> calls = new ArrayList<String>();
	private int textures = 0;
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
		new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			StringBuilder call = new StringBuilder(method.getName());
			for (Object arg : args == null ? new Object[0] : args)
				call.append(' ').append(arg instanceof float[] ? Arrays.toString((float[]) arg) : arg);
			calls.add(call.toString());
			if (method.getName().equals("glGenTextures"))
				for (int i = 0; i < (Integer) args[0]; i++)
					((int[]) args[1])[(Integer) args[2] + i] = ++textures;
			Class<?> type = method.getReturnType();
			// glGetString gives null here, where a real GL10 context returns a string.
			return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
		});

	/** How many recorded calls start with the given text. */
	public int count(String start) {
		int n = 0;
		for (String call : calls)
			if (call.startsWith(start)) n++;
		return n;
	}
}
