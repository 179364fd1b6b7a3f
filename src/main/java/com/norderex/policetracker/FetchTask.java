/*
 * Downloads a URL's body on an AsyncTask background thread and hands the text to DataManager. On a
 * readable response it calls handleResponse with the body; on a 4xx code or an I/O error it calls
 * notifyFailure, so DataManager hears back and can start its next request.
 */
package com.norderex.policetracker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchTask extends AsyncTask<Object, Void, String> {

    /**
     * Joins the lines without their line breaks, which leaves JSON text intact; a failure while
     * closing is logged with the text read so far and does not change the result.
     */
    private String readResponse(InputStream stream, Context context) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.logError(e, builder.toString(), context);
                }
            }
        }
        return builder.toString();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Expects the URL string, the request code as an Integer and, optionally, a Context, in
        // that order.
        String urlString = (String) params[0];
        int requestCode = (int) params[1];
        Context context = null;
        if (params.length > 2) {
            context = (Context) params[2];
        }
        HttpURLConnection urlConnection = null;
        String responseString = null;
        try {
            Log.d("GetDataTask", urlString);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Five seconds each for connecting and for reading; a timeout throws an IOException
            // handled below.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            //Checking for fail message
            int responseCode = urlConnection.getResponseCode();
            // Only 400 to 499 counts as a failure here. For 500 and above, getInputStream throws
            // an IOException, so such a response reaches the catch block: a 404 yields the message
            // TEST, a 503 yields the exception's message.
            if ((responseCode < 400) || (responseCode > 499)) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                responseString = readResponse(inputStream, context);
                DataManager.getInstance().handleResponse(requestCode, responseString, context);
            } else {
                DataManager.getInstance().notifyFailure(requestCode, "TEST", false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (context != null) {
                Utils.logRequestFailure(e, urlString, context, requestCode, false);
            } else {
                Utils.reportCallFailure(e, urlString, requestCode, false, context);
            }
            DataManager.getInstance().notifyFailure(requestCode, e.getMessage(), false);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // null after any failure; callbacks get the body through handleResponse.
        return responseString;
    }
}
