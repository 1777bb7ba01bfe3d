// Stand-in for the OTP, provisioning and log servers (they can't be had here): one small server
// on 127.0.0.1 that speaks what the native stand-in sends, one JSON line
// {"command":..,"param":..} per connection, and answers "+OK <json>" or "-ERR <code> <text>" with
// the codes LCommon reads. It keeps users, keys, push ids, IPs, approvals and an auth log in
// memory; the phones and sites it has issued come from its data file. Start it alone with
//   java -cp target/classes:<gson jar> stubs.otpserver.OtpServer [port] [data file]
package stubs.otpserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.OtpCode;

public class OtpServer implements Closeable {

    public static final String DEFAULT_DATA = "stubs/otpserver/otpserver-data.txt";
    static final String SERVER_VERSION = "1.0.0";
    static final int OTP_LENGTH = 6;
    static final int OTP_LIFE_CYCLE = 60;
    static final int IP_TOKEN_SECONDS = 60;

    static class User {
        String serial, phone, uaid, pushId, pkiPublicKey, keyHex, due, ip;
        final Set<String> corps = new LinkedHashSet<>();
    }

    static class Approval {
        String sessionId, serial, corpCode, signText, title, message, state = "pending";
        long startSeconds;
        int termMillis;
    }

    private final Map<String, String[]> phones = new LinkedHashMap<>();
    private final Map<String, String[]> corps = new LinkedHashMap<>();
    private final Map<String, String[]> versions = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Approval> approvals = new LinkedHashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int keyValidityDays = 365;
    private int serialCount = 0;
    private ServerSocket socket;

