/*
 * Handles the events of an OkHttp WebSocket used for search and mirrors its state into the shared
 * WebSocketManager's connected and connecting flags. On open it reports how long the connection
 * took, then re-runs on the UI thread any work pending on the current screen: the search query,
 * the menu details base URL, or the first page of an empty songs list. Text messages with a search
 * action have their token parsed for timing, are reported, and are forwarded through
 * dispatchResponse. On failure it reports diagnostics on a separate thread and dispatches an empty
 * response.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.net.InetAddress;

import org.json.JSONObject;

public class SearchSocketListener extends okhttp3.WebSocketListener
{
	/**
	 * Millisecond timestamp taken when the listener is built; onOpen subtracts it to get the
	 * connection setup time.
	 */
	public double startTime = 0;
	public WebSocketManager connectionState;
	
	public SearchSocketListener(WebSocketManager con) {
		connectionState = con;
		startTime = System.currentTimeMillis();
	}

	// socket opened
	@Override
	public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response)
	{
		connectionState.connecting = false;
		connectionState.connected = true;

		DebugLog2.info("SaavnWebSocketListener", "socket opened"+String.valueOf(System.currentTimeMillis()-startTime)+" response "+response.message());
		// startTime is a double, so the duration is sent with a decimal part, e.g. opening 350 ms
		// after construction gives "dur:350.0".
		StatsTracker.sendEvent(SaavnActivity.D, "android:get_create_socket:call_time;", null, "dur:"+String.valueOf(System.currentTimeMillis()-startTime));
		// Once the socket opens, a query pending in the current search, menu or JioTune songs screen
		// is re-run on the UI thread.
		if (SaavnUtils.getCurrentFragment(SaavnActivity.D) instanceof SearchFragment) {
			final SearchFragment f = (SearchFragment) SaavnUtils.getCurrentFragment(SaavnActivity.D);
			if (f.searchController.currentQuery != null) {
				// Only voiceResults is cleared depending on searchEnabled; the re-run below does
				// not depend on it.
				if (f.searchController.searchEnabled!=false) {
					f.voiceResults = null;
				}
				if (SaavnActivity.D != null) {
					SaavnActivity.D.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							f.search(f.searchController.currentQuery);
						}
					});
				}
			}
		}
		if (SaavnUtils.getCurrentFragment(SaavnActivity.D) instanceof MenuDetailsFragment)
		{
			final MenuDetailsFragment f = (MenuDetailsFragment) SaavnUtils.getCurrentFragment(SaavnActivity.D);
			if(f!=null && f.menuState.baseUrl!=null)
			{
				if(SaavnActivity.D != null) {
					SaavnActivity.D.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							f.performSearch(f.menuState.baseUrl);
						}
					});
				}
			}
		}
		if (SaavnUtils.getCurrentFragment(SaavnActivity.D) instanceof JioTuneMoreSongsViewModel) {
			final JioTuneMoreSongsViewModel f = (JioTuneMoreSongsViewModel) SaavnUtils.getCurrentFragment(SaavnActivity.D);
			// Page 1 is requested only when no songs have loaded yet, so a list that is already
			// filled is left alone.
			if (f.songs.isEmpty() && SaavnActivity.D != null) {
				SaavnActivity.D.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						f.requestPage(1);
					}
				});
			}
		}
	}

	// socket closed
	@Override
	public void onClosed(okhttp3.WebSocket webSocket, int code, String reason)
	{

		super.onClosed(webSocket, code, reason);
		DebugLog2.info("SaavnWebSocketListener", "socket closed");

		// The flags are reset before the reference is dropped, so the manager is left marked as
		// closed.
		connectionState.connected = false;
		connectionState.connecting = false;
		connectionState = null;
	}

	// socket closing
	@Override
	public void onClosing(okhttp3.WebSocket webSocket, int code, String reason)
	{

		DebugLog2.info("SaavnWebSocketListener", "socket closing "+" code "+code);
	}

	// socket failed
	@Override
	public void onFailure(okhttp3.WebSocket webSocket, final Throwable t, okhttp3.Response response)
	{
		t.printStackTrace();
		// The DNS lookup and stats call block on the network, so they run on a new thread instead
		// of the socket callback thread.
		new Thread( new Runnable() {
			@Override
			public void run()
			{
				try
				{
					InetAddress address = InetAddress.getByName("ws.search.example");
					String ipAdr = address.getHostAddress();
					StatsTracker.sendEvent(SaavnActivity.D.getApplicationContext(), "android:search:socket:error;", null, "error:"+t.getMessage()+";conn_type:"+ SaavnUtils.getConnectionDescription(SaavnActivity.D)+";ip:"+ ipAdr +";ciphers:"+connectionState.cipherSuites);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				DebugLog2.info("SaavnWebSocketListener", "socket failed mesaage "+t.getMessage());
			}
		} ).start();

		// Notifies the manager with a zero request time and nulls in place of a source, query and
		// reply.
		connectionState.dispatchResponse(0.0,null, null, null);

		DebugLog2.info("SaavnWebSocketListener", "socket failed mesaage "+t.getMessage());
		connectionState.connected = false;
		connectionState.connecting = false;
	}

	// binary message
	@Override
	public void onMessage(okhttp3.WebSocket webSocket, okio.ByteString bytes)
	{
		DebugLog2.info("SaavnWebSocketListener", "onMessage received, ");
		long startTime = System.currentTimeMillis();
		DebugLog2.debug("SaavnWebSocketListener", "Create websocket onMessage " + Long.toString(startTime));
		new JSONObject();
	}

	// text message: autocomplete response
	@Override
	public void onMessage(okhttp3.WebSocket webSocket, String mstTime)
	{
		long startTime = System.currentTimeMillis();
		DebugLog2.debug("SaavnWebSocketListener", "Websocket onMessage " + Long.toString(startTime));
		final JSONObject json;
		try
		{
			json = new JSONObject(mstTime);
			String action = json.optString("action");
			boolean isResp = json.optString("resp") != null;

			if(action.equals("search") && isResp)
			{
				// token format: "<request time>-<source>:<query>"
				String token = json.optString("token");
				DebugLog2.info("SaavnWebSocketListener", token);

				// Token parts are split at the first colon and first dash, e.g. "1500-typed:rain"
				// gives timeLength 4 and indexOfColon 10, so the time is "1500", the source
				// "typed" and the query "rain". If either separator is missing, indexOf returns
				// -1, substring throws, and the catch below drops the message.
				int indexOfColon = token.indexOf(":");
				int timeLength = token.indexOf("-");

				double reqTime = Double.valueOf(token.substring(0, timeLength));
				String reqSource = token.substring(timeLength + 1, indexOfColon);
				String query = token.substring(indexOfColon + 1);

				// Elapsed milliseconds since the time in the token, e.g. a token time of 1500 and
				// a current time of 1820 give 320.0.
				Double timeTaken = System.currentTimeMillis() - reqTime;

				StatsTracker.sendEvent(SaavnActivity.D, "android:get_autocomplete:call_time;", null, "dur:" + timeTaken + ";sq:" + query + ";sv:" + reqSource);
				DebugLog2.info("autocomplete ", "autocomplete_time " + timeTaken + " query: " + query);
				// Forwards the parsed token parts together with the whole JSON message to the
				// manager.
				connectionState.dispatchResponse(reqTime, reqSource, query, json);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
