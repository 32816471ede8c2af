/*
 * Relays WebSocket connection events to a WebActivity. Each callback first logs to standard
 * output, or prints the stack trace for errors, then calls the matching wsOn method if an activity
 * has been set. Exceptions thrown by the activity are caught and dropped so they do not reach the
 * client's own event loop.
 */
package jp.co.seltazo.html5app;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class MyWebSocketClient extends WebSocketClient {

	/**
	 * Stays null until setWebActivity is called, and events before that are only logged, so set it
	 * before connecting to receive wsOnOpen.
	 */
	private WebActivity _webActivity = null;

	public MyWebSocketClient(URI serverUri, Draft draft) {
		super(serverUri, draft);
	}

	public MyWebSocketClient(URI serverURI) {
		super(serverURI);
	}

	public void setWebActivity(WebActivity obj) {
		_webActivity = obj;
	}
    
    @Override
    public void onOpen( ServerHandshake handshakedata ) {
            System.out.println( "opened connection" );
        // These callbacks run on the client's connection thread, not the UI thread, so the wsOn
        // methods are also called there.
        if (_webActivity != null) {
            	try {
            		_webActivity.wsOnOpen();
            	} catch (Exception e) {
            		
            	}
            }
    }

    @Override
    public void onMessage( String message) {
            System.out.println( "received: " + message );
        if (_webActivity != null) {
            	try {
            		_webActivity.wsOnMessage(message);
            	} catch (Exception e) {
            		
            	}
            }
    }

    @Override
    public void onClose( int code, String reason, boolean remote ) {
            System.out.println( "Connection closed by " + ( remote ? "remote peer" : "us" ) );
            if (_webActivity != null) {
            	try {
            		_webActivity.wsOnClose(code, reason, remote);
            	} catch (Exception e) {
            		
            	}
            }
    }

    @Override
    public void onError( Exception ex ) {
            ex.printStackTrace();           
            if (_webActivity != null) {
            	try {
            		_webActivity.wsOnError(ex);
            	} catch (Exception e) {
            		
            	}
            }
    }	
}
