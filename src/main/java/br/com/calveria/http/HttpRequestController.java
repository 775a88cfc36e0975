/*
 * Performs blocking HttpURLConnection requests and keeps session cookies between them: POSTs with
 * form or query parameters, and GETs for text, bitmaps and downloaded files. Every instance shares
 * the static msCookieManager. Set-Cookie headers from responses are added to its store, and later
 * requests that ask for it join the stored cookies into a Cookie header. Each method opens its own
 * connection with 60-second connect and read timeouts. Status 500 or 404 is reported to
 * Crashlytics, and failures come back as an empty string, null, or a null file, so callers must
 * check the result.
 */
package br.com.calveria.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import br.com.calveria.util.ValeLog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestController {
	/**
	 * Static, so cookies set by any request are seen by every instance and every later call.
	 */
	public static CookieManager msCookieManager = new CookieManager();
	static final String COOKIES_HEADER = "Set-Cookie";

	public HttpRequestController(){
		// Each new instance installs the same manager again as the process-wide default
		// CookieHandler.
		CookieHandler.setDefault(msCookieManager);
	}

	/**
	 * Used on cleanup paths so that a failing close does not replace the result with an exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}


	/**
	 * Returns the response body as text, or "" when the request fails before a stream is obtained.
	 * With parameterInPath, params form an unencoded query string and no body is written.
	 * Otherwise they are sent percent-encoded as an application/x-www-form-urlencoded body. An
	 * idSerializer of 1 adds the VM-JSON-Serializer header.
	 */
	public String sendPost(String path,
						   JSONObject params,
						   boolean parameterInPath,
						   int idSerializer,
						   boolean isCookiesCall) {

		InputStream is = null;
		String result = "";
		int response = -1;
		HttpURLConnection conn = null;
		
		
		try {

			// Throws for a null path or one shorter than three characters; that jumps to the catch
			// and the method returns "".
			path.substring(0, 3);

			StringBuilder postData = new StringBuilder();
			// Builds "k1=v1&k2=v2" with percent-encoded keys and values (a space becomes %20).
			Iterator<String> itr = params.keys();

			while (itr.hasNext()) {

				String key = itr.next();
				if (postData.length() != 0) postData.append('&');
				postData.append(Uri.encode(key));
				postData.append('=');
				postData.append(Uri.encode(String.valueOf(params.get(key))));

			}

			ValeLog.i("->", path);

			ValeLog.i("->", postData.toString());

			// put params in path
			if (parameterInPath) {
				
				// Example: params {"a":"1","b":"x y"} give path + "?a=1&b=x y"; unlike the body,
				// the values are not encoded here.
				String url = path;
				Iterator<String> itr1 = params.keys();
				String strUrlParams = "?";
				while (itr1.hasNext()) {

					String sKey = itr1.next();
					if (!strUrlParams.equals("?")) {
						strUrlParams += "&";
					}
					strUrlParams += sKey + "=" + params.opt(sKey).toString();						
				}
				
				url = path + strUrlParams;	
				path = url;
				
			}
			

			URL connectUrl = new URL(path);
			conn = (HttpURLConnection) connectUrl.openConnection();
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(60000 /* milliseconds */);

			conn.setRequestMethod("POST");
			conn.getRequestMethod();

			// Atualiza o cookie para fazer um call no webservice
			if (msCookieManager.getCookieStore().getCookies().size() > 0 && isCookiesCall) {
				// Each HttpCookie's string form is joined with ";". Cookies are sent only when
				// isCookiesCall is true and the store is not empty.
				String cookieString = TextUtils.join(";", msCookieManager.getCookieStore().getCookies());
				conn.setRequestProperty("Cookie", cookieString);
			}

			conn.setDoInput(true);
			conn.setDoOutput(true);	
			
			if (parameterInPath == false) {			
				// The length is the byte count of the encoded body in the platform default
				// charset, which matches the bytes written below.
				conn.setRequestProperty("Content-Length", String.valueOf(postData.toString().getBytes().length));
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Pede ao webservice que serialize os resultados como array
				if (idSerializer == 1) {	
					conn.setRequestProperty("VM-JSON-Serializer", "array");
				}
								
				Map<String, List<String>> st = conn.getRequestProperties();

				String str = "";

				for(Map.Entry<String, List<String>> entry : st.entrySet()) {
					List<String> val = entry.getValue();

					for(String valu : val) {
						str = str + valu + ",";
					}
				}

				OutputStream os = conn.getOutputStream();
				os.write(postData.toString().getBytes());

				os.flush();
				os.close();
				
			}			

			InputStream inputStream = null;

			// Codes below 400 are read from the normal stream. Error responses are read from the
			// error stream so their body still reaches the caller.
			if (conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {

				inputStream = conn.getInputStream();
			} else {

				inputStream = conn.getErrorStream();
			}

			is = new BufferedInputStream(inputStream);
			
			List<String> cookiesHeader = conn.getHeaderFields().get(COOKIES_HEADER);

			if (cookiesHeader != null) {
				for (String cookie : cookiesHeader) {					
					// Only the first cookie parsed from each header is kept. Adding it with a null
					// URI stores it without tying it to this host.
					HttpCookie c = HttpCookie.parse(cookie).get(0);
					msCookieManager.getCookieStore().add(null, c);
				}
			}

			msCookieManager.getCookieStore().getCookies().size();
			

			Map<String, List<String>> st = conn.getHeaderFields();

			String str = "";

			for(Map.Entry<String, List<String>> entry : st.entrySet()) {
				List<String> val = entry.getValue();

				for(String valu : val) {
					str = str + valu + ",";
				}
			}	
			
			// response stays -1 if anything above threw, which skips the Crashlytics report below.
			response = conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// result
		
        try {
	        if( is != null ){
		        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		        byte[] buffer = new byte[1024];
		        String buf = "";
		        int n;
		        
		        while ((n = is.read(buffer)) != -1)
		            bytes.write(buffer, 0, n);
		        // The bytes are decoded with the platform default charset.
		        buf = new String(bytes.toByteArray());
		        
	            result += buf;	            
	        }
        }	 catch (IOException e) {			
        }

		closeQuietly(is);
		if (conn != null) {
			conn.disconnect();
		}

		// Reports the status, params and body as a non-fatal Crashlytics exception; the body is
		// still returned to the caller.
		if (response == 500 || response == 404) {
			FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Status code = " + response + "\n Params = " + params.toString() + "\n Result = " + result));
		}

        return result;
	}
	
	
	
	public String sendPost(String path,
							JSONObject params,
							boolean parameterInPath,
							boolean isCookiesCall) {
		
		return sendPost(path, params, parameterInPath, 0, isCookiesCall);
		
	}

	/**
	 * Returns the body with its line breaks removed, because readLine strips them and the lines
	 * are concatenated. Returns null for any status other than 200 or on IOException. Non-empty
	 * params are appended without encoding, e.g. {"id":5} gives path?id=5.
	 */
	public String sendGet(String path, JSONObject params, boolean storeCookies, boolean getCooksiesAsHeaderField) {

		if (params.length() > 0) {

			String url = path;

			Iterator<String> itr1 = params.keys();
			String strUrlParams = "";
			while (itr1.hasNext()) {
				try {


					String sKey = itr1.next();

					if (!strUrlParams.equals("")) {
						strUrlParams += "&";
					}
					strUrlParams += sKey + "=" + params.get(sKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			url = path + "?" + strUrlParams;

			path = url;
		}

		String result = null;
		InputStreamReader is = null;
		HttpURLConnection conn = null;
		
		try {			
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setReadTimeout(60000 /* milliseconds */);
			conn.setConnectTimeout(60000 /* milliseconds */);

			conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			conn.setRequestProperty("Accept", "*/*");
			

			
			// Cookies are sent only when getCooksiesAsHeaderField is true. storeCookies, below,
			// separately controls whether new ones are saved.
			if (msCookieManager.getCookieStore().getCookies().size() > 0 && getCooksiesAsHeaderField) {
				conn.setRequestProperty("Cookie", TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
			}
			
			conn.connect();
			
			// Any status other than 200, including other 2xx codes, yields null; the error body is
			// only logged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				
				Log.e("HTTP ERROR", "http response code is " + conn.getResponseCode());
				Log.e("HTTP ERROR", path);

				InputStream errorStream = conn.getErrorStream();
				if (errorStream == null) {
					return null;
				}
				InputStreamReader isrError = new InputStreamReader(errorStream);
				is = isrError;
				BufferedReader breadError = new BufferedReader(isrError);			
				
				StringBuilder sb = new StringBuilder();
				String linea;
				while ((linea = breadError.readLine()) != null) {
					sb.append(linea);
				}
				
				final String errorMessage = sb.toString();				
				Log.e("HTTP ERROR", errorMessage);
				
				return null;
				
			}

			is = new InputStreamReader(conn.getInputStream());

			BufferedReader bread = new BufferedReader(is);
			
			
			StringBuilder sb = new StringBuilder();
			String linea;
			while ((linea = bread.readLine()) != null) {
				sb.append(linea);
			}

			// Cookies are saved only after the whole body has been read.
			if (storeCookies) {

				List<String> cookiesHeader = conn.getHeaderFields().get(COOKIES_HEADER);

				if (cookiesHeader != null) {
					for (String cookie : cookiesHeader) {
						HttpCookie c = HttpCookie.parse(cookie).get(0);
						msCookieManager.getCookieStore().add(null, c);

					}
				}

				msCookieManager.getCookieStore().getCookies().size();
				
			}
			
			bread.close();
			is.close();

			result = sb.toString();

			int responseCode = conn.getResponseCode();

			if (responseCode == 500 || responseCode == 404) {
				FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Status code = " + responseCode + "\n Params = " + params + "\n Result = " + result));
			}

			return result;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * Always sends the stored cookies. An error status makes getInputStream throw, so the result
	 * is null. The result is also null when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap sendGetBitmap(String path) {

		Bitmap result = null;
		InputStream is = null;

		try {

			URL url = new URL(path);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setReadTimeout(60000 /* milliseconds */);
			urlConnection.setConnectTimeout(60000 /* milliseconds */);

			if (msCookieManager.getCookieStore().getCookies().size() > 0) {
				String cookies = TextUtils.join(";", msCookieManager.getCookieStore().getCookies());
				urlConnection.setRequestProperty("Cookie", cookies);
			}

			urlConnection.connect();

			int responseCode = urlConnection.getResponseCode();

			if (responseCode == 500 || responseCode == 404) {
				FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Status code = " + responseCode + "\n Path = " + path));
			}

			is = urlConnection.getInputStream();
			result = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Downloads the response body to a file in the external storage Download directory and returns
	 * that File, or null. A null nameFile becomes "research_" plus a yyyyMMddhhmmss timestamp plus
	 * ".pdf", where hh is the 12-hour clock.
	 */
	public File getPdfFromUrl(String path, String nameFile) {

		HttpURLConnection lUrlConnection = null;

		try {

			java.net.URL url;
			url = new java.net.URL(path);

			lUrlConnection = (HttpURLConnection) url.openConnection();
			lUrlConnection.setRequestMethod("GET");
			lUrlConnection.setReadTimeout(60000);
			lUrlConnection.setConnectTimeout(60000);

			// Atualiza o cookie para fazer um call no webservice
			if (msCookieManager.getCookieStore().getCookies().size() > 0) {
				String cookies = TextUtils.join(";", msCookieManager.getCookieStore().getCookies());
				lUrlConnection.setRequestProperty("Cookie", cookies);
			}

			lUrlConnection.connect();

		} catch (IOException e1) {
			// A malformed URL or a failed connect returns null before any file is touched.
			return null;
		}

		if (nameFile == null) {
			Date mdtAgora = new Date();
			nameFile = "research_" + new SimpleDateFormat("yyyyMMddhhmmss", Locale.US).format(mdtAgora) + ".pdf";
		}

		File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
		File file = new File(root, nameFile);
		// O arquivo tem que ser deletado na mão
		if (file.exists())
			file.delete();

		// The Download directory must already exist or be creatable; otherwise the method returns
		// null without reading the response.
		if (root.mkdirs() || root.isDirectory()) {

			InputStream in = null;
			FileOutputStream lFileOutput = null;

			try {

				// Input stream
				in = lUrlConnection.getInputStream();

				// Output stream to write file
				lFileOutput = new FileOutputStream(root + "/" + nameFile);

				byte[] buffer = new byte[1024];
				int len = 0;

				// Copies in 1 KB chunks. An error status makes getInputStream throw before any
				// copying starts.
				while ((len = in.read(buffer)) != -1) {
					lFileOutput.write(buffer, 0, len);
				}

				lFileOutput.close();
				in.close();

				return file;

			} catch (Exception e) {
				closeQuietly(lFileOutput);
				closeQuietly(in);
				// Any failure deletes the partly written file, so no truncated download is left
				// behind.
				file.delete();
				return null;

			} finally {
				// Runs for both the success and the failure return of this branch.
				lUrlConnection.disconnect();
			}

		} else {

			return null;

		}

	}


}
