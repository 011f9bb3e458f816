/*
 * Stands in for the clinic's REST server, which the app calls through
 * com.welvador.sf.retrofit.RetroFitHandler at the URLs of assets/baseurl.properties (see
 * UrlConfigs). The real server cannot be had, so this small one listens on 127.0.0.1 and keeps
 * users, sessions (JSESSIONID cookie), appointments and uploaded profile pictures in memory,
 * seeded from stubs/server/seed.json on the class path. Every answer is computed from what it
 * holds and what it is sent. It works on Gson trees only and uses none of the app's classes.
 *
 * Routes (below /AppBuilder/ unless noted; the keys of baseurl.properties point at them):
 *   POST user/login                  form userid (email or mobile), password -> Users + Set-Cookie
 *   GET  user/logout                 ends the session
 *   POST user/create                 CreateUser JSON -> Users, or {"errorMsg": ...}
 *   POST user/update                 EditUser JSON, for the session's user -> Users
 *   POST user/profilepic?fileName=..&doctorId=<userid>   multipart part "filedata"
 *   POST user/forgotpassword/<email> sets a temporary password (printed here instead of mailed)
 *   POST user/changepassword/<current>/<new>             for the session's user -> Users
 *   GET  doctor/details/<mobile>     the doctor's Users with docPersonalDetails and docSPCode
 *   GET  doctor/clinics/<docPersonalDetails.id>          [ClinicHospital]
 *   GET  doctor/gallery/<userid>     [{"file": ...}]
 *   GET  doctor/newsletters/<userid> [Newsletter]
 *   GET  appointment/list?spCode=..&patientId=..&llimit=..&ulimit=..   [Appointment]
 *   POST appointment/book            Appointment JSON, for the session's user -> Appointment
 *   POST appointment/reschedule      Appointment JSON with id -> Appointment (RECHEDULED)
 *   GET  appointment/cancel/<id>     -> Appointment (CANCELLED)
 *   GET  appointment/complete/<id>   -> Appointment (COMPLETED)
 *   POST appointment/review          Appointment JSON with id, doctorRating, doctorFeedback -> true
 *   GET  /Profilepic/<userid>        the stored picture, or 404
 *   GET  /files/...                  the placeholder images that gallery and newsletters name
 * Calls that act for the session's user answer the login page (HTML, as the real server's
 * redirect to it would) when there is no session.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class ClinicServer {

    private static final String SEED = "stubs/server/seed.json";
    private static final String FILES = "stubs/server/files/";
    private static final String APP = "/AppBuilder/";
    /** Kept with each seeded user but never sent back in a Users answer. */
    private static final String[] PRIVATE_KEYS = {"password", "profilePic", "clinics", "gallery", "newsletters"};

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final List<JsonObject> users = new ArrayList<>();
    private final List<Appointment> appointments = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Picture> pictures = new HashMap<>();
    private long nextUserId;
    private int nextAppointmentId;

    /** An appointment as the app sees it, plus the patient it was booked for. */
    private static final class Appointment {
        final long patientId;
        final JsonObject json;

        Appointment(long patientId, JsonObject json) {
            this.patientId = patientId;
            this.json = json;
        }
    }

    private static final class Picture {
        final String contentType;
        final byte[] data;

        Picture(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String setCookie;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private ClinicServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one), holding the seed. */
    public static ClinicServer start(int port) throws IOException {
        return new ClinicServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base_url that the app uses for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + APP;
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops all sessions, sign-ups, bookings, changes and uploads and loads the seed again. */
    public synchronized void reset() {
        users.clear();
        appointments.clear();
        sessions.clear();
        pictures.clear();
        nextUserId = 1;
        nextAppointmentId = 1;
        JsonObject seed;
        try (InputStream in = resource(SEED)) {
            if (in == null) {
                throw new IllegalStateException(SEED + " is not on the class path");
            }
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            users.add(user);
            nextUserId = Math.max(nextUserId, user.get("userid").getAsLong() + 1);
            if (user.has("profilePic")) {
                byte[] data = readResource(FILES + user.get("profilePic").getAsString());
                pictures.put(user.get("userid").getAsLong(), new Picture("image/png", data));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject json = e.getAsJsonObject();
            long patientId = json.remove("patientId").getAsLong();
            if (json.has("bookingInDays")) {
                // Seeded upcoming visits stay upcoming: midnight today plus the given days.
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                day.add(Calendar.DATE, json.remove("bookingInDays").getAsInt());
                json.addProperty("bookingDate", day.getTimeInMillis());
            }
            appointments.add(new Appointment(patientId, json));
            nextAppointmentId = Math.max(nextAppointmentId, json.get("id").getAsInt() + 1);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = text(500, "Something went wrong");
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        if (reply.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.setCookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        byte[] body = readAll(ex.getRequestBody());
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");

        if (get && path.startsWith("/Profilepic/")) {
            Picture picture = pictures.get(parseLong(decode(path.substring("/Profilepic/".length()))));
            return picture == null ? notFound() : new Reply(200, picture.contentType, picture.data);
        }
        if (get && path.startsWith("/files/")) {
            return file(decode(path.substring("/files/".length())));
        }
        if (!path.startsWith(APP)) {
            return notFound();
        }
        String[] seg = path.substring(APP.length()).split("/");
        for (int i = 0; i < seg.length; i++) {
            seg[i] = decode(seg[i]);
        }
        String route = seg.length >= 2 ? seg[0] + "/" + seg[1] : seg[0];
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject user = sessionUser(ex);

        if (post && route.equals("user/login") && seg.length == 2) {
            return login(parseQuery(new String(body, StandardCharsets.UTF_8)));
        } else if (get && route.equals("user/logout") && seg.length == 2) {
            return logout(ex);
        } else if (post && route.equals("user/create") && seg.length == 2) {
            return createUser(jsonBody(body));
        } else if (post && route.equals("user/update") && seg.length == 2) {
            return user == null ? loginPage() : updateUser(user, jsonBody(body));
        } else if (post && route.equals("user/profilepic") && seg.length == 2) {
            return uploadPicture(query, ex.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (post && route.equals("user/forgotpassword") && seg.length == 3) {
            return forgotPassword(seg[2]);
        } else if (post && route.equals("user/changepassword") && seg.length == 4) {
            return user == null ? loginPage() : changePassword(user, seg[2], seg[3]);
        } else if (get && route.equals("doctor/details") && seg.length == 3) {
            return doctorDetails(seg[2]);
        } else if (get && route.equals("doctor/clinics") && seg.length == 3) {
            return clinics(seg[2]);
        } else if (get && route.equals("doctor/gallery") && seg.length == 3) {
            return gallery(seg[2]);
        } else if (get && route.equals("doctor/newsletters") && seg.length == 3) {
            return newsletters(seg[2]);
        } else if (get && route.equals("appointment/list") && seg.length == 2) {
            return listAppointments(query);
        } else if (post && route.equals("appointment/book") && seg.length == 2) {
            return user == null ? loginPage() : book(user, jsonBody(body));
        } else if (post && route.equals("appointment/reschedule") && seg.length == 2) {
            return reschedule(jsonBody(body));
        } else if (get && route.equals("appointment/cancel") && seg.length == 3) {
            return setStatus(seg[2], "CANCELLED", "cancelledDate");
        } else if (get && route.equals("appointment/complete") && seg.length == 3) {
            return setStatus(seg[2], "COMPLETED", "modifiedTime");
        } else if (post && route.equals("appointment/review") && seg.length == 2) {
            return review(jsonBody(body));
        }
        return notFound();
    }

    // ---------------------------------------------------------------- accounts

    private Reply login(Map<String, String> form) {
        String id = form.get("userid");
        String password = form.get("password");
        JsonObject user = null;
        if (id != null) {
            user = findUser("email", id);
            if (user == null) {
                user = findUser("telephone", id);
            }
        }
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            return error("Invalid UserName or Password");
        }
        String sessionId = newToken(32);
        sessions.put(sessionId, user.get("userid").getAsLong());
        Reply reply = json(publicUser(user));
        reply.setCookie = "JSESSIONID=" + sessionId + "; Path=/";
        return reply;
    }

    private Reply logout(HttpExchange ex) {
        String sessionId = sessionId(ex);
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
        return text(200, "Logged out");
    }

    private Reply createUser(JsonObject sent) {
        String email = str(sent, "email");
        String telephone = str(sent, "telephone");
        String password = str(sent, "password");
        if (isEmpty(email) || isEmpty(telephone) || isEmpty(password)) {
            return error("Email, Mobile Number and password are required");
        }
        if (findUser("email", email) != null) {
            return error("Email already exists");
        }
        if (findUser("telephone", telephone) != null) {
            return error("Mobile Number is already exists");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userid", nextUserId++);
        copy(sent, user, "firstname", "lastname", "username", "email", "telephone", "password", "docSPCode");
        user.add("roles", sent.has("roles") ? sent.get("roles") : new JsonArray());
        user.addProperty("forgetPasswordFlag", false);
        users.add(user);
        return json(publicUser(user));
    }

    private Reply updateUser(JsonObject user, JsonObject sent) {
        String email = str(sent, "email");
        String telephone = str(sent, "telephone");
        JsonObject other = email == null ? null : findUser("email", email);
        if (other != null && other != user) {
            return error("Email already exists");
        }
        other = telephone == null ? null : findUser("telephone", telephone);
        if (other != null && other != user) {
            return error("Mobile Number is already exists");
        }
        // EditUser sends no last name for a one-word name: that clears it.
        user.remove("lastname");
        copy(sent, user, "firstname", "lastname", "username", "email", "telephone");
        return json(publicUser(user));
    }

    private Reply forgotPassword(String email) {
        JsonObject user = findUser("email", email);
        if (user == null) {
            return text(200, "User Doesnot exists");
        }
        String password = newToken(8);
        user.addProperty("password", password);
        user.addProperty("forgetPasswordFlag", true);
        System.out.println("[mail to " + str(user, "email") + "] Your temporary password is " + password);
        return text(200, "Reset Password Email has been Sent ");
    }

    private Reply changePassword(JsonObject user, String current, String newPassword) {
        if (!current.equals(str(user, "password"))) {
            return text(200, "Current password not matched");
        }
        user.addProperty("password", newPassword);
        user.addProperty("forgetPasswordFlag", false);
        return json(publicUser(user));
    }

    private Reply uploadPicture(Map<String, String> query, String contentType, byte[] body) {
        JsonObject user = findUser("userid", query.get("doctorId"));
        if (user == null) {
            return error("User Doesnot exists");
        }
        Picture picture = filePart(body, contentType, "filedata");
        if (picture == null) {
            return error("No file in part filedata");
        }
        pictures.put(user.get("userid").getAsLong(), picture);
        return text(200, "Profile picture " + query.get("fileName") + " saved for user " + user.get("userid").getAsLong());
    }

    // ---------------------------------------------------------------- doctor

    private Reply doctorDetails(String mobile) {
        JsonObject doctor = findUser("telephone", mobile);
        if (doctor == null || !doctor.has("docPersonalDetails")) {
            return error("Doctor not found");
        }
        return json(publicUser(doctor));
    }

    private Reply clinics(String personalDetailsId) {
        for (JsonObject user : users) {
            JsonElement details = user.get("docPersonalDetails");
            if (details != null && details.isJsonObject()
                    && str(details.getAsJsonObject(), "id").equals(personalDetailsId)) {
                return json(user.has("clinics") ? user.get("clinics") : new JsonArray());
            }
        }
        return json(new JsonArray());
    }

    private Reply gallery(String userid) {
        JsonArray photos = new JsonArray();
        JsonObject doctor = findUser("userid", userid);
        if (doctor != null && doctor.has("gallery")) {
            for (JsonElement file : doctor.getAsJsonArray("gallery")) {
                JsonObject photo = new JsonObject();
                photo.add("file", file);
                photos.add(photo);
            }
        }
        return json(photos);
    }

    private Reply newsletters(String userid) {
        JsonObject doctor = findUser("userid", userid);
        return json(doctor != null && doctor.has("newsletters") ? doctor.get("newsletters") : new JsonArray());
    }

    // ---------------------------------------------------------------- appointments

    private Reply listAppointments(Map<String, String> query) {
        String spCode = query.get("spCode");
        long patientId = parseLong(query.get("patientId"));
        JsonArray list = new JsonArray();
        for (int i = appointments.size() - 1; i >= 0; i--) {  // newest first
            Appointment a = appointments.get(i);
            if (a.patientId == patientId && spCode != null && spCode.equals(str(a.json, "docSPCode"))) {
                list.add(a.json);
            }
        }
        int from = (int) Math.max(0, parseLong(query.get("llimit")));
        int to = query.containsKey("ulimit") ? (int) Math.min(list.size(), parseLong(query.get("ulimit"))) : list.size();
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(list.get(i));
        }
        return json(page);
    }

    private Reply book(JsonObject user, JsonObject sent) {
        JsonObject json = sent.deepCopy();
        int id = nextAppointmentId++;
        json.addProperty("id", id);
        json.addProperty("appointmentId", "APT" + (1000 + id));
        json.addProperty("status", "BOOKED");
        json.addProperty("createdTime", System.currentTimeMillis());
        appointments.add(new Appointment(user.get("userid").getAsLong(), json));
        return json(json);
    }

    private Reply reschedule(JsonObject sent) {
        Appointment a = findAppointment(str(sent, "id"));
        if (a == null) {
            return error("Appointment not found");
        }
        copy(sent, a.json, "bookingDate", "startTime", "endTime", "homeVisit", "address", "appPatDetails");
        a.json.addProperty("status", "RECHEDULED");
        a.json.addProperty("modifiedTime", System.currentTimeMillis());
        return json(a.json);
    }

    private Reply setStatus(String id, String status, String timeField) {
        Appointment a = findAppointment(id);
        if (a == null) {
            return error("Appointment not found");
        }
        a.json.addProperty("status", status);
        a.json.addProperty(timeField, System.currentTimeMillis());
        return json(a.json);
    }

    private Reply review(JsonObject sent) {
        Appointment a = findAppointment(str(sent, "id"));
        if (a == null) {
            return error("Appointment not found");
        }
        copy(sent, a.json, "doctorRating", "doctorFeedback");
        return text(200, "true");
    }

    // ---------------------------------------------------------------- helpers

    private Reply file(String name) {
        if (name.contains("..")) {
            return notFound();
        }
        InputStream in = resource(FILES + name);
        if (in == null) {
            return notFound();
        }
        try {
            return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", readAll(in));
        } catch (IOException e) {
            return notFound();
        }
    }

    /** The first part named partName of a multipart body; the boundary is the body's first line. */
    private static Picture filePart(byte[] body, String contentType, String partName) {
        String text = new String(body, StandardCharsets.ISO_8859_1);  // one char per byte
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            return null;
        }
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        int start = 0;
        while (true) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(delimiter, start + 1);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            if (headersEnd > next) {  // a part without headers: not ours
                start = next + 2;
                continue;
            }
            String headers = text.substring(start, headersEnd).toLowerCase();
            if (headers.contains("name=\"" + partName.toLowerCase() + "\"")) {
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.startsWith("content-type:")) {
                        type = line.substring("content-type:".length()).trim();
                    }
                }
                byte[] data = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                return new Picture(type, data);
            }
            start = next + 2;
        }
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String key : PRIVATE_KEYS) {
            copy.remove(key);
        }
        return copy;
    }

    /** The user whose field equals value (emails ignore case), or null. */
    private JsonObject findUser(String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject user : users) {
            String v = str(user, field);
            if (field.equals("email") ? value.equalsIgnoreCase(v) : value.equals(v)) {
                return user;
            }
        }
        return null;
    }

    private Appointment findAppointment(String id) {
        for (Appointment a : appointments) {
            if (str(a.json, "id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject sessionUser(HttpExchange ex) {
        String sessionId = sessionId(ex);
        Long userid = sessionId == null ? null : sessions.get(sessionId);
        return userid == null ? null : findUser("userid", String.valueOf(userid));
    }

    /** The JSESSIONID of the Cookie header ("JSESSIONID=<id>;" as RetroFitHandler sends it). */
    private static String sessionId(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID") && !kv[1].isEmpty()) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    private String newToken(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    /** The field as text ("" when absent or null); numbers as whole numbers, e.g. "7". */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return String.valueOf(e.getAsLong());
        }
        return e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JsonObject jsonBody(byte[] body) {
        JsonElement e = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) {
                    map.put(formDecode(kv[0]), kv.length == 2 ? formDecode(kv[1]) : "");
                }
            }
        }
        return map;
    }

    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Percent-decodes a path segment; unlike form data, '+' stays '+'. */
    private static String decode(String s) {
        return formDecode(s.replace("+", "%2B"));
    }

    private Reply json(JsonElement e) {
        return new Reply(200, "application/json;charset=UTF-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorMsg", message);
        return json(o);
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return text(404, "Not Found");
    }

    private static Reply loginPage() {
        String page = "<!DOCTYPE html>\n<html><head><title>Login</title></head><body>\n"
                + "<!-- This is login.jsp -->\n<form id=\"loginForm\" method=\"post\" action=\"" + APP + "user/login\">\n"
                + "<input name=\"userid\"><input name=\"password\" type=\"password\"><button>Log in</button>\n"
                + "</form></body></html>\n";
        return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static InputStream resource(String name) {
        return ClinicServer.class.getClassLoader().getResourceAsStream(name);
    }

    private static byte[] readResource(String name) {
        try (InputStream in = resource(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the server until killed. The port is the first argument, or else the port of base_url
     * in src/main/assets/baseurl.properties (relative to the working directory: run it from the
     * project root).
     */
    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream("src/main/assets/baseurl.properties")) {
                properties.load(in);
            }
            port = new URL(properties.getProperty("base_url")).getPort();
        }
        ClinicServer server = start(port);
        System.out.println("Clinic server listening at " + server.baseUrl());
    }
}
