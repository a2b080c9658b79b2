/*
 * Stand-in for the web browser that hosts an applet: it does the host's part only. It gives the
 * applet its page parameters, code base and document base, calls init and start, and calls stop
 * and destroy when its window closes.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

/**
 * A window that shows one applet as a page would.
 */
public class AppletHost extends JFrame implements AppletStub {
	private static final long serialVersionUID = 1L;

	private Applet m_Applet;
	private URL m_PageURL;
	/**
	 * Parameter names are matched without regard to case, as in an applet tag.
	 */
	private Map<String, String> m_Parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private boolean m_Active = false;

	/**
	 * Starts the applet in a new window, as a browser opening the page would.
	 * @param applet the applet.
	 * @param pageURL the page's URL: the document base; its folder is the code base.
	 * @param parameters the page's parameters, each as name=value.
	 * @return the host window.
	 */
	public static AppletHost open(Applet applet, URL pageURL, String... parameters) {
		AppletHost host = new AppletHost(applet, pageURL, parameters);
		applet.init();
		host.setVisible(true);
		host.m_Active = true;
		applet.start();
		return host;
	}

	private AppletHost(Applet applet, URL pageURL, String[] parameters) {
		super(applet.getClass().getName() + " - " + pageURL);
		m_Applet = applet;
		m_PageURL = pageURL;
		for (String parameter : parameters) {
			int equals = parameter.indexOf('=');
			m_Parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
		}
		applet.setStub(this);
		getContentPane().add(applet);
		setSize(800, 600);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Leaves the page: stops and destroys the applet and closes the window.
	 */
	public void close() {
		m_Active = false;
		m_Applet.stop();
		m_Applet.destroy();
		dispose();
	}

	public boolean isActive() {
		return m_Active;
	}

	public URL getDocumentBase() {
		return m_PageURL;
	}

	public URL getCodeBase() {
		try {
			// Always the page's folder; a browser honours a codebase attribute when given.
			return new URL(m_PageURL, ".");
		} catch (MalformedURLException e) {
			return m_PageURL;
		}
	}

	public String getParameter(String name) {
		return m_Parameters.get(name);
	}

	public AppletContext getAppletContext() {
		// Null here, unlike a browser, which gives every applet a context.
		return null;
	}

	public void appletResize(int width, int height) {
		setSize(width, height);
	}

	/**
	 * Usage: AppletHost appletClass pageURL [name=value ...]
	 */
	public static void main(String[] args) throws Exception {
		String[] parameters = new String[args.length - 2];
		System.arraycopy(args, 2, parameters, 0, parameters.length);
		open((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(), new URL(args[1]), parameters);
	}
}
