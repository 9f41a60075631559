/*
 * Builds Geno instances wired to a fake applet host: a proxy AppletStub hands out a proxy
 * AppletContext whose showDocument appends each URL's text to calls. The javascript URL handler is
 * installed once per JVM, because URL.setURLStreamHandlerFactory may be called only once.
 */
package com.zaldavan.geno;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Vector;

/**
 * The web page for tests: makes a Geno whose javascript: callbacks are kept in calls.
 */
class Page {
	/**
	 * Shared by every Geno made here, in call order.
	 */
	static Vector calls = new Vector();
	static boolean registered = false;

	static Geno geno() {
		if( !registered ) {
			// Returns null for every other protocol, leaving the JDK defaults; the handler lets
			// javascript: URLs be built, but opening one throws.
			URL.setURLStreamHandlerFactory( protocol -> !"javascript".equals( protocol ) ? null : new URLStreamHandler() {
				protected URLConnection openConnection( URL url ) {
					throw new UnsupportedOperationException();
				}
			} );
			registered = true;
		}
		// Clears the log, so it holds only the callbacks made since the latest geno() call.
		calls.clear();
		AppletContext context = (AppletContext)Proxy.newProxyInstance( Page.class.getClassLoader(), new Class[] { AppletContext.class },
				( proxy, method, args ) -> {
					if( method.getName().equals( "showDocument" ) ) calls.add( args[0].toString() );
					return null;
				} );
		AppletStub stub = (AppletStub)Proxy.newProxyInstance( Page.class.getClassLoader(), new Class[] { AppletStub.class },
				( proxy, method, args ) -> method.getName().equals( "getAppletContext" ) ? context : null );
		Geno geno = new Geno();
		geno.setStub( stub );
		return geno;
	}
}
