/*
 * Stand-in for the web page and the browser's Java plug-in that host Geno; not product code.
 * It shows Geno in a window, passes the page's calls to it from standard input, one a line
 * (a public method's name and its arguments, the last String argument taking the rest of the
 * line), and prints Geno's javascript: callbacks as "page: <url>". With --silent it makes a
 * SilentGeno instead, with no window.
 *
 *   java -cp target/classes stubs/GenoPage.java [--silent]
 */

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.swing.JFrame;

import com.zaldavan.geno.Geno;
import com.zaldavan.geno.SilentGeno;

@SuppressWarnings("removal")
public class GenoPage {
	public static void main(String[] args) throws Exception {
		boolean silent = args.length > 0 && args[0].equals("--silent");
		Object target;
		Geno geno = null;
		if (silent) {
			System.setProperty("java.awt.headless", "true");
			target = new SilentGeno();
		} else {
			URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL url) {
					throw new UnsupportedOperationException();
				}
			});
			AppletContext context = (AppletContext) Proxy.newProxyInstance(GenoPage.class.getClassLoader(),
					new Class[] { AppletContext.class }, (proxy, method, arguments) -> {
						if (method.getName().equals("showDocument"))
							System.out.println("page: " + arguments[0]);
						return null;
					});
			AppletStub stub = (AppletStub) Proxy.newProxyInstance(GenoPage.class.getClassLoader(),
					new Class[] { AppletStub.class }, (proxy, method, arguments) -> {
						if (method.getName().equals("getAppletContext"))
							return context;
						return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
					});
			geno = new Geno();
			geno.setStub(stub);
			target = geno;
			JFrame frame = new JFrame("Geno");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(geno);
			frame.setSize(800, 600);
			frame.setVisible(true);
			geno.init();
			geno.start();
			frame.validate();
			geno.getDrawPanel().repaint();
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.length() > 0)
				call(target, line);
		}
		if (geno != null) {
			geno.stop();
			geno.destroy();
		}
		System.exit(0);
	}

	// calls the public method that the line names with the arguments that fit its parameters
	static void call(Object target, String line) {
		String name = line.split(" ", 2)[0];
		String rest = line.length() > name.length() ? line.substring(name.length() + 1) : "";
		String problem = "no public method " + name;
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(name))
				continue;
			Class[] types = method.getParameterTypes();
			String[] words = rest.length() == 0 ? new String[0] : rest.split(" ", Math.max(1, types.length));
			if (words.length != types.length && !(words.length == types.length - 1 && types[types.length - 1] == String.class)) {
				problem = name + " does not take " + words.length + " arguments";
				continue;
			}
			Object[] values = new Object[types.length];
			try {
				for (int i = 0; i < types.length; i++) {
					String word = i < words.length ? words[i] : "";
					if (types[i] == int.class)
						values[i] = Integer.valueOf(word);
					else if (types[i] == boolean.class && (word.equals("true") || word.equals("false")))
						values[i] = Boolean.valueOf(word);
					else if (types[i] == String.class)
						values[i] = word;
					else if (types[i] == File.class)
						values[i] = new File(word);
					else
						throw new IllegalArgumentException(word);
				}
			} catch (IllegalArgumentException e) {
				problem = "bad argument for " + name + ": " + e.getMessage();
				continue;
			}
			try {
				Object result = method.invoke(target, values);
				if (method.getReturnType() != void.class)
					System.out.println("= " + result);
			} catch (InvocationTargetException e) {
				System.out.println("error: " + name + " failed: " + e.getCause());
			} catch (IllegalAccessException e) {
				System.out.println("error: " + e);
			}
			return;
		}
		System.out.println("error: " + problem);
	}
}
