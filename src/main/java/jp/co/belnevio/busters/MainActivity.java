/*
 * Gives this package its own activity, inheriting all behavior unchanged.
 */
package jp.co.belnevio.busters;

public class MainActivity extends jp.co.seltazo.html5app.MainActivity {
	
}
