/*
 * Turns web-service response strings into objects, lists or user-facing messages, using Gson for
 * typed models and org.json for single fields. The login path runs parseLoggedInUserResponse,
 * which uses isJsonObject to choose between the object and array forms. Anything that is neither
 * an error nor a login page goes to parseLoginResponse. Parse failures mostly come back as null or
 * as a message string, not as exceptions.
 */
package obbeno.sn.data.com.appbuilder.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbeno.sn.data.com.appbuilder.models.Users;

public class INITParser {
    private static String TAG = INITParser.class.getSimpleName();

    /**
     * Returns null only on JsonSyntaxException. Other Gson exceptions reach the caller. The caller
     * names the type to parse into (a class, or a TypeToken's type for a generic one), because a
     * type variable is erased at runtime.
     */
    public static <T> T parseHttpResponse(String response, Type responseType) {

        T returnMessage;

        try {
            Gson gson = new Gson();
            returnMessage = gson.fromJson(response, responseType);

        } catch (JsonSyntaxException jse) {
            Log.e(TAG, response);
            returnMessage = null;
        }

        return returnMessage;
    }

    public static ArrayList<String> parseAnswerJson(String responseString) {
        // A missing "userAnswer" key or a malformed element throws away the partial list and
        // returns null, and an empty array gives an empty list. For
        // [{"userAnswer":"yes"},{"userAnswer":"no"}] the result is ["yes","no"].
        ArrayList<String> answerValue = null;

        try {
            answerValue = new ArrayList<>();
            JSONArray questionsJsonArray = new JSONArray(responseString);
            for (int i = 0; i < questionsJsonArray.length(); i++) {
                JSONObject feedBackObject = questionsJsonArray.getJSONObject(i);
                answerValue.add(feedBackObject.getString("userAnswer"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            answerValue = null;
        }
        return answerValue;
    }

    public static Object parseLoggedInUserResponse(String response) {

        Object returnMessage = null;

        // A null response throws NullPointerException here, and it is not caught. The result is
        // either a String message or a Users object, so callers must check its type.
        try {
            //Error responses
            if (response.contains("errorMsg")) {
                String errorMsg = "";

                // An error body may be a single object or an array. For an array, only the first
                // element's errorMsg is read.
                if (isJsonObject(response))
                    errorMsg = new JSONObject(response).getString("errorMsg");
                else
                    errorMsg = new JSONArray(response).getJSONObject(0).getString("errorMsg");
                returnMessage = errorMsg;
            } else if (response.toLowerCase().contains("Bad credentials".toLowerCase())
                    || response.contains("loginForm")
                    || response.contains("<!DOCTYPE HTML>")
                    || response.contains("<!DOCTYPE html>")
                    || response.contains("This is login.jsp")) {
                // Only the credentials text is matched case-insensitively. The markers of a
                // returned HTML login page are matched exactly, which is why both DOCTYPE
                // spellings are listed.
                returnMessage = "Please enter a valid username or password";
            }
            //User login success
            else {
                returnMessage = INITParser.parseLoginResponse(response);
            }

        } catch (JSONException je) {
            je.printStackTrace();
            // This runs when errorMsg appears in the text but not as a readable top-level key, or
            // when the array is empty.
            returnMessage = "Something went wrong";
        }
        return returnMessage;
    }

    public static Object parseLoginResponse(String responseString) {

        Object returnMessage;

        try {
            returnMessage = new Gson().fromJson(responseString, Users.class);
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            returnMessage = "Something went wrong";
        } catch (Exception e) {
            e.printStackTrace();
            returnMessage = "Something went wrong";
        }

        return returnMessage;
    }

    /**
     * Check whether the webService response is Json object or not
     */
    public static boolean isJsonObject(String message) {
        boolean status;

        try {
            new JSONObject(message);
            status = true;

        } catch (JSONException e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }

    /**
     * Check whether the webService response is Json Array or not
     */
    public static boolean isJsonArray(String message) {
        boolean status;

        try {
            new JSONArray(message);
            status = true;

        } catch (JSONException je) {
            je.printStackTrace();
            status = false;
        }

        return status;
    }
}
