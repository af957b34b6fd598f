/*
 * Opens an HTTP connection to a URL and, when no method is set, tries each entry of a fixed method
 * list in turn, writing the buffered body each time. The stream of the first attempt that answers
 * 200 is handed back, and null otherwise. The connection field is replaced on each retry, so
 * disconnect closes only the latest one; call it after open.
 */
package app.common;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 네트워크 요청을 위한 기본 클래스.
 */
public class HttpRequest
{
	/**
	 * When null, trySend tries every entry of methods; when set, it only writes the body.
	 */
	private String method;
	private int timeout = 0;
	private String[] methods = { "POST", "PUT", "DELETE" };
	private StringBuffer requestBody = null;

	private HttpURLConnection connection = null;
	private Context context;

	JSONObject msg = null;
	private StringBuffer pendingData = new StringBuffer();


	public HttpRequest(Context context)
	{
		this.context = context;
	}

	/**
	 * 시도.
	 *
	 * @return 성공시 true, 실패시 false
	 */
	private boolean trySend() throws IOException
	{
		// Http 리퀘스트 메소드 설정
		if (method == null)
		{
			for (int i = 0; i < methods.length; i++)
			{
				// Each attempt after the first needs a fresh connection to the same URL, since a
				// connection that has already sent its request can't take a new method.
				if (i > 0)
				{
					connection.disconnect();
					connection = (HttpURLConnection) connection.getURL().openConnection();
				}
				connection.setRequestMethod(methods[i]);

				if (!methods[i].equals("GET"))
				{
					connection.setDoOutput(true);

					OutputStream os = new BufferedOutputStream(connection.getOutputStream());
					// With a null body, the output is still opened and closed, so an empty body is
					// sent.
					if (requestBody != null)
					{
						os.write(requestBody.toString().getBytes("UTF-8"));
					}
					os.flush();
					os.close();
				}

				// This call sends the request and waits; e.g. POST answering 405 and then PUT
				// answering 200 returns true without trying DELETE.
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					return true;
				}
			}

			return false;
		}

		// GET 이외의 메소드는 본문 전송.
		if (!method.toUpperCase().equals("GET"))
		{
			connection.setDoOutput(true);

			OutputStream os = new BufferedOutputStream(connection.getOutputStream());
			if (requestBody != null)
			{
				os.write(requestBody.toString().getBytes("UTF-8"));
			}
			os.flush();
			os.close();
		}

		return false;
	}

	/**
	 * http disconnect
	 */
	public void disconnect()
	{
		if (connection != null) connection.disconnect();
	}

	/**
	 * 네트워크 요청시 사용하는 스트림 오픈.
	 *
	 * @return the input stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public InputStream open(String strUrl) throws IOException
	{
		URL url = new URL(strUrl);

		connection = (HttpURLConnection) url.openConnection();
		connection.setDefaultUseCaches(false);

		// Zero leaves the platform's default timeouts in place.
		if (this.timeout != 0)
		{
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		}

		// Null, not an exception, signals that no attempt got a 200 response.
		return trySend() ? connection.getInputStream() : null;
	}
}
