package com.obleno.sdk.podcast;

import android.net.Uri;
import android.os.AsyncTask;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.podcast.PodcastAdTracker;
import com.obleno.obfuscated.podcast.TimeSpan;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * PodcastDownloadTask handles downloading of the podcast file.
 * The task calls a callback on progress and when the download finished.
 *
 */
public class PodcastDownloadTask extends AsyncTask<String, TimeSpan, String> {
  public static final String TAG = "PodcastDownloadTask";

  public final String url;

  public Callback callback;

  /**
   * Timeouts are in milliseconds and apply to each connection the task opens. Set them before
   * execute.
   */
  public int connectTimeout = 5 * 1000;

  public int readTimeout = 5 * 1000;

  /**
   * Callback is used to notify the caller about download progress and result.
   */
  public interface Callback {
    void onProgressUpdate(long currentOffset, long fileSize);

    void onPostExecute(String e);
  }

  /**
   * Creates instance of PodcastDownloadTask.
   * Set the callback to get results of task.
   * Call {@link android.os.AsyncTask#execute(Object[])} to run the task.
   * @param url  local file path where the downloaded file is written
   */
  public PodcastDownloadTask(String url) {
    this.url = url;
  }

  @Override
  public void onPostExecute(String e) {
    if (callback != null) {
      callback.onPostExecute(e);
    }
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void setConnectTimeout(int connectTimeoutMs) {
    this.connectTimeout = connectTimeoutMs;
  }

  public void setReadTimeout(int readTimeoutMs) {
    this.readTimeout = readTimeoutMs;
  }

  @Override
  public String doInBackground(String... strings) {
    URI u;
    String metadataUrl;

    // build the metadata url
    try {
      u = new URI(strings[0]);
      URI metaUrl = new URI(u.getScheme(), u.getUserInfo(), u.getHost(), u.getPort(), "/metadata", "reporting=true", null);
      metadataUrl = metaUrl.toString();
      Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "downloadPodcastFromURL", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() {{
            put("url", metadataUrl);
          }
      });
    } catch (URISyntaxException e) {
      return e.getMessage();
    }

    // A one-element array lets the anonymous listener below store the session id, because captured
    // locals must be effectively final.
    final String[] sessionId = {null};

    final OblenoPlaybackSessionConfiguration conf = new OblenoPlaybackSessionConfiguration();
    conf.enableLiveReporting = true;
    String decoratedUrl = OblenoSDK.decorateURL(strings[0], conf);
    String error = downloadToFile(decoratedUrl, null, this.url, new ProgressListener() {
      @Override
      public void onDownloadProgress(HttpURLConnection urlConnection, TimeSpan timeSpan) {
        // The first progress report is sent before any body bytes are read, so the id is captured
        // even when the body is empty.
        if (sessionId[0] == null) {
          sessionId[0] = getListeningSessionId(urlConnection.getURL().toString());
        }
        publishProgress(timeSpan);
      }
    });

    if (null != error) {
      return error;
    }

    // if there is no listeningSessionId, show a message and exit
    if (null == sessionId[0] || sessionId[0].isEmpty()) {
      error = "no sessionId found to use in VAST request";
      InteractiveAdsUtils.showToast(error);
      return error;
    }

    // here we issue the request for the VAST: we try it up to 3 times, showing a notification if it did not succeed
    final int numberOfTries = 3;
    // The error from the last attempt is returned, so null here means one of the three attempts
    // succeeded.
    for (int i = 0; i < numberOfTries; i++) {
      // The session id is sent only as a Cookie header, and the result overwrites the cached file
      // for this podcast.
      error = downloadToFile(metadataUrl, "AISSessionId=" + sessionId[0], PodcastAdTracker.getCachedFilePath(this.url), null);
      if (null == error) {
        break;
      }

      // The ", retrying" suffix is left off on the last attempt.
      String message = "Unable to download VAST: " + error + (i < (numberOfTries - 1) ? ", retrying" : "");
      InteractiveAdsUtils.showToast(message);
      Logger.log(LoggingBehavior.ERRORS, TAG, message);
    }

    return error;
  }

  @Override
  public void onProgressUpdate(TimeSpan... values) {
    super.onProgressUpdate(values);

    if (callback != null) {
      for (TimeSpan value : values) {
        // TimeSpan here carries bytes downloaded and total bytes, not times.
        callback.onProgressUpdate(value.start, value.end);
      }
    }
  }

  /**
   * Returns the value of the listeningSessionID query parameter of the given URL.
   */
  public final String getListeningSessionId(String xspfUrl) {
    return Uri.parse(xspfUrl).getQueryParameter("listeningSessionID");
  }

  /**
   * Downloads the contents of the specified URL into the local file system under the specified filename.
   * @param sourceUrl The HTTP or HTTPS URL to retrieve.
   * @param cookie Value of the Cookie request header (can be null).
   * @param filePath The local filename to write to.
   * @param callback Download progress callback (can be null).
   * @return An error message if the download fails or NULL on success or when cancelled.
   */
  public final String downloadToFile(String sourceUrl, String cookie, String filePath, ProgressListener callback) {
    long bytesDownloaded = 0;
    HttpURLConnection urlConnection = null;
    InputStream in = null;
    OutputStream out = null;
    try {
      URL url = new URL(sourceUrl);
      urlConnection = (HttpURLConnection) url.openConnection();
      InteractiveAdsUtils.clearCookies(sourceUrl);
      if (cookie != null) {
        urlConnection.setRequestProperty("Cookie", cookie);
      }

      urlConnection.setConnectTimeout(connectTimeout);
      urlConnection.setReadTimeout(readTimeout);

      urlConnection.connect();

      // Any status other than 200 counts as failure, including other 2xx codes.
      if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return String.format(Locale.US, "Server returned HTTP %d", urlConnection.getResponseCode());
      }
      in = urlConnection.getInputStream();
      out = new FileOutputStream(filePath);
      // The total stays 0 when Content-Length is missing or not a number, so listeners must allow
      // an end of 0.
      long bytesTotal = 0;
      String contentLength = urlConnection.getHeaderField("Content-Length");
      if (contentLength != null) {
        try {
          bytesTotal = Long.parseLong(contentLength);
        } catch (NumberFormatException ignored) {
        }
      }
      if (callback != null) {
        callback.onDownloadProgress(urlConnection, new TimeSpan(bytesDownloaded, bytesTotal));
      }

      byte[] data = new byte[4096];
      while (true) {
        int len = in.read(data);
        if (len == -1) {
          break;
        }

        // check if we are cancelled
        if (isCancelled()) {
          // Cancellation returns null like success, and the partly written file stays on disk.
          return null;
        }

        out.write(data, 0, len);
        bytesDownloaded += len;

        if (callback != null) {
          callback.onDownloadProgress(urlConnection, new TimeSpan(bytesDownloaded, bytesTotal));
        }
      }
      return null;   // success
    } catch (SocketTimeoutException e) {
      return "IO timeout";
    } catch (IOException e) {
      // Some IOExceptions have a null message, so the exception text keeps the result non-null.
      return e.getMessage() != null ? e.getMessage() : e.toString();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignored) {
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  public interface ProgressListener {
    void onDownloadProgress(HttpURLConnection urlConnection, TimeSpan timeSpan);
  }
}