    public OtpServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 2);
            if (f.length < 2 || f[0].startsWith("#")) continue;
            String[] rest = f[1].split("\\s+");
            switch (f[0]) {
                case "phone": phones.put(rest[0], new String[]{rest[1], rest[2]}); break;
                case "corp": corps.put(rest[0], new String[]{rest[1], f[1].substring(f[1].indexOf(rest[2], rest[0].length() + rest[1].length()))}); break;
                case "version": versions.put(rest[0], f[1].substring(rest[0].length()).trim().split("\\s+", 4)); break;
                default: break;
            }
        }
    }

    /** Listens on 127.0.0.1 (port 0: any free port) and serves each connection on its own thread. */
    public OtpServer start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client), "otpserver-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "otpserver");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String host() {
        return "127.0.0.1";
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Keys issued from now on end after this many days (0: today; below 0: already ended). */
    public synchronized void setKeyValidityDays(int days) {
        keyValidityDays = days;
    }

    /** Whether otp is the user's current code for the IP the server learned through setIp. */
    public synchronized boolean acceptsUserOtp(String serial, String otp) throws Exception {
        User user = users.get(serial);
        return user != null && user.ip != null && matches(user, otp, user.ip, "");
    }

    /** Drops a user, as the provider does when a registration is withdrawn. */
    public synchronized void revoke(String serial) {
        users.remove(serial);
    }

    /**
     * A service asks the user of serial to approve an action: a pending session is opened (push
     * data waits for getPushMessage) and the push message's authevent JSON is returned.
     */
    public synchronized String requestApproval(String serial, String corpCode, String title1, String title2,
                                               String signText, int termSeconds) {
        User user = users.get(serial);
        Approval a = new Approval();
        a.sessionId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        a.serial = serial;
        a.corpCode = corpCode;
        a.signText = signText;
        a.title = title1;
        a.message = title2;
        a.startSeconds = System.currentTimeMillis() / 1000;
        a.termMillis = termSeconds * 1000;
        approvals.put(a.sessionId, a);
        JsonObject data = new JsonObject();
        data.addProperty("userName", user.phone);
        data.addProperty("corpDomain", corpCode);
        data.addProperty("cellDomain", host());
        data.addProperty("title1", title1);
        data.addProperty("title2", title2);
        data.addProperty("corpCode", corpCode);
        data.addProperty("signText", signText);
        data.addProperty("password", "");
        JsonObject event = new JsonObject();
        event.addProperty("type", 1);
        event.addProperty("format", 0);
        event.add("data", data);
        return event.toString();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(15000);
            String line = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine();
            String reply;
            try {
                JsonObject packet = JsonParser.parseString(line).getAsJsonObject();
                String param = packet.get("param").getAsString();
                JsonElement parsed;
                try {
                    parsed = JsonParser.parseString(param);
                } catch (RuntimeException e) {
                    parsed = null;
                }
                JsonObject p;
                if (parsed != null && parsed.isJsonObject()) {
                    p = parsed.getAsJsonObject();
                } else {
                    p = new JsonObject();
                    p.addProperty("corpDomain", param);
                }
                reply = "+OK " + handle(packet.get("command").getAsString(), p);
            } catch (ServerError e) {
                reply = "-ERR " + e.getMessage();
            } catch (Exception e) {
                reply = "-ERR 00.6 parameter error";
            }
            OutputStream out = c.getOutputStream();
            out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ignored) {
        }
    }

    static class ServerError extends Exception {
        ServerError(String codeAndText) {
            super(codeAndText);
        }
    }

    synchronized JsonObject handle(String command, JsonObject p) throws Exception {
        JsonObject r = new JsonObject();
        switch (command) {
            case "signUp":
                return signUp(p);
            case "isRegisteredSerial":
                r.addProperty("existence", users.containsKey(str(p, "mSerial")));
                r.addProperty("serverVersion", SERVER_VERSION);
                return r;
            case "getIpToken": {
                User user = user(p);
                user.due = Long.toString(System.currentTimeMillis() / 1000 + IP_TOKEN_SECONDS);
                r.addProperty("ipToken", aes(Cipher.ENCRYPT_MODE, user.due, user.uaid));
                return r;
            }
            case "setIp": {
                User user = user(p);
                if (user.due == null || System.currentTimeMillis() / 1000 > Long.parseLong(user.due)) {
                    throw new ServerError("00.3 ip token has expired");
                }
                String ip = aes(Cipher.DECRYPT_MODE, str(p, "encryptedPrivateIp"), user.due);
                if (ip == null) throw new ServerError("301.10 failed decryption");
                user.ip = ip;
                return r;
            }
            case "checkVersion": {
                String[] v = versions.get(str(p, "appType"));
                if (v == null) throw new ServerError("631.8 invalid app");
                r.addProperty("result", compareVersions(str(p, "appVersion"), v[0]) >= 0 ? "0" : "1");
                r.addProperty("noticeType", v[1]);
                r.addProperty("noticeId", v[2]);
                r.addProperty("notice", Base64.getEncoder().encodeToString(v[3].getBytes(StandardCharsets.UTF_8)));
                r.addProperty("serverVersion", SERVER_VERSION);
                return r;
            }
            case "getCell": {
                String domain = str(p, "corpDomain");
                if (!corps.containsKey(domain)) throw new ServerError("A10.3 invalid domain");
                r.addProperty("corpDomain", domain);
                r.addProperty("cellDomain", host());
                r.addProperty("cellOtpMobilePort", port());
                return r;
            }
            case "addSite": {
                User user = user(p);
                String domain = str(p, "corpDomain");
                boolean ok = user.ip != null && matches(user, str(p, "userOtp"), user.ip, "");
                log(user, domain, "addSite", ok);
                if (!ok) throw new ServerError("630.3 invalid personal code");
                checkSiteCode(domain, str(p, "siteUniqueKey"));
                user.corps.add(domain);
                return r;
            }
            case "getCorpList": {
                JsonArray list = new JsonArray();
                for (User user : users.values()) {
                    if (!user.uaid.equals(str(p, "uaid"))) continue;
                    for (String domain : user.corps.isEmpty() ? Set.of("") : user.corps) {
                        JsonObject corp = new JsonObject();
                        corp.addProperty("corpDomain", domain);
                        corp.addProperty("corpName", corps.containsKey(domain) ? corps.get(domain)[1] : "");
                        corp.addProperty("cellDomain", host());
                        corp.addProperty("accountCnt", 1);
                        list.add(corp);
                    }
                }
                r.addProperty("cnt", list.size());
                r.add("list", list);
                return r;
            }
            case "getLogList":
                return logList(p);
            case "setPushId": {
                List<User> mine = usersOf(str(p, "uaid"));
                if (mine.isEmpty()) throw new ServerError("711.1 unregistered serial");
                for (User user : mine) {
                    if (!user.pkiPublicKey.equals(str(p, "pkiPublicKey"))) throw new ServerError("720.1 pki error");
                }
                for (User user : mine) user.pushId = str(p, "pushId");
                return r;
            }
            case "getPushMessage": {
                List<User> mine = usersOf(str(p, "uaid"));
                if (mine.isEmpty()) throw new ServerError("711.1 unregistered serial");
                String expected = hmacSha1(mine.get(0).pushId, str(p, "uaid"));
                if (!expected.equals(str(p, "hash"))) throw new ServerError("720.2 invalid push id");
                Approval a = pendingOf(mine);
                if (a == null) throw new ServerError("A10.5 push data not found");
                JsonObject push = new JsonObject();
                push.addProperty("title", a.title);
                push.addProperty("message", a.message);
                r.addProperty("enc", aes(Cipher.ENCRYPT_MODE, push.toString(), str(p, "uaid")));
                return r;
            }
            case "getRotpInfo": {
                User user = user(p);
                Approval a = pendingOf(List.of(user));
                if (a == null) throw new ServerError("711.8 no rotp info");
                String info = a.startSeconds + " 1-" + host() + "-" + a.sessionId + "-" + (user.ip == null ? "" : user.ip) + "-" + a.termMillis;
                r.addProperty("type", 1);
                r.addProperty("rotpInfo", aes(Cipher.ENCRYPT_MODE, info, user.uaid));
                return r;
            }
            case "sendUserApprovalAction": {
                User user = user(p);
                Approval a = approval(p, user);
                boolean otpOk = user.ip != null && matches(user, str(p, "otp"), user.ip, a.sessionId);
                boolean signOk = verify(user.pkiPublicKey, a.signText, str(p, "sign"));
                log(user, a.corpCode, "approval", otpOk && signOk);
                if (!signOk) throw new ServerError("720.1 pki error");
                if (!otpOk) throw new ServerError("630.3 invalid personal code");
                a.state = "approved";
                return r;
            }
            case "sendUserApprovalCancel": {
                User user = user(p);
                Approval a = approval(p, user);
                a.state = "canceled";
                log(user, a.corpCode, "cancel", false);
                return r;
            }
            default:
                throw new ServerError("00.5 auth protocol error");
        }
    }

    private JsonObject signUp(JsonObject p) throws Exception {
        String uaid = str(p, "uaid");
        String corp = "";
        String phone;
        if (p.has("mobileNumber")) {
            phone = str(p, "mobileNumber");
            String[] issued = phones.get(phone);
            if (issued == null) throw new ServerError("710.5 unregistered phone");
            if (!issued[0].equals(str(p, "smsPassword"))) throw new ServerError("710.7 invalid temp password");
            if (!issued[1].equals(str(p, "userPassword"))) throw new ServerError("710.6 invalid password");
            for (User other : users.values()) {
                if (phone.equals(other.phone) && !other.uaid.equals(uaid)) throw new ServerError("710.9 registered phone");
            }
            users.values().removeIf(other -> phone.equals(other.phone));
        } else {
            corp = str(p, "corpDomain");
            checkSiteCode(corp, str(p, "siteUniqueKey"));
            phone = "";
        }
        User user = new User();
        user.serial = String.format("%012d", ++serialCount);
        user.phone = phone;
        user.uaid = uaid;
        user.pushId = str(p, "pushId");
        user.pkiPublicKey = str(p, "pkiPublicKey");
        byte[] key = new byte[32];
        random.nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) hex.append(String.format("%02x", b));
        user.keyHex = hex.toString();
        if (!corp.isEmpty()) user.corps.add(corp);
        users.put(user.serial, user);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, keyValidityDays);
        Calendar start = Calendar.getInstance();
        if (keyValidityDays < 0) start.add(Calendar.DATE, keyValidityDays - 1);
        JsonObject container = new JsonObject();
        container.addProperty("ver", 1);
        container.addProperty("serial", user.serial);
        container.addProperty("phoneNum", phone);
        container.addProperty("providerCode", "standin");
        container.addProperty("svcCode", corp);
        container.addProperty("otpLength", OTP_LENGTH);
        container.addProperty("otpLifeCycle", OTP_LIFE_CYCLE);
        container.addProperty("rotpLifeCycle", OTP_LIFE_CYCLE);
        container.addProperty("key", user.keyHex);
        container.addProperty("startDate", format.format(start.getTime()));
        container.addProperty("endDate", format.format(end.getTime()));
        JsonObject r = new JsonObject();
        r.addProperty("serial", user.serial);
        r.addProperty("keyContainer", Base64.getEncoder().encodeToString(container.toString().getBytes(StandardCharsets.UTF_8)));
        return r;
    }

    private JsonObject logList(JsonObject p) throws Exception {
        String uaid = str(p, "uaid");
        int type = p.has("type") ? p.get("type").getAsInt() : 0;
        int cpp = p.get("cpp").getAsInt();
        int pageNo = p.get("pageNo").getAsInt();
        String from = str(p, "startDt");
        String to = str(p, "endDt");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject log : logs) {
            String day = log.get("date").getAsString().substring(0, 10);
            boolean success = log.get("result").getAsInt() == 1;
            if (!log.get("uaid").getAsString().equals(uaid) || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            if ((type == 1 && !success) || (type == 2 && success)) continue;
            hits.add(log);
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (pageNo - 1) * cpp); i < Math.min(hits.size(), pageNo * cpp); i++) {
            JsonObject item = hits.get(i).deepCopy();
            item.remove("uaid");
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.addProperty("cnt", hits.size());
        r.add("list", list);
        return r;
    }

    private void log(User user, String domain, String authType, boolean success) {
        JsonObject log = new JsonObject();
        log.addProperty("no", logs.size() + 1);
        log.addProperty("uaid", user.uaid);
        log.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        log.addProperty("domain", domain);
        log.addProperty("authType", authType);
        log.addProperty("clientIp", user.ip == null ? "" : user.ip);
        log.addProperty("result", success ? 1 : 2);
        logs.add(log);
    }

    private void checkSiteCode(String domain, String code) throws ServerError {
        String[] corp = corps.get(domain);
        if (corp == null) throw new ServerError("A10.3 invalid domain");
        if (!corp[0].equals(code)) throw new ServerError("810.5 invalid personal code");
    }

    private User user(JsonObject p) throws ServerError {
        User user = users.get(str(p, "mSerial"));
        if (user == null) throw new ServerError("711.1 unregistered serial");
        return user;
    }

    private List<User> usersOf(String uaid) {
        List<User> mine = new ArrayList<>();
        for (User user : users.values()) if (user.uaid.equals(uaid)) mine.add(user);
        return mine;
    }

    private Approval pendingOf(List<User> mine) {
        Approval found = null;
        for (Approval a : approvals.values()) {
            for (User user : mine) {
                if (a.serial.equals(user.serial) && a.state.equals("pending")
                        && System.currentTimeMillis() <= a.startSeconds * 1000 + a.termMillis) found = a;
            }
        }
        return found;
    }

    private Approval approval(JsonObject p, User user) throws ServerError {
        Approval a = approvals.get(str(p, "sessionId"));
        if (a == null || !a.serial.equals(user.serial)) throw new ServerError("711.8 no rotp info");
        if (!a.state.equals("pending")) throw new ServerError("711.7 already completed");
        return a;
    }

    /** The code of the current or the previous step (a code may cross a step boundary in flight). */
    private boolean matches(User user, String otp, String pin, String session) throws Exception {
        byte[] key = new byte[user.keyHex.length() / 2];
        for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(user.keyHex.substring(2 * i, 2 * i + 2), 16);
        long step = System.currentTimeMillis() / 1000 / OTP_LIFE_CYCLE;
        return OtpCode.code(key, step, OTP_LENGTH, pin, session).equals(otp)
                || OtpCode.code(key, step - 1, OTP_LENGTH, pin, session).equals(otp);
    }

    private static boolean verify(String publicKey, String text, String sign) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(key);
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** AES-128-CBC whose key and IV are the first 16 characters of secret, '0'-padded, as LCommon does. */
    static String aes(int mode, String text, String secret) {
        try {
            StringBuilder part = new StringBuilder(secret);
            while (part.length() < 16) part.append('0');
            byte[] key = part.substring(0, 16).getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String hmacSha1(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String str(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        OtpServer server = new OtpServer(Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA)).start(port);
        System.out.println("OTP server stand-in on " + server.host() + ":" + server.port());
        Thread.currentThread().join();
    }
}
