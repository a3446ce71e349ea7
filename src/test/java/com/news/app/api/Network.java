package com.news.app.api;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;

/** Sends ApiAction's requests where they fail, as when its server is down or its host unknown. */
public final class Network {

	private Network() {
	}

	/** A port where nothing listens: the connection is refused. */
	public static void serverDown() {
		ApiAction.httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("localhost", 1));
	}

	/** A host that does not resolve: UnknownHostException. */
	public static void unknownHost() {
		ApiAction.httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("offline.invalid"));
	}

	public static void restore() {
		ApiAction.httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}
}
