/*
 * Geocodes a free-text address into a "lat,lng" string with the Google Geocoding web service and
 * hands it to a ResultListener. Constructing the object starts the work: the constructor stores
 * the context, listener and address, then launches the inner AsyncTask. That task shows a
 * non-cancelable progress dialog, fetches and parses the JSON off the main thread, and dismisses
 * the dialog before calling mapResult on the main thread. doInBackground uses readStream to get
 * the body and checkResponse to pull the coordinates out of it.
 */
package obbeno.sn.data.com.appbuilder.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import obbeno.sn.data.com.appbuilder.R;

public class GoogleAsync {
    private ProgressDialog progressDialog;
    private Context mContext;
    private ResultListener resultListener;
    private String address;

    public GoogleAsync(Context context, ResultListener resultListener, String address) {
        this.mContext = context;
        this.resultListener = resultListener;
        this.address = address;
        // The task starts only after the three fields are assigned, because onPreExecute reads
        // mContext and doInBackground reads address; each instance makes one request and calls the
        // listener once.
        new ExecuteAsync().execute();
    }

    class ExecuteAsync extends AsyncTask<String, Void, String> {
        /**
         * Stays null unless the server answers 200, so a non-OK status or an IOException reaches
         * the listener as null rather than as an empty string.
         */
        String server_response;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(mContext);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(mContext.getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The address is percent-encoded for the query string, e.g. "12 Main St & Co" becomes
            // "12%20Main%20St%20%26%20Co". The field keeps this encoded form afterwards.
            address = Uri.encode(address);
            System.out.println("address: " + address);
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("https://maps.googleapis.com/maps/api/geocode/json?address=" + address + "&key=YOUR_GOOGLE_MAPS_API_KEY");
                System.out.println("url: " + url);
                urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    server_response = readStream(urlConnection.getInputStream());
                    Log.v("response: ", server_response);
                    // The raw JSON is replaced by the coordinate string, so the listener never
                    // sees the body itself.
                    server_response = checkResponse(server_response);
                    Log.v("CatalogClient", server_response);

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the connection whatever the status, an error body included.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return server_response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("Response", "" + server_response);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            resultListener.mapResult(s);
        }
    }

    private String readStream(InputStream is) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            // Lines are appended without their line breaks, which JSON parsing tolerates; an empty
            // body yields the empty string.
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Takes the first entry of "results" and reads geometry.location; for example a location of
     * {"lat": 40.7, "lng": -73.9} yields "40.7,-73.9". A missing key, an empty results array or
     * malformed JSON is caught and yields the empty string.
     */
    private String checkResponse(String server_response) {
        JSONObject location;
        String mapString = "";

        try {

            JSONObject jsonObject = new JSONObject(server_response);
            JSONArray array = jsonObject.getJSONArray("results");

            location = array.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");

            String lat = location.getString("lat");
            String lng = location.getString("lng");
            mapString = lat+","+lng;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapString;
    }

    /**
     * Called on the main thread with the coordinate string, an empty string when parsing failed,
     * or null when no 200 body was read.
     */
    public interface ResultListener {
        void mapResult(String result);
    }
}
