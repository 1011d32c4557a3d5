/*
 * Sends a device token to the backend as a form POST on a background thread. It is run with
 * execute(token), where only the first argument is used. doInBackground passes the arguments to
 * upload, which posts app_id and device_token to the "/Gstore/prank_id_maker" path under the base
 * address. It stores the status code and the response parsed as JSON in fields of the task.
 * onPostExecute only forwards to the AsyncTask default.
 */
package prank.id.maker.aadhaarcardscanner.token;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import prank.id.maker.aadhaarcardscanner.parser.AppConfig;

public class TokenUploadTask extends AsyncTask<String, Void, Void> {

	int responseCode;
	InputStream responseStream;
	JSONObject responseJson;
	/**
	 * Built once when the task is created, so it uses whatever baseUrl holds at that moment.
	 */
	private String endpointUrl = AppConfig.baseUrl + "/Gstore/prank_id_maker";
	Context context;

	public TokenUploadTask(Context context) {
		this.context = context;
	}

	protected Void upload(String... params) {
		// At least one argument is required; calling execute() with none throws
		// ArrayIndexOutOfBoundsException on the background thread.
		String token = params[0];
		Log.i("Token", token);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(endpointUrl);
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("app_id", AppConfig.appId));
			nameValuePairs.add(new BasicNameValuePair("device_token", token));
			// The body is encoded as application/x-www-form-urlencoded name=value pairs.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			responseCode = response.getStatusLine().getStatusCode();
			// Failures while reading or parsing the body are ignored, which leaves responseJson
			// null while responseCode is still set.
			try {
				responseStream = response.getEntity().getContent();
				// The body is decoded as ISO-8859-1 and read line by line; the line breaks are
				// dropped before the JSON is parsed.
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
					System.out.println(sb);
				}
				responseStream.close();
				responseJson = new JSONObject(sb.toString());
			} catch (Exception e) {
			}
		} catch (Exception e) {
			// Failures before a response arrives, such as network or encoding errors, are only
			// logged, and responseCode stays 0.
			Log.e("Fail 1", e.toString());
			return null;
		}
		return null;
	}

	protected void handleResult(Void voidParam) {
		super.onPostExecute(voidParam);
	}

	@Override
	protected Void doInBackground(String... params) {
		return upload(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		handleResult(result);
	}

}
