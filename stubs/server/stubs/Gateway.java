/*
 * Stand-in for the tracking and billing backend (the gateway the app posts to under activate/, track/
 * and Track/, and the consent report service). It is NOT the real backend: a small program written
 * from the app's callers, answering each endpoint with the request and reply shapes they build and
 * parse. Its state lives in memory, loaded from stubs/gateway-data.json (or -Dstubs.data), and the
 * requests change it. Billing always answers unpaid: every charge is declined and changes nothing.
 * The client token is accepted as sent. Replies whose callers strip the XML string wrapper with
 * removeXML (activate/Login, track/InstantFence, track/InstantSharespot, track/LEDOn, track/LEDOff)
 * come wrapped; every other reply is plain JSON.
 *
 * activate/ActivateDevice (the order summary's activation order) takes:
 *   {clienttoken, username, password,
 *    devicedetails: {serialno, devicetype, prepaymonth, interval, couponcode},
 *    carddetails: {last4digits} for a saved card, or
 *                 {cardholdername, cardnumber, cardexpiration, cvv, zip, isprepaid} for a new one}
 * and answers {message: {resultCode, text}, serialno, amount}; resultCode always "declined".
 * activate/validatePinByUsername (forgot password) takes {clienttoken, username, pin} and answers
 * {message: {resultCode, text}, username}. Login and Loginv2 also carry "Suspension" {paymentidx,
 * amount} for a suspended account, and each PaymentDetails card carries "declined".
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Gateway implements HttpHandler {
    public static final String[] HOSTS = {"gateway.tracker.example", "gateway.vendor.example", "gateway.example",
        "api.example", "gateway.tracking.example", "gateway.provider.example", "gateway.tracker-service.example",
        "api.consent-report.example"};
    static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<string xmlns=\"http://www.tracker-service.example/webservices/\">";
    static final DateTimeFormatter US = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)([mhd])");
    static final Set<String> DEVICE_OWN = Set.of("history", "fence", "sharespots", "led", "lowpower");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static Gateway instance;

    private final Map<String, List<JsonObject>> requests = new HashMap<>();
    private volatile JsonObject state;

    /** Starts the HTTPS front, routes every gateway host here and (re)loads the data, with no requests. */
    public static synchronized Gateway start() {
        StubServer server = StubServer.start();
        if (instance == null) {
            instance = new Gateway();
        }
        for (String host : HOSTS) {
            server.route(host, instance);
        }
        instance.reset();
        return instance;
    }

    private synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data",
                "stubs/gateway-data.json"))), StandardCharsets.UTF_8);
            JsonObject loaded = JsonParser.parseString(text).getAsJsonObject();
            resolveTimes(loaded, LocalDateTime.now(ZoneOffset.UTC).withNano(0));
            state = loaded;
        } catch (IOException e) {
            throw new IllegalStateException("gateway data not readable", e);
        }
        requests.clear();
    }

    /** Bodies of the requests recorded for a path such as "activate/Login" (as the caller spelled it). */
    public synchronized List<JsonObject> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path.replaceFirst("^/", ""), Collections.emptyList()));
    }

    /** The live state. */
    public JsonObject state() {
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Gateway stand-in on port 443 for " + String.join(", ", HOSTS));
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String body = StubServer.body(exchange);
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException notJson) {
            request = new JsonObject();
        }
        String reply;
        synchronized (this) {
            requests.computeIfAbsent(path, k -> new ArrayList<>()).add(request);
            reply = answer(path.toLowerCase(Locale.ROOT), request);
        }
        if (reply == null) {
            StubServer.reply(exchange, 404, "the gateway stand-in has no endpoint " + path);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
            (reply.startsWith("<?xml") ? "text/xml" : "application/json") + "; charset=utf-8");
        StubServer.reply(exchange, 200, reply);
    }

    private String answer(String path, JsonObject q) {
        switch (path) {
            case "activate/login": return xml(account(q, user(q)));
            case "activate/loginv2": return json(account(q, user(q)));
            case "activate/register": return json(register(q));
            case "activate/checkusernameavail": return json(usernameAvailable(q));
            case "activate/validateemailaddress": return json(validateEmail(q));
            case "activate/validatepinbyemailaddress": return json(pinByEmail(q));
            case "activate/ispinpresent": return json(pinPresent(q));
            case "activate/validatepinbyusername": return json(pinByUsername(q));
            case "activate/fetchsupportdetailsv3": return json(support());
            case "activate/validateuserv2": return json(validateUser(q));
            case "activate/accountdeletion": return json(deleteAccount(q));
            case "activate/changepassword": return json(changePassword(q));
            case "activate/addpin": return json(addPin(q));
            case "activate/getpricingv3": return json(pricing(q));
            case "activate/activatedevice": return json(activate(q));
            case "activate/addnewcard": return json(addCard(q));
            case "activate/removecard": return json(removeCard(q));
            case "activate/setprimarypaymentmethod": return json(setPrimary(q));
            case "activate/removesuspension": return json(removeSuspension(q));
            case "activate/planchangefee": return json(planChange(q, false));
            case "activate/makeplanchange": return json(planChange(q, true));
            case "activate/monthlytoprepayplanfee": return json(toPrepay(q, false));
            case "activate/updatefrommonthlytoprepayplan": return json(toPrepay(q, true));
            case "activate/deactivationrequest": return json(deactivate(q));
            case "activate/canceldeactivationrequest": return json(cancelDeactivation(q));
            case "activate/prepayrenewal": return json(renew(q));
            case "activate/swapunit": return json(swap(q));
            case "activate/getdeviceinfo": return json(deviceInfo(q));
            case "activate/setdeviceinfo": return json(setDeviceInfo(q));
            case "track/lowpowermode": return json(lowPower(q));
            case "track/mydevices": return json(myDevices(q));
            case "track/history": return json(history(q));
            case "track/instantfence": return xml(fence(q));
            case "track/instantsharespot": return xml(shareSpot(q));
            case "track/ledon": return xml(led(q, "on"));
            case "track/ledoff": return xml(led(q, "off"));
            case "v2/api/report/userconsent": return json(consent(q));
            default: return null;
        }
    }

    // ---- accounts and sign-in ----

    private JsonObject account(JsonObject q, JsonObject a) {
        JsonObject r = reply(a != null, a != null ? "Welcome back, " + s(a, "firstName") + "."
            : "Incorrect username or password.");
        JsonArray active = new JsonArray();
        JsonArray pending = new JsonArray();
        JsonArray inactive = new JsonArray();
        if (a != null) {
            if (q.has("pushtoken")) {
                a.add("pushtoken", q.get("pushtoken"));
            }
            JsonObject c = new JsonObject();
            c.add("username", a.get("username"));
            c.add("firstName", a.get("firstName"));
            c.add("LastName", a.get("LastName"));
            c.add("useremail", a.get("email"));
            c.add("accountId", a.get("accountId"));
            c.add("userId", a.get("userId"));
            r.add("CustomerDetails", c);
            for (JsonObject sub : objects(a, "subscriptions")) {
                JsonObject row = sub.deepCopy();
                row.remove("status");
                JsonObject d = device(a, s(sub, "SerialNo"));
                row.addProperty("DeviceName", d != null ? s(d, "name") : s(sub, "SerialNo"));
                String status = s(sub, "status");
                (status.equals("active") ? active : status.equals("pending") ? pending : inactive).add(row);
            }
            if (a.has("suspension")) {
                r.add("Suspension", a.get("suspension"));
            }
        }
        r.add("PaymentDetails", a != null ? arr(a, "cards").deepCopy() : new JsonArray());
        r.add("ActiveSubscriptions", active);
        r.add("PendingDeactivations", pending);
        r.add("InactiveUnits", inactive);
        return r;
    }

    private JsonObject register(JsonObject q) {
        JsonObject d = obj(q, "RegistrationDetails");
        String name = s(d, "username");
        if (name.isEmpty() || s(d, "password").isEmpty()) {
            return reply(false, "Username and password are required.");
        }
        if (named(name) != null) {
            return reply(false, "The username " + name + " is already taken.");
        }
        int accountId = 0;
        int userId = 0;
        for (JsonObject a : objects(state, "accounts")) {
            accountId = Math.max(accountId, i(a, "accountId"));
            userId = Math.max(userId, i(a, "userId"));
        }
        JsonObject a = new JsonObject();
        a.addProperty("username", name);
        a.addProperty("password", s(d, "password"));
        a.addProperty("pin", s(d, "pin"));
        a.addProperty("firstName", s(d, "firstname"));
        a.addProperty("LastName", s(d, "lastname"));
        a.addProperty("email", s(d, "email"));
        a.addProperty("phone", s(d, "phone"));
        a.addProperty("accountId", accountId + 1);
        a.addProperty("userId", userId + 1);
        a.addProperty("users", 1);
        a.addProperty("timezone", "UTC");
        a.add("cards", new JsonArray());
        a.add("subscriptions", new JsonArray());
        a.add("devices", new JsonArray());
        arr(state, "accounts").add(a);
        JsonObject r = reply(true, "The account " + name + " was created.");
        JsonObject c = new JsonObject();
        c.addProperty("username", name);
        c.addProperty("accountId", accountId + 1);
        c.addProperty("userId", userId + 1);
        r.add("CustomerDetails", c);
        return r;
    }

    private JsonObject usernameAvailable(JsonObject q) {
        boolean free = named(s(q, "username")) == null;
        JsonObject r = reply(true, free ? "Available." : "Taken.");
        r.addProperty("username", s(q, "username"));
        r.addProperty("IsAvailable", free);
        return r;
    }

    private JsonObject validateEmail(JsonObject q) {
        String email = s(q, "emailaddress");
        List<JsonObject> found = byEmail(email);
        boolean pin = false;
        for (JsonObject a : found) {
            pin |= !s(a, "pin").isEmpty();
        }
        if (!found.isEmpty() && !pin) {
            mail(email, "Your username", usernames(found).toString());
        }
        JsonObject r = reply(true, found.isEmpty() ? "No account uses this email address."
            : pin ? "Enter your PIN." : "Your username was sent to " + email + ".");
        r.addProperty("emailaddress", email);
        r.addProperty("isvalidemail", !found.isEmpty());
        r.addProperty("ispinpresent", pin);
        return r;
    }

    private JsonObject pinByEmail(JsonObject q) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : byEmail(s(q, "emailaddress"))) {
            if (!s(a, "pin").isEmpty() && s(a, "pin").equals(s(q, "pin"))) {
                found.add(a);
            }
        }
        JsonObject r = reply(!found.isEmpty(), found.isEmpty() ? "The PIN you entered is incorrect."
            : found.size() + " username(s) found.");
        r.addProperty("emailaddress", s(q, "emailaddress"));
        r.add("username", usernames(found));
        return r;
    }

    private JsonObject pinPresent(JsonObject q) {
        JsonObject a = named(s(q, "username"));
        boolean pin = a != null && !s(a, "pin").isEmpty();
        JsonObject r = reply(pin, a == null ? "No account with this username was found."
            : pin ? "Enter your PIN." : "This account has no PIN.");
        r.addProperty("username", a != null ? s(a, "username") : s(q, "username"));
        return r;
    }

    private JsonObject pinByUsername(JsonObject q) {
        JsonObject a = named(s(q, "username"));
        boolean ok = a != null && !s(a, "pin").isEmpty() && s(a, "pin").equals(s(q, "pin"));
        if (ok) {
            mail(s(a, "email"), "Your password", s(a, "password"));
        }
        JsonObject r = reply(ok, ok ? "Your password was sent to " + s(a, "email") + "."
            : "The PIN you entered is incorrect.");
        r.addProperty("username", s(q, "username"));
        return r;
    }

    private JsonObject support() {
        JsonObject sup = obj(state, "support");
        JsonObject r = reply(true, "Support details.");
        for (Map.Entry<String, JsonElement> e : sup.entrySet()) {
            if (!e.getKey().equals("hours")) {
                r.add(e.getKey(), e.getValue());
            }
        }
        JsonObject h = obj(sup, "hours");
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(s(h, "zone")));
        r.addProperty("IsWithinSupportHours", s(h, "days").contains(now.getDayOfWeek().name().substring(0, 3))
            && now.getHour() >= i(h, "open") && now.getHour() < i(h, "close"));
        return r;
    }

    private JsonObject validateUser(JsonObject q) {
        JsonObject a = named(s(q, "username"));
        String typed = s(q, "password");
        boolean ok = a != null && (typed.equals(s(a, "password")) || !typed.isEmpty() && typed.equals(s(a, "pin")));
        JsonObject r = reply(ok, ok ? "Verified." : "Incorrect password.");
        if (ok) {
            int units = 0;
            for (JsonObject sub : objects(a, "subscriptions")) {
                units += s(sub, "status").equals("inactive") ? 0 : 1;
            }
            r.addProperty("pin", s(a, "pin"));
            r.addProperty("totalUsers", i(a, "users"));
            r.addProperty("totalUnits", units);
        }
        return r;
    }

    private JsonObject deleteAccount(JsonObject q) {
        JsonObject a = user(q);
        if (a == null) {
            return reply(false, "Incorrect username or password.");
        }
        arr(state, "accounts").remove(a);
        return reply(true, "The account " + s(a, "username") + " was deleted.");
    }

    private JsonObject changePassword(JsonObject q) {
        JsonObject a = named(s(q, "username"));
        if (a == null || !s(a, "password").equals(s(q, "oldpassword"))) {
            return reply(false, "Your current password is incorrect.");
        }
        a.addProperty("password", s(q, "newpassword"));
        return reply(true, "Your password was changed.");
    }

    private JsonObject addPin(JsonObject q) {
        JsonObject a = user(q);
        if (a == null) {
            return reply(false, "Incorrect username or password.");
        }
        a.addProperty("pin", s(q, "pin"));
        return reply(true, "Your PIN " + s(q, "pin") + " was saved.");
    }

    // ---- activation and plans ----

    private JsonObject pricing(JsonObject q) {
        JsonObject d = obj(q, "devicedetails");
        String serial = s(d, "serialno");
        JsonObject inv = inventory(serial);
        String code = s(d, "couponcode");
        JsonObject coupon = code.isEmpty() ? null : obj(obj(state, "coupons"), code.toUpperCase(Locale.ROOT));
        String error = inv == null ? "The serial number " + serial + " was not found. Please check it and try again."
            : inUse(serial) ? "The device " + serial + " is already active."
            : !code.isEmpty() && coupon.size() == 0 ? "The coupon code " + code + " is not valid." : null;
        JsonObject r = reply(error == null, error != null ? error : "Pricing for " + serial + ".");
        r.addProperty("serialno", serial);
        r.addProperty("devicetype", inv != null ? s(inv, "devicetype") : "");
        r.addProperty("isPreloaded", inv != null && b(inv, "isPreloaded"));
        if (error == null) {
            JsonArray plans = new JsonArray();
            for (JsonObject rate : objects(obj(state, "pricing"), "intervals")) {
                double fee = fee(rate, coupon);
                JsonObject p = rate.deepCopy();
                p.addProperty("monthlyfee", fee);
                p.addProperty("activationfee", activationFee(coupon));
                if (b(inv, "isPreloaded")) {
                    p.addProperty("prepayMonth", i(inv, "prepayMonth"));
                    p.addProperty("fee", round(fee * i(inv, "prepayMonth")));
                } else {
                    p.addProperty("prepayMonth", 1);
                    p.addProperty("fee", fee);
                }
                plans.add(p);
            }
            r.add("ActivationPlans", plans);
        }
        if (inv != null) {
            // Also for a unit in use: switching it to prepay lists these periods.
            r.add("PrepaidPlans", arr(obj(state, "pricing"), "prepaid").deepCopy());
        }
        return r;
    }

    private JsonObject activate(JsonObject q) {
        JsonObject a = user(q);
        JsonObject d = obj(q, "devicedetails");
        String serial = s(d, "serialno");
        int months = Math.max(1, i(d, "prepaymonth"));
        JsonObject rate = rate(i(d, "interval"));
        String code = s(d, "couponcode");
        JsonObject coupon = code.isEmpty() ? null : obj(obj(state, "coupons"), code.toUpperCase(Locale.ROOT));
        JsonObject card = obj(q, "carddetails");
        String number = s(card, "cardnumber").replaceAll("\\D", "");
        String last4 = number.length() >= 4 ? number.substring(number.length() - 4) : s(card, "last4digits");
        String error = a == null ? "Incorrect username or password."
            : inventory(serial) == null ? "The serial number " + serial + " was not found."
            : inUse(serial) ? "The device " + serial + " is already active."
            : rate == null ? "The tracking interval " + s(d, "interval") + " is not offered."
            : coupon != null && coupon.size() == 0 ? "The coupon code " + code + " is not valid."
            : last4.isEmpty() || number.isEmpty() && card(a, last4) == null ? "No card was given." : null;
        if (error != null) {
            return reply(false, error);
        }
        double plan = months == 1 ? fee(rate, coupon) : round(fee(rate, coupon) * months * (1 - discount(months)));
        double amount = round(activationFee(coupon) + plan);
        JsonObject r = charge(last4, amount);
        r.addProperty("serialno", serial);
        r.addProperty("amount", money(amount));
        return r;
    }

    private JsonObject planChange(JsonObject q, boolean make) {
        JsonObject a = user(q);
        JsonObject sub = a == null ? null : subscription(a, s(q, "serialno"), "active");
        JsonObject rate = rate(i(q, "new_interval"));
        String error = a == null ? "Incorrect username or password."
            : sub == null ? "No active subscription for unit " + s(q, "serialno") + "."
            : rate == null ? "The tracking interval " + s(q, "new_interval") + " is not offered."
            : i(sub, "Interval") == i(rate, "samleRate") ? "This unit already has this plan." : null;
        if (error != null) {
            return reply(false, error);
        }
        double diff = round(d(rate, "fee") - d(rate(i(sub, "Interval")), "fee"));
        JsonObject r = diff > 0 && make ? charge(primaryCard(a), diff) : reply(true, "Plan change for " + s(sub, "SerialNo") + ".");
        r.addProperty("PaymentType", diff > 0 ? "charge" : "refund");
        r.addProperty("Amount", Math.abs(diff));
        r.addProperty("new_fee", d(rate, "fee"));
        if (make && diff <= 0) {
            sub.addProperty("Interval", i(rate, "samleRate"));
            if (i(sub, "PrepayMonth") <= 1) {
                sub.addProperty("Amount", d(rate, "fee"));
            }
            JsonObject dev = device(a, s(sub, "SerialNo"));
            if (dev != null) {
                dev.addProperty("interval", i(rate, "samleRate"));
            }
        }
        return r;
    }

    private JsonObject toPrepay(JsonObject q, boolean update) {
        JsonObject a = user(q);
        JsonObject sub = a == null ? null : subscription(a, s(q, "serialno"), "active");
        int months = i(q, "newprepayplan");
        String error = a == null ? "Incorrect username or password."
            : sub == null ? "No active subscription for unit " + s(q, "serialno") + "."
            : !b(sub, "isActiveBilling") ? "This unit is already on a prepaid plan."
            : months <= 1 || !prepaidMonths(months) ? "No " + months + "-month prepaid plan is offered." : null;
        if (error != null) {
            return reply(false, error);
        }
        double fee = round(d(rate(i(sub, "Interval")), "fee") * months * (1 - discount(months)));
        LocalDateTime until = now().plusMonths(months);
        JsonObject r = update ? charge(primaryCard(a), fee) : reply(true, "Prepaid plan quote.");
        r.addProperty("fee", fee);
        r.addProperty("DeactivationDate", until.format(DAY));
        return r;
    }

    private JsonObject deactivate(JsonObject q) {
        JsonObject a = named(s(q, "username"));
        JsonObject sub = a == null ? null : subscription(a, s(q, "serialno"), "active");
        if (sub == null) {
            return reply(false, "No active subscription for unit " + s(q, "serialno") + ".");
        }
        String from = sub.has("ExpirationDate") ? s(sub, "ExpirationDate") : s(sub, "ActivationDate");
        LocalDate end = from.length() >= 10 ? LocalDate.parse(from.substring(0, 10)) : now().toLocalDate();
        while (!end.isAfter(now().toLocalDate())) {
            end = end.plusMonths(1);
        }
        sub.addProperty("status", "pending");
        sub.addProperty("DeactivationDate", end.atStartOfDay().format(ISO));
        return reply(true, "Unit " + s(sub, "SerialNo") + " will be deactivated on " + end.format(DAY) + ".");
    }

    private JsonObject cancelDeactivation(JsonObject q) {
        JsonObject a = named(s(q, "username"));
        JsonObject sub = a == null ? null : subscription(a, s(q, "serialno"), "pending");
        if (sub == null) {
            return reply(false, "No deactivation request for unit " + s(q, "serialno") + ".");
        }
        sub.addProperty("status", "active");
        sub.remove("DeactivationDate");
        return reply(true, "The deactivation request for " + s(sub, "SerialNo") + " was cancelled.");
    }

    private JsonObject renew(JsonObject q) {
        JsonObject a = user(q);
        JsonObject sub = a == null ? null : subscription(a, s(q, "serialno"), null);
        String error = a == null ? "Incorrect username or password."
            : sub == null || s(sub, "status").equals("inactive") ? "No subscription for unit " + s(q, "serialno") + "."
            : i(sub, "PrepayMonth") <= 1 ? "Unit " + s(sub, "SerialNo") + " is not on a prepaid plan." : null;
        if (error != null) {
            return reply(false, error);
        }
        int months = i(sub, "PrepayMonth");
        double amount = round(d(rate(i(sub, "Interval")), "fee") * months * (1 - discount(months)));
        boolean pay = b(q, "processpayment");
        JsonObject r = pay ? charge(primaryCard(a), amount) : reply(true, "Renewal quote.");
        r.addProperty("serialno", s(sub, "SerialNo"));
        r.addProperty("amount", money(amount));
        return r;
    }

    private JsonObject swap(JsonObject q) {
        JsonObject a = user(q);
        String oldNo = s(q, "oldserialno");
        String newNo = s(q, "newserialno").trim();
        JsonObject sub = a == null ? null : subscription(a, oldNo, null);
        String error = a == null ? "Incorrect username or password."
            : sub == null || s(sub, "status").equals("inactive") ? "No subscription for unit " + oldNo + "."
            : inventory(newNo) == null ? "The serial number " + newNo + " was not found."
            : inUse(newNo) ? "The device " + newNo + " is already active." : null;
        if (error != null) {
            return reply(false, error);
        }
        JsonObject old = new JsonObject();
        old.addProperty("SerialNo", oldNo);
        old.addProperty("status", "inactive");
        old.addProperty("Interval", i(sub, "Interval"));
        old.addProperty("DeactivatedDate", now().format(ISO));
        arr(a, "subscriptions").add(old);
        sub.addProperty("SerialNo", newNo);
        JsonObject dev = device(a, oldNo);
        if (dev != null) {
            dev.addProperty("deviceId", newNo);
            dev.addProperty("lastlocation", "Never Reported");
            dev.add("history", new JsonArray());
        }
        return reply(true, "Unit " + oldNo + " was replaced with " + newNo + ".");
    }

    // ---- devices ----

    private JsonObject deviceInfo(JsonObject q) {
        JsonObject a = user(q);
        JsonObject dev = a == null ? null : device(a, s(q, "serialno"));
        JsonObject r = reply(dev != null, dev != null ? "Device details." : "Device not found.");
        JsonArray icons = new JsonArray();
        if (dev != null) {
            String current = s(dev, "icon").replaceFirst(".*/", "");
            icons.add(current);
            for (JsonElement icon : arr(state, "icons")) {
                if (!icon.getAsString().equals(current)) {
                    icons.add(icon);
                }
            }
        }
        r.add("icons", icons);
        r.addProperty("devicename", dev != null ? s(dev, "name") : "");
        r.addProperty("serialno", dev != null ? s(dev, "deviceId") : s(q, "serialno"));
        return r;
    }

    private JsonObject setDeviceInfo(JsonObject q) {
        JsonObject a = user(q);
        JsonObject info = obj(q, "deviceinfo");
        JsonObject dev = a == null ? null : device(a, s(info, "serialno"));
        if (dev == null) {
            return reply(false, "Device not found.");
        }
        dev.addProperty("name", s(info, "devicename"));
        dev.addProperty("icon", "/images/icons/" + s(info, "icon"));
        return reply(true, "Saved.");
    }

    private JsonObject lowPower(JsonObject q) {
        JsonObject a = user(q);
        JsonObject dev = a == null ? null : device(a, s(q, "deviceId"));
        if (dev != null) {
            dev.addProperty("lowpower", s(q, "hr"));
        }
        JsonObject m = new JsonObject();
        m.addProperty("result", dev != null);
        m.addProperty("text", dev != null ? "Low power mode " + s(q, "hr") + " sent to " + s(dev, "deviceId") + "."
            : "Device not found.");
        JsonObject r = new JsonObject();
        r.add("message", m);
        return r;
    }

    private JsonObject myDevices(JsonObject q) {
        JsonObject a = user(q);
        JsonObject r = reply(a != null, a != null ? "Devices." : "Incorrect username or password.");
        JsonArray list = new JsonArray();
        String only = s(q, "deviceId");
        if (a != null) {
            ZoneId zone = zone(a);
            for (JsonObject dev : objects(a, "devices")) {
                if (!only.isEmpty() && !only.equals(s(dev, "deviceId"))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (Map.Entry<String, JsonElement> e : dev.entrySet()) {
                    if (!DEVICE_OWN.contains(e.getKey())) {
                        row.add(e.getKey(), e.getValue());
                    }
                }
                if (dev.has("utctime")) {
                    row.addProperty("usertime", local(s(dev, "utctime"), zone));
                }
                list.add(row);
            }
        }
        r.add("devicedetails", list);
        return r;
    }

    private JsonObject history(JsonObject q) {
        JsonObject a = user(q);
        JsonObject dev = a == null ? null : device(a, s(q, "deviceid"));
        JsonObject r = reply(dev != null, dev != null ? "History." : "Device not found.");
        List<JsonObject> rows = new ArrayList<>();
        if (dev != null) {
            try {
                LocalDateTime from = LocalDate.parse(s(q, "start"), DAY).atStartOfDay();
                LocalDateTime to = LocalDate.parse(s(q, "end"), DAY).atStartOfDay();
                if (!to.isAfter(from)) {
                    to = from.plusDays(1);
                }
                for (JsonObject p : objects(dev, "history")) {
                    LocalDateTime t = LocalDateTime.parse(s(p, "timestamp"), US);
                    if (!t.isBefore(from) && t.isBefore(to)) {
                        JsonObject row = p.deepCopy();
                        row.addProperty("id", s(dev, "deviceId"));
                        row.addProperty("name", s(dev, "name"));
                        row.addProperty("usertime", local(s(p, "timestamp"), zone(a)));
                        rows.add(row);
                    }
                }
            } catch (RuntimeException badDate) {
                rows.clear();
            }
        }
        rows.sort(Comparator.comparing(p -> LocalDateTime.parse(s(p, "timestamp"), US)));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        r.add("devicedetails", list);
        return r;
    }

    private JsonObject fence(JsonObject q) {
        JsonObject a = user(q);
        JsonObject dev = a == null ? null : device(a, s(q, "deviceId"));
        if (dev != null) {
            JsonObject f = new JsonObject();
            f.add("latitude", dev.get("latitude"));
            f.add("longitude", dev.get("longitude"));
            f.addProperty("radius", 100);
            f.addProperty("created", now().format(US));
            dev.add("fence", f);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", dev != null);
        JsonObject r = new JsonObject();
        r.addProperty("message", GSON.toJson(result));
        return r;
    }

    private JsonObject shareSpot(JsonObject q) {
        JsonObject a = user(q);
        JsonObject dev = a == null ? null : device(a, s(q, "deviceId"));
        if (dev == null) {
            return reply(false, "Device not found.");
        }
        if (!dev.has("sharespots")) {
            dev.add("sharespots", new JsonArray());
        }
        JsonArray spots = arr(dev, "sharespots");
        JsonObject spot = new JsonObject();
        spot.addProperty("url", "https://share.tracker.example/spot/" + s(dev, "deviceId") + "-" + (spots.size() + 1));
        spot.add("latitude", dev.get("latitude"));
        spot.add("longitude", dev.get("longitude"));
        spots.add(spot);
        JsonObject r = new JsonObject();
        r.add("url", spot.get("url"));
        return r;
    }

    private JsonObject led(JsonObject q, String to) {
        JsonObject a = user(q);
        JsonObject dev = a == null ? null : device(a, s(q, "deviceId"));
        if (dev != null) {
            dev.addProperty("led", to);
        }
        return reply(dev != null, dev != null ? "Lights " + to + " sent to " + s(dev, "deviceId") + "." : "Device not found.");
    }

    private JsonObject consent(JsonObject q) {
        if (!state.has("consents")) {
            state.add("consents", new JsonObject());
        }
        obj(state, "consents").add(s(q, "user_id"), q.get("consent_value"));
        JsonObject r = q.deepCopy();
        r.addProperty("status", "recorded");
        return r;
    }

    // ---- cards and billing ----

    private JsonObject addCard(JsonObject q) {
        JsonObject a = user(q);
        JsonObject card = obj(q, "carddetails");
        String number = s(card, "cardnumber").replaceAll("\\D", "");
        String error = a == null ? "Incorrect username or password."
            : number.length() < 13 ? "The card number is not valid."
            : card(a, number.substring(number.length() - 4)) != null ? "This card is already on file." : null;
        if (error != null) {
            return reply(false, error);
        }
        JsonObject added = addCard(a, card);
        return reply(true, "The card ending in " + s(added, "cardnumber") + " was added.");
    }

    private JsonObject addCard(JsonObject a, JsonObject details) {
        String number = s(details, "cardnumber").replaceAll("\\D", "");
        String exp = s(details, "cardexpiration").replaceAll("\\D", "");
        JsonObject c = new JsonObject();
        c.addProperty("cardholdername", s(details, "cardholdername"));
        c.addProperty("cardnumber", number.substring(number.length() - 4));
        c.addProperty("cardexp", exp.length() == 6 ? exp.substring(0, 2) + exp.substring(4) : exp);
        c.addProperty("isprimary", arr(a, "cards").size() == 0);
        c.addProperty("isprepaid", b(details, "isprepaid"));
        c.addProperty("declined", false);
        arr(a, "cards").add(c);
        return c;
    }

    private JsonObject removeCard(JsonObject q) {
        JsonObject a = user(q);
        JsonObject c = a == null ? null : card(a, s(obj(q, "carddetails"), "last4digits"));
        if (c == null) {
            return reply(false, "Card not found.");
        }
        JsonArray cards = arr(a, "cards");
        cards.remove(c);
        if (b(c, "isprimary") && cards.size() > 0) {
            cards.get(0).getAsJsonObject().addProperty("isprimary", true);
        }
        return reply(true, "The card ending in " + s(c, "cardnumber") + " was removed.");
    }

    private JsonObject setPrimary(JsonObject q) {
        JsonObject a = user(q);
        JsonObject c = a == null ? null : card(a, s(obj(q, "carddetails"), "last4digits"));
        if (c == null) {
            return reply(false, "Card not found.");
        }
        for (JsonObject other : objects(a, "cards")) {
            other.addProperty("isprimary", other == c);
        }
        return reply(true, "The card ending in " + s(c, "cardnumber") + " is now your primary card.");
    }

    private JsonObject removeSuspension(JsonObject q) {
        JsonObject a = user(q);
        JsonObject c = a == null ? null : card(a, s(q, "last4digits"));
        JsonObject due = a == null ? new JsonObject() : obj(a, "suspension");
        String error = a == null ? "Incorrect username or password."
            : due.size() == 0 || i(due, "paymentidx") != i(q, "paymentidx") ? "No unpaid balance was found."
            : c == null ? "Card not found." : null;
        if (error != null) {
            return reply(false, error);
        }
        return charge(s(c, "cardnumber"), d(due, "amount"));
    }

    /** The reply of a charge: always declined (billing answers unpaid), with no state change. */
    private JsonObject charge(String last4, double amount) {
        return reply(false, "declined", "Your payment of $" + money(amount) + " was declined for the card ending in "
            + last4 + ". Please use another card.");
    }

    // ---- helpers ----

    private JsonObject user(JsonObject q) {
        JsonObject creds = q.has("logindetails") ? obj(q, "logindetails") : q;
        JsonObject a = named(s(creds, "username"));
        return a != null && s(a, "password").equals(s(creds, "password")) ? a : null;
    }

    private JsonObject named(String username) {
        for (JsonObject a : objects(state, "accounts")) {
            if (s(a, "username").equalsIgnoreCase(username.trim())) {
                return a;
            }
        }
        return null;
    }

    private List<JsonObject> byEmail(String email) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : objects(state, "accounts")) {
            if (s(a, "email").equalsIgnoreCase(email.trim())) {
                found.add(a);
            }
        }
        return found;
    }

    private static JsonArray usernames(List<JsonObject> accounts) {
        JsonArray names = new JsonArray();
        accounts.forEach(a -> names.add(s(a, "username")));
        return names;
    }

    private void mail(String to, String subject, String text) {
        if (!state.has("outbox")) {
            state.add("outbox", new JsonArray());
        }
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("text", text);
        arr(state, "outbox").add(m);
    }

    private static JsonObject device(JsonObject a, String id) {
        for (JsonObject d : objects(a, "devices")) {
            if (s(d, "deviceId").equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static JsonObject subscription(JsonObject a, String serial, String status) {
        for (JsonObject sub : objects(a, "subscriptions")) {
            if (s(sub, "SerialNo").equals(serial) && (status == null || s(sub, "status").equals(status))
                && (status != null || !s(sub, "status").equals("inactive"))) {
                return sub;
            }
        }
        return status == null ? subscription(a, serial, "inactive") : null;
    }

    private static JsonObject card(JsonObject a, String last4) {
        for (JsonObject c : objects(a, "cards")) {
            if (s(c, "cardnumber").equals(last4)) {
                return c;
            }
        }
        return null;
    }

    private static String primaryCard(JsonObject a) {
        for (JsonObject c : objects(a, "cards")) {
            if (b(c, "isprimary")) {
                return s(c, "cardnumber");
            }
        }
        return "";
    }

    private JsonObject inventory(String serial) {
        JsonObject inv = obj(state, "inventory");
        return inv.has(serial) ? obj(inv, serial) : null;
    }

    private boolean inUse(String serial) {
        for (JsonObject a : objects(state, "accounts")) {
            for (JsonObject sub : objects(a, "subscriptions")) {
                if (s(sub, "SerialNo").equals(serial) && !s(sub, "status").equals("inactive")) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject rate(int samleRate) {
        for (JsonObject r : objects(obj(state, "pricing"), "intervals")) {
            if (i(r, "samleRate") == samleRate) {
                return r;
            }
        }
        return null;
    }

    private static double fee(JsonObject rate, JsonObject coupon) {
        return round(d(rate, "fee") * (1 - (coupon != null && coupon.has("Discount") ? d(coupon, "Discount") : 0)));
    }

    private double activationFee(JsonObject coupon) {
        return coupon != null && coupon.has("activationfee") ? d(coupon, "activationfee")
            : d(obj(state, "pricing"), "activationfee");
    }

    private double discount(int months) {
        for (JsonObject p : objects(obj(state, "pricing"), "prepaid")) {
            if (i(p, "Month") == months) {
                return d(p, "Discount");
            }
        }
        return 0;
    }

    private boolean prepaidMonths(int months) {
        for (JsonObject p : objects(obj(state, "pricing"), "prepaid")) {
            if (i(p, "Month") == months) {
                return true;
            }
        }
        return false;
    }

    private static ZoneId zone(JsonObject a) {
        return ZoneId.of(a.has("timezone") ? s(a, "timezone") : "UTC");
    }

    private static String local(String utc, ZoneId zone) {
        try {
            return LocalDateTime.parse(utc, US).atZone(ZoneOffset.UTC).withZoneSameInstant(zone).format(US);
        } catch (RuntimeException notATime) {
            return utc;
        }
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    }

    /** Replaces "now-90m" style strings with times relative to {@code now}. */
    private static void resolveTimes(JsonElement e, LocalDateTime now) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> resolveTimes(x, now));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                Matcher m = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
                    ? RELATIVE.matcher(v.getAsString()) : null;
                if (m != null && m.matches()) {
                    long n = Long.parseLong(m.group(1));
                    LocalDateTime t = m.group(2).equals("m") ? now.plusMinutes(n)
                        : m.group(2).equals("h") ? now.plusHours(n) : now.plusDays(n);
                    boolean us = en.getKey().equals("utctime") || en.getKey().equals("timestamp");
                    en.setValue(new com.google.gson.JsonPrimitive(t.format(us ? US : ISO)));
                } else {
                    resolveTimes(v, now);
                }
            }
        }
    }

    private static JsonObject reply(boolean ok, String text) {
        return reply(ok, ok ? "ok" : "error", text);
    }

    private static JsonObject reply(boolean ok, String code, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("resultCode", ok ? "ok" : code);
        m.addProperty("text", text);
        JsonObject r = new JsonObject();
        r.add("message", m);
        return r;
    }

    private static String json(JsonObject o) {
        return GSON.toJson(o);
    }

    private static String xml(JsonObject o) {
        return XML_HEAD + GSON.toJson(o) + "</string>";
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean b(JsonObject o, String k) {
        return Boolean.parseBoolean(s(o, k));
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> objects(JsonObject o, String k) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, k)) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }
}
